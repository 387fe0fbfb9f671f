/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

/**
 * A directed edge of the application.
 */
public class Dependency extends Element {

	public Dependency(String id) {
		super(id);
	}

	public Dependency(Element parent) {
		super(parent);
	}
}
