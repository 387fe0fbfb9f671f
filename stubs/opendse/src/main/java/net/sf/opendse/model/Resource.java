/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

/**
 * A vertex of the architecture.
 */
public class Resource extends Element {

	public Resource(String id) {
		super(id);
	}

	public Resource(Element parent) {
		super(parent);
	}
}
