/*
 * For each communication task of the implementation, limits how many directed routing literals may
 * be true to that message's hop distance property. It turns every link of the specification
 * architecture into both of its directions and sums one literal per direction. The encoder keeps
 * no state between calls.
 */
package encoding.evaluator;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.encoding.variables.Variables;
import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Models;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.opt4j.satdecoding.Constraint;
import org.opt4j.satdecoding.Literal;

import properties.CommunicationInvasicPropertyService;

/**
 * Hop number check encoder that works with concrete bindings of a given implementation.
 */
public class ConcreteHopNumberCheckEncoder{

	/**
	 * Has no dependencies, so it is not injected.
	 */
	public ConcreteHopNumberCheckEncoder(){
		
	}
	
	public Set<Constraint> toConstraints(Specification spec, Specification implementation) {
		Set<Constraint> result = new HashSet<Constraint>();
		Application<Task, Dependency> appl = implementation.getApplication();
		// Links come from the specification, not the implementation, so routes over any link of
		// the full architecture are counted.
		Architecture<Resource, Link> arch = spec.getArchitecture();
		

		// All links of the specification architecture are included, in both directions.
		Set<Models.DirectedLink> dirLinks = new HashSet<Models.DirectedLink>();
		
		for (Link l : arch.getEdges()) {
			Resource first = arch.getEndpoints(l).getFirst();
			Resource second = arch.getEndpoints(l).getSecond();
			// Two directions per link let a message crossing it either way count as one hop.
			dirLinks.add(new Models.DirectedLink(l, first, second));
			dirLinks.add(new Models.DirectedLink (l, second, first));
		}
		
		for (Task comm : appl) {
			if (TaskPropertyService.isCommunication(comm)) {
				result.add(generateCommunicationConstraint(comm, dirLinks, CommunicationInvasicPropertyService.getHopDistance(comm)));
			}
		}
		
		return result;
	}


	/**
	 * Generates a single communication constraint and returns it.
	 */
	protected Constraint generateCommunicationConstraint(Task comm, Set<Models.DirectedLink> dirLinks, int maxHopNum) {
		// For example, a hop distance of 3 allows at most 3 true routing literals for this
		// message. Every directed link has weight 1, with no filtering by link kind.
		Constraint result = new Constraint(Constraint.Operator.LE, maxHopNum);
	
		for (Models.DirectedLink dLink : dirLinks) {
			Literal routingLiteral = Variables.p(Variables.varCRR(comm, dLink.getSource(), dLink.getDest()));
			
			result.add(routingLiteral);
		}
			
		return result;
	}
	
}
