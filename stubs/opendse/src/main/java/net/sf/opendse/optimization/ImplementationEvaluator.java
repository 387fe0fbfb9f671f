/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization;

import net.sf.opendse.model.Specification;

import org.opt4j.core.Objectives;

/**
 * Evaluates (and may annotate) an implementation; the evaluators of a run are
 * applied in ascending priority to the same implementation.
 */
public interface ImplementationEvaluator {

	/**
	 * Adds the objective values to {@code objectives}.
	 * 
	 * @return the implementation, or {@code null}
	 */
	Specification evaluate(Specification implementation, Objectives objectives);

	int getPriority();
}
