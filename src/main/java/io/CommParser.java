package io;

import edu.uci.ics.jung.graph.util.EdgeType;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Communication;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Task;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Turns each x10channel element into a Communication vertex between two tasks.
 */
public class CommParser
{
	
	/** Name of communication channel */
	protected static final String channelName="x10channel";
	/** Name of ports at communication endpoints */
	protected static final String portName="port";
	/** Name attribute of channel */
	protected static final String nameAttributeChannel="name";
	/** Name attribute of port */
	protected static final String nameAttributePort="name";
	/** int to keep track of dependency numbers */
	protected static int dependencyNumber=0;
	
	/**
	 * Given a representation of the application without the communications, the method
	 * will extend this model to include the communications.
	 * @param appl The application without communications.
	 * @param doc The XML document describing the application.
	 */
	public static void addCommunications(Application<Task, Dependency> appl, Document doc) {
		//get all channels
		NodeList channels=doc.getElementsByTagName(channelName);
		for(int i=0; i<channels.getLength();i++) {
			Element channel=(Element)channels.item(i);
			String commId=channel.getAttribute(nameAttributeChannel);
			// getElementsByTagName searches all descendants, so nested port elements also count
			// towards the two.
			NodeList ports=channel.getElementsByTagName(portName);
			if(ports.getLength()!=2) {
				throw new IllegalArgumentException("Each channel should have exactly two ports");
			}
			Element element1= (Element)ports.item(0), element2=(Element)ports.item(1);
			// The task id is the text before the first "::", e.g. "actor::out" gives "actor"; a
			// name without "::" is used whole.
			String id1=element1.getAttribute(nameAttributePort).split("::")[0], id2=element2.getAttribute(nameAttributePort).split("::")[0];
			if(appl.getVertex(id2)==null || appl.getVertex(id1)==null) {
				throw new IllegalArgumentException("Unknown actor specified as port");
			}
			// The first port is always the source and the second the destination, so document
			// order decides the direction.
			Task src = appl.getVertex(id1);
			Communication c = new Communication(commId);
			Task dest = appl.getVertex(id2);
			// The counter is static and never reset, so names stay unique across all documents
			// read; each channel consumes two numbers.
			appl.addEdge(new Dependency("dependency "+dependencyNumber++),src, c, EdgeType.DIRECTED);
			appl.addEdge(new Dependency("dependency "+dependencyNumber++),c, dest, EdgeType.DIRECTED);
		}

	}
}
