/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;

/**
 * The message hops from the first resource to the second.
 */
@SuppressWarnings("serial")
public class CRR extends Variable {

	CRR(Task communication, Resource source, Resource dest) {
		super(communication, source, dest);
	}
}
