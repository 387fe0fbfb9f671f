package evaluators.modules;

import evaluators.requirementBased.ClusteringChecker;
import evaluators.requirementBased.RequirementChecker;

import net.sf.opendse.optimization.evaluator.EvaluatorModule;

public class RequirementCheckerModule extends EvaluatorModule{

	@Override
	protected void config() {
		bindEvaluator(RequirementChecker.class);
		bindEvaluator(ClusteringChecker.class);
	}

}
