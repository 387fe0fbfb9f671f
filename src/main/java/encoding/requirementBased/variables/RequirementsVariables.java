/*
 * Builds every clustering, binding and network variable in this package and turns variables into
 * positive or negative SAT literals. The variable constructors are protected, so code outside the
 * package creates them through these static methods. The encoders call these factories, wrap
 * results with p or n, and add them to their constraints.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.encoding.variables.Variables;
import net.sf.opendse.model.Task;

import org.opt4j.satdecoding.Literal;

import properties.ProcessorInvasicPropertyService.ProcessorTypes;

/**
 * Factory class for anything related to the allocation requirements.
 */
public class RequirementsVariables {

	/**
	 * The private constructor keeps this class static-only.
	 */
	private RequirementsVariables() {

	}

	///////////////////////
	// clustering
	///////////////////////

	/** Task to Cluster general method*/
	public static CB_taskInClusterVar varTask_Cluster(Task process, Integer clusterId) {
		// Each call creates a new object, and the constructor throws for a task that is not a
		// process.
		return new CB_taskInClusterVar(process, clusterId);
	}

	public static CB_clusterActivatedVar varClusterActivated(Integer clusterId) {
		return new CB_clusterActivatedVar(clusterId);
	}

	public static EB_CTT varCTT(Task firstProcess, Task secondProcess) {
		// Argument order carries meaning: the edge-based encoder always passes the higher-priority
		// task first.
		return new EB_CTT(firstProcess, secondProcess);
	}

	public static EB_TM varTM(Task process) {
		return new EB_TM(process);
	}

	///////////////////////
	// architecture
	///////////////////////
	public static EB_masterProcessorTypeVar varMaster_ProcType(Task process, ProcessorTypes ptype) {
		return new EB_masterProcessorTypeVar(process, ptype);
	}

	public static CB_clusterProcessorTypeVar varCluster_ProcType(Integer cluster, ProcessorTypes ptype) {
		return new CB_clusterProcessorTypeVar(cluster, ptype);
	}

	public static CB_clusterMaxNeighborsVar varCluster_MaxNeighborCount(Integer cluster, Integer neighborCount) {
		return new CB_clusterMaxNeighborsVar(cluster, neighborCount);
	}

	public static EB_masterMaxNeighborsVar varMaster_MaxNeighborCount(Task task, Integer neighborCount) {
		return new EB_masterMaxNeighborsVar(task, neighborCount);
	}


	///////////////////////
	// NoC
	///////////////////////

	public static MessageServiceLevelVar varMessage_ServiceLevel(Task message, Integer sl) {
		// Both message factories throw IllegalArgumentException when the task is not a
		// communication task.
		return new MessageServiceLevelVar(message, sl);
	}

	public static MessageMaxHopVar varMessage_HopDistance(Task message, Integer hop) {
		return new MessageMaxHopVar(message, hop);
	}

	public static CB_taskClusterProcTypeVar varTask_Cluster_ProcType(Task task, Integer cluster,
			ProcessorTypes procType) {
		return new CB_taskClusterProcTypeVar(task, cluster, procType);
	}

	public static EB_taskMasterProcTypeVar varSlaveTask_Master_ProcType(Task task, Task master,
			ProcessorTypes procType) {
		return new EB_taskMasterProcTypeVar(task, master, procType);
	}

	///////////////////////
	// helper methods
	///////////////////////

	/**
	 * Returns a positive literal for the given variable
	 */
	public static Literal p(Variable variable) {
		// In EQ4, p(varTM) gets a weight equal to the count of higher-priority tasks; with two,
		// 2*TM + CTT1 + CTT2 <= 2 leaves a master with no incoming link.
		return Variables.p(variable);
	}

	/**
	 * Returns a negative literal for the given variable
	 */
	public static Literal n(Variable variable) {
		// EQ6 adds n(varTM) with weight -1 and requires a sum of 0, so a non-master needs exactly
		// one link from a higher-priority task and a master needs none.
		return Variables.n(variable);
	}
}
