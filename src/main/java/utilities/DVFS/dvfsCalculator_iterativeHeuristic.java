package utilities.DVFS;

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
 * Greedy DVFS heuristic: start every task cluster at its highest common frequency rate, then
 * repeatedly lower the rate of the cluster that saves the most energy, while every path still
 * stays within the latency bound.
 */
public class dvfsCalculator_iterativeHeuristic extends DVFS{

	public dvfsCalculator_iterativeHeuristic(Application<Task, Dependency> application, Mappings<Task, Resource> mappings, Map<Task, Map<Double,Double>> process_frequencyRate_wcrt_map, Map<Task,Double> message_maxLatency_map) {
		super(application, mappings, process_frequencyRate_wcrt_map, message_maxLatency_map);
	}

	@Override
	protected Map<Task, Double> getFrequencyRateAssignment(double maxLatency, double minThroughput) {
		
		////////////////////////////////////////////////////////////////////////////
		//1. compute reduced set of feasible frequencyRate options per task cluster
		//2. make "dvfsEligible" set of all task clusters that are eligible for getting DVFS and thus have multiple frequencyRate options
		//3. compute for each path (given by its set of processes) the remaining latency budget
		////////////////////////////////////////////////////////////////////////////
		
		//assign each task to a task cluster
		Map<Task, TaskCluster> process_cluster_map = new HashMap<Task, TaskCluster>();
		
		Map<TaskCluster, List<Double>> cluster_reducedFrequencyRateOptions_map = new HashMap<TaskCluster, List<Double>>();
		
		Set<TaskCluster> dvfsEligibleClusters = new HashSet<TaskCluster>(); 
		
		for(TaskCluster cluster : this.taskClusters){
			// Seeds with the first task's options and intersects the rest, so an empty cluster
			// would throw here.
			Collection<Double> frequencyRates = new ArrayList<Double>(this.process_frequencyRateOptions_map.get(cluster.getTasks().iterator().next()));
			for(Task process : cluster.getTasks()){
				process_cluster_map.put(process, cluster);
				frequencyRates.retainAll(this.process_frequencyRateOptions_map.get(process));
			}
			//now frequencyRates contain the frequency rate options common to all tasks of the cluster
			
			
			//now remove all frequency rates for which the
			//task wcrt does not fulfill the given min throughput
			Set<Double> invalidFreqRates = new HashSet<Double>();
			
			for(Double freqRate : frequencyRates){
				for(Task process : cluster.getTasks()){
					// Throughput is 1/wcrt, e.g. a wcrt of 0.5 gives 2.0, which fails a
					// minThroughput of 2.5.
					if((1.0/this.process_frequencyRate_wcrt_map.get(process).get(freqRate)) < minThroughput){
						invalidFreqRates.add(freqRate);
						break;
					}
				}
			}
			
			frequencyRates.removeAll(invalidFreqRates);
			
			// null signals that no common rate meets the throughput, so no assignment exists.
			if(frequencyRates.isEmpty()) return null;
			

			cluster_reducedFrequencyRateOptions_map.put(cluster, new ArrayList<Double>(frequencyRates));
			
			//put task cluster to eligible task cluster set if it has variable frequency rate options
			if(frequencyRates.size() > 1){
				dvfsEligibleClusters.add(cluster);
				
				//sort frequency options with decreasing frequency rate order
				Collections.sort(cluster_reducedFrequencyRateOptions_map.get(cluster));
				Collections.reverse(cluster_reducedFrequencyRateOptions_map.get(cluster));
			}
		}
		
		////////////////////////////////////////////////////////////////////////////
		//2. Now compute so far possible app latency and for each path, the time budget available to increase latency
		////////////////////////////////////////////////////////////////////////////
		LinkedList<LinkedList<Task>> paths = GraphUtilities.findPaths(this.application);
		// Keyed by the set of processes, so paths that differ only in their messages share one
		// entry, and merge keeps the smallest budget.
		Map<Set<Task>, Double> path_budget_map = new HashMap<Set<Task>, Double>();
		
		for(LinkedList<Task> path : paths){
			double latency = 0.0;
			
			Set<Task> pathProcesses = new HashSet<Task>();
			
			//calculate the currently required path latency with default frequencyRate ( given the ordered frequncyOptions, first option has highest frequency rate and thus lowest latency)
			for(Task task : path){
				
				//messages
				if(TaskPropertyService.isCommunication(task)){
					latency += this.communication_maxLatency_map.get(task);
				}
				//processes
				else{
					latency += this.process_frequencyRate_wcrt_map.get(task).get(cluster_reducedFrequencyRateOptions_map.get(process_cluster_map.get(task)).get(0));
					pathProcesses.add(task);
				}
			}
			
			// the latency bound cannot be met even at the highest frequency rates
			if(latency > maxLatency) return null;
			
			// paths through the same processes keep the tightest budget
			path_budget_map.merge(pathProcesses, (maxLatency - latency), Math::min);
		}
		
		boolean finished = false;
		
		// Each round either lowers one cluster by one step or removes clusters, so the loop ends.
		while(!finished){
			//find best DVFS candidate, which is the one that saves the most energy while not exceeding the tasks path latency budget
			Map<TaskCluster, Double> cluster_energySavingPotential_map = new HashMap<TaskCluster, Double>();
			
			Set<TaskCluster> nonEligiblesClusters = new HashSet<TaskCluster>();
			
			for(TaskCluster cluster : dvfsEligibleClusters){
				
				//Consider only clusters with freqRate options left
				if(cluster_reducedFrequencyRateOptions_map.get(cluster).size() == 1){
					nonEligiblesClusters.add(cluster);
					continue;
				}
				
				double currFreqRate = cluster_reducedFrequencyRateOptions_map.get(cluster).get(0);
				double nextFreqRate = cluster_reducedFrequencyRateOptions_map.get(cluster).get(1);
				
				//check if latency overhead for next frequency option would fit remaining path time budget
				boolean valid = true;
				for(Map.Entry<Set<Task>, Double> path_budget_entry : path_budget_map.entrySet()){
					
					//calculate latency overhead of next frequency rate compared to current one
					double latencyOv = 0.0;
					for(Task process : cluster.getTasks()){
						//if process occurrs in path, add latencyOv
						if(path_budget_entry.getKey().contains(process)){
							// Only cluster processes lying on this path add to its latency
							// overhead.
							latencyOv += this.process_frequencyRate_wcrt_map.get(process).get(nextFreqRate) - this.process_frequencyRate_wcrt_map.get(process).get(currFreqRate);
						} 
					}
					
					//check budget
					if(latencyOv > path_budget_entry.getValue()){
						valid = false;
						break;
					}
				}
				if(!valid){
					//task cluster cannot get DVFS with next frequency level anymore
					nonEligiblesClusters.add(cluster);
					continue;
				}
				
				//calculate new energy saving potential
				double energySaving = 0;
				for(Task process : cluster.getTasks()){
					// Energy is taken from the first mapping of each process only.
					Mapping<Task,Resource> mapping = this.mappings.get(process).iterator().next();
					energySaving += MappingInvasicPropertyService.getEnergy(mapping, currFreqRate) - MappingInvasicPropertyService.getEnergy(mapping, nextFreqRate);
				}
				if(energySaving <= 0){
					//the next frequency rate saves no energy
					nonEligiblesClusters.add(cluster);
					continue;
				}
				
				cluster_energySavingPotential_map.put(cluster, energySaving);
			}
			
			//In case that all dvfs eligible clusters cannot apply DVFS anymore
			dvfsEligibleClusters.removeAll(nonEligiblesClusters);
			if(dvfsEligibleClusters.isEmpty()){
				finished = true;
				continue;
			}
			
			
			//find the candidate that is most energy efficient
			TaskCluster dvfsCandidate = dvfsEligibleClusters.iterator().next();
			for(TaskCluster cluster : dvfsEligibleClusters){
				if(cluster_energySavingPotential_map.get(cluster) > cluster_energySavingPotential_map.get(dvfsCandidate))dvfsCandidate = cluster;
			}
			
			double currFreqRate = cluster_reducedFrequencyRateOptions_map.get(dvfsCandidate).get(0);
			double nextFreqRate = cluster_reducedFrequencyRateOptions_map.get(dvfsCandidate).get(1);
			
			//now update best candidate step-wise with the next frequency options
			cluster_reducedFrequencyRateOptions_map.get(dvfsCandidate).remove(0);
			
			//update the "available budget" for path latency, by subtracting the currently required latency overhead required by the chosen candidate
			for(Map.Entry<Set<Task>, Double> path_budget_entry : path_budget_map.entrySet()){
				//calculate latency overhead of next frequency rate compared to current one
				double latencyOv = 0.0;
				for(Task process : dvfsCandidate.getTasks()){
					//if process occurrs in path, add latencyOv
					if(path_budget_entry.getKey().contains(process)){
						latencyOv += this.process_frequencyRate_wcrt_map.get(process).get(nextFreqRate) - this.process_frequencyRate_wcrt_map.get(process).get(currFreqRate);
					} 
				}
				// Budgets only shrink, and the overhead was checked against every entry
				// beforehand, so no budget goes below zero. A cluster excluded for budget reasons
				// therefore stays excluded.
				path_budget_entry.setValue(path_budget_entry.getValue() - latencyOv);
			}
			
		}
		
		//Instantiate return data
		Map<Task, Double> freqConfig = new HashMap<Task, Double>();
		
		for(TaskCluster cluster : this.taskClusters){
			for(Task process : cluster.getTasks()){
				// Index 0 is the chosen rate; clusters that were never eligible keep their only
				// option.
				freqConfig.put(process, cluster_reducedFrequencyRateOptions_map.get(cluster).get(0));
			}
		}
		
		return freqConfig;
	}
	
	

}
