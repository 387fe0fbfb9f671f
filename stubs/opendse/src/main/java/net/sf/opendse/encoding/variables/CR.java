/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;

/**
 * The message is routed over the resource.
 */
@SuppressWarnings("serial")
public class CR extends Variable implements RoutingVariable {

	CR(Task communication, Resource resource) {
		super(communication, resource);
	}

	public Resource getResource() {
		return (Resource) get(1);
	}
}
