/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization.evaluator;

import com.google.inject.multibindings.Multibinder;

import net.sf.opendse.optimization.DesignSpaceExplorationModule;
import net.sf.opendse.optimization.ImplementationEvaluator;

import org.opt4j.core.problem.ProblemModule;

/**
 * Base of the modules that register implementation evaluators.
 */
public abstract class EvaluatorModule extends ProblemModule {

	protected void bindEvaluator(Class<? extends ImplementationEvaluator> evaluator) {
		Multibinder.newSetBinder(binder(), ImplementationEvaluator.class).addBinding().to(evaluator);
	}

	@Override
	protected void configure() {
		super.configure();
		install(new DesignSpaceExplorationModule.Problem());
	}
}
