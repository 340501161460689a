/*
 * Loads a concert description and runs it. readFromXML checks the concert file, builds empty node,
 * calculator and task pools, then fills the nodes and then the tasks from the XML root element.
 * run fixes the node type, initialises both calculator pools, registers the variables that are
 * written to or read from files and calculators, initialises the nodes and hands the task tree to
 * a TaskRunner. main parses the command line, then calls readFromXML and run, in that order.
 */
package orchestra2.tasks;

import java.io.IOException;
import java.util.ArrayList;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.FileID;
import orchestra2.kernel.IO;
import orchestra2.kernel.OrchestraException;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;

import org.w3c.dom.Element;

public class ConcertBase {
	CalculatorPool allCalculators;
	TCalculatorPool allTCalculators;
	public TaskPool allTasks;
	public NodePool allNodes;
	ArrayList<String> allOutputFileNames;
	ArrayList<String> allInputFileNames;
	TaskGroup calculationTree;
	TaskRunner taskRunner;
	public FileBasket fileBasket;
	public static String version = "7 November 2022 16:12";

	public void dummy() throws ReadException {
		ConcertBase.main(new String[1]);
	}

	public void readFromXML(FileBasket theFileBasket, String aConcertFileName) throws ReadException {
		// entry point
		try {
			if (!FileBasket.fileExists(theFileBasket, aConcertFileName))
				throw new ReadException("Non existing concert file " + aConcertFileName);
			try (
					OrchestraReader theReader = OrchestraReader
							.getExpandingFileReader(new FileID(theFileBasket, aConcertFileName))) {
				this.readFromXML(theFileBasket, theReader, this);
			}
		} catch (IOException e) {
			// I/O errors, including those raised while closing the reader, come out as a
			// ReadException that carries only the message.
			throw new ReadException(e.getMessage());
		}
	}

	public void readFromXML(FileBasket theFileBasket, OrchestraReader reader, ConcertBase theConcert)
			throws ReadException {
		fileBasket = theFileBasket;

		// orchestra file is read in the order: node
		allNodes = new NodePool(this);
		allCalculators = new CalculatorPool(this);
		allTCalculators = new TCalculatorPool(this);
		allTasks = new TaskPool("TaskPool", this);
		allInputFileNames = new ArrayList<>();

		// file names that need to be outputed are kept in allOutputFileNames
		allOutputFileNames = new ArrayList<>();

		calculationTree = new TaskGroup("Run", allNodes);
		Element rootElement = XML.createDomDocumentFromReader(reader).getDocumentElement();
		allNodes.readFromXMLDom(rootElement); // will create node pool
		allTasks.readFromXMLDom(rootElement);
	}

	public void writeToXML(String theFile) {

	}

	public void run() throws ReadException {
		System.gc();
		try {
			// The node type must exist before the variable registration below, which all goes
			// through allNodes.nodeType.
			allNodes.defineNodeType();
			// initialise all calculators
			try {
				allCalculators.initialise();
				allTCalculators.initialise();

			} catch (ReadException r) {
				// A calculator that fails to initialise ends the run before any task starts.
				IO.showMessage("Sorry something went wrong initialising a calculator: " + r.getMessage());
				return;
			}
			// first we find all file variables we have to write to file
			// "useGlobal.."
			// finds all calculator variables to keep
			allNodes.nodeType.useAllGlobalFileVariables(allOutputFileNames, fileBasket, true);

			// The node type's output variables are registered as global in every calculator of the
			// main pool before the node type takes calculator variables from both pools.
			allCalculators.addGlobalVariables(allNodes.nodeType.outputvariables);
			allNodes.nodeType.useAllGlobalCalculatorVariables(allCalculators);
			allNodes.nodeType.useAllGlobalCalculatorVariables(allTCalculators);
			allNodes.nodeType.useAllGlobalFileVariables(allInputFileNames, fileBasket, false);

		} catch (OrchestraException e) {
			// Other Orchestra errors are only shown: the nodes are still initialised and the tasks
			// still run.
			IO.showMessage("concertbase line 135 " + e.getMessage());

		}
		allNodes.initialise();
		taskRunner = new TaskRunner(calculationTree);
		if (IO.modal) {
			taskRunner.createToolBarInFrame();
		}

		taskRunner.startRunning();
		taskRunner = null;

	}

	public static void main(String[] arg) throws ReadException {

		ConcertBase myConcert = new ConcertBase();

		FileBasket.getPreferences();
		String concertFileName = "concert.xml"; // default
		if (arg.length > 0) {
			for (int i = 0; i < arg.length; i++) {
				// Options are matched without regard to case. Any word that is not an option is
				// taken as the concert file name, so the last such word wins.
				switch (arg[i].toLowerCase()) {
				case "-version":
					System.out.println(version);
					System.exit(0);
					break;
				case "-concertfile":
					i++;
					// A flag given as the last argument, with no value after it, is ignored.
					if (i >= arg.length)
						break;
					concertFileName = arg[i];
					break;
				case "-nomodal":
				case "-nographics":
					// Both spellings turn off graphical output, so run skips the toolbar.
					IO.modal = false;
					break;
				case "-showprogress":
					IO.showprogress = true;
					break;
				case "?":
				case "/?":
				case "-help":
					System.out.println("Possible arguments are:");
					System.out.println("no flags, will use concert.xml as default input file");
					System.out.println("<filename>  // input file name");
					System.out.println("-concertfile <filename>  // run with given concert file");
					System.out.println("-nomodal      // prevents graphical output");
					System.out.println("-nographics   // prevents graphical output");
					System.out.println("-version      // returns version number");
					System.out
							.println("-showprogress // shows progress bar even when graphical output is switched off");
					System.out.println("-home <directoryname> // sets working directory to directoryname");
					System.exit(0); // exit
					break;
				case "-home":
					i++;
					if (i >= arg.length)
						break;
					System.out.println("Setting working directory to: " + arg[i]);
					FileBasket.setWorkingDirectory(arg[i]);
					break;
				default:
					concertFileName = arg[i];
				}
			}
		}

		myConcert.readFromXML(null, concertFileName);
		IO.println("Running " + concertFileName + " .....");
		myConcert.run();
		// The explicit exit ends the process even if worker threads are still waiting on their
		// queues.
		System.exit(0);
	}
}
