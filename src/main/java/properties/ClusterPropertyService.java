package properties;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.AbstractPropertyService;
import net.sf.opendse.model.properties.TaskPropertyService;

/**
 * Reads and writes cluster attributes on process tasks, either per task or for all process tasks
 * sharing a cluster ID.
 */
public class ClusterPropertyService extends AbstractPropertyService {
	
	// Enums

	public enum ClusterAttributes {

		ClusterId("Task Cluster ID"),

		/**
		 * Cluster Attribute: Processor type for which a specific cluster
		 * should be mapped
		 */
		ClusterProcessorType("cluster processor type"),
		/**
		 * Cluster Attribute: Maximum number of neighbors that any task inside
		 * a cluster might have
		 */
		ClusterMaxNeighborCount("maximum cluster neighbors");
        
		private String xmlString;

		private ClusterAttributes(String name) {
			this.xmlString = name;
		}

		public String getXmlString() {
			return xmlString;
		}
		
	} // public enum ClusterAttributes
	
	// *******************Service*********************
	private ClusterPropertyService() {
	}

	/**
	 * Only process tasks carry cluster attributes; every accessor here rejects other tasks.
	 */
	protected static void checkTask(Task task) {
		if (!TaskPropertyService.isProcess(task)) {
			throw new IllegalArgumentException("The task " + task + " is not a process");
		}
	} // End of protected static void checkTask(Task task)

	public static int getTaskCluster(Task task) {
		checkTask(task);
		checkAttribute(task, ClusterAttributes.ClusterId.xmlString);
		return (int) getAttribute(task, ClusterAttributes.ClusterId.xmlString);
	} // End of public static int getTaskCluster(Task task)

	public static void setTaskCluster(Task task, int taskId) {
		checkTask(task);
		task.setAttribute(ClusterAttributes.ClusterId.xmlString, taskId);
	}

	public static ProcessorInvasicPropertyService.ProcessorTypes getClusterProcessorRequirement(Task task) {
		checkTask(task);
		checkAttribute(task, ClusterAttributes.ClusterProcessorType.xmlString);
		String typeString = (String) task.getAttribute(ClusterAttributes.ClusterProcessorType.xmlString);
		return ProcessorInvasicPropertyService.ProcessorTypes.readString(typeString);
	} // End of public static ProcessorTypes getClusterProcessorRequirement(Task
		// task)

	public static void setClusterProcessorRequirement(Task task,
			ProcessorInvasicPropertyService.ProcessorTypes processorType) {
		checkTask(task);
		// The check is on the cluster ID, not on the processor type, so a task must be assigned to
		// a cluster before a requirement can be set.
		checkAttribute(task, ClusterAttributes.ClusterId.xmlString);
		task.setAttribute(ClusterAttributes.ClusterProcessorType.xmlString, processorType.getXmlString());
	} // End of public static void setClusterProcessorRequirement(Task task,
		// ProcessorTypes processorType)

	public static ProcessorInvasicPropertyService.ProcessorTypes getClusterProcessorRequirement(int clusterId,
			Application<Task, Dependency> appl) {
		// TO DO: For now all the tasks of a cluster have the same processor
		// requirements -> there is just one processing requirement for a
		// cluster.
		for (Task t : appl) {
			// Returns the requirement of the first matching task, relying on all tasks of a
			// cluster sharing one requirement.
			if (TaskPropertyService.isProcess(t) && getTaskCluster(t) == clusterId) {
				return getClusterProcessorRequirement(t);
			} // End of if (TaskPropertyService.isProcess(t) &&
		} // End of for (Task t : appl) {

		// Thrown when no process task carries this cluster ID.
		throw new IllegalArgumentException("no tasks assigned to cluster " + clusterId + " found");
	} // End of public static ProcessorTypes
		// getClusterProcessorRequirement(int clusterId, Application<Task,
		// Dependency> appl)

	public static void setClusterProcessorRequirement(int clusterId,
			ProcessorInvasicPropertyService.ProcessorTypes processorType, Application<Task, Dependency> appl) {
		// TO DO: For now all the tasks of a cluster have the same processor
		// requirements -> there is just one processing requirement for a
		// cluster.
		boolean atLeastOne = false;
		for (Task task : appl) {
			// Sets the value on every process task of the cluster so that the first-match lookup
			// above returns the same result whichever task it reaches first.
			if (TaskPropertyService.isProcess(task) && getTaskCluster(task) == clusterId) {
				setClusterProcessorRequirement(task, processorType);
				atLeastOne = true;
			} // End of if (TaskPropertyService.isProcess(task) &&
		} // End of for (Task task : appl) {

		// The throw comes after the loop; it is reached only when nothing matched, so no task has
		// been changed at that point.
		if (!atLeastOne) {
			throw new IllegalArgumentException("Not even one task assigned to the cluser " + clusterId);
		}
	} // End of public static void setClusterProcessorRequirement(int clusterId,

	public static int getClusterMaxNeighborCount(Task task) {
		checkTask(task);
		checkAttribute(task, ClusterAttributes.ClusterMaxNeighborCount.xmlString);
		return (int) getAttribute(task, ClusterAttributes.ClusterMaxNeighborCount.xmlString);
	} // End of public static int getClusterMaxNeighborCount(Task task) {

	public static int getClusterMaxNeighborCount(int clusterId, Application<Task, Dependency> appl) {
		// TODO: For now all the tasks of a cluster has the same maximum number
		// of neighbors -> there is just one maximum neighbor for a cluster.
		for (Task t : appl) {
			// As with the processor requirement, the value comes from the first matching task.
			if (TaskPropertyService.isProcess(t) && getTaskCluster(t) == clusterId) {
				return getClusterMaxNeighborCount(t);
			} // End of if (TaskPropertyService.isProcess(t) &&
		} // End of for (Task t : appl) {
		throw new IllegalArgumentException("no tasks assigned to cluster " + clusterId + " found");
	}

	public static void setClusterMaxNeighborCount(Task task, int maxNeighborCount) {
		checkTask(task);
		checkAttribute(task, ClusterAttributes.ClusterId.xmlString);
		task.setAttribute(ClusterAttributes.ClusterMaxNeighborCount.xmlString, maxNeighborCount);
	} // End of public static void setClusterMaxNeighborCount(Task task,

	public static void setClusterMaxNeighborCount(int clusterId, int maxNeighborCount,
			Application<Task, Dependency> appl) {
		boolean atLeastOne = false;
		for (Task task : appl) {
			// Writes to every process task of the cluster so the per-cluster lookup stays
			// consistent.
			if (TaskPropertyService.isProcess(task) && getTaskCluster(task) == clusterId) {
				setClusterMaxNeighborCount(task, maxNeighborCount);
				atLeastOne = true;
			} // End of if (TaskPropertyService.isProcess(task) &&
		} // End of for (Task task : appl) {

		if (!atLeastOne) {
			throw new IllegalArgumentException("Not even one task assigned to the cluser " + clusterId);
		}
	}

	public static Set<Task> getClusteredTasks(int clusterId, Application<Task, Dependency> appl) {
		Set<Task> clusteredTasks = new HashSet<Task>();
		boolean atLeastOne = false;
		for (Task task : appl) {
			if (TaskPropertyService.isProcess(task)) {
				// Every process task in the application must carry a cluster ID, even those
				// outside the requested cluster.
				checkAttribute(task, ClusterAttributes.ClusterId.xmlString);
				if (getTaskCluster(task) == clusterId) {
					clusteredTasks.add(task);
					atLeastOne = true;
				} // End of if (getTaskCluster(task) == clusterId) {

			} // if (TaskPropertyService.isProcess(task)) {
		} // End of for (Task task : appl) {

		// An empty result counts as an error; this method never returns an empty set.
		if (!atLeastOne) {
			throw new IllegalArgumentException("Not even one task assigned to the cluser " + clusterId);
		} // End of if (!atLeastOne) {
		return clusteredTasks;
	}

	public static Set<Task> getClusteredTasks(Task task, Application<Task, Dependency> callerApplication) {
		checkTask(task);
		checkAttribute(task, ClusterAttributes.ClusterId.xmlString);
		// Guarantees the task is part of the given application before its cluster is collected.
		if (callerApplication.getVertex(task) == null) {
			throw new IllegalArgumentException(
					"Task " + task.getId() + " does not belong to the given application.");
		}
		Set<Task> clusteredTasks = new HashSet<Task>();
		int clusterId = getTaskCluster(task);
		// The seed task is added first and will also match inside the loop; the HashSet keeps a
		// single copy, and the result always holds at least this task.
		clusteredTasks.add(task);
		for (Task otherTask : callerApplication) {
			if (TaskPropertyService.isProcess(otherTask)) {
				// Any process task in the application without a cluster ID fails the whole call.
				checkAttribute(otherTask, ClusterAttributes.ClusterId.xmlString);
				if (getTaskCluster(otherTask) == clusterId) {
					clusteredTasks.add(otherTask);
				} // End of if (getTaskCluster(otherTask) == clusterId) {
			} // End of if (TaskPropertyService.isProcess(otherTask)) {
		} // End of for (Task otherTask : callerApplication) {
		return clusteredTasks;
	} // End of public static Set<Task> getClusteredTasks(Task task,
		// Application<Task, Dependency> callerApplication) {
}
