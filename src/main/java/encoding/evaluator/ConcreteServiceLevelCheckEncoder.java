/*
 * Builds capacity constraints for network links. toConstraints takes each link marked as a NoC
 * link in the specification's architecture and passes it, in endpoint order, to
 * generateLinkCapacityConstraint. That method weights each communication's service level by the
 * variable for that communication being routed from source to destination. The weighted sum must
 * not exceed the link's maximum service level, and constraints with no terms are dropped.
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

import properties.CommunicationInvasicPropertyService;
import properties.LinkInvasicPropertyService;
import properties.NocLinkInvasicPropertyService;

/**
 * 
 * Encoder class that generates restrictions, which ensure that the provenly
 * bounded service level of links can not be exceeded.
 * 
 * 
 *
 */
public class ConcreteServiceLevelCheckEncoder {

	/**
	 * 
	 * Default constructor
	 * 
	 */
	public ConcreteServiceLevelCheckEncoder() {

	}

	public Set<Constraint> toConstraints(Specification spec, Specification implementation) {
		Set<Constraint> result = new HashSet<Constraint>();
		// The tasks come from the implementation's application, while the links come from the
		// specification's architecture.
		Application<Task, Dependency> appl = implementation.getApplication();
		Architecture<Resource, Link> arch = spec.getArchitecture();
		for (Link l : arch.getEdges()) {
			if (LinkInvasicPropertyService.isNocLink(l)) {
				Resource first = arch.getEndpoints(l).getFirst();
				Resource second = arch.getEndpoints(l).getSecond();
				// Only one direction per link is encoded: the first endpoint is the source and the
				// second is the destination.
				Constraint linkCapacity = generateLinkCapacityConstraint(new Models.DirectedLink(l, first, second), appl);
				// A constraint is empty when no communication has a positive service level, and it
				// is then left out.
				if (!linkCapacity.isEmpty()) {
					result.add(linkCapacity);
				}
			}

		}
		return result;
	}

	/**
	 * 
	 * Generates a link capacity constraint
	 * 
	 * @param dLink
	 *            link to be considered
	 * @param appl
	 *            application
	 * @return constraint
	 */
	protected Constraint generateLinkCapacityConstraint(Models.DirectedLink dLink, Application<Task, Dependency> appl) {
		// Example: with a maximum of 4, two communications of levels 2 and 3 sum to 5, so they
		// cannot both be routed over this direction.
		Constraint result = new Constraint(Constraint.Operator.LE,
				NocLinkInvasicPropertyService.getMaxServiceLevel(dLink.getLink()));
		for (Task comm : appl) {
			// Communications with level zero add nothing to the sum, so no term is created for
			// them.
			if (TaskPropertyService.isCommunication(comm) && CommunicationInvasicPropertyService.getServiceLevel(comm) > 0) {
				result.add(CommunicationInvasicPropertyService.getServiceLevel(comm),
						Variables.p(Variables.varCRR(comm, dLink.getSource(), dLink.getDest())));
			}
		}
		return result;
	}

}
