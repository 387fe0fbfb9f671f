package encoding.requirementBased;

import encoding.requirementBased.variables.RequirementsVariables;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.opendse.encoding.constraints.Constraints;
import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Application;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.opt4j.satdecoding.Constraint;

/**
 * Task to Cluster mapping satisfying the following constraints.
 *
 * - Each task must be mapped on exactly one cluster
 * - higher priority tasks must be on a smaller or equal cluster than lower priority tasks.
 * - clusters must be activated if tasks are mapped on it
 */
public class TaskClusteringEncoderClusterBased implements TaskClusteringEncoder {

	protected final Application<Task, Dependency> application;
	/**
	 * Processes in the order the application returns them; a smaller index means a higher
	 * priority.
	 */
	protected final List<Task> orderedTaskList;
	/**
	 * Cluster ids equal task indices, so n processes give clusters 0..n-1 and cluster k sits at
	 * index k.
	 */
	protected final List<Integer> orderedClusterList;

	public TaskClusteringEncoderClusterBased(Application<Task, Dependency> application) {
		this.application = application;

		this.orderedTaskList = new ArrayList<Task>();
		this.orderedClusterList = new ArrayList<Integer>();

		for (Task task : application.getVertices()) {
			if (TaskPropertyService.isProcess(task)) {

				// The id is the list size before adding, which is this task's own index.
				Integer cluster = new Integer(orderedTaskList.size());
				orderedClusterList.add(cluster);
				orderedTaskList.add(task);
			}
		}
	}

	/*************************************************************************
	 * Implementation of {@link TaskClusteringEncoder}
	 *************************************************************************/

	@Override
	public Set<Constraint> toConstraints() {
		// A set, so identical constraints from the three groups are kept once.
		Set<Constraint> constraints = new HashSet<Constraint>();

		constraints.addAll(makeUniqueClusterAssignmentConstraints());
		constraints.addAll(makePreviousClusterCheckConstraints());
		constraints.addAll(makeClusterActivationConstraints());

		return constraints;
	}

	/*************************************************************************
	 * make constraints
	 *************************************************************************/

	/**
	 * each task has to be assigned to exactly one cluster.
	 */
	protected Set<Constraint> makeUniqueClusterAssignmentConstraints() {
		Set<Constraint> constraints = new HashSet<Constraint>();

		// The task at index k may only pick clusters 0..k, so the first task is forced onto
		// cluster 0.
		for (Task task : orderedTaskList) {
			HashSet<Variable> variableSet = new HashSet<Variable>();

			for (Integer cluster : possibleClusters(task)) {
				variableSet.add(RequirementsVariables.varTask_Cluster(task, cluster));
			}
			constraints.add(Constraints.generatePickExactlyNConstraint(variableSet, 1));
		}

		return constraints;
	}

	/**
	 * it has to be ensured that higher priority tasks are assigned to smaller or equal clusters than lower priority tasks.
	 *
	 * Example: assume four tasks (t1, t2, t3, t4) and two clusters (c1, c2):
	 * possible task-cluster mapping (priority order):
	 * 		- t1,t2,t3,t4 -> c1               *
	 *
	 * 		- t1    -> c1, t2,t3,t4 -> c2		 *
	 * 		- t1,t2 -> c1, t3,t4 -> c2 			 *
	 * 		- t1,t2,t3 -> c1, t4 -> c2			 *
	 */
	protected Set<Constraint> makePreviousClusterCheckConstraints() {
		Set<Constraint> constraints = new HashSet<Constraint>();

		for (Task task : orderedTaskList) {
			// The first task has only cluster 0 and no higher-priority tasks, so it is skipped.
			if (orderedTaskList.indexOf(task) != 0) {

				for (Integer cluster : possibleClusters(task)) {
					// Only clusters at index 2 or more get this constraint, and previousCluster is
					// never asked for cluster 0.
					if (orderedClusterList.indexOf(cluster) >= 2) {
						Integer prevCluster = previousCluster(cluster);

						HashSet<Variable> variableSet = new HashSet<Variable>();
						// Example: task at index 3 on cluster 2 gives previous cluster 1; of the
						// tasks at indices 0, 1 and 2, only 1 and 2 may sit on cluster 1.
						for (Task priTask : getHigherPriorityTasks(task)) {
							if (possibleClusters(priTask).contains(prevCluster)) {
								variableSet.add(RequirementsVariables.varTask_Cluster(priTask, prevCluster));
							}
						}
						// Ties this task-on-cluster variable to the set of higher-priority tasks
						// that may sit on the previous cluster.
						constraints.add(Constraints.generateMinimalRequirementConstraint(variableSet,
								RequirementsVariables.varTask_Cluster(task, cluster)));
					}
				}
			}
		}
		return constraints;
	}

	/**
	 * If clusters were activated by at least one task it needs to be ensured that the specific cluster is activated.
	 */
	protected Set<Constraint> makeClusterActivationConstraints() {
		Set<Constraint> constraints = new HashSet<Constraint>();
		for (Integer cluster : orderedClusterList) {

			HashSet<Variable> variableSet = new HashSet<Variable>();
			// Tasks at index c and later, the same pairs possibleClusters allows, so every
			// task-in-cluster variable of cluster c is covered.
			for (Task task : possibleTasks(cluster)) {
				variableSet.add(RequirementsVariables.varTask_Cluster(task, cluster));
			}
			constraints.addAll(Constraints.generateOrConstraints(variableSet,
					RequirementsVariables.varClusterActivated(cluster)));
		}
		return constraints;
	}

	/*************************************************************************
	 * other
	 *************************************************************************/

	/**
	 * collect all possible clusters a task can be assigned with priority in mind
	 */
	private Set<Integer> possibleClusters(Task task) {
		Set<Integer> clusters = new HashSet<Integer>();

		// Index k gives clusters 0..k, e.g. index 2 gives {0,1,2}; a task not in the list gives an
		// empty set since indexOf returns -1.
		clusters.addAll(orderedClusterList.subList(0, orderedTaskList.indexOf(task) + 1));

		return clusters;
	}

	/**
	 * Collect all tasks that can be assigned to the specific cluster
	 */
	private Set<Task> possibleTasks(Integer cluster) {
		Set<Task> tasks = new HashSet<Task>();
		// Cluster c gives the tasks at indices c..n-1.
		tasks.addAll(orderedTaskList.subList(orderedClusterList.indexOf(cluster), orderedClusterList.size()));

		return tasks;
	}

	/**
	 * Get the next higher priority cluster
	 */
	private Integer previousCluster(Integer cluster) {
		// Throws for an unknown cluster or for the first cluster, which has no predecessor.
		if (!orderedClusterList.contains(cluster)) {
			throw new IllegalArgumentException("cluster " + cluster.toString() + " does not exist.");
		} else if (orderedClusterList.indexOf(cluster) == 0) {
			throw new IllegalArgumentException(
					"cluster " + cluster.toString() + " has the highest priority. It has no previous cluster.");
		}
		// With ids equal to indices, the cluster at index i returns cluster i-1.
		return orderedClusterList.get(orderedClusterList.indexOf(cluster) - 1);
	}

	/** collect all higher priority tasks */
	private Set<Task> getHigherPriorityTasks(Task task) {
		Set<Task> tasks = new HashSet<Task>();
		// Tasks strictly before this one; empty for the first task.
		tasks.addAll(orderedTaskList.subList(0, orderedTaskList.indexOf(task)));

		return tasks;
	}

}
