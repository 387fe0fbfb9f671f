/*
 * Binds a requirement checker and a clustering checker, always both and with no flag, and exposes
 * the solver timeout used by the requirement encoding.
 */
package evaluators.modules;

import encoding.RequirementEncoding;

import evaluators.requirementBased.ClusteringChecker;
import evaluators.requirementBased.RequirementChecker;

import net.sf.opendse.optimization.evaluator.EvaluatorModule;

import org.opt4j.core.start.Constant;

public class RequirementCheckerModule extends EvaluatorModule{

	/**
	 * The constant is keyed by the RequirementEncoding namespace rather than this module's, so it
	 * is resolved under that class; the default is 10.
	 */
	@Constant(value = "solverTimeout", namespace = RequirementEncoding.class)
	protected int solverTimeout = 10;

	@Override
	protected void config() {
		bindEvaluator(RequirementChecker.class);
		bindEvaluator(ClusteringChecker.class);
	}

	public int getSolverTimeout() {
		return solverTimeout;
	}

	public void setSolverTimeout(int solverTimeout) {
		this.solverTimeout = solverTimeout;
	}

}
