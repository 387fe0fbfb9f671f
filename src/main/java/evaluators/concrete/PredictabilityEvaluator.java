/*
 * Scores a mapped implementation by makespan and throughput, starting from per-task worst-case
 * latencies. Communication tasks are costed by a NoC model and process tasks by a slot-based
 * response-time model; the shared static InvasicSpecificationModule.useNocBubble flag picks the
 * bubble or the mesh variant throughout. Bounds come from summing task periods along application
 * paths, and an optional DVFS heuristic then picks a frequency rate per process and swaps in the
 * matching response times. Throughput is one over the largest task latency, makespan is the
 * longest path sum, and both are written as objectives or ratios to their bounds. Frequency rates
 * and cluster IDs are stored on the tasks as a side effect.
 */
package evaluators.concrete;

import com.google.inject.Inject;

import evaluators.modules.PredictabilityEvaluatorModule;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import modules.InvasicSpecificationModule;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.SpecificationWrapper;

import nu.xom.IllegalAddException;

import org.opt4j.core.Objective;
import org.opt4j.core.Objectives;
import org.opt4j.core.start.Constant;

import properties.BusInvasicPropertyService;
import properties.CommunicationInvasicPropertyService;
import properties.ImplementationPropertyService;
import properties.LinkInvasicPropertyService;
import properties.NocBubbleNocPropertyService;
import properties.NocBubbleProcessorPropertyService;
import properties.NocLinkInvasicPropertyService;
import properties.ProcessInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;
import properties.RouterPropertyService;
import properties.TaskInvasicPropertyService;

import utilities.ArchitectureUtilities;
import utilities.DVFS.DVFS;
import utilities.DVFS.dvfsCalculator_iterativeHeuristic;
import utilities.GraphUtilities;

/** Evaluator for makespan and throughput. */
public class PredictabilityEvaluator extends AbstractUncheckedEvaluator {
	
	/**
	 * Set one above SlotReservationChecker.priority, so this evaluator keeps a fixed rank relative
	 * to that checker.
	 */
	public static final int priority = SlotReservationChecker.priority + 1;
	
	/**
	 * Taken once from the wrapper and kept for every evaluation; memory, bus and tile lookups go
	 * through its architecture, while routings, mappings and active cores come from the per-call
	 * implementation.
	 */
	private Specification specification;
	
	/**
	 * Each flag enables one metric; when both are off the evaluation only resets frequency rates
	 * and reports nothing.
	 */
	private boolean evaluateMakeSpan;
	private boolean evaluateThroughput;
	
	/**
	 * Matched against the names of ownObjectives to decide which objective receives which value.
	 */
	private String makespanObjectiveName;
	private String throughputObjectiveName;
	
	/**
	 * When set, frequency rates are chosen per process under the derived span and throughput
	 * bounds; the granularity decides which processes share a frequency cluster ID.
	 */
	private boolean applyDVFS;
	private PredictabilityEvaluatorModule.DvfsGranularity dvfsGranularity;
	
	/**
	 * In constraint mode the objective value becomes a ratio to the bound, and infeasibility marks
	 * the implementation instead of setting the objectives to INFEASIBLE.
	 */
	private boolean useMakespanAsConstraint;
	private boolean useThroughputAsConstraint;
	
	/**
	 * Constructor.
	 * 
	 * @param wrapper
	 * 		the specification wrapper
	 */
	@Inject
	public PredictabilityEvaluator(SpecificationWrapper wrapper, 
			@Constant(value="makespanObjectiveName", namespace = PredictabilityEvaluatorModule.class) String makespanObjectiveName, 
			@Constant(value="evaluateMakeSpan", namespace = PredictabilityEvaluatorModule.class) boolean evaluateMakeSpan,
			@Constant(value="throughputObjectiveName", namespace = PredictabilityEvaluatorModule.class) String throughputObjectiveName, 
			@Constant(value="evaluateThroughput", namespace = PredictabilityEvaluatorModule.class) boolean evaluateThroughput,
			@Constant(value="applyDVFS", namespace = PredictabilityEvaluatorModule.class) boolean applyDVFS,
			@Constant(value="dvfsGranularity", namespace = PredictabilityEvaluatorModule.class) PredictabilityEvaluatorModule.DvfsGranularity dvfsGranularity,
			@Constant(value="useMakespanAsConstraint", namespace = PredictabilityEvaluatorModule.class) boolean useMakespanAsConstraint,
			@Constant(value="useThroughputAsConstraint", namespace = PredictabilityEvaluatorModule.class) boolean useThroughputAsConstraint) {
		// The module helper builds this evaluator's objectives from the enable flags and names
		// before any field is assigned.
		super(PredictabilityEvaluatorModule.createOwnObjectives(evaluateMakeSpan, makespanObjectiveName, evaluateThroughput, throughputObjectiveName));
		specification = wrapper.getSpecification();
		
		this.evaluateMakeSpan = evaluateMakeSpan;
		this.makespanObjectiveName = makespanObjectiveName;
		this.useMakespanAsConstraint = useMakespanAsConstraint;
		this.evaluateThroughput = evaluateThroughput;
		this.throughputObjectiveName = throughputObjectiveName;
		this.useThroughputAsConstraint = useThroughputAsConstraint;
		this.applyDVFS = applyDVFS;
		this.dvfsGranularity = dvfsGranularity;
		
	}

	/**
	 * Main method to perform the actual evaluation.
	 * 
	 * @param implementation
	 * 		the implementation to evaluate
	 * @param objectives
	 * 		the objectives to evaluate
	 */
	@Override
	public Specification actualEvaluation(Specification implementation, Objectives objectives) {
		
		// With no metric to evaluate, every process is reset to full rate 1.0 and null is returned
		// instead of the implementation, adding no objective values.
		if (!evaluateMakeSpan && !evaluateThroughput) {
			for (Task task: implementation.getApplication()) {
				if (TaskPropertyService.isProcess(task)) {
					ProcessInvasicPropertyService.setFrequencyRate(task, 1.0);
				}
			}
			return null;
		}
		
		
		// Double.MIN_VALUE is the smallest positive double, not a negative one; any path with
		// positive period sum replaces it.
		double minThroughput = Double.MAX_VALUE;
		double maxSpan = Double.MIN_VALUE;
		// The same path list is reused below for the makespan, so bounds and measured span are
		// taken over identical paths.
		LinkedList<LinkedList<Task>> applicationPaths = GraphUtilities.findPaths(implementation.getApplication());
		for (LinkedList<Task> path : applicationPaths) {
			double pathLatencyBound = 0;
			for (Task task: path) {
				// Bounds use task periods. For a path with periods 2, 1 and 3, its latency bound
				// is 6 and the throughput bound falls to at most min(1/2, 1, 1/3) = 1/3.
				pathLatencyBound += TaskInvasicPropertyService.getPeriod(task);
				minThroughput = Math.min(minThroughput, 1.0/TaskInvasicPropertyService.getPeriod(task));
			}
			if (pathLatencyBound > maxSpan) {
				maxSpan = pathLatencyBound;
			}
		}
		
		// A disabled metric gets an unreachable bound (infinite span, zero throughput), so it
		// neither restricts the DVFS heuristic nor triggers infeasibility.
		maxSpan  = evaluateMakeSpan? maxSpan : Double.MAX_VALUE;
		minThroughput = evaluateThroughput? minThroughput : 0;
		
		Map<Task, Double> worstCaseLatencies = null;
		// Both branches return a latency for every application vertex, computed at full frequency
		// rate 1.0 for processes.
		if (InvasicSpecificationModule.useNocBubble) {
			worstCaseLatencies = calculateWorstCaseLatencies_BubbleNoC(implementation);
		} else {
			worstCaseLatencies = calculateWorstCaseLatencies_MeshNoC(implementation);
		}
		
		
		boolean schedulingInfeasible = false;
		if (applyDVFS) {
			// Only communication latencies are handed to the heuristic as fixed values; process
			// latencies come from the rate options map instead.
			Map<Task, Double> communicationLatencyMap = new HashMap<>();
			
			for (Task task: worstCaseLatencies.keySet()) {
				if (TaskPropertyService.isCommunication(task)) {
					communicationLatencyMap.put(task, worstCaseLatencies.get(task));
				}
			}
			
			// For each mapped task, maps every rate offered by its resource to the response time
			// at that rate.
			Map<Task, Map<Double, Double>> process_frequencyRate_wcrt_map = get_task_frequencyRateOptions_wcrt_map(specification, implementation, InvasicSpecificationModule.useNocBubble);
			// Cluster IDs are written onto the process tasks before the heuristic is built and
			// queried.
			assignFrequencyClusterIDs(implementation, dvfsGranularity);
			
			DVFS dvfsCalculator = new dvfsCalculator_iterativeHeuristic(implementation.getApplication(), implementation.getMappings(), process_frequencyRate_wcrt_map,
					communicationLatencyMap);
			Map<Task, Double> frequencyRateMap = dvfsCalculator.getFrequencyRateAssignment(maxSpan, minThroughput, false);
			
			// A null assignment means no rate choice met the bounds; processes then fall back to
			// full rate below and the flag later forces infeasibility.
			if (frequencyRateMap == null) {
				schedulingInfeasible= true;
			} else {
				for (Task task: frequencyRateMap.keySet()) {
					ProcessInvasicPropertyService.setFrequencyRate(task, frequencyRateMap.get(task));
					
					// Replaces the full-rate latency by the response time at the chosen rate,
					// looked up in the same options map, so the chosen rate must be one of the
					// keys offered for that task.
					worstCaseLatencies.put(task, process_frequencyRate_wcrt_map.get(task).get(frequencyRateMap.get(task)));
				}
			}
			
		}
		// Without a usable DVFS result, all processes run at 1.0, matching the full-rate latencies
		// already in the map.
		if (!applyDVFS || schedulingInfeasible) {
			for (Task task: implementation.getApplication()) {
				if (TaskPropertyService.isProcess(task)) {
					ProcessInvasicPropertyService.setFrequencyRate(task, 1.0);
				}
			}
		}
		
		

		
		if (evaluateThroughput) {
			// The slowest single task limits the rate; latencies {2, 5, 3} give maxLatency 5 and
			// throughput 0.2.
			double maxLatency = 0.0;
			
			for (Task task: worstCaseLatencies.keySet()) {
				maxLatency = Math.max(maxLatency, worstCaseLatencies.get(task));
			}
			double throughput = 1.0/maxLatency;
			
			// Here minThroughput is the period-derived bound, since evaluateThroughput is true in
			// this branch.
			if (throughput < minThroughput) {
				schedulingInfeasible = true;
			}
			
			for (Objective obj: ownObjectives) {
				if (obj.getName().equals(throughputObjectiveName)) {
					if (useThroughputAsConstraint) {
						// Ratio to the bound, rounded to five decimals and capped at 1: throughput
						// 0.15 against bound 0.2 gives 0.75, anything at or above the bound gives
						// 1.
						objectives.add(obj, Math.min(1, Math.round(throughput/minThroughput*100000.0)/100000.0));
					} else {
						// Raw throughput rounded to five decimals via scaling by 100000 and
						// Math.round.
						objectives.add(obj, Math.round(throughput*100000.0)/100000.0);
					}
					
				}
			}
		} 
		
		if (evaluateMakeSpan) {
			// Makespan is the largest sum of worst-case latencies over the application paths,
			// after any DVFS replacement.
			double span = 0.0;
			
			for (LinkedList<Task> path: applicationPaths) {
				double pathLatency = 0.0;
				for (Task task : path) {
					pathLatency += worstCaseLatencies.get(task);
				}
				if (pathLatency > span) {
					span = pathLatency;
				}
			}
			
			// The bound is the period sum of the longest path, so exceeding it marks the schedule
			// infeasible.
			if (span > maxSpan) {
				schedulingInfeasible = true;
			}
			
			for (Objective obj: ownObjectives) {
				if (obj.getName().equals(makespanObjectiveName)) {
					if (useMakespanAsConstraint) {
						// Ratio to the bound floored at 1: span 8 against bound 6 gives 1.33333,
						// while span 4 gives 1.
						objectives.add(obj, Math.max(1, Math.round(span/maxSpan*100000.0)/100000.0));
					} else {
						objectives.add(obj, Math.round(span*100000.0)/100000.0);
					}
					
				}
			}
		}
		
		
		// Infeasibility from DVFS failure, a low throughput or a long span is handled here once,
		// after all values were written.
		if (schedulingInfeasible) {
			// Without constraint mode every own objective is overwritten with INFEASIBLE; with
			// either constraint enabled only the implementation's feasibility flag is cleared and
			// the ratio values stay.
			if (!this.useMakespanAsConstraint && !this.useThroughputAsConstraint) {
				for (Objective obj: ownObjectives) {
					objectives.add(obj, Objective.INFEASIBLE);
				}
			} else {
				ImplementationPropertyService.setFeasible(implementation, false);
			}
		}
		
		return implementation;
	}

	/**
	 * Exposes the static rank computed from SlotReservationChecker.priority.
	 */
	@Override
	public int getPriority() {
		return priority;
	}
	
	
	/** Worst case latencies of all tasks for the NoC bubble model. */
	private Map<Task, Double> calculateWorstCaseLatencies_BubbleNoC(Specification implementation) {
		// Prepare auxiliary data
		Mappings<Task, Resource> bindings = implementation.getMappings();
		// Each communication task is costed from the positions of its neighbouring processes, so
		// no routing is consulted in the bubble model.
		Application<Task, Dependency> application = implementation.getApplication(); 
		// In bubble mode every process mapping enters this map regardless of resource type.
		Map<Task, Resource> task_processor_map = get_task_processor_map(bindings);
		// Initialization
		Map<Task, Double> worstCaseLatencies = new HashMap<>();
		
		// wcrt of channel = estimated execution time in worst case scenario, wcrt of process = execution time in worst case scenario 
		// estimated execution time in worst case scenario for channel, execution time in worst case scenario for process 
		// worst case execution time (WCET) is defined as the execution time for the highest frequency rate (100% for processor) 
		for (Task task: application.getVertices()) {
			double taskLatency = 0.0;
			if (TaskPropertyService.isCommunication(task)) {
				// Only the first predecessor and first successor are used, taken as the sending
				// and receiving processes of the channel.
				Task predecessorTask = application.getPredecessors(task).iterator().next();
				Task successorTask = application.getSuccessors(task).iterator().next();
				Resource predRes = task_processor_map.get(predecessorTask);
				Resource succRes = task_processor_map.get(successorTask);
				
				int x1 = NocBubbleProcessorPropertyService.getXposition(predRes);
				int y1 = NocBubbleProcessorPropertyService.getYposition(predRes);
				int x2 = NocBubbleProcessorPropertyService.getXposition(succRes);
				int y2 = NocBubbleProcessorPropertyService.getYposition(succRes);
				
				// Grid distance stands in for the hop count: positions (1,2) and (3,1) give 2 + 1
				// = 3; a distance of 0 means both processes share a position and the channel costs
				// nothing.
				int manhattandistance = Math.abs(x1-x2) + Math.abs(y1-y2);
				if (manhattandistance > 0) {
					int nocMaxSl = 0;
					int nocLinkBitWidth = 0;
					int nocRouterLatencyCycles = 0;
					double nocClockCycleDuration = 0.0;
					
					boolean found = false;
					// NoC parameters come from the first NoC bubble resource in the architecture,
					// searched again for each communication task.
					for (Resource res : implementation.getArchitecture()) {
						if (NocBubbleNocPropertyService.isNocBubble(res)) {
							nocMaxSl = NocBubbleNocPropertyService.getLinkMaxServiceLevel(res);
							nocLinkBitWidth = NocBubbleNocPropertyService.getLinkBitWidth(res);
							nocRouterLatencyCycles = NocBubbleNocPropertyService.getRouterLatencyCycles(res);
							nocClockCycleDuration = NocBubbleNocPropertyService.getRouterClockCycleDuration(res);
							found = true;
							break;
						}
					}
					// If no NoC bubble exists, an error is printed and the zero defaults are used
					// in the latency formula.
					if (!found) {
						System.err.println("Resource NoC bubble is not found");
					}
					
					double payloadBits = CommunicationInvasicPropertyService.getPayload(task);
					int sl = CommunicationInvasicPropertyService.getServiceLevel(task);
					// Payload is split into link-width flits, rounded up: 100 bits over a 32-bit
					// link gives 4 flits.
					int flits = (int) Math.ceil(payloadBits/nocLinkBitWidth);
					
					taskLatency += getNocLatency(manhattandistance, flits, sl,
							nocMaxSl, nocClockCycleDuration, nocRouterLatencyCycles);
				}
			} else if (TaskPropertyService.isProcess(task)) {
				Resource res = task_processor_map.get(task);
				// Process latency is the response time at full frequency rate 1.0.
				taskLatency += getWCRT_BubbleNoC(task, res, 1.0);
			} else {
				// Tasks of neither kind are reported and stored with latency 0.
				System.err.println("Unknown Task");
			}
			worstCaseLatencies.put(task, taskLatency);
		}
		return worstCaseLatencies;
	}
	
	/** Worst case latencies of all tasks for the mesh NoC model. */
	private Map<Task, Double> calculateWorstCaseLatencies_MeshNoC(Specification implementation) {
		// Prepare auxiliary data
		Mappings<Task, Resource> bindings = implementation.getMappings();
		// The mesh model reads each channel's routing from the implementation, unlike the bubble
		// model.
		Application<Task, Dependency> application = implementation.getApplication(); 
		Map<Task, Resource> task_processor_map = get_task_processor_map(bindings);
		// Every mapping target counts as busy; the set is used to count active processors sharing
		// a tile's bus.
		HashSet<Resource> coresWithTasks = new HashSet<>();
		for (Mapping<Task, Resource> mapping : bindings) {
			coresWithTasks.add(mapping.getTarget());
		}
		// Initialization
		Map<Task, Double> worstCaseLatencies = new HashMap<>();
		
		// wcrt of channel = estimated execution time in worst case scenario, wcrt of process = execution time in worst case scenario 
		// estimated execution time in worst case scenario for channel, execution time in worst case scenario for process 
		// worst case execution time (WCET) is defined as the execution time for the highest frequency rate (100% for processor) 
		for (Task task: application.getVertices()) {
			double taskLatency = 0.0;
			if (TaskPropertyService.isCommunication(task)) {
				// The routing is a sub-architecture of links traversed by this communication.
				Architecture<Resource, Link> route = implementation.getRoutings().get(task);
				double payloadBits = CommunicationInvasicPropertyService.getPayload(task);
				int sl = CommunicationInvasicPropertyService.getServiceLevel(task);
				int hop = 0;
				
				// Only NoC links matter: a bus-to-router link is injection, router-to-bus is
				// ejection, each costing network-interface cycles times the bus clock period;
				// router-to-router links count hops.
				for (Link nocLink: route.getEdges()) {
					if (LinkInvasicPropertyService.isNocLink(nocLink)) {
						Resource srcResource = route.getSource(nocLink);
						Resource targetResource = route.getDest(nocLink);
						
						if (ResourceInvasicPropertyService.isBus(srcResource) && ResourceInvasicPropertyService.isRouter(targetResource)) {
							Resource router = targetResource;
							Resource bus = srcResource;
							Resource memory = ArchitectureUtilities.getMemory(bus, specification.getArchitecture());
							
							int numActiveProcessorOnTile = ArchitectureUtilities.getNumActiveProcessorsOnTile(
									bus, specification.getArchitecture(), implementation.getArchitecture(), coresWithTasks);
							double clockCycleDuration = BusInvasicPropertyService.getClockCycleDuration(bus);
					
							taskLatency += clockCycleDuration * getNiLatency(router, memory, bus, nocLink, numActiveProcessorOnTile, payloadBits, sl);
						} else if (ResourceInvasicPropertyService.isBus(targetResource) && ResourceInvasicPropertyService.isRouter(srcResource)) {
							Resource router = srcResource;
							Resource bus = targetResource;
							Resource memory = ArchitectureUtilities.getMemory(bus, specification.getArchitecture());
							
							int numActiveProcessorOnTile = ArchitectureUtilities.getNumActiveProcessorsOnTile(
									bus, specification.getArchitecture(), implementation.getArchitecture(), coresWithTasks);
							double clockCycleDuration = BusInvasicPropertyService.getClockCycleDuration(bus);
					
							taskLatency += clockCycleDuration * getNiLatency(router, memory, bus, nocLink, numActiveProcessorOnTile, payloadBits, sl);
						} else if (ResourceInvasicPropertyService.isRouter(targetResource) && ResourceInvasicPropertyService.isRouter(srcResource)) {
							++hop;
							//nothing to do here. nocLatency will be calculated below.
						} else {
							// Any other endpoint pair on a NoC link aborts the whole evaluation.
							throw new IllegalArgumentException("nocLink between unexpected resource types: " 
									+ srcResource.getId() + " and " + targetResource.getId());
						}
					}
				}
				
				// For a route bus, R1, R2, bus there is one router-to-router hop, so NoC latency
				// is added once for hop = 1; a route inside one router adds none.
				if (hop > 0) {
					int flits = 0;
					int maxSL = 0;
					double nocCycleTime = 0;
					int nocRouterLatencyCycles = 0;
					// Link width, cycle time, router latency and maximum service level are taken
					// from the first router found on the route, so routers on one route are
					// treated as alike.
					for (Resource router: route.getVertices()) {
						if (ResourceInvasicPropertyService.isRouter(router)) {
							int nocLinkwidth = ResourceInvasicPropertyService.getBitWidth(router);
							flits = (int) Math.ceil(payloadBits/nocLinkwidth);
							// The maximum service level comes from that router's first incoming
							// link within the route.
							maxSL = NocLinkInvasicPropertyService.getMaxServiceLevel(route.getInEdges(router).iterator().next());
							nocCycleTime = RouterPropertyService.getClockCycleDuration(router);
							nocRouterLatencyCycles = RouterPropertyService.getLatencyCycles(router);
							
							break;
						}
					}
				
					taskLatency += getNocLatency(hop, flits, sl, maxSL, nocCycleTime, nocRouterLatencyCycles);
				}
				
			} else if (TaskPropertyService.isProcess(task)) {
				Resource res = task_processor_map.get(task);
				double wcrt_task = getWCRT_MeshNoC(task, res, 1.0, coresWithTasks, specification, implementation);
				taskLatency += wcrt_task;
			} else {
				System.err.println("Unknown Task");
			}
			worstCaseLatencies.put(task, taskLatency);
		}
		return worstCaseLatencies;
	}
	
	/**
	 * Latency of the network interface in cycles: memory access latency plus
	 * the delay caused by bus arbitration.
	 */
	private double getNiLatency(Resource router, Resource memory, Resource bus, Link nocLink, int numActiveProcessorOnTile, double payloadBits, int sl) {
		// Result is in bus cycles; callers multiply by the bus clock cycle duration.
		double niCycles = 0; //unit: cycles
		
		/*
		 * calculation of the transfer latency using bus arbitration
		 * transfer-related time: transfer time + post transfer time, 
		 * bus contention-related: bus occupation-time (e.g. number of scheduling interval for the memory access AI), 
		 * 						   memory unavailability-time
		 */
		niCycles = ArchitectureUtilities.getMemoryAccessLatencyCycles(specification.getArchitecture(), router, memory, numActiveProcessorOnTile, payloadBits);
		
		int busWidth = ResourceInvasicPropertyService.getBitWidth(bus);
		int busAiCycles = BusInvasicPropertyService.getArbitrationIntervalCycles(bus);
		// Number of arbitration intervals the payload needs on a bus of this width.
		int numReqAI = ArchitectureUtilities.getNumArbitrationIntervalForMemoryAccess(busWidth, busAiCycles, memory, payloadBits);
		/*
		 * latency = transfer latency + arbitration period * delay
		 */
		niCycles += Math.ceil((double)numReqAI/sl) * (NocLinkInvasicPropertyService.getMaxServiceLevel(nocLink) - sl)
				* ArchitectureUtilities.getBusAccessPeriodCycles(router, numActiveProcessorOnTile, busAiCycles);
		return niCycles;
	}
	
	
	/**
	 * Returns time, not cycles: the cycle count is multiplied by the NoC cycle time; the service
	 * level is a divisor in the flit-group count.
	 */
	private double getNocLatency(int hops, int flits, int sl, int maxSL, double nocCycleTime, int nocRouterLatencyCycles) {
		/*
		 * calculation of the transfer latency using virtual cut-through slot reservation (VCTSR):
		 *  - hop-to-hop pipelining of the flits
		 *  - waiting time caused by the reserved service level compared to the maximum service level
		 */
		double delay = flits + hops * nocRouterLatencyCycles - 1 + (Math.ceil((double)flits/sl) + hops - 1) * (maxSL - sl);
		return delay * nocCycleTime;
	}
	
	/**
	 * Worst case response time: the active time plus, for every core period the
	 * task is active in, the time the core spends on other slots and OS overhead.
	 * 
	 * @param activeTime - baseline latency
	 */
	private double getWCRT(double activeTime, int numSlots_task, int numSlots_otherTasks, double schedulingInterval, double osOverhead) {
		// One full round of the core: every slot of this task and of the others, each with its OS
		// overhead.
		double worstCaseCorePeriod = (numSlots_task + numSlots_otherTasks) * (schedulingInterval + osOverhead);
		double taskActiveTimePerCorePeriod = numSlots_task * schedulingInterval;
		
		// Number of core rounds the task needs, rounded up; each one adds the time spent outside
		// its own slots.
		double numActivePeriods = Math.ceil(activeTime/taskActiveTimePerCorePeriod);
		double worstCaseWaitTimePerPeriod = worstCaseCorePeriod - taskActiveTimePerCorePeriod;
		
		// Example: active time 25, 2 own slots, 3 other slots, interval 5, overhead 1 give a round
		// of 30, 10 useful per round, 3 rounds, 20 waiting each, so 25 + 60 = 85.
		double wcrt = activeTime + numActivePeriods * worstCaseWaitTimePerPeriod;
		
		return wcrt;
	}
	
	/**
	 * The frequency rate scales only the WCET part of the active time; the caller passes 1.0 for
	 * the baseline.
	 */
	private double getWCRT_BubbleNoC(Task task, Resource res, double frequencyRate) {
		double schedulingInterval = NocBubbleProcessorPropertyService.getSchedulingInterval(res);
		double SIos = NocBubbleProcessorPropertyService.getOsSchedulingInterval(res);
		double freqDependentTime = ProcessInvasicPropertyService.getWCET(task);
		double freqIndependentTime = ProcessInvasicPropertyService.getActiveTime(task) - ProcessInvasicPropertyService.getWCET(task);
		// Active time 10 with WCET 6 at rate 0.5 becomes 4 + 6 / 0.5 = 16.
		double activeTime = freqIndependentTime + freqDependentTime/frequencyRate;
		
		int numSlots_task = ProcessInvasicPropertyService.getNumSIslots(task);
		
		int numSlots_otherTasks = 0;
		// Under core or tile reservation the competing slots are the reserved slots minus the
		// task's own; otherwise all slots of the processor minus its own.
		if (ProcessorInvasicPropertyService.getIsolationScheme(res).equals(ProcessorInvasicPropertyService.IsolationScheme.CoreReservation)
				|| ProcessorInvasicPropertyService.getIsolationScheme(res).equals(ProcessorInvasicPropertyService.IsolationScheme.TileReservation)) {
			numSlots_otherTasks = ProcessorInvasicPropertyService.getNumReservedSISlots(res) - numSlots_task;
		} else {
			numSlots_otherTasks = ProcessorInvasicPropertyService.getMaximumNumOfSlots(res) - numSlots_task;
		}

		return getWCRT(activeTime, numSlots_task, numSlots_otherTasks, 
				schedulingInterval, SIos);
	}
	
	/** Worst case response time; the bus access period is subtracted from the scheduling interval. */
	private double getWCRT_MeshNoC(Task task, Resource res, double frequencyRate, Collection<Resource> coresWithTasks, Specification specification, Specification implementation) {
		// Same model as the bubble variant, with processor parameters from the mesh property
		// service.
		double schedulingInterval = ProcessorInvasicPropertyService.getSchedulingInterval(res);
		double SIos = ProcessorInvasicPropertyService.getOsSchedulingInterval(res);
		double freqDependentTime = ProcessInvasicPropertyService.getWCET(task);
		double freqIndependentTime = ProcessInvasicPropertyService.getActiveTime(task) - ProcessInvasicPropertyService.getWCET(task);
		double activeTime = freqIndependentTime + freqDependentTime/frequencyRate;
		
		int numSlots_task = ProcessInvasicPropertyService.getNumSIslots(task);
		int numSlots_otherTasks = 0;
		if (ProcessorInvasicPropertyService.getIsolationScheme(res).equals(ProcessorInvasicPropertyService.IsolationScheme.CoreReservation)
				|| ProcessorInvasicPropertyService.getIsolationScheme(res).equals(ProcessorInvasicPropertyService.IsolationScheme.TileReservation)) {
			numSlots_otherTasks = ProcessorInvasicPropertyService.getNumReservedSISlots(res) - numSlots_task;
		} else {
			numSlots_otherTasks = ProcessorInvasicPropertyService.getMaximumNumOfSlots(res) - numSlots_task;
		}
		
		int activeProcessorsOnTile = ArchitectureUtilities.getNumActiveProcessorsOnTile(
				res, specification.getArchitecture(), implementation.getArchitecture(), coresWithTasks);
		// The bus serving this processor is looked up by id in the specification's architecture.
		Resource bus = specification.getArchitecture().getVertex(ResourceInvasicPropertyService.getBusId(res));
		int busAiCycles = BusInvasicPropertyService.getArbitrationIntervalCycles(bus);
		// Bus access period in cycles, converted to time with the bus clock cycle duration.
		double busPeriod = ArchitectureUtilities.getBusAccessPeriodCycles(res, activeProcessorsOnTile, busAiCycles) 
				* BusInvasicPropertyService.getClockCycleDuration(bus);
		
		// The shortened interval lowers both the useful time per round and the round length passed
		// to getWCRT, so the task needs more rounds.
		schedulingInterval = schedulingInterval - busPeriod;

		return getWCRT(activeTime, numSlots_task, numSlots_otherTasks, schedulingInterval, 
				SIos);
	}
	
	
	/** 
	 * map from processor to task set 
	 */
	public Map<Resource, HashSet<Task>> get_processor_taskSet_map(Mappings<Task,Resource> bindings) { 
		// Groups process tasks by their mapped resource; in mesh mode only processor targets are
		// kept, and a repeated mapping of a task collapses in the set.
		Map<Resource, HashSet<Task>> map = new HashMap<>();
		for (Mapping<Task,Resource> mapping : bindings) {
			Task task = mapping.getSource();
			Resource res = mapping.getTarget();
			if (TaskPropertyService.isProcess(task)) {
				if (InvasicSpecificationModule.useNocBubble) {
					if (!map.containsKey(res)) {
						map.put(res, new HashSet<>());
					}
					map.get(res).add(task);
				} else {
					if (ResourceInvasicPropertyService.isProcessor(res)) {
						if (!map.containsKey(res)) {
							map.put(res, new HashSet<>());
						}
						map.get(res).add(task);
					} 
				}
			}
		}
		return map;
	}
	
	public Map<Task, Resource> get_task_processor_map(Mappings<Task,Resource> bindings) { 
		// Process tasks to mapped resource; in mesh mode non-processor targets are skipped, and if
		// a task has several qualifying mappings the last one iterated wins.
		Map<Task, Resource> map = new HashMap<>();
		for (Mapping<Task,Resource> mapping : bindings) {
			Task task = mapping.getSource();
			Resource res = mapping.getTarget();
			if (TaskPropertyService.isProcess(task)) {
				if (InvasicSpecificationModule.useNocBubble) {
					map.put(task, res);
				} else {
					if (ResourceInvasicPropertyService.isProcessor(res)) {
						map.put(task, res);
					} 
				}
			}
		}
		return map;
	}
	
	/** @return {@code (process, {frequencyRate, wcrt})} */
	protected Map<Task, Map<Double, Double>> get_task_frequencyRateOptions_wcrt_map(Specification specification, Specification implementation, boolean useNocBubble) {
		// Active-core set for the mesh response time, built from all mapping targets.
		HashSet<Resource> coresWithTasks = new HashSet<>();
		for (Mapping<Task, Resource> mapping : implementation.getMappings()) {
			coresWithTasks.add(mapping.getTarget());
		}
		
		Map<Task, Map<Double, Double>> process_frequencyRate_wcrt_map = new HashMap<>();
		for (Mapping<Task, Resource> mapping : implementation.getMappings()) {
			Task process = mapping.getSource();
			Resource res = mapping.getTarget();
			
			// Each mapping starts a fresh options map for its source task, so a later mapping of
			// the same task replaces an earlier one.
			process_frequencyRate_wcrt_map.put(process, new HashMap<>());
			for (Double freqRate : ProcessorInvasicPropertyService.getFrequencyRateConfigurations(res)){
				Double wcrt = null;
				if (useNocBubble) {
					wcrt = getWCRT_BubbleNoC(process, res, freqRate);
				} else {
					wcrt = getWCRT_MeshNoC(process, res, freqRate, coresWithTasks, specification, implementation);
				}
				process_frequencyRate_wcrt_map.get(process).put(freqRate, wcrt);
			}
			
			// A resource offering no rate configurations aborts evaluation with an exception.
			if (process_frequencyRate_wcrt_map.get(process).isEmpty()) {
				throw new IllegalArgumentException("something's wrong, no fitting frequency rate found for the process.");
			}
		}
		
		return process_frequencyRate_wcrt_map;
	}
	
	/** @return {@code (process, {frequencyRate, wcrt})} */
	protected Map<Task, Map<Double, Double>> get_task_frequencyRateOptions_wcrt_map(Specification specification, Specification implementation, double utilizationRate, boolean useNocBubble) {
		HashSet<Resource> coresWithTasks = new HashSet<>();
		for (Mapping<Task, Resource> mapping : implementation.getMappings()) {
			coresWithTasks.add(mapping.getTarget());
		}
		
		Map<Task, Map<Double, Double>> process_frequencyRate_wcrt_map = new HashMap<>();
		for (Mapping<Task, Resource> mapping : implementation.getMappings()) {
			Task process = mapping.getSource();
			Resource res = mapping.getTarget();
			
			process_frequencyRate_wcrt_map.put(process, new HashMap<>());
			
			// Dynamic power is total minus static; the safe rate follows a cubic power-frequency
			// relation.
			double maxDynPower = ProcessInvasicPropertyService.getMaxPower(process) - ProcessorInvasicPropertyService.getStaticPower(res);
			double safeMaxDynPower = ImplementationPropertyService.getSafePower(specification, res, utilizationRate) - ProcessorInvasicPropertyService.getStaticPower(res);
			// Max power 10 and static 2 give 8; safe power 3 gives 1; the cube root of 1/8 is 0.5,
			// so only rates up to 0.5 are offered.
			double safeFreqRate = 1.0 * Math.pow(safeMaxDynPower/maxDynPower, 1.0/3.0);
			for (Double freqRate : ProcessorInvasicPropertyService.getFrequencyRateConfigurations(res)){
				if (freqRate <= safeFreqRate) {
					Double wcrt = null;
					if (useNocBubble) {
						wcrt = getWCRT_BubbleNoC(process, res, freqRate);
					} else {
						wcrt = getWCRT_MeshNoC(process, res, freqRate, coresWithTasks, specification, implementation);
					}
					process_frequencyRate_wcrt_map.get(process).put(freqRate, wcrt);
				}
			}
			
			// If the power limit excludes every configured rate, evaluation aborts with an
			// exception.
			if (process_frequencyRate_wcrt_map.get(process).isEmpty()) {
				throw new IllegalArgumentException("something's wrong, no fitting frequency rate found for the process.");
			}
		}
		
		return process_frequencyRate_wcrt_map;
	}
	
	/** @return (process, staticPower) */
	protected Map<Task, Double> get_task_staticPower_map(Specification implementation) {
		// Static power of each mapped task's resource, keyed by task; with repeated mappings the
		// last one wins.
		Map<Task, Double> map  = new HashMap<>();
		for (Mapping<Task, Resource> mapping: implementation.getMappings()) {
			map.put(mapping.getSource(), ProcessorInvasicPropertyService.getStaticPower(mapping.getTarget()));
		}
		
		return map;
	}
	
	
	protected void assignFrequencyClusterIDs(Specification implementation, PredictabilityEvaluatorModule.DvfsGranularity dvfs_granularity) {
		// IDs run "fc 1", "fc 2" and so on; tasks with the same string share a frequency cluster.
		int id = 1;
		switch (dvfs_granularity){
			// Each process in application iteration order gets its own ID.
			case PER_TASK: {
				for (Task process: implementation.getApplication()) {
					if (TaskPropertyService.isProcess(process)) {
						ProcessInvasicPropertyService.setFrequencyClusterId(process, "fc "+ id);
						id++;
					}
				}
				
				break;
			}
			
			// Every processor consumes an ID, even one with no mapped tasks, and all tasks mapped
			// to it share that ID.
			case PER_CORE: {
				for (Resource res: implementation.getArchitecture()) {
					if (isProcessor(res)) {
						for (Mapping<Task, Resource> mapping : implementation.getMappings().get(res)) {
							ProcessInvasicPropertyService.setFrequencyClusterId(mapping.getSource(), "fc "+ id);
						}
						id++;	
					}
				}
				
				break;
			}
			// The first processor seen on each tile triggers a scan of all mappings; every mapped
			// task whose target has the same tile id joins the cluster, and the tile is then
			// recorded so it is not numbered again.
			case PER_TILE: {
				Set<String> routerIDs = new HashSet<>();
				for (Resource res: implementation.getArchitecture()) {
					if (isProcessor(res)) {
						String routerID = getTileId(res);
						if (!routerIDs.contains(routerID)) {
							for (Mapping<Task, Resource> mapping : implementation.getMappings()) {
								if (getTileId(mapping.getTarget()).equals(routerID)) {
									ProcessInvasicPropertyService.setFrequencyClusterId(mapping.getSource(), "fc "+ id);
								}
							}
							id++;
							routerIDs.add(routerID);
						}
					} 
				}		
				
				break;
			}	
			default:
				// Any other granularity stops the evaluation with an exception.
				throw new IllegalAddException("DVFS granularity " + dvfs_granularity + " is not supported");
		}
	}
	
	/** Whether the resource is a processor, of the NoC bubble or of the mesh. */
	private static boolean isProcessor(Resource res) {
		// The static mode flag decides which property service classifies the resource.
		if (InvasicSpecificationModule.useNocBubble) {
			return NocBubbleProcessorPropertyService.isProcessor(res);
		}
		return ResourceInvasicPropertyService.isProcessor(res);
	}
	
	/** The tile of a processor: its router, on the NoC bubble its mesh coordinates. */
	private static String getTileId(Resource res) {
		if (InvasicSpecificationModule.useNocBubble) {
			// Coordinates are joined with a space, so position (3,1) yields the tile id "3 1".
			return NocBubbleProcessorPropertyService.getXposition(res) + " " + NocBubbleProcessorPropertyService.getYposition(res);
		}
		return ResourceInvasicPropertyService.getRouterId(res);
	}

}
