/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

/**
 * An edge of the architecture.
 */
public class Link extends Element {

	public Link(String id) {
		super(id);
	}

	public Link(Element parent) {
		super(parent);
	}
}
