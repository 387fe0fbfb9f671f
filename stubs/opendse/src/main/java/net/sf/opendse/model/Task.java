/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

/**
 * A vertex of the application: a process, unless it is a {@link Communication}.
 */
public class Task extends Element {

	public Task(String id) {
		super(id);
	}

	public Task(Element parent) {
		super(parent);
	}
}
