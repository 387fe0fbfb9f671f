/*
 * Binds the evaluators that annotate process mapping attributes, choosing requirement-based or
 * concrete versions by a static flag read in config. Only the concrete path also binds a slot
 * reservation checker.
 */
package evaluators.modules;

import evaluators.concrete.SlotReservationChecker;
import evaluators.requirementBased.ProcessMappingAttributesAnnotator;

import modules.InvasicSpecificationModule;

import net.sf.opendse.optimization.evaluator.EvaluatorModule;

public class ImplementationAnnotatorModule extends EvaluatorModule {

	@Override
	protected void config() {
		if(InvasicSpecificationModule.requirementBasedExploration)
			bindEvaluator(ProcessMappingAttributesAnnotator.class);
		else {
			bindEvaluator(evaluators.concrete.ProcessMappingAttributesAnnotator.class);
			bindEvaluator(SlotReservationChecker.class);
		}
	}

}
