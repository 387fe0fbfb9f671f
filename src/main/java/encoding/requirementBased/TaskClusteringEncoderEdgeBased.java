package encoding.requirementBased;

import encoding.requirementBased.variables.RequirementsVariables;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.opt4j.satdecoding.Constraint;

/**
 * Task to Cluster mapping satisfying the following constraints.
 *
 * - Each cluster has exactly one master task
 * - each higher priority task must be on the same or lower or equal mapped cluster than lower priority task.
 */
public class TaskClusteringEncoderEdgeBased implements TaskClusteringEncoder {

	protected final Application<Task, Dependency> application;
	/**
	 * Processes in the order the application returns them; earlier means higher priority. Only
	 * processes are kept, since EB_TM and EB_CTT reject other tasks.
	 */
	protected final List<Task> orderedTaskList;

	public TaskClusteringEncoderEdgeBased(Application<Task, Dependency> application) {
		this.application = application;

		this.orderedTaskList = new ArrayList<Task>();

		for (Task task : application.getVertices()) {
			if (TaskPropertyService.isProcess(task)) {

				orderedTaskList.add(task);
			}
		}
	}


	/*************************************************************************
	 * Implementation of {@link TaskClusteringEncoder}
	 *************************************************************************/

	@Override
	public Set<Constraint> toConstraints() {
		Set<Constraint> constraints = new HashSet<Constraint>();

		constraints.addAll(this.EQ4());
		constraints.addAll(this.EQ5());
		constraints.addAll(this.EQ6());

		return constraints;
	}


	/*************************************************************************
	 * make constraints
	 *************************************************************************/

	/**
	 * A master task is not clustered with any higher priority task.
	 */
	protected Set<Constraint> EQ4() {
		Set<Constraint> constraints = new HashSet<Constraint>();

		for (Task task : orderedTaskList) {
			int it = getHigherPriorityTasks(task).size();

			// it*TM + sum of links from higher tasks <= it. With TM true every link must be 0;
			// with TM false the bound cannot be exceeded. Example: it = 3 and TM set gives 3 +
			// links <= 3. For the first task it is 0, so the constraint always holds.
			Constraint constraint = new Constraint("<=", it);

			constraint.add(it, RequirementsVariables.p(RequirementsVariables.varTM(task)));
			for (Task highPriorityTask : getHigherPriorityTasks(task)) {
				constraint.add(RequirementsVariables.p(RequirementsVariables.varCTT(highPriorityTask, task)));
			}
			constraints.add(constraint);
		}
		return constraints;
	}

	/**
	 * A task that is no master is not linked to any lower priority task.
	 */
	protected Set<Constraint> EQ5() {
		Set<Constraint> constraints = new HashSet<Constraint>();

		for (Task task : orderedTaskList) {
			int ot = getLowerPriorityTasks(task).size();

			// ot*notTM + sum of links to lower tasks <= ot: for a non-master the first term alone
			// fills the bound, so it links to no lower task. The last task has ot = 0 and is
			// unconstrained.
			Constraint constraint = new Constraint("<=", ot);

			constraint.add(ot, RequirementsVariables.n(RequirementsVariables.varTM(task)));
			for (Task lowPriorityTask : getLowerPriorityTasks(task)) {
				constraint.add(RequirementsVariables.p(RequirementsVariables.varCTT(task, lowPriorityTask)));
			}
			constraints.add(constraint);
		}

		return constraints;
	}

	/**
	 * A task that is no master is linked to exactly one higher priority task, a master to none.
	 */
	protected Set<Constraint> EQ6() {
		Set<Constraint> constraints = new HashSet<Constraint>();

		for (Task task : orderedTaskList) {

			// Sum of links from higher tasks minus notTM = 0, so a non-master has exactly one link
			// and a master none. The first task has no higher tasks, so notTM must be 0 and it is
			// always a master.
			Constraint constraint = new Constraint("=", 0);

			constraint.add(-1, RequirementsVariables.n(RequirementsVariables.varTM(task)));
			for (Task highPriorityTask : getHigherPriorityTasks(task)) {
				constraint.add(RequirementsVariables.p(RequirementsVariables.varCTT(highPriorityTask, task)));
			}
			constraints.add(constraint);
		}
		return constraints;
	}


	/*************************************************************************
	 * other methods
	 *************************************************************************/

	/** collect all lower priority tasks */
	private List<Task> getLowerPriorityTasks(Task task) {
		if (orderedTaskList.indexOf(task) == orderedTaskList.size() - 1) {
			return new ArrayList<Task>();
		} else {
			// The sublist is a view backed by orderedTaskList, not a copy.
			return orderedTaskList.subList(orderedTaskList.indexOf(task) + 1, orderedTaskList.size());
		}
	}

	/** collect all higher priority tasks */
	private List<Task> getHigherPriorityTasks(Task task) {
		if (orderedTaskList.indexOf(task) == 0) {
			return new ArrayList<Task>();
		} else {
			return orderedTaskList.subList(0, orderedTaskList.indexOf(task));
		}
	}
}
