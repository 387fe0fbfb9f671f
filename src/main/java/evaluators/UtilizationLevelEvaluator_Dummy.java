/*
 * Reports the utilization level already stored in the implementation through
 * ImplementationPropertyService instead of searching for it, using the same objective construction
 * and priority as UtilizationLevelEvaluator.
 */
package evaluators;

import com.google.inject.Inject;

import evaluators.concrete.AbstractUncheckedEvaluator;
import evaluators.concrete.PredictabilityEvaluator;
import evaluators.modules.UtilizationLevelEvaluatorModule;

import net.sf.opendse.model.Specification;

import org.opt4j.core.Objectives;
import org.opt4j.core.start.Constant;

import properties.ImplementationPropertyService;

public class UtilizationLevelEvaluator_Dummy extends AbstractUncheckedEvaluator {

	public static int priority = PredictabilityEvaluator.priority + 1;

	@Inject
	public UtilizationLevelEvaluator_Dummy(@Constant(value = "objectiveName", namespace = UtilizationLevelEvaluatorModule.class) String objectiveName) {
		super(UtilizationLevelEvaluatorModule.createOwnObjectives(objectiveName));

	}

	/**
	 * No level range is configured here; whatever getUtilizationLevel returns becomes the
	 * objective value unchanged.
	 */
	@Override
	public Specification actualEvaluation(Specification implementation, Objectives objectives) {
		// retrieve chosen utilization level of implementation
		int util = ImplementationPropertyService.getUtilizationLevel(implementation);
		
		// save result
		objectives.add(ownObjectives.iterator().next(), util);

		return implementation;
	}

	@Override
	public int getPriority() {
		return priority;
	}


}
