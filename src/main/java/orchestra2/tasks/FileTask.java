/*
 * Task that deletes or creates one file, named by the File attribute. If Action equals remove, in
 * any case, the file is deleted when it exists; any other action creates the file when it is
 * absent.
 */
package orchestra2.tasks;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.ReadException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

class FileTask extends Task {
	// represents an internal task

	String fileName = "";
	boolean remove = true;

	FileTask(String name) {
		super(name, "FileTask", null);
	}

	void readFromXMLDom(Element e, ConcertBase theConcert) throws ReadException {
		try {
			Attr at = e.getAttributeNode("File");
			if (at != null)
				fileName = at.getValue();
			// A missing Action attribute throws here; like any failure in this method, it is
			// rethrown as a ReadException.
			String action = e.getAttributeNode("Action").getValue();
			if (action.equalsIgnoreCase("remove"))
				remove = true;
			else
				remove = false;
		} catch (Exception ex) {
			throw new ReadException(ex.getMessage());
		}
	}

	boolean perform(TaskRunner taskRunner) {
		// look for file and delete when requested
		File f = FileBasket.getFile(fileName);
		if (remove) {

			if (f.exists()) {
				f.delete();
			}

		} else {
			// create when not found

			try {
				// createNewFile leaves an existing file as it is; only an I/O error is reported,
				// in a dialog.
				f.createNewFile();
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(null, "trying to create file" + fileName + ex.getMessage());
			}

		}
		return true;
	}

	public String toString() {
		return name;
	}
}
