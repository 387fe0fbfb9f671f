/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.preprocessing;

import net.sf.opendse.model.Specification;

/**
 * A preprocessor that annotates the specification before it is encoded;
 * registered with the {@link SpecificationPreprocessorMulti}.
 */
public abstract class SpecificationPreprocessorComposable {

	public abstract void preprocessSpecification(Specification specification);
}
