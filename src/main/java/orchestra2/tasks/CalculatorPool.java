package orchestra2.tasks;

import java.util.ArrayList;
import java.util.TreeMap;

import orchestra2.calculator.Calculator;
import orchestra2.calculator.SimpleCalculator;
import orchestra2.kernel.FileID;
import orchestra2.kernel.IO;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;

import org.w3c.dom.Element;

/**
 * Calculators by name, rebuilt from the stored definitions each time initialise runs.
 */
public class CalculatorPool {
	// a ccalculator pool is a set of calculators
	final TreeMap<String, Calculator> calculators = new TreeMap<>();
	ConcertBase concert;
	TreeMap<String, CalculatorDefinition> calculatorDefinitions = new TreeMap<>();
	ReadException readException;

	CalculatorPool(ConcertBase concert) {
		this.concert = concert;

	}

	void writeCalculatorDefinitionToXML(Element parent, String calculatorName) {
		CalculatorDefinition cd = calculatorDefinitions.get(calculatorName);
		cd.writeToXML(parent);
	}

	/**
	 * Builds all calculators in parallel. Puts into the TreeMap are locked because TreeMap is not
	 * thread safe. Every definition is tried; if any fail, one of their exceptions is rethrown
	 * afterwards, and calculators that did load stay in the pool.
	 */
	void initialise() throws ReadException {
		// initializes all calculators
		// this function can be called repeatedly
		readException = null;
		calculatorDefinitions.values().stream().parallel().forEach((cd) -> {
			Calculator calculator;
			try {
				calculator = new Calculator(new FileID(concert.fileBasket, cd.file));
				// A calculator without uneqs is replaced by a SimpleCalculator built from it.
				if (calculator.uneqs.uneqs.isEmpty()) {
					// without uneqs the faster simple calculator is used
					IO.println("using simple (faster)calculator for: " + calculator.name + "\n");
					calculator = new SimpleCalculator(calculator);
				}
				synchronized (calculators) {
					calculators.put(cd.name, calculator);
				}
			} catch (ReadException ex) {
				readException = ex;
			}
		});
		if (readException != null) {
			throw readException;
		}
		return;
	}

	void addCalculator(Element calculatorElement) throws ReadException {
		// add one calculator to the pool
		String name = XML.getAttributeValue(calculatorElement, "Name");
		String file = XML.getAttributeValue(calculatorElement, "File");
		String type = XML.getAttributeValue(calculatorElement, "Type");
		// Definitions read here get an empty body text, so writeToXML omits it.
		calculatorDefinitions.put(name, new CalculatorDefinition(name, file, type, ""));
	}

	synchronized void addCalculator(String name, String file, String type, String bodyText) throws ReadException {
		calculatorDefinitions.put(name, new CalculatorDefinition(name, file, type, bodyText));
	}

	public ArrayList<Calculator> getAllCalculators() {
		return new ArrayList<>(calculators.values());
	}

	Calculator getCalculator(String name)
	// get a calculator (expected to be) present in the calculator pool
	{
		return calculators.get(name);
	}

	public void addGlobalVariables(ArrayList<String> variableNames)
	// asked by the statement to provide the values of a number of variables in the
	// result file
	{
		// Only calculators built by initialise receive the names.
		for (Calculator c : calculators.values()) {
			c.addGlobalVariables(variableNames);
		}
	}

}
