/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization;

import net.sf.opendse.model.Specification;

/**
 * The phenotype: a decoded implementation.
 */
public class ImplementationWrapper {

	protected final Specification implementation;

	public ImplementationWrapper(Specification implementation) {
		this.implementation = implementation;
	}

	public Specification getImplementation() {
		return implementation;
	}
}
