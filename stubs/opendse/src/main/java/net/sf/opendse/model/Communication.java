/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

/**
 * A message of the application, sent from its one predecessor to its one
 * successor.
 */
public class Communication extends Task {

	public Communication(String id) {
		super(id);
	}

	public Communication(Element parent) {
		super(parent);
	}
}
