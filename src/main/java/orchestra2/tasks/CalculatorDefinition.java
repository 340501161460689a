package orchestra2.tasks;

import org.w3c.dom.Element;

/**
 * Keeps the name, file, type and body text from which a calculator is built and written back to
 * XML.
 */
class CalculatorDefinition {

	// a calculator has a name and several defining characteristics which are kept
	// in a calculatordefinition

	String name, file, type, bodyText;

	CalculatorDefinition(String name, String file, String type, String bodyText) {
		this.name = name;
		this.file = file;
		this.type = type;
		this.bodyText = bodyText;
	}

	void writeToXML(Element e) {
		e.setAttribute("Name", name);
		e.setAttribute("File", file);
		e.setAttribute("Type", type);
		// An empty body text is left out of the XML altogether.
		if (bodyText.length() > 0)
			e.setAttribute("BodyText", bodyText);
	}
}
