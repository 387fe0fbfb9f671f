/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.opendse.encoding.variables.L;
import net.sf.opendse.encoding.variables.R;
import net.sf.opendse.encoding.variables.RoutingVariable;
import net.sf.opendse.model.Specification;
import net.sf.opendse.optimization.encoding.ImplementationEncoding;
import net.sf.opendse.optimization.encoding.Interpreter;

import org.opt4j.core.common.random.Rand;
import org.opt4j.satdecoding.AbstractSATDecoder;
import org.opt4j.satdecoding.Constraint;
import org.opt4j.satdecoding.Model;
import org.opt4j.satdecoding.SATGenotype;
import org.opt4j.satdecoding.SATManager;

/**
 * Creator and decoder of the exploration: a genotype gives each variable of the
 * bound {@link ImplementationEncoding} a priority and a phase, the SAT solver
 * turns it into a model and the bound {@link Interpreter} into an
 * implementation. Priorities follow the bound {@link VariableClassOrder}.
 */
public class ImplementationDecoder extends AbstractSATDecoder<SATGenotype, ImplementationWrapper> {

	protected final Specification specification;
	protected final ImplementationEncoding encoding;
	protected final Interpreter interpreter;
	protected final VariableClassOrder order;

	@Inject
	public ImplementationDecoder(SATManager manager, Rand random, SpecificationWrapper wrapper,
			ImplementationEncoding encoding, Interpreter interpreter, VariableClassOrder order) {
		super(manager, random);
		this.specification = wrapper.getSpecification();
		this.encoding = encoding;
		this.interpreter = interpreter;
		this.order = order;
	}

	@Override
	public Set<Constraint> createConstraints() {
		return new HashSet<>(encoding.toConstraints());
	}

	/**
	 * Variables of the i-th class of the order get priorities in
	 * [size - i + 2, size - i + 3] (at least [2, 3]), routing and allocation
	 * variables in [0, 1], the others in [1, 2].
	 */
	@Override
	public Map<Object, Double> getLowerBounds(Set<Object> variables) {
		Map<Object, Double> result = new HashMap<>();
		for (Object variable : variables) {
			result.put(variable, (double) rank(variable));
		}
		return result;
	}

	@Override
	public Map<Object, Double> getUpperBounds(Set<Object> variables) {
		Map<Object, Double> result = new HashMap<>();
		for (Object variable : variables) {
			result.put(variable, rank(variable) + 1.0);
		}
		return result;
	}

	protected int rank(Object variable) {
		int index = order.indexOf(variable);
		if (index >= 0) {
			return Math.max(order.getOrderSize() - index + 2, 2);
		}
		return isDerived(variable) ? 0 : 1;
	}

	/**
	 * Routing and allocation variables follow from the mappings.
	 */
	protected static boolean isDerived(Object variable) {
		return variable instanceof RoutingVariable || variable instanceof R || variable instanceof L;
	}

	/**
	 * Routing and allocation variables are decided last and false first: a
	 * message uses a resource or link, and a resource or link is allocated,
	 * only where a route or a mapping needs it.
	 */
	@Override
	public void randomize(Collection<Object> variables, Map<Object, Double> lowerBounds,
			Map<Object, Double> upperBounds, Map<Object, Double> priorities, Map<Object, Boolean> phases) {
		super.randomize(variables, lowerBounds, upperBounds, priorities, phases);
		for (Object variable : variables) {
			if (isDerived(variable)) {
				phases.put(variable, false);
			}
		}
	}

	@Override
	public ImplementationWrapper convertModel(Model model) {
		return new ImplementationWrapper(interpreter.toImplementation(specification, model));
	}
}
