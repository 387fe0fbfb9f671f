/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

import net.sf.opendse.model.Resource;

/**
 * The resource is allocated.
 */
@SuppressWarnings("serial")
public class R extends Variable {

	R(Resource resource) {
		super(resource);
	}
}
