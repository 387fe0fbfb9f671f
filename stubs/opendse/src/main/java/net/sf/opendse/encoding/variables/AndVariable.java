/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

import java.util.Set;

/**
 * Auxiliary variable, true exactly when all its variables are true.
 */
@SuppressWarnings("serial")
public class AndVariable extends Variable {

	public AndVariable(Set<? extends Variable> variables) {
		super(variables);
	}
}
