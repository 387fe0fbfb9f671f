package evaluators.requirementBased;

import com.google.inject.Inject;

import encoding.RequirementEncoding;
import encoding.evaluator.ConcreteClusterNeighborCountRequirementEncoder;
import encoding.evaluator.ConcreteCommunicationUsageEncoder;
import encoding.evaluator.ConcreteHopNumberCheckEncoder;
import encoding.evaluator.ConcreteResourceRequirementEncoder;
import encoding.evaluator.ConcreteServiceLevelCheckEncoder;
import encoding.evaluator.EncodingVariableManager;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.model.Specification;
import net.sf.opendse.optimization.ImplementationEvaluator;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.Objectives;
import org.opt4j.core.start.Constant;
import org.opt4j.satdecoding.Constraint;
import org.opt4j.satdecoding.ContradictionException;
import org.opt4j.satdecoding.Solver;
import org.opt4j.satdecoding.TimeoutException;
import org.opt4j.satdecoding.VarOrder;
import org.opt4j.satdecoding.sat4j.SAT4JSolver;

import properties.ImplementationPropertyService;

/**
 * Invasic requirement check evaluation
 * Checks if given implementation is feasible in regards to additional SDES to AAS model transformations not covered
 * by the SatDecoding (main AAS-SDES transformation) implementation. Also allows for additional requirements to be defined
 * and evaluated.
 * Does not add its own objective but sets the {@link ImplementationPropertyService} property Feasible to <code>false</code> if conditions do
 * not hold.
 *
 */
public class RequirementChecker implements ImplementationEvaluator{

	/**
	 * Fixed at 0. Evaluators whose priority is derived from another evaluator's take the maximum
	 * plus one so they sort after it.
	 */
	public static final int priority = 0;

	Specification specification;
	final int solverTimeOut;

	@Inject
	public RequirementChecker(SpecificationWrapper specWrapper, @Constant(value = "solverTimeout", namespace = RequirementEncoding.class) int solverTimeout) {
		// Keeps the full specification, not the evaluated implementation. The neighbor-count, hop
		// and service-level encoders read from it alongside the implementation.
		this.specification = specWrapper.getSpecification();
		this.solverTimeOut = solverTimeout;
	}

	/**
	 * Checks requirements of given implementation and sets {@link ImplementationPropertyService#setFeasible(Specification, boolean)} to <code>false</code> if the requirements are not satisfiable
	 */
	@Override
	public Specification evaluate(Specification implementation, Objectives objectives) {

		// Constraints are rebuilt for every implementation, so nothing carries over between
		// evaluations.
		Set<Constraint> requirementConstraints = formulateRequirementConstraints(implementation);

		// Only a contradiction marks the implementation infeasible. A timeout leaves the Feasible
		// property as it was. The implementation is changed in place and the same object is
		// returned.
		if(!areRequirementsSolvable(requirementConstraints)) {
			setImplementationInfeasible(implementation);
		}

		return implementation;
	}

	/**
	 * Solves CNF model derived from implementation
	 * @param requirementConstraints
	 * @return false if model is contradictory, true otherwise (as well as if solver timeout).
	 */
	protected boolean areRequirementsSolvable(Set<Constraint> requirementConstraints) {
		// A new solver per call keeps constraints from earlier implementations out of this check.
		// The timeout comes from the injected solverTimeout constant.
		SAT4JSolver solver = new SAT4JSolver(solverTimeOut, 10, SAT4JSolver.Learning.FIXEDLENGTH, SAT4JSolver.Restarts.MINISAT);

		for(Constraint c : requirementConstraints) {
			solver.addConstraint(c);
		}

		// Starts as true, so the timeout branch ends up reporting the model as solvable.
		boolean result = true;

		try {
			// Only whether solve throws matters here; the model it returns is discarded.
			solver.solve(new VarOrder());
		} catch(TimeoutException timeout) {
			/*
			 * TODO Undefined behavior. For now reported as solvable.
			 */
			System.err.println("timeout during requirement check");
		} catch(ContradictionException contradiction) {
			result = false;
		}

		return result;
	}

	/**
	 * Sets the given specification infeasible within regards to Invasic requirements.
	 * @param impl
	 */
	protected void setImplementationInfeasible(Specification impl) {
		ImplementationPropertyService.setFeasible(impl, false);
	}

	/**
	 * Creates and returns a set of CNF constraints describing the requirements for a given {@link Specification} Task-Resource mapping.
	 * @return the collected requirement constraints of the given implementation.
	 */
	protected Set<Constraint> formulateRequirementConstraints(Specification implementation){

		Set<Constraint> constraints = new HashSet<Constraint>();

		// One manager is shared by the three encoders constructed with it within a single check. A
		// new one is made per implementation.
		EncodingVariableManager varManager = new EncodingVariableManager();

		/**
		 * Add requirements covered by encoders.
		 */

		//Required Resources check
		ConcreteResourceRequirementEncoder resRequirementEncoder = new ConcreteResourceRequirementEncoder(varManager);
		constraints.addAll(resRequirementEncoder.toConstraints(implementation));

		//Neighbor Cluster count
		ConcreteClusterNeighborCountRequirementEncoder neighborCountEncoder = new ConcreteClusterNeighborCountRequirementEncoder(varManager, specification.getArchitecture());
		constraints.addAll(neighborCountEncoder.toConstraints(implementation));

		//Router availability
		ConcreteCommunicationUsageEncoder routingEncoder = new ConcreteCommunicationUsageEncoder(varManager);
		constraints.addAll(routingEncoder.toConstraints(implementation));

		//HopNumber check
		ConcreteHopNumberCheckEncoder hopEncoder = new ConcreteHopNumberCheckEncoder();
		// The hop and service-level encoders take no variable manager. They receive both the full
		// specification and the implementation.
		constraints.addAll(hopEncoder.toConstraints(specification, implementation));

		//Service Level check
		ConcreteServiceLevelCheckEncoder serviceLevelEncoder = new ConcreteServiceLevelCheckEncoder();
		constraints.addAll(serviceLevelEncoder.toConstraints(specification, implementation));

		return constraints;
	}

	@Override
	public int getPriority() {
		return priority;
	}

}
