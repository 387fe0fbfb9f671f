/*
 * For a concrete implementation, bounds how many other cores on a tile may be allocated when a
 * cluster is bound to one of its processors. It groups process tasks by cluster id. It then pairs
 * each processor of the implementation with each cluster whose required processor type equals that
 * processor's type, and emits one pseudo-Boolean constraint per pair. Tile membership is resolved
 * through the bus id in the specification architecture. Literals come from the shared variable
 * manager, so they match the ones other encoders create.
 */
package encoding.evaluator;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;

import utilities.ArchitectureUtilities;

/**
 * Cluster neighbor count requirement encoder that works with concrete bindings
 * of a given implementation.
 */
public class ConcreteClusterNeighborCountRequirementEncoder{

	/**
	 * Full specification architecture; the other processors on a tile are looked up here, not in
	 * the implementation architecture.
	 */
	Architecture<Resource, Link> specArchitecture;
	protected final EncodingVariableManager manager;
	
	
	@Inject
	public ConcreteClusterNeighborCountRequirementEncoder(EncodingVariableManager manager, Architecture<Resource, Link> arch) {
		this.manager = manager;
		this.specArchitecture = arch;
	}


	public Set<Constraint> toConstraints(Specification implementation) {
		Set<Constraint> result = new HashSet<Constraint>();
		Map<Integer, Set<Task>> clusterAssignment = getClusterAssignment(implementation.getApplication());
		

		// Only processors present in the implementation architecture receive constraints.
		for (Resource resource : implementation.getArchitecture().getVertices()) {
			if (ResourceInvasicPropertyService.isProcessor(resource)) {
				Set<Resource> otherTileProcessors = ArchitectureUtilities.getProcessorsOnBus(specArchitecture.getVertex(ResourceInvasicPropertyService.getBusId(resource)), specArchitecture);
				// Leaves only the other processors of the tile, so the set size is the neighbor
				// count the limit is measured against.
				otherTileProcessors.remove(resource);
				
				for (Integer cluster : clusterAssignment.keySet()) {
					// Only clusters that require this processor's type can be bound here, so they
					// are the only ones constrained.
					if (ClusterPropertyService.getClusterProcessorRequirement(cluster, implementation.getApplication()).equals(ProcessorInvasicPropertyService.getProcessorType(resource))) {

						int clusterMaxNeighborCount = ClusterPropertyService.getClusterMaxNeighborCount(cluster, implementation.getApplication());
						result.add(generateClusterNeighborCountConstraint(cluster, resource, clusterMaxNeighborCount, otherTileProcessors));
					}
				}
			}
		}
		
		return result;
	}
	


	/**
	 * Returns a mapping between cluster ids and tasks assigned to the given cluster.
	 */
	protected Map<Integer, Set<Task>> getClusterAssignment(Application<Task, Dependency> appl) {
		Map<Integer, Set<Task>> result = new HashMap<Integer, Set<Task>>();
		
		// Only process tasks are grouped; communication tasks carry no cluster of their own.
		for (Task t : appl) {
			if (TaskPropertyService.isProcess(t)) {
				Integer clusterId = new Integer(ClusterPropertyService.getTaskCluster(t));
				// Creates the set lazily, the first time a cluster id is seen.
				if (!result.containsKey(clusterId)) result.put(clusterId, new HashSet<Task>());
				result.get(clusterId).add(t);
			}		
		}
		
		return result;
	}

	
	/**
	 * Generates the neighbor count constraint of a cluster, modified for generating at
	 * lower level variables.
	 */
	protected Constraint generateClusterNeighborCountConstraint(Integer cluster, Resource tileRepresentative, int clusterMaxNeighborLimit, Set<Resource> otherTileResources) {
		// The right side equals n, the number of other cores. With the cluster literal b weighted
		// by n - k, b = 0 leaves the sum of core literals at most n, which always holds. For
		// example, with n = 3 and k = 1 the constraint is 2b + sum <= 3, so b = 1 forces the sum
		// to be at most 1.
		Constraint result = new Constraint(Constraint.Operator.LE, otherTileResources.size());
		Literal clusterBound = manager.pLiteral(manager.getClusterBinding(cluster, tileRepresentative));
		result.add(otherTileResources.size() - clusterMaxNeighborLimit, clusterBound);
		
		// If the cluster is bound here, at most clusterMaxNeighborLimit other cores of the tile may be allocated.
		for (Resource tileProcessor : otherTileResources) {
			Literal allocatedCore = manager.pLiteral(manager.getCoreAllocated(tileProcessor));
			result.add(allocatedCore);
		}
		
		return result;
	}
	

}
