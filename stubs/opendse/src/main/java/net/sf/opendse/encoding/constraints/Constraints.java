/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.constraints;

import static net.sf.opendse.encoding.variables.Variables.n;
import static net.sf.opendse.encoding.variables.Variables.p;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.encoding.variables.AndVariable;
import net.sf.opendse.encoding.variables.Variable;

import org.opt4j.satdecoding.Constraint;
import org.opt4j.satdecoding.Constraint.Operator;

/**
 * Builders of frequently used constraints.
 */
public class Constraints {

	/**
	 * a implies b.
	 */
	public static Constraint generatePositiveImplication(Variable a, Variable b) {
		Constraint result = new Constraint(Operator.GE, 1);
		result.add(n(a));
		result.add(p(b));
		return result;
	}

	/**
	 * x implies at least one of {@code requirements} (x is false if there are
	 * none).
	 */
	public static Constraint generateMinimalRequirementConstraint(Set<? extends Variable> requirements, Variable x) {
		Constraint result = new Constraint(Operator.GE, 1);
		result.add(n(x));
		for (Variable requirement : requirements) {
			result.add(p(requirement));
		}
		return result;
	}

	/**
	 * Exactly {@code n} of the variables are true.
	 */
	public static Constraint generatePickExactlyNConstraint(Set<? extends Variable> variables, int n) {
		Constraint result = new Constraint(Operator.EQ, n);
		for (Variable variable : variables) {
			result.add(p(variable));
		}
		return result;
	}

	/**
	 * y is true exactly when one of {@code in} is true.
	 */
	public static Set<Constraint> generateOrConstraints(Set<? extends Variable> in, Variable y) {
		Set<Constraint> result = new HashSet<>();
		for (Variable variable : in) {
			result.add(generatePositiveImplication(variable, y));
		}
		result.add(generateMinimalRequirementConstraint(in, y));
		return result;
	}

	/**
	 * y is true exactly when all of {@code in} are true.
	 */
	public static Set<Constraint> generateAndConstraints(Set<? extends Variable> in, Variable y) {
		Set<Constraint> result = new HashSet<>();
		Constraint allImplyY = new Constraint(Operator.GE, 1);
		for (Variable variable : in) {
			result.add(generatePositiveImplication(y, variable));
			allImplyY.add(n(variable));
		}
		allImplyY.add(p(y));
		result.add(allImplyY);
		return result;
	}

	/**
	 * Returns a variable that is true exactly when all of {@code in} are true;
	 * its defining constraints are added to {@code constraints}.
	 */
	public static AndVariable generateAndVariable(Set<? extends Variable> in, Set<Constraint> constraints) {
		AndVariable result = new AndVariable(new HashSet<>(in));
		constraints.addAll(generateAndConstraints(in, result));
		return result;
	}
}
