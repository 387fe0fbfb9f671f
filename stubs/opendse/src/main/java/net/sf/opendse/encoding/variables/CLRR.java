/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;

/**
 * The message is routed over the link, from the first resource to the second.
 */
@SuppressWarnings("serial")
public class CLRR extends Variable implements RoutingVariable {

	CLRR(Task communication, Link link, Resource source, Resource dest) {
		super(communication, link, source, dest);
	}

	public Link getLink() {
		return (Link) get(1);
	}
}
