/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

import net.sf.opendse.model.Link;

/**
 * The link is allocated.
 */
@SuppressWarnings("serial")
public class L extends Variable {

	L(Link link) {
		super(link);
	}
}
