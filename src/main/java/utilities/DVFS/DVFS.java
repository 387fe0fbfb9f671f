package utilities.DVFS;

import evaluators.modules.PredictabilityEvaluatorModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import properties.ProcessInvasicPropertyService;

import utilities.GraphUtilities;

/**
 * Dynamic voltage and frequency scaling (DVFS): 
 * 
 * <p>
 * DVFS reduces the power consumption by reducing the supply voltage and frequency of underutilized processors.
 * Subclasses choose a frequency rate for each cluster of coupled processes such that the
 * given latency and throughput constraints are met.
 * </p>
 * 
 *
 */
public abstract class DVFS {
	final Application<Task, Dependency> application;
	final Map<Task, Map<Double, Double>> process_frequencyRate_wcrt_map;
	final Map<Task, Double> communication_maxLatency_map;
	final Mappings<Task, Resource> mappings;
	/**
	 * Holds exactly the keys of the WCRT map, in that map's iteration order. Tasks of the
	 * application that are absent from the map are not treated as processes.
	 */
	final List<Task> processes;
	final List<Task> communications;
	final Map<Task, Collection<Double>> process_frequencyRateOptions_map;
	protected Collection<TaskCluster> taskClusters;
	protected String log;
	protected long solverTime = -1;
	protected Double objectiveValue = null;
	protected boolean printLog;

	/**
	 * Instantiates a new {@code DVFS}
	 * 
	 * @param application
	 * 				the specified application
	 * @param mappings
	 * 				mappings of the specified application 
	 * @param process_frequencyRate_wcrt_map
	 * 				map from process to frequency rates to WCRT 
	 * @param message_maxLatency_map
	 * 				map from message to worst-case delay
	 */
	public DVFS(Application<Task, Dependency> application, Mappings<Task, Resource> mappings,
			Map<Task, Map<Double, Double>> process_frequencyRate_wcrt_map, Map<Task, Double> message_maxLatency_map) {
		this.application = application;
		this.process_frequencyRate_wcrt_map = process_frequencyRate_wcrt_map;
		this.communication_maxLatency_map = message_maxLatency_map;
		this.mappings = mappings;

		processes = new ArrayList<Task>();
		for (Task process : process_frequencyRate_wcrt_map.keySet()) {
			processes.add(process);
		}
		communications = new ArrayList<Task>();
		for (Task message : message_maxLatency_map.keySet()) {
			communications.add(message);
		}

		process_frequencyRateOptions_map = new HashMap<Task, Collection<Double>>();
		for (Task process : processes) {
			// Each process's rate options are kept in ascending order.
			List<Double> frequencyRates = new ArrayList<Double>(process_frequencyRate_wcrt_map.get(process).keySet());
			Collections.sort(frequencyRates);
			process_frequencyRateOptions_map.put(process, frequencyRates);
		}

	}

	/**
	 * No equals or hashCode is overridden, so clusters act as map and set keys by identity.
	 */
	protected static class TaskCluster {
		Set<Task> clusterTasks;
		String id;

		public TaskCluster (String id){
			this.id = id;
			this.clusterTasks = new HashSet<Task>();
		}
		protected void addTask (Task task){
			this.clusterTasks.add(task);
		}
		protected void addAllTasks (Collection<Task> tasks){
			for (Task t: tasks){
				this.clusterTasks.add(t);
			}		
		}
		protected boolean contains (Task task){
			return this.clusterTasks.contains(task);
		}
		protected String getID() {
			return id;
		}
		protected Set<Task> getTasks() {
			return clusterTasks;
		}
	}

	/**
	 * Returns the frequency the tasks associated with each task should be set to with a **MINIMUM ENERGY** policy, 
	 * with the given latency and throughput constraint for this DVFS problem.
	 * 
	 * @param latencyConstraint
	 * 				the required latency bound
	 * @param throughputConstraint
	 * 				the required throughput bound
	 * @param printLog
	 * 				print solution log when {@code printLog} is true
	 * @return
	 * 				the frequency of each task
	 */
	public final Map<Task, Double> getFrequencyRateAssignment(double latencyConstraint,
			double throughputConstraint, boolean printLog) {
		// Clusters are rebuilt on every call before the subclass solves. verifyCorrectness reads
		// taskClusters, so it needs a prior call to this method.
		this.printLog = printLog;
		taskClusters = getTaskClusters();
		return getFrequencyRateAssignment(latencyConstraint, throughputConstraint);
	}

	/**
	 * Returns the objective energy value achieved by this DVFS implementation
	 * 
	 * @return
	 * 				the objective value
	 */
	public final double getObjectiveValue() {
		// Stays null until a subclass stores a result. IllegalAccessError is an Error, not an
		// Exception.
		if (objectiveValue == null)
			throw new IllegalAccessError(
					"attempt to access the objective value of a problem that is either not solved yet or is not solvable.");
		return objectiveValue;
	}


	/**
	 * Returns the solver time
	 * 
	 * @return
	 * 				the time spent by the solver
	 */
	public final long getSolverTime() {
		// -1 marks a problem that has not been solved.
		if (solverTime == -1)
			throw new IllegalAccessError(
					"attempt to access the solver time of a problem that is either not solved yet or is not solvable.");
		return solverTime;
	}


	/**
	 * Returns the clusters of processes that their frequencies are coupled (i.e.,
	 * a frequency cluster id is specified for all of their processes).
	 * 
	 * @return
	 * 				collection of all clusters of coupled processes.
	 */
	private Collection<TaskCluster> getTaskClusters(){

		Map<String, TaskCluster> clusterID_cluster_map = new HashMap<String, DVFS.TaskCluster>();
		for (Task process : processes) {
			// Processes returning equal cluster ids share one cluster and therefore one frequency
			// rate.
			String clusterID = ProcessInvasicPropertyService.getFrequencyClusterId(process);
			if (!clusterID_cluster_map.containsKey(clusterID)){
				clusterID_cluster_map.put(clusterID, new TaskCluster(clusterID));
			}
			clusterID_cluster_map.get(clusterID).addTask(process);
		}
		return clusterID_cluster_map.values();
	}

	/**
	 * Computes the frequency assignment for this DVFS problem.
	 * 
	 * @param latencyConstraint
	 * 				the required latency bound
	 * @param throughputConstraint
	 * 				the required throughput bound
	 * @return
	 * 				frequency of each task
	 */
	protected abstract Map<Task, Double> getFrequencyRateAssignment(double latencyConstraint, double throughputConstraint);

	/**
	 * Checks if this solution, given the latency and throughput constraints, is correct. 
	 * This function is used to verify the correctness of this DVFS implementation.
	 * 
	 * @param latencyConstraint
	 * 				the required latency bound
	 * @param throughputConstraint
	 * 				the required throughput bound
	 * @param dvfs_granularity
	 * 				either core-level, tile-level or system-level DVFS
	 * @param process_frequencyRate_map
	 * 				frequency of each task
	 * @return
	 * 				true if this solution is valid, false otherwise.
	 */
	public boolean verifyCorrectness(
			double latencyConstraint,
			double throughputConstraint,
			PredictabilityEvaluatorModule.DvfsGranularity dvfs_granularity,
			Map<Task, Double> process_frequencyRate_map){

		// make sure processes within a cluster have the same operation frequency.
		for (TaskCluster cluster : taskClusters) {
			// The first task's rate is the reference value. Members are compared by value after
			// unboxing, and a task missing from the map throws NullPointerException.
			double freqRate = process_frequencyRate_map.get(cluster.getTasks().iterator().next());
			for (Task task : cluster.getTasks()){
				if (process_frequencyRate_map.get(task) != freqRate)
					return false;				
			}
		}

		// check Throughput constraint
		for (Task process : processes) {
			// The WCRT must be strictly below the allowed period. For example, a throughput of 50
			// allows a WCRT under 0.02.
			if (process_frequencyRate_wcrt_map.get(process).get(process_frequencyRate_map.get(process)) >= 1d/throughputConstraint){
				return false;
			}
		}

		// check latency constraint for all paths.
		for (LinkedList<Task> path : GraphUtilities.findPaths(application)){
			double latency = 0;
			for (Task task :  path){
				if (TaskPropertyService.isCommunication(task)){
					latency += communication_maxLatency_map.get(task);
				} else {
					latency += process_frequencyRate_wcrt_map.get(task).get(process_frequencyRate_map.get(task));
				}
			}
			if (latency > latencyConstraint){
				return false;
			}
		}

		return true;
	}

}
