/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization.io;

import net.sf.opendse.optimization.DesignSpaceExplorationModule;

import org.opt4j.core.problem.ProblemModule;

/**
 * Base of the modules that provide the specification.
 */
public abstract class IOModule extends ProblemModule {

	@Override
	protected void configure() {
		super.configure();
		install(new DesignSpaceExplorationModule.Problem());
	}
}
