/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization;

import net.sf.opendse.model.Specification;

/**
 * Provides the specification of the exploration.
 */
public interface SpecificationWrapper {

	Specification getSpecification();
}
