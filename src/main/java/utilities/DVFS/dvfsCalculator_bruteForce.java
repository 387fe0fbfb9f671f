package utilities.DVFS;

import com.google.common.collect.Lists;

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
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import properties.MappingInvasicPropertyService;

import utilities.GraphUtilities;

/**
 * Brute-force implementation of the DVFS method to minimise power consumption 
 * while satisfying latency and throughput constraints provided by the user.
 * This is a brute-force method to calculate the required frequency rate for 
 * either tile-level, or system-level dynamic voltage and frequency scaling.
 *
 * DVFS: all tasks in a cluster have the same frequency rate, can be tile-level or system-level. 
 */
public class dvfsCalculator_bruteForce extends DVFS {


	public dvfsCalculator_bruteForce(Application<Task, Dependency> application,
			Mappings<Task, Resource> mappings,
			Map<Task, Map<Double, Double>> process_frequencyRate_wcrt_map,
			Map<Task, Double> message_maxLatency_map) {
		super(application, mappings, process_frequencyRate_wcrt_map, message_maxLatency_map);
	}

	@Override
	protected Map<Task, Double> getFrequencyRateAssignment(double latencyConstraint,
			double throughputConstraint) {

		// local variables
		long startTime = System.currentTimeMillis();
		Map<Task, TaskCluster> process_cluster_map = new HashMap<Task, TaskCluster>();
		Map<TaskCluster,List<Double>> cluster_reducedFrequencyRateOptions_map = new HashMap<TaskCluster, List<Double>>();
		Set<TaskCluster> dvfsEligibleClusters = new HashSet<TaskCluster>();


		// prune frequency rate options of processes based on throughput constraint 
		for (TaskCluster cluster : taskClusters) {
			// Starts from the first member's options and intersects them with every member's
			// options, so only rates that all processes in the cluster support remain.
			Collection<Double> frequencyRates = new ArrayList<Double>(process_frequencyRateOptions_map.get(cluster.getTasks().iterator().next()));
			for (Task process : cluster.getTasks()){
				process_cluster_map.put(process, cluster);
				frequencyRates.retainAll(process_frequencyRateOptions_map.get(process));
			}
			Set<Double> invalidFreqRates = new HashSet<Double>();
			for (Double freqRate : frequencyRates){
				for (Task process : cluster.getTasks()){
					// A rate is dropped if any member's throughput 1/WCRT falls below the
					// constraint. For example, a WCRT of 0.04 gives 25, which fails a constraint
					// of 30.
					if (1d/process_frequencyRate_wcrt_map.get(process).get(freqRate) < throughputConstraint){
						invalidFreqRates.add(freqRate);
						break;
					}
				}
			}
			frequencyRates.removeAll(invalidFreqRates);
			// One cluster without a feasible rate makes the whole problem infeasible. In that case
			// objectiveValue and solverTime stay unset.
			if (frequencyRates.isEmpty()){
				return null;
			}
			cluster_reducedFrequencyRateOptions_map.put(cluster, new ArrayList<Double>(frequencyRates));

			// Clusters with several options get them in descending order. A cluster with a single
			// option keeps it unchanged.
			if (frequencyRates.size() > 1){
				dvfsEligibleClusters.add(cluster);
				Collections.sort(cluster_reducedFrequencyRateOptions_map.get(cluster));
				Collections.reverse(cluster_reducedFrequencyRateOptions_map.get(cluster));
			}
		}

		// Finds all paths 
		LinkedList<LinkedList<Task>> paths = GraphUtilities.findPaths(application);

		// compute the budget for each path
		Map<Set<Task>, Double> path_budget_map = new HashMap<Set<Task>, Double>();
		for (LinkedList<Task> path : paths){
			double latency = 0;
			Set<Task> pathProcesses = new HashSet<Task>();
			for (Task task :  path){
				if (TaskPropertyService.isCommunication(task)){
					latency += communication_maxLatency_map.get(task);
				} else {
					pathProcesses.add(task);
				}
			}
			// Messages alone exceeding the bound is reported by an exception rather than a null
			// result.
			if (latency > latencyConstraint)
				throw new IllegalArgumentException("infeasible latency bound of " + latencyConstraint);
			// paths through the same processes keep the tightest budget
			path_budget_map.merge(pathProcesses, latencyConstraint - latency, Math::min);
		}


		// prepare all possible systems to calculate power. For each search, make sure all constraints are met. For feasible ones, calculate system's power.
		List<Collection<Double>> frequencyRateOptions = new ArrayList<Collection<Double>>();
		List<TaskCluster> clustersList = new ArrayList<TaskCluster>();
		for (TaskCluster cluster : taskClusters){
			clustersList.add(cluster);
			frequencyRateOptions.add(cluster_reducedFrequencyRateOptions_map.get(cluster));
		}
		// Cartesian product of the cluster options, whose size is the product of the option
		// counts. For example, 3 clusters with 4 rates each give 64 configurations.
		Collection<List<Double>> permutations = generatePermutations(frequencyRateOptions);

		List<Double> bestFreqConfig = null;
		double minEnergy = Double.MAX_VALUE;
		checkPathLatency:
		for (List<Double> freqRateList : permutations){
			// check for latency in all paths; skip configurations that violate a path budget
			for (Map.Entry<Set<Task>, Double> path_budget_entry : path_budget_map.entrySet()){
				double pathLatency = 0d;
				for (Task task :  path_budget_entry.getKey()){
					// Positions in freqRateList follow clustersList order, which ties each entry
					// to one cluster.
					double freqRate = freqRateList.get(clustersList.indexOf(process_cluster_map.get(task)));
					pathLatency += process_frequencyRate_wcrt_map.get(task).get(freqRate);
				}
				// Only a latency strictly above the budget rejects the configuration.
				if (pathLatency > path_budget_entry.getValue()){
					continue checkPathLatency;
				}
			}
			// calculate system energy 
			double energy = 0d;
			for (int i = 0; i < processes.size(); i++) {
				// the first mapping of the process is used
				Mapping<Task, Resource> mapping = mappings.get(processes.get(i)).iterator().next();
				double freqRate = freqRateList.get(clustersList.indexOf(process_cluster_map.get(processes.get(i))));
				energy += MappingInvasicPropertyService.getEnergy(mapping, freqRate);
			}
			// The comparison is strict, so the first configuration found with the minimum energy
			// is kept on ties.
			if (energy < minEnergy) {
				bestFreqConfig = freqRateList;
				minEnergy = energy;
			}
		}


		// Also reached when taskClusters is empty, because the permutation set is then empty.
		if (bestFreqConfig == null) {
			return null;
		}
		objectiveValue = minEnergy;
		solverTime = System.currentTimeMillis() - startTime;

		Map<Task, Double> freqConfig = new HashMap<Task, Double>();
		for (Task task : processes){
			double freqRate = bestFreqConfig.get(clustersList.indexOf(process_cluster_map.get(task)));
			freqConfig.put(task, freqRate);
		}

		return freqConfig;
	}

	/**
	 * This function generates all possible permutations from {@code collections}.
	 * I.e., it is used to generate all possible frequency assignments for a list of Collection<Double>
	 *  
	 * @param collections
	 * 				list of collections of doubles
	 * @return
	 * 				all combinations taking one element from each collection, or an empty collection
	 * 				if {@code collections} is null or empty
	 */
	public static Collection<List<Double>> generatePermutations(List<Collection<Double>> collections) {
		// Null or empty input yields no combination at all, rather than one empty combination.
		if (collections == null || collections.isEmpty()) {
			return Collections.emptyList();
		} else {
			Collection<List<Double>> res = Lists.newLinkedList();
			permutationsImpl(collections, res, 0, new LinkedList<Double>());
			return res;
		}
	}

	private static void permutationsImpl(List<Collection<Double>> ori, Collection<List<Double>> res, int d, List<Double> current) {
		// if depth equals number of original collections, final reached, add and return
		if (d == ori.size()) {
			res.add(current);
			return;
		}

		// iterate from current collection and copy 'current' LinkedList to next level
		Collection<Double> currentCollection = ori.get(d);
		for (Double element : currentCollection) {
			// Each branch gets its own copy, so the lists stored in res never share state.
			List<Double> copy = Lists.newLinkedList(current);
			copy.add(element);
			permutationsImpl(ori, res, d + 1, copy);
		}
	}
}
