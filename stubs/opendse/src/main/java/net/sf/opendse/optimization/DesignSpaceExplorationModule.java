/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import org.opt4j.core.problem.ProblemModule;

/**
 * Base of the modules that configure the exploration. Loading any of them (or an
 * evaluator or specification module) wires the exploration problem into Opt4J.
 */
public abstract class DesignSpaceExplorationModule extends ProblemModule {

	/**
	 * The exploration problem; installed once however many modules ask for it.
	 */
	public static class Problem extends AbstractModule {

		@Override
		protected void configure() {
			Multibinder.newSetBinder(binder(), ImplementationEvaluator.class);
			ProblemModule.bindProblem(binder(), ImplementationDecoder.class, ImplementationDecoder.class,
					DesignSpaceExplorationEvaluator.class);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Problem;
		}

		@Override
		public int hashCode() {
			return Problem.class.hashCode();
		}
	}

	@Override
	protected void configure() {
		super.configure();
		install(new Problem());
	}
}
