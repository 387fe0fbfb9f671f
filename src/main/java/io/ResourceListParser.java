package io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.opendse.model.Resource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the resources of an InvadeSim architecture file: each
 * <code>resource</code> element becomes a resource with the id given by its
 * <code>ID</code> attribute and all its attributes (as strings).
 */
public class ResourceListParser {

	/** Name of a resource */
	protected static final String resourceName = "resource";
	/** Id attribute of a resource */
	protected static final String idAttribute = "ID";

	/**
	 * Returns the resources listed in the file, in file order.
	 * 
	 * @param filePath
	 *            path of the architecture file
	 */
	public List<Resource> parseArchitectureFile(String filePath) throws SAXException, IOException, ParserConfigurationException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(filePath);
		List<Resource> result = new ArrayList<>();
		NodeList resources = doc.getElementsByTagName(resourceName);
		for (int i = 0; i < resources.getLength(); i++) {
			Element element = (Element) resources.item(i);
			Resource resource = new Resource(element.getAttribute(idAttribute));
			NamedNodeMap attributes = element.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				resource.setAttribute(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
			}
			result.add(resource);
		}
		return result;
	}
}
