/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
	 * [size - i, size - i + 1], the others in [0, 1].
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
		return index < 0 ? 0 : Math.max(order.getOrderSize() - index, 0);
	}

	@Override
	public ImplementationWrapper convertModel(Model model) {
		return new ImplementationWrapper(interpreter.toImplementation(specification, model));
	}
}
