package encoding.evaluator;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.sf.opendse.encoding.variables.Variables;
import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.opt4j.satdecoding.Constraint;
import org.opt4j.satdecoding.Literal;

import properties.ClusterPropertyService;
import properties.LinkInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;
import properties.RouterPropertyService;

/**
 * Communication usage encoder that works with concrete binding allocations.
 */
public class ConcreteCommunicationUsageEncoder{

	protected final EncodingVariableManager varManager;
	
	@Inject
	public ConcreteCommunicationUsageEncoder(EncodingVariableManager varManager) {
		this.varManager = varManager;
	}
	
	public Set<Constraint> toConstraints(Specification implementation) {
		Set<Constraint> result = new HashSet<Constraint>();
		Application<Task, Dependency> appl = implementation.getApplication();
		Architecture<Resource, Link> arch = implementation.getArchitecture();
		
		for (Task t : appl) {
			if (TaskPropertyService.isCommunication(t)) {
				// Both calls throw IllegalArgumentException unless the message has exactly one
				// predecessor and exactly one successor.
				int srcCluster = getMessageCluster(t, appl, true);
				int destCluster = getMessageCluster(t, appl, false);
				
				// Messages between tasks of the same cluster get no link constraints.
				if (srcCluster != destCluster) {
					result.addAll(generateRoutingConstraints(t, srcCluster, destCluster, arch));
				}
			}

		}
		
		return result;
	}


	/**
	 * Generates the link constraints of two clusters over a link.
	 */
	protected Set<Constraint> generateLinkConstraints(Task comm, int srcCluster, int destCluster, Resource linkSrc, Resource linkDest, Architecture<Resource, Link> arch) {
		Set<Constraint> result = new HashSet<Constraint>();
		
		Set<ClusterBinding> relevantSrcClusterBindings = getRelevantClusterBindings(srcCluster, linkSrc, linkDest, arch, true);
		Set<ClusterBinding> relevantDestClusterBindings = getRelevantClusterBindings(destCluster, linkSrc, linkDest, arch, false);
		Literal commLiteral = Variables.p(Variables.varCRR(comm, linkSrc, linkDest));
		
		// Together these make the message literal true exactly when some source binding and some
		// destination binding are both true. The positive constraint allows at most two true
		// bindings in total. With three, the left side is at least 2 even with the message literal
		// set.
		result.add(generatePositiveLinkConstraint(relevantSrcClusterBindings, relevantDestClusterBindings, commLiteral));
		// Applied to each side separately, so the message needs a true binding on both sides.
		result.add(generateNegativeLinkConstraint(relevantSrcClusterBindings, commLiteral));
		result.add(generateNegativeLinkConstraint(relevantDestClusterBindings, commLiteral));
		
		return result;
		
	}
	
	
	/**
	 * Returns the negative link constraint, which ensures that the communication literal can only
	 * be true if at least one of the given cluster binding literals is true.
	 * 
	 * message - Sum<cluster bindings> <= 0
	 */
	protected Constraint generateNegativeLinkConstraint(Set<ClusterBinding> clusterBindings, Literal commLiteral) {
		Constraint result = new Constraint(Constraint.Operator.LE, 0);
		result.add(commLiteral);
		
		for (ClusterBinding binding : clusterBindings)
			result.add(-1, varManager.pLiteral(binding));
		
		return result;
	}


	/**
	 * Returns the generated positive link constraint, which ensures that if both a source and a destination binding literal
	 * are true then the communication literal must be true.
	 * 
	 * Sum<src cluster bindings> + Sum<dest cluster bindings> - message <= 1
	 */
	protected Constraint generatePositiveLinkConstraint(Set<ClusterBinding> srcBindings, Set<ClusterBinding> destBindings, Literal commLiteral) {
		Constraint result = new Constraint(Constraint.Operator.LE, 1);
		
		for (ClusterBinding binding : srcBindings)
			result.add(varManager.pLiteral(binding));
		
		for (ClusterBinding binding : destBindings)
			result.add(varManager.pLiteral(binding));
		
		result.add(-1, commLiteral);
		
		return result;
	}


	/**
	 * Returns the relevant cluster bindings, of processors that are in the proper position w.r.t the
	 * two routers connected by the link.
	 */
	protected Set<ClusterBinding> getRelevantClusterBindings(int clusterId, Resource linkSrc, Resource linkDest, Architecture<Resource, Link> arch, boolean srcCluster) {
		Set<ClusterBinding> result = new HashSet<ClusterBinding>();
			
		int srcX = getXCoord(linkSrc, arch);
		int srcY = getYCoord(linkSrc, arch);
		int destX = getXCoord(linkDest, arch);
		int destY = getYCoord(linkDest, arch);
		
		// Link endpoints must share a row or a column. Routers that differ in both coordinates are
		// rejected.
		if (srcX != destX && srcY != destY)
			throw new IllegalArgumentException("The given resource do not describe a link");
		
		for (Iterator<Resource> iterator = arch.iterator(); iterator.hasNext();) {
			Resource processor = iterator.next();
			// Fake processors never contribute cluster bindings.
			if (ResourceInvasicPropertyService.isProcessor(processor) && !ProcessorInvasicPropertyService.isFake(processor)) {
				int otherX = getXCoord(processor, arch);
				int otherY = getYCoord(processor, arch);
				
				if (checkProcessor(otherX, otherY, srcX, srcY, destX, destY, srcCluster))
					result.add(varManager.getClusterBinding(clusterId, processor));
			}			
		}	
		
		return result;
	}

	
	/**
	 * Returns true if the given processor is relevant to the given cluster in order to compute the link
	 * usage of that link.
	 * 
	 * @param processorX the x component of the processor
	 */
	protected boolean checkProcessor(int processorX, int processorY, int srcX, int srcY, int destX, int destY, boolean srcCluster) {
		// downLink means destY > srcY. For horizontal links, senders must sit in the link's row at
		// or behind its source, and receivers at or beyond its destination in any row. For
		// vertical links, senders sit at or behind the source row in any column, and receivers in
		// the destination's column at or beyond it. For example, link (1,2)->(2,2) takes senders
		// at x <= 1 in row 2 and receivers at x >= 2.
		boolean horizontalLink = srcY == destY;
		boolean rightLink = destX > srcX;
		boolean downLink = destY > srcY;

		if (horizontalLink) {
			if (rightLink) {
				if (srcCluster) return (srcY == processorY && srcX >= processorX);
				else return (destX <= processorX);
			}
			else {
				if (srcCluster) return (srcY == processorY && srcX <= processorX);
				else return (destX >= processorX);
			}
		}
		else {
			if (downLink) {
				if (srcCluster) return (srcY >= processorY);
				else return (destX == processorX && destY <= processorY);				
			}
			else {
				if (srcCluster) return (srcY <= processorY);
				else return (destX == processorX && destY >= processorY);				
			}
		}
	}

	
	/**
	 * Returns the x-coordinate of a resource.
	 */
	protected int getXCoord(Resource res, Architecture<Resource, Link> arch) {
		return getCoord(res, arch, true);
	}
	
	/**
	 * Returns the y-coordinate of a resource.
	 */
	protected int getYCoord(Resource res, Architecture<Resource, Link> arch) {
		return getCoord(res, arch, false);
	}
	
	
	/**
	 * Returns the desired coord of a resource. If xdim = true, return the x coordinate, otherwise, return the y coordinate.
	 */
	protected int getCoord(Resource res, Architecture<Resource, Link> arch, boolean xdim) {
		// A resource's coordinates are those of the router named by its router id.
		Resource router = arch.getVertex(ResourceInvasicPropertyService.getRouterId(res));
		return xdim? RouterPropertyService.getXposition(router) : RouterPropertyService.getYposition(router);
	}


	/**
	 * Generates the routing constraints for a communication task that was send by the source
	 * cluster and received by the destination cluster.
	 */
	protected Set<Constraint> generateRoutingConstraints(Task comm, int srcCluster, int destCluster, Architecture<Resource, Link> arch) {
		Set<Constraint> result = new HashSet<Constraint>();
		
		for (Link link : arch.getEdges()) {
			if (LinkInvasicPropertyService.isNocLink(link)) {
				Resource first = arch.getEndpoints(link).getFirst();
				Resource second = arch.getEndpoints(link).getSecond();
				
				// Links with a non-router endpoint are skipped. Each router pair yields
				// constraints for both directions.
				if (ResourceInvasicPropertyService.isRouter(first) && ResourceInvasicPropertyService.isRouter(second)) {
					result.addAll(generateLinkConstraints(comm, srcCluster, destCluster, first, second, arch));
					result.addAll(generateLinkConstraints(comm, srcCluster, destCluster, second, first, arch));
				}
								
			}
		}
		
		return result;
	}


	/**
	 * Returns the cluster id of the given message. Assuming the message has exactly one pre/successor task. Otherwise,
	 * an exception will be thrown.
	 * 
	 * @param src if true, return the cluster id of the predecessor task, otherwise the one of the successor
	 * 	of the message.
	 */
	protected int getMessageCluster(Task t, Application<Task, Dependency> appl, boolean src) {
		// Zero predecessors or successors also fail this check, as do several.
		boolean valid = src? appl.getPredecessorCount(t) == 1 : appl.getSuccessorCount(t) == 1;
		if (!valid)
			throw new IllegalArgumentException("Messages with multiple pre/successors not supported");
		
		Task task = src? appl.getPredecessors(t).iterator().next() : appl.getSuccessors(t).iterator().next();
		return ClusterPropertyService.getTaskCluster(task);		
	}

}
