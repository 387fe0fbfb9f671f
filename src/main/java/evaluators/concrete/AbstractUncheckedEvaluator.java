/*
 * Base for evaluators that only score feasible implementations. The final evaluate checks the
 * feasibility property and either marks each own objective INFEASIBLE or delegates to the
 * subclass's actualEvaluation.
 */
package evaluators.concrete;

import java.util.Set;

import net.sf.opendse.model.Specification;
import net.sf.opendse.optimization.ImplementationEvaluator;

import org.opt4j.core.Objective;
import org.opt4j.core.Objectives;

import properties.ImplementationPropertyService;

public abstract class AbstractUncheckedEvaluator implements ImplementationEvaluator {

	/**
	 * Objectives this evaluator fills; an infeasible implementation gets INFEASIBLE for every one
	 * of them.
	 */
	protected final Set<Objective> ownObjectives;

	public AbstractUncheckedEvaluator(Set<Objective> ownObjectives) {
		this.ownObjectives = ownObjectives;
	}

	@Override
	public final Specification evaluate(Specification implementation, Objectives objectives) {
		// infeasible implementations get infeasible values for all own objectives
		if (!ImplementationPropertyService.isFeasible(implementation)) {
			for (Objective obj : ownObjectives) {
				objectives.add(obj, Objective.INFEASIBLE);
			}
			return implementation;
		} else {
			// perform evaluation
			return actualEvaluation(implementation, objectives);
		}
	}

	protected abstract Specification actualEvaluation(Specification implementation, Objectives objectives);
	
	public abstract int getPriority();

}
