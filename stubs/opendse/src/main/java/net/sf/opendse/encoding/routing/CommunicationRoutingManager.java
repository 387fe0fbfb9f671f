/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.routing;

import static net.sf.opendse.encoding.variables.Variables.n;
import static net.sf.opendse.encoding.variables.Variables.p;

import com.google.inject.Inject;

import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.opendse.encoding.variables.CLRR;
import net.sf.opendse.encoding.variables.CR;
import net.sf.opendse.encoding.variables.M;
import net.sf.opendse.encoding.variables.MappingVariable;
import net.sf.opendse.encoding.variables.RoutingVariable;
import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.encoding.variables.Variables;
import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Models;
import net.sf.opendse.model.Models.DirectedLink;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.satdecoding.Constraint;
import org.opt4j.satdecoding.Constraint.Operator;

/**
 * Encodes the route of one message: a connected, cycle-free path over its
 * routing graph from the resource of its sender to the resource of its
 * receiver. {@link CR} variables mark the resources, {@link CLRR} variables the
 * links (per direction) of the route.
 */
public class CommunicationRoutingManager {

	/**
	 * Rank of a resource on the route of a message is at least the given number
	 * (keeps routes free of cycles).
	 */
	@SuppressWarnings("serial")
	protected static class RankAtLeast extends Variable implements RoutingVariable {
		protected RankAtLeast(Task communication, Resource resource, int rank) {
			super(communication, resource, rank);
		}
	}

	protected final Application<Task, Dependency> application;

	@Inject
	public CommunicationRoutingManager(SpecificationWrapper wrapper) {
		this.application = wrapper.getSpecification().getApplication();
	}

	public Set<Constraint> toConstraints(Task communication, Architecture<Resource, Link> routing,
			Set<MappingVariable> mappingVariables) {
		Set<Constraint> result = new HashSet<>();
		Task sender = application.getPredecessors(communication).iterator().next();
		Task receiver = application.getSuccessors(communication).iterator().next();

		Map<Resource, Constraint> in = new HashMap<>();
		Map<Resource, Constraint> out = new HashMap<>();
		for (Resource resource : routing) {
			// incoming links + sender here + not routed over = 1
			Constraint incoming = new Constraint(Operator.EQ, 1);
			incoming.add(n(Variables.varCR(communication, resource)));
			in.put(resource, incoming);
			// outgoing links + receiver here + not routed over = 1
			Constraint outgoing = new Constraint(Operator.EQ, 1);
			outgoing.add(n(Variables.varCR(communication, resource)));
			out.put(resource, outgoing);
		}
		for (MappingVariable variable : mappingVariables) {
			if (variable instanceof M) {
				M mVar = (M) variable;
				Task task = mVar.getMapping().getSource();
				Resource target = mVar.getMapping().getTarget();
				if (!task.equals(sender) && !task.equals(receiver)) {
					continue;
				}
				if (task.equals(sender)) {
					in.get(target).add(p(mVar));
				}
				if (task.equals(receiver)) {
					out.get(target).add(p(mVar));
				}
			}
		}
		for (DirectedLink dLink : Models.getLinks(routing)) {
			CLRR clrr = Variables.varCLRR(communication, dLink);
			out.get(dLink.getSource()).add(p(clrr));
			in.get(dLink.getDest()).add(p(clrr));
			if (routing.getEdgeType(dLink.getLink()) == EdgeType.UNDIRECTED
					&& dLink.getSource().getId().compareTo(dLink.getDest().getId()) < 0) {
				// never both directions of a link
				Constraint oneWay = new Constraint(Operator.LE, 1);
				oneWay.add(p(clrr));
				oneWay.add(p(Variables.varCLRR(communication,
						new DirectedLink(dLink.getLink(), dLink.getDest(), dLink.getSource()))));
				result.add(oneWay);
			}
		}
		result.addAll(in.values());
		result.addAll(out.values());
		result.addAll(generateCycleFreedom(communication, routing));
		return result;
	}

	/**
	 * Forbids cycles: cycles longer than two links can only run through the
	 * 2-core of the routing graph; there the rank of a resource must grow along
	 * each link of the route.
	 */
	protected Set<Constraint> generateCycleFreedom(Task communication, Architecture<Resource, Link> routing) {
		Set<Constraint> result = new HashSet<>();
		Set<Resource> core = new HashSet<>(routing.getVertices());
		boolean pruned = true;
		while (pruned) {
			pruned = false;
			for (Resource resource : new ArrayList<>(core)) {
				int degree = 0;
				for (Link link : routing.getIncidentEdges(resource)) {
					if (core.contains(routing.getOpposite(resource, link)) && !routing.getOpposite(resource, link).equals(resource)) {
						degree++;
					}
				}
				if (degree < 2) {
					core.remove(resource);
					pruned = true;
				}
			}
		}
		int maxRank = core.size() - 1;
		if (maxRank < 1) {
			return result;
		}
		for (DirectedLink dLink : Models.getLinks(routing)) {
			if (!core.contains(dLink.getSource()) || !core.contains(dLink.getDest())) {
				continue;
			}
			CLRR clrr = Variables.varCLRR(communication, dLink);
			result.add(implication(clrr, null, new RankAtLeast(communication, dLink.getDest(), 1)));
			for (int rank = 1; rank < maxRank; rank++) {
				result.add(implication(clrr, new RankAtLeast(communication, dLink.getSource(), rank),
						new RankAtLeast(communication, dLink.getDest(), rank + 1)));
			}
			result.add(implication(clrr, new RankAtLeast(communication, dLink.getSource(), maxRank), null));
		}
		return result;
	}

	/**
	 * a and b imply c (a missing b is true, a missing c is false).
	 */
	protected static Constraint implication(Variable a, Variable b, Variable c) {
		Constraint result = new Constraint(Operator.GE, 1);
		result.add(n(a));
		if (b != null) {
			result.add(n(b));
		}
		if (c != null) {
			result.add(p(c));
		}
		return result;
	}
}
