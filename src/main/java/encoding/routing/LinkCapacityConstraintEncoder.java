/*
 * Adds one linear capacity constraint per directed NoC link to the constraints of the flexible
 * routing encoding. Communication tasks from the T application variables are matched against the
 * directed links of the specification's architecture that occur in their routing graphs. For each
 * NoC link, the minimum service levels of the messages routed over it must sum to at most the
 * architecture's maximum NoC link service level.
 */
package encoding.routing;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.opendse.encoding.routing.CommunicationRoutingManager;
import net.sf.opendse.encoding.routing.RoutingEncodingFlexible;
import net.sf.opendse.encoding.variables.ApplicationVariable;
import net.sf.opendse.encoding.variables.CLRR;
import net.sf.opendse.encoding.variables.MappingVariable;
import net.sf.opendse.encoding.variables.T;
import net.sf.opendse.encoding.variables.Variables;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Models;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Routings;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.satdecoding.Constraint;

import properties.ArchitectureInvasicPropertyService;
import properties.CommunicationInvasicPropertyService;
import properties.LinkInvasicPropertyService;

/**
 * Enforces that the service levels of the messages routed over a NoC link do not exceed the link capacity.
 */
public class LinkCapacityConstraintEncoder extends RoutingEncodingFlexible {

	/**
	 * Supplies the architecture whose directed links are scanned and whose NoC link service level
	 * bound serves as the capacity.
	 */
	protected final Specification spec;

	@Inject
	public LinkCapacityConstraintEncoder(CommunicationRoutingManager routingEncoderManager, SpecificationWrapper wrapper) {
		super(routingEncoderManager);
		spec = wrapper.getSpecification();
	}

	@Override
	public Set<Constraint> toConstraints(Set<ApplicationVariable> applicationVariables, Set<MappingVariable> mappingVariables, Routings<Task, Resource, Link> routings) {
		// Starts from the base routing constraints, so the capacity rules are added to them rather
		// than replacing them.
		Set<Constraint> result = super.toConstraints(applicationVariables, mappingVariables, routings);

		// accumulate all communications
		Set<Task> comms = new HashSet<>();

		for (ApplicationVariable applVar : applicationVariables) {
			if (applVar instanceof T) {
				T tVar = (T) applVar;
				if (TaskPropertyService.isCommunication(tVar.getTask())) {
					comms.add(tVar.getTask());
				}
			}
		}

		// map each link to a set of tasks
		Map<Models.DirectedLink, Set<Task>> linkToCommMap = new HashMap<>();

		for (Task comm : comms) {
			Architecture<Resource, Link> routing = routings.get(comm);
			for (Models.DirectedLink dLink : Models.getLinks(spec.getArchitecture())) {
				// The test checks the underlying Link, not its direction, so every DirectedLink
				// built on a link of the routing graph receives the message.
				if (routing.containsEdge(dLink.getLink())) {
					if (!linkToCommMap.containsKey(dLink))
						linkToCommMap.put(dLink, new HashSet<>());
					linkToCommMap.get(dLink).add(comm);
				}
			}
		}

		// generate capacity constraint for each link
		for (Map.Entry<Models.DirectedLink, Set<Task>> e : linkToCommMap.entrySet()) {
			Models.DirectedLink dLink = e.getKey();
			Set<Task> messages = e.getValue();
			// Links that no message can use have no entry and so get no constraint; non-NoC links
			// are skipped even when they carry messages.
			if (LinkInvasicPropertyService.isNocLink(dLink.getLink())) {// only for NoC-links
				result.add(generateLinkCapacityConstraint(dLink, messages));
			}
		}

		return result;
	}

	protected Constraint generateLinkCapacityConstraint(Models.DirectedLink dLink, Set<Task> messages) {
		// obtain link capacity
		int linkCapacity = ArchitectureInvasicPropertyService.getNoclinkMaxServiceLevel(spec.getArchitecture());

		// One bound for all links, read from the architecture. For example, a capacity of 4 with
		// messages needing 2 and 3 gives 2*x1 + 3*x2 <= 4, so at most one of them may take this
		// link direction.
		Constraint result = new Constraint(Constraint.Operator.LE, linkCapacity);

		for (Task message : messages) {
			CLRR routingVar = Variables.varCLRR(message, dLink);
			int capacityReq = CommunicationInvasicPropertyService.getMinimumServiceLevel(message);
			result.add(capacityReq, Variables.p(routingVar));
		}

		return result;
	}

}
