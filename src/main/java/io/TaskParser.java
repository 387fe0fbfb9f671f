package io;

import java.util.ArrayList;
import java.util.List;

import net.sf.opendse.model.Task;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads the actors of an X10 KPN as tasks.
 */
public class TaskParser {

	/** Name of an actor */
	protected static final String actorName = "actor";
	/** Name attribute of an actor, the id of its task */
	protected static final String nameAttributeActor = "name";

	/**
	 * Returns a task for each actor of the document; the other attributes of the
	 * actor (e.g. its PERIOD) become attributes of the task.
	 * 
	 * @param doc
	 *            The XML document describing the application.
	 */
	public static List<Task> parseTasks(Document doc) {
		List<Task> result = new ArrayList<>();
		NodeList actors = doc.getElementsByTagName(actorName);
		for (int i = 0; i < actors.getLength(); i++) {
			Element actor = (Element) actors.item(i);
			Task task = new Task(actor.getAttribute(nameAttributeActor));
			NamedNodeMap attributes = actor.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				if (!attributes.item(j).getNodeName().equals(nameAttributeActor)) {
					task.setAttribute(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
				}
			}
			result.add(task);
		}
		return result;
	}
}
