/*
 * Supplies an architecture read from an XML file whose path Guice injects as the constant
 * architectureFilePath in the SpecificationX10 namespace. ResourceListParser turns the file into a
 * list of resources, and NocBuilder joins them into a network. Nothing is cached: every
 * getArchitecture call reads the file again and returns a new Architecture.
 */
package io;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

import org.opt4j.core.start.Constant;
import org.xml.sax.SAXException;

/**
 * Uses a set of parser classes to read architecture.
 */
public class ArchitectureReaderInvadeSim implements ArchitectureProvider {


	/**
	 * path to architecture xml file
	 */
	protected final String filePath;

	@Inject
	public ArchitectureReaderInvadeSim(@Constant(namespace=SpecificationX10.class, value="architectureFilePath") String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Gets Architecture that is saved in a given file
	 *
	 * @return Architecture as Architecture<Resource, Link>
	 */
	protected Architecture<Resource, Link> readArchitecture() {
		List<Resource> resourceList=null;		
		ResourceListParser resourceListParser=new ResourceListParser();
		try {
			// resourceList is only used when this call returns without throwing; each checked
			// exception becomes an IllegalArgumentException carrying the cause's message.
			resourceList=resourceListParser.parseArchitectureFile(filePath);
		} catch (SAXException saxExc) {
			throw new IllegalArgumentException("SAX Exception \n" + saxExc.getMessage());
		} catch (IOException ioExc) {
			throw new IllegalArgumentException("IO Exception \n" + ioExc.getMessage());
		} catch (ParserConfigurationException parserException ) {
			throw new IllegalArgumentException("Parser Exception \n" + parserException.getMessage());
		}
			
		NocBuilder builder=new NocBuilder();
		return builder.buildArchitecture(resourceList);
		
	}

	@Override
	public Architecture<Resource, Link> getArchitecture() {
		return readArchitecture();
	}

}
