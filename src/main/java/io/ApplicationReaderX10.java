/*
 * Builds a task graph from an XML file. Every task that TaskParser finds becomes a vertex, then
 * CommParser adds the channels between tasks. Tasks must be added first, because channel endpoints
 * are looked up by task id. Each call parses the file again and returns a new Application.
 */
package io;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Task;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads a KPN X10 program from a given file. Simply contains one method, {@link #readApplication()}.
 *
 */
public class ApplicationReaderX10
{
	

	
	/** Path to the xml file describing the X10 KPN */
	protected final String applFilePath;
	
	public ApplicationReaderX10(String applFilePath) {
		this.applFilePath=applFilePath;
	}
	
	public Application<Task, Dependency> readApplication()
	{
			Application<Task, Dependency> result = new Application<>();
			Document doc=null;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or external DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// Along with the general-entity setting above, these lines stop the parser from
				// loading external entities or an external DTD while it reads the file.
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder=factory.newDocumentBuilder();
				// parse(String) treats the path as a URI; an unreadable or malformed file ends in
				// one of the catches below.
				doc=builder.parse(applFilePath);
			} catch (SAXException saxException) {
				// Each checked failure is rethrown unchecked, keeping only the message of its
				// cause.
				throw new IllegalArgumentException("sax exception\n"+saxException.getMessage());
			} catch (IOException ioExc) {
				throw new IllegalArgumentException("io exception\n"+ioExc.getMessage());
			} catch (ParserConfigurationException configExc) {
				throw new IllegalArgumentException("parsing exception\n"+configExc.getMessage());
			}
			
			for(Task task : TaskParser.parseTasks(doc))
				result.addVertex(task);
			
			CommParser.addCommunications(result, doc);
			return result;

		
	}
	
	
	
	

	
}
