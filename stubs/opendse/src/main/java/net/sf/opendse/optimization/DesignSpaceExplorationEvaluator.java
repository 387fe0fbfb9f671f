/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.opt4j.core.Objectives;
import org.opt4j.core.problem.Evaluator;

/**
 * Runs every bound {@link ImplementationEvaluator} on the implementation, in
 * ascending priority, and collects the objectives.
 */
public class DesignSpaceExplorationEvaluator implements Evaluator<ImplementationWrapper> {

	protected final List<ImplementationEvaluator> evaluators;

	@Inject
	public DesignSpaceExplorationEvaluator(Set<ImplementationEvaluator> evaluators) {
		this.evaluators = new ArrayList<>(evaluators);
		this.evaluators.sort(Comparator.comparingInt(ImplementationEvaluator::getPriority));
	}

	@Override
	public Objectives evaluate(ImplementationWrapper wrapper) {
		Objectives objectives = new Objectives();
		for (ImplementationEvaluator evaluator : evaluators) {
			// an evaluator may return null: the implementation stays the same
			evaluator.evaluate(wrapper.getImplementation(), objectives);
		}
		return objectives;
	}
}
