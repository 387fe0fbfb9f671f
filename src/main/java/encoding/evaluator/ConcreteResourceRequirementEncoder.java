package encoding.evaluator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.opt4j.satdecoding.Constraint;
import org.opt4j.satdecoding.Constraint.Operator;
import org.opt4j.satdecoding.Literal;

import properties.ClusterPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ProcessorInvasicPropertyService.ProcessorTypes;
import properties.ResourceInvasicPropertyService;

/**
 * 
 * Encoder that ensures that exactly as much resources are allocated as required
 * 
 * 
 *
 */
public class ConcreteResourceRequirementEncoder {

	protected final EncodingVariableManager manager;

	/**
	 * 
	 * Constructor
	 * 
	 * @param manager
	 *            associated variable manager
	 */
	public ConcreteResourceRequirementEncoder(EncodingVariableManager manager) {
		this.manager = manager;
	}

	/**
	 * Builds three families of constraints: at most one cluster per processor, exactly one
	 * matching processor per cluster, and allocation tied to binding. Clusters come only from
	 * process tasks, so clusters with no process task get no constraints.
	 */
	public Set<Constraint> toConstraints(Specification implementation) {
		Set<Constraint> result = new HashSet<Constraint>();
		Map<Integer, Set<Task>> clusterAssignment = getClusterAssignment(implementation.getApplication());
		Map<ProcessorTypes, Set<Integer>> clusterResourceRequirement = getClusterResourceRequirementMap(
				implementation.getApplication());
		result.addAll(
				generateResourceConstraints(implementation.getArchitecture().getVertices(), clusterAssignment.keySet(),
						clusterResourceRequirement));
		// Each cluster's required type is read through the overload that takes the cluster id and
		// the application, not from individual tasks.
		for (int cluster : clusterAssignment.keySet()) {
			result.addAll(generateClusterConstraints(cluster, implementation.getArchitecture().getVertices(),
					ClusterPropertyService.getClusterProcessorRequirement(cluster, implementation.getApplication())));
		}
		result.addAll(
				generateAllocationConstraints(implementation.getArchitecture().getVertices(), clusterAssignment.keySet(),
						clusterResourceRequirement));
		return result;
	}

	/**
	 * 
	 * Generates the cluster constraints
	 * 
	 * @param cluster
	 *            cluster
	 * @param resources
	 *            resources
	 * @param processorType
	 *            corresponding resource requirement
	 * @return constraints
	 */
	protected Set<Constraint> generateClusterConstraints(int cluster, Collection<Resource> resources,
			ProcessorTypes processorType) {
		Set<Constraint> constraints = new HashSet<Constraint>();
		// Exactly one processor of the required type must carry the cluster. If no non-fake
		// processor has that type, this constraint has no literals and can never be met.
		Constraint uniqueBindingConstraint = new Constraint(Operator.EQ, 1);
		for (Resource res : resources) {
			// Fake processors and non-processors get no binding literal here at all.
			if (ResourceInvasicPropertyService.isProcessor(res) && !ProcessorInvasicPropertyService.isFake(res)) {
				if (ProcessorInvasicPropertyService.getProcessorType(res).equals(processorType)) {
					uniqueBindingConstraint.add(manager.pLiteral(manager.getClusterBinding(cluster, res)));
				} else {
					// A processor of another type may never carry this cluster, so its binding is
					// fixed to zero.
					Constraint forceIncompatibleConstraint = new Constraint(Operator.EQ, 0);
					forceIncompatibleConstraint.add(manager.pLiteral(manager.getClusterBinding(cluster, res)));
					constraints.add(forceIncompatibleConstraint);
				}
			}
		}
		constraints.add(uniqueBindingConstraint);
		return constraints;
	}

	/**
	 * 
	 * Generates the resource specific constraints
	 * 
	 * @param resources
	 *            resources
	 * @param clusters
	 *            clusters
	 * @param clusterResourceRequirement
	 *            required resources per cluster
	 * @return constraints
	 */
	protected Set<Constraint> generateResourceConstraints(Collection<Resource> resources, Set<Integer> clusters,
			Map<ProcessorTypes, Set<Integer>> clusterResourceRequirement) {
		Set<Constraint> result = new HashSet<Constraint>();
		for (Resource res : resources) {
			if (ResourceInvasicPropertyService.isProcessor(res) && !ProcessorInvasicPropertyService.isFake(res)) {
				ProcessorTypes procType = ProcessorInvasicPropertyService.getProcessorType(res);
				// Every type is present as a key (see getClusterResourceRequirementMap), so get
				// never returns null here. Types that no cluster requires are skipped, which
				// avoids adding empty constraints.
				if (!clusterResourceRequirement.get(procType).isEmpty()) {
					result.add(generateResourceConstraint(res, clusterResourceRequirement.get(procType)));
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * Generates a resource constraint for a given resource, e.g. that the given
	 * resource can not be used for more than one cluster
	 * 
	 * @param res
	 *            resource
	 * @param clusters
	 *            related clusters
	 * @return resource constraint
	 */
	protected Constraint generateResourceConstraint(Resource res, Set<Integer> clusters) {
		// A processor may serve at most one of the clusters that need its type. Bindings to
		// clusters of other types are already forced to zero elsewhere.
		Constraint result = new Constraint(Operator.LE, 1);
		for (int cluster : clusters) {
			Literal clusterBound = manager.pLiteral(manager.getClusterBinding(cluster, res));
			result.add(clusterBound);
		}
		return result;
	}

	/**
	 * 
	 * Retrieve tasks by cluster assignment in hashmap
	 * 
	 * @param appl
	 *            application
	 * @return hashmap with clusters as keys and a set of assigned tasks as values
	 */
	protected Map<Integer, Set<Task>> getClusterAssignment(Application<Task, Dependency> appl) {
		Map<Integer, Set<Task>> result = new HashMap<Integer, Set<Task>>();
		// Only process tasks define clusters. Communication and other tasks are ignored.
		for (Task t : appl) {
			if (TaskPropertyService.isProcess(t)) {
				Integer clusterId = new Integer(ClusterPropertyService.getTaskCluster(t));
				if (!result.containsKey(clusterId)) {
					result.put(clusterId, new HashSet<>());
				}
				result.get(clusterId).add(t);
			}
		}
		return result;
	}

	/**
	 * 
	 * Generate a map that contains the types of of resources that is required per
	 * cluster
	 * 
	 * @param appl
	 *            application
	 * @return map with resource type as key and clusters which require those
	 *         resources
	 */
	protected Map<ProcessorTypes, Set<Integer>> getClusterResourceRequirementMap(Application<Task, Dependency> appl) {
		Map<ProcessorTypes, Set<Integer>> result = new HashMap<ProcessorTypes, Set<Integer>>();
		// Every processor type starts with an empty set, so lookups by any type never return null,
		// even for types that no task requires.
		for (ProcessorTypes procType : ProcessorTypes.values()) {
			result.put(procType, new HashSet<>());
		}
		for (Task t : appl) {
			if (TaskPropertyService.isProcess(t)) {
				Integer clusterId = new Integer(ClusterPropertyService.getTaskCluster(t));
				// The requirement is read per task. A cluster appears in the set of each type that
				// any of its tasks requires.
				ProcessorTypes procType = ClusterPropertyService.getClusterProcessorRequirement(t);
				result.get(procType).add(clusterId);
			}

		}
		return result;
	}

	/**
	 * 
	 * Method generates for specific resources the mapping restrictions
	 * 
	 * @param resources
	 *            resources
	 * @param clusters
	 *            cluster
	 * @param clusterResourceRequirement
	 *            required resources per cluster
	 * @return constraints
	 */
	protected Set<Constraint> generateAllocationConstraints(Collection<Resource> resources, Set<Integer> clusters,
			Map<ProcessorTypes, Set<Integer>> clusterResourceRequirement) {
		Set<Constraint> result = new HashSet<Constraint>();
		for (Resource res : resources) {
			if (ResourceInvasicPropertyService.isProcessor(res) && !ProcessorInvasicPropertyService.isFake(res)) {
				ProcessorTypes procType = ProcessorInvasicPropertyService.getProcessorType(res);
				// Unlike generateResourceConstraints, an empty cluster set is not skipped. That
				// case then forces the core to be unallocated (see
				// generateResourceAllocationConstraints).
				result.addAll(generateResourceAllocationConstraints(res, clusterResourceRequirement.get(procType)));
			}
		}
		return result;
	}

	/**
	 * 
	 * Method generates resource specific mapping restrictions, e.g. that the
	 * resource is allocated if and only iff bound
	 * 
	 * @param res
	 *            resource
	 * @param clusters
	 *            cluster according to requirements
	 * 
	 * @return mapping restrictions
	 */
	protected Set<Constraint> generateResourceAllocationConstraints(Resource res, Set<Integer> clusters) {
		Set<Constraint> result = new HashSet<Constraint>();
		// Allocation is tied to binding in both directions: the core is allocated if and only if
		// at least one cluster is bound to it.
		Literal allocateRes = manager.pLiteral(manager.getCoreAllocated(res));
		// allocated - sum(bindings) <= 0: the core is allocated only if some cluster is bound to
		// it. With no clusters this reduces to allocated <= 0. Example: bindings 1 and 0 give
		// allocated - 1 <= 0, which allows allocated = 1.
		Constraint constraint1 = new Constraint(Operator.LE, 0);
		constraint1.add(allocateRes);
		for (int cluster : clusters) {
			Literal clusterBound = manager.pLiteral(manager.getClusterBinding(cluster, res));
			constraint1.add(-1, clusterBound);
		}
		result.add(constraint1);
		for (int cluster : clusters) {
			// binding - allocated <= 0: any binding forces the core to be allocated. Example:
			// binding 1 requires allocated >= 1.
			Constraint constraint2 = new Constraint(Operator.LE, 0);
			Literal clusterBound = manager.pLiteral(manager.getClusterBinding(cluster, res));
			constraint2.add(clusterBound);
			constraint2.add(-1, allocateRes);
			result.add(constraint2);
		}
		return result;
	}

}
