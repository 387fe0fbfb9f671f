package io;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

/**
 * Source of a complete architecture graph of resources and links.
 */
public interface ArchitectureProvider {
	/**
	 * Returns the architecture for which this class was implemented.
	 */
	public Architecture<Resource, Link> getArchitecture();
}
