/*
 * Checks a candidate implementation on a mesh network-on-chip platform against makespan and
 * throughput requirements derived from task periods, and writes the results as objectives.
 * actualEvaluation turns the period sums and inverse periods of each application path into a span
 * bound and a throughput bound. It then gets worst-case response times for process and
 * communication tasks from calculateWorstCaseLatencies_MeshNoC. When DVFS is enabled, a heuristic
 * picks each process's frequency rate from a rate-to-WCRT option map, after frequency cluster IDs
 * have been annotated by granularity. The resulting latencies give the longest-path span and a
 * throughput, reported either raw or as constraint ratios.
 */
package evaluators.requirementBased;

import com.google.inject.Inject;

import evaluators.concrete.AbstractUncheckedEvaluator;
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
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.SpecificationWrapper;

import nu.xom.IllegalAddException;

import org.opt4j.core.Objective;
import org.opt4j.core.Objectives;
import org.opt4j.core.start.Constant;

import properties.ArchitectureInvasicPropertyService;
import properties.BusInvasicPropertyService;
import properties.ClusterPropertyService;
import properties.CommunicationInvasicPropertyService;
import properties.ImplementationPropertyService;
import properties.ProcessInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;
import properties.TaskInvasicPropertyService;

import utilities.ArchitectureUtilities;
import utilities.DVFS.DVFS;
import utilities.DVFS.dvfsCalculator_iterativeHeuristic;
import utilities.GraphUtilities;

// This evaluator is specific to mesh NoC architectures / platforms
public class PredictabilityEvaluator extends AbstractUncheckedEvaluator {

	/**
	 * One greater than ProcessMappingAttributesAnnotator.priority, which is one greater than the
	 * clustering checker's (floored at 0), so the three form a chain of increasing priorities.
	 */
	public static final int priority = ProcessMappingAttributesAnnotator.priority+1;
	/**
	 * Full specification whose architecture supplies clock durations, bus vertices and NoC
	 * parameters; the implementation passed to each evaluation supplies the application and
	 * mappings.
	 */
	private Specification specification;
		
	/**
	 * Select which objectives are created and computed; when both are false, an evaluation only
	 * resets process frequency rates.
	 */
	private boolean evaluateMakeSpan, evaluateThroughput;
	/**
	 * Names used to find the matching objective in ownObjectives when reporting values.
	 */
	private String makespanObjectiveName, throughputObjectiveName;
	
	private boolean applyDVFS;
	/**
	 * Decides which processes share a frequency cluster ID before DVFS runs.
	 */
	private PredictabilityEvaluatorModule.DvfsGranularity dvfsGranularity;
	/**
	 * When set, the objective becomes a ratio against the requirement clamped at 1, and
	 * infeasibility marks the implementation infeasible instead of setting every own objective to
	 * INFEASIBLE.
	 */
	private boolean useMakespanAsConstraint, useThroughputAsConstraint;
	
	/**
	 * All settings are injected as constants from the PredictabilityEvaluatorModule namespace.
	 */
	@Inject
	public PredictabilityEvaluator(SpecificationWrapper wrapper, @Constant(value="makespanObjectiveName", 
			namespace=PredictabilityEvaluatorModule.class) String makespanObjectiveName, 
			@Constant(value="evaluateMakeSpan", namespace=PredictabilityEvaluatorModule.class)boolean evaluateMakeSpan,
			@Constant(value="throughputObjectiveName", 
			namespace=PredictabilityEvaluatorModule.class) String throughputObjectiveName, 
			@Constant(value="evaluateThroughput", 
					namespace=PredictabilityEvaluatorModule.class) boolean evaluateThroughput,
					@Constant(value="applyDVFS", 
					namespace=PredictabilityEvaluatorModule.class) boolean applyDVFS,
					@Constant(value="dvfsGranularity", 
					namespace=PredictabilityEvaluatorModule.class) PredictabilityEvaluatorModule.DvfsGranularity dvfsGranularity,
					@Constant(value="useMakespanAsConstraint", 
					namespace=PredictabilityEvaluatorModule.class) boolean useMakespanAsConstraint,
					@Constant(value="useThroughputAsConstraint", 
					namespace=PredictabilityEvaluatorModule.class) boolean useThroughputAsConstraint) {

		// The objective set is built from the raw arguments because the super call must come
		// before the fields are assigned.
		super(PredictabilityEvaluatorModule.createOwnObjectives(evaluateMakeSpan, makespanObjectiveName, 
				evaluateThroughput, throughputObjectiveName));

		this.specification = wrapper.getSpecification();	
		
		this.evaluateMakeSpan = evaluateMakeSpan;
		this.makespanObjectiveName = makespanObjectiveName;
		
		this.evaluateThroughput = evaluateThroughput;
		this.throughputObjectiveName = throughputObjectiveName;
		
		this.applyDVFS = applyDVFS;
		this.dvfsGranularity = dvfsGranularity;
		
		this.useMakespanAsConstraint = useMakespanAsConstraint;
		this.useThroughputAsConstraint = useThroughputAsConstraint;
	}

	
	/**
	 * Returns null when neither requirement is evaluated, otherwise the same implementation after
	 * annotating frequency rates and adding objectives.
	 */
	@Override
	public Specification actualEvaluation(Specification implementation, Objectives objectives) {		
		
		if (InvasicSpecificationModule.useNocBubble) 
			throw new IllegalArgumentException("The requirement-based predictability evaluator does not support bubble NoC architectures");
		
		
		// Check whether evaluation of this evaluator is needed at all
		// otherwise, set the process frequency rate to 1 (maximum freq rate) and return
		if (!evaluateMakeSpan && !evaluateThroughput) {

			// Every process still gets a defined rate of 1.0 even though no objective is computed.
			for (Task task : implementation.getApplication()) {
				if (TaskPropertyService.isProcess(task)) {
					ProcessInvasicPropertyService.setFrequencyRate(task, 1.0);
				}
			}
			return null;					
		}
				
		// check latency and throughput requirements
		double minThroughput = Double.MAX_VALUE;
		// Double.MIN_VALUE is the smallest positive double, so any path with a positive period sum
		// replaces it; e.g. one path with periods 2 and 3 gives maxSpan 5 and minThroughput 1/3.
		double maxSpan = Double.MIN_VALUE;
		// Each path is a task sequence; the same paths are reused later to measure the achieved
		// span.
		LinkedList<LinkedList<Task>> applicationPaths =  GraphUtilities.findPaths(implementation.getApplication());
		double pathLatencyBound = 0;
		for (LinkedList<Task> path : applicationPaths) {
			pathLatencyBound = 0;
			for (Task task : path) {
				// A path's latency bound is the sum of its tasks' periods, while the throughput
				// bound is the inverse of the largest period on any path.
				pathLatencyBound += TaskInvasicPropertyService.getPeriod(task);
				minThroughput = Math.min(minThroughput, 1/TaskInvasicPropertyService.getPeriod(task));				
			}
			
			if (pathLatencyBound > maxSpan)
				maxSpan = pathLatencyBound;
		}	
		// A disabled requirement gets a bound that never binds, so DVFS and the later checks
		// ignore it.
		maxSpan = (evaluateMakeSpan) ? maxSpan : Double.MAX_VALUE;
		minThroughput = (evaluateThroughput) ? minThroughput : 0;
		
		// compute worst case latencies (WCRT) for all processes (task of type 'Process')
		// for the MeshNoC architecture 
		// for now, we assume that communication tasks (Task of type 'Communication') are not dependent on the d-channel frequency (they are fixed)
		Map<Task, Double> worstCaseLatencies = calculateWorstCaseLatencies_MeshNoC(
							specification, implementation);
		
		// Collected across DVFS failure, the throughput check and the span check, then acted on
		// once at the end.
		boolean schedulingInfeasible = false;
		if (applyDVFS) {
			
			// apply DVFS to determine the frequency rate per process 
			
			Map<Task, Double> communicationLatencyMap = new HashMap<Task,Double>();
			// Communication latencies do not depend on frequency here, so they are passed to the
			// heuristic as fixed values.
			for (Task task : worstCaseLatencies.keySet()) {
				if (TaskPropertyService.isCommunication(task)) {
					communicationLatencyMap.put(task, worstCaseLatencies.get(task));
				}
			}
			
			// get map that stores for each process and their frequency rate options maps linking a frequency option with the resulting WCRT
			Map<Task, Map<Double, Double>> process_frequencyRate_wcrt_map = get_task_frequencyRateOptions_wcrt_map(specification, implementation);
			// Cluster IDs are annotated onto the processes before the heuristic is created and
			// queried.
			assignFrequencyClusterIDs(implementation, dvfsGranularity);
									
			DVFS dvfsCalculator = new dvfsCalculator_iterativeHeuristic(implementation.getApplication(), implementation.getMappings(), 
							process_frequencyRate_wcrt_map, communicationLatencyMap);
			
			// A null result means no assignment met both bounds.
			Map<Task, Double> frequencyRateMap = dvfsCalculator.getFrequencyRateAssignment(maxSpan, minThroughput, false);
			if (frequencyRateMap == null) {
				
				// DVFS could not fulfill requirements
				schedulingInfeasible = true;
				
			}  else {
				
				// assign frequency rates in the implementation / annotate them to the corresponding tasks
				for (Task task :frequencyRateMap.keySet()) {
					 // The lookup expects each returned task and rate to be among the options
					 // offered for that process.
					 ProcessInvasicPropertyService.setFrequencyRate(task, frequencyRateMap.get(task));
					 // Overwrites the process's base latency with the WCRT at the chosen rate, so
					 // the throughput and span below use scaled values.
					 worstCaseLatencies.put(task, process_frequencyRate_wcrt_map.get(task).get(frequencyRateMap.get(task)));
				}
			}
			
		}
		// Processes fall back to rate 1.0 while worstCaseLatencies keeps the base values from
		// calculateWorstCaseLatencies_MeshNoC.
		if (!applyDVFS || schedulingInfeasible) {
			// just use a factor of 1.0 for all process tasks in the result
			for (Task task : implementation.getApplication()) {
				if (TaskPropertyService.isProcess(task)) {
					ProcessInvasicPropertyService.setFrequencyRate(task, 1.0);
				}
			}
		}
		
		if (evaluateThroughput) {
			
			// Throughput is the inverse of the largest single latency, communication tasks
			// included; e.g. latencies 4 and 10 give 0.1, infeasible against a bound of 0.2.
			double maxLatency = 0;
			for (Task task : worstCaseLatencies.keySet())
				maxLatency = Math.max(maxLatency, worstCaseLatencies.get(task));	
			
			double throughput = 1/maxLatency;
			if (throughput < minThroughput) schedulingInfeasible = true;
			for (Objective obj : ownObjectives) {
				if (obj.getName().equals(throughputObjectiveName)) {
					// Ratio example: throughput 0.1 against 0.2 gives 0.5; anything meeting the
					// bound is capped at 1; multiplying by 100000, rounding and dividing keeps
					// five decimals.
					if (useThroughputAsConstraint) objectives.add(obj, Math.min(1, Math.round((throughput/minThroughput)*100000.0)/100000.0));	// 1 means feasible (max is best)
					else objectives.add(obj, Math.round(throughput*100000.0)/100000.0);
				}
			}
		}
		
		if (evaluateMakeSpan) {
			// Span is the largest sum of per-task latencies over the application paths.
			double span = 0;	
			for (LinkedList<Task> path : applicationPaths) {
				double pathLatency = 0;
				for (Task task : path) {
					// Every vertex has an entry because calculateWorstCaseLatencies_MeshNoC stores
					// one for each task, including unknown ones at 0.
					pathLatency += worstCaseLatencies.get(task);
				}
				if (pathLatency > span) {
					span = pathLatency;
				}
			}	
			if (span > maxSpan) schedulingInfeasible = true;
			for (Objective obj : ownObjectives) {
				if (obj.getName().equals(makespanObjectiveName)) {
					// Example: span 12 against maxSpan 10 gives 1.2, while any span within the
					// bound reports exactly 1.
					if (useMakespanAsConstraint) objectives.add(obj, Math.max(1, Math.round((span/maxSpan)*100000.0)/100000.0));		// 1 means feasible (min is best), rounded to 5 decimal places
					else objectives.add(obj, Math.round(span*100000.0)/100000.0);
				}
			}
		}
		
		// In constraint mode only the feasibility flag is set; otherwise every own objective is
		// overwritten with INFEASIBLE.
		if (schedulingInfeasible) {
			if (useMakespanAsConstraint || useThroughputAsConstraint) 
				ImplementationPropertyService.setFeasible(implementation, false);
			else 
				for (Objective obj : ownObjectives) objectives.add(obj, Objective.INFEASIBLE);
		}

		return implementation;
	}	
	

	@Override
	public int getPriority() {
		return priority;
	}	
	
	
	// calculate the WCRTs for all processes and communication tasks
	private Map<Task, Double> calculateWorstCaseLatencies_MeshNoC (Specification specification, Specification implementation) {

		// The application comes from the implementation but architecture properties are read from
		// the full specification.
		Application<Task, Dependency> application = implementation.getApplication();
		Architecture<Resource, Link> architecture = specification.getArchitecture();
		
		Map<Task, Double> worstCaseLatencies = new HashMap<>();
		
		// account for contention on mesh NoC communication fabric
		for(Task task : implementation.getApplication().getVertices()) {
			
			// For a communication task this sums source NI, target NI and NoC transfer latency.
			double taskLatency = 0;
			
			if (TaskPropertyService.isCommunication(task)) {				
				
				// Zero-hop communication keeps latency 0.
				if  (CommunicationInvasicPropertyService.getHopDistance(task) > 0) {	// i.e., if the communication does not take place on a tile, e.g., using shared memory
					
					double payloadBits = CommunicationInvasicPropertyService.getPayload(task);
					int sl = CommunicationInvasicPropertyService.getServiceLevel(task);
					
					// contention in the source network interface (i.e., the ni on the source tile)
					Task srcProcess = application.getPredecessors(task).iterator().next();
					// The process's own processor plus its cluster's maximum neighbor count is
					// taken as the number of processors contending on the tile.
					int numActiveProcessorOnTile = ClusterPropertyService.getClusterMaxNeighborCount(srcProcess)+1;		// consider worst case
					double clockCycleDuration = ArchitectureInvasicPropertyService.getProcessorClockCycleDuration(architecture, 
										ClusterPropertyService.getClusterProcessorRequirement(srcProcess));
					// NI latency is in cycles and is converted with the cycle duration of the
					// processor type the cluster requires.
					taskLatency += clockCycleDuration * calculateNetworkInterfaceLatency(architecture, numActiveProcessorOnTile, payloadBits, sl);
										
					// contention in the target network interface (i.e., the ni on the target tile)
					Task targetProcess = application.getSuccessors(task).iterator().next();
					numActiveProcessorOnTile = ClusterPropertyService.getClusterMaxNeighborCount(targetProcess)+1;			// consider worst case
					clockCycleDuration = ArchitectureInvasicPropertyService.getProcessorClockCycleDuration(architecture, 
							ClusterPropertyService.getClusterProcessorRequirement(targetProcess));
					taskLatency += clockCycleDuration * calculateNetworkInterfaceLatency(architecture, numActiveProcessorOnTile, payloadBits, sl);					
								
					// contention on NoC, assuming worst case traversal latencies due to service levels
					int maxHop = CommunicationInvasicPropertyService.getHopDistance(task);
					int maxSL = ArchitectureInvasicPropertyService.getNoclinkMaxServiceLevel(architecture);					
					double nocCycleTime = ArchitectureInvasicPropertyService.getRouterClockCycleDuration(architecture);
					int nocLinkWidth = ArchitectureInvasicPropertyService.getResourceBitWidth(architecture, ResourceInvasicPropertyService.ResourceTypes.Router);
					// Payload split into link-width flits, rounded up: 100 bits on a 32-bit link
					// give 4 flits.
					int flits = (int) Math.ceil(payloadBits/nocLinkWidth);
					int routerLatencyCycles = ArchitectureInvasicPropertyService.getRouterLatencyCycles(architecture);
					taskLatency += calculateNocTransferLatency(maxHop, flits, sl, maxSL, nocCycleTime, routerLatencyCycles);
				}	
					
				
			} else if (TaskPropertyService.isProcess(task)) {		// task is a process tasks					
				
				// regard contention in process scheduling towards bus access but do not make accesses to shared memory explicit tasks (specific TAPG after INVASIC synthesis)
				ProcessorInvasicPropertyService.ProcessorTypes procType = ClusterPropertyService.getClusterProcessorRequirement(task);
				
				// Process WCRT uses the per-type scheduling interval and OS interval from the
				// architecture, not the mapped resource.
				double schedulingInterval = ArchitectureInvasicPropertyService.getProcessorSchedulingInterval(architecture, procType);
				double SIos = ArchitectureInvasicPropertyService.getProcessorOsSchedulingInterval(architecture, procType);
				double activeTime = ProcessInvasicPropertyService.getActiveTime(task);
				
				int numSlots_task = ProcessInvasicPropertyService.getNumSIslots(task);			
				int numSlots_otherTasks = 0;
				
				// Slots of the other tasks in the same cluster are summed, skipping the task
				// itself.
				for (Task clusterTask : ClusterPropertyService.getClusteredTasks(task, application)) 
					if (!clusterTask.equals(task)) numSlots_otherTasks += ProcessInvasicPropertyService.getNumSIslots(clusterTask);
				
				double wcrt_task = calculateTaskWCRT (activeTime, numSlots_task, numSlots_otherTasks, schedulingInterval, SIos);
				taskLatency += wcrt_task;
				
			} else System.err.println("Unknown Task");
			
			worstCaseLatencies.put(task, taskLatency);			
		}
		
		return worstCaseLatencies;		
		
	}
	
	
	/**
	 * Cycles for the local memory access plus a wait for each group of sl requests: e.g. 5
	 * requests, sl 2, max level 4, bus period 8 gives ceil(2.5)*2*8 = 48 extra cycles; sl at the
	 * maximum adds nothing.
	 */
	private double calculateNetworkInterfaceLatency (Architecture<Resource, Link> architecture, int numActiveProcessorOnTile, double payloadBits, int sl) {

		int numReqAI = ArchitectureInvasicPropertyService.getNumArbitrationIntervalLocalMemoryAccess(architecture, payloadBits);
		
		double niCycles = 0;
		niCycles = ArchitectureInvasicPropertyService.getMemoryDataAccessLatencyCycles(architecture, 
				numActiveProcessorOnTile, payloadBits);
		niCycles += Math.ceil(((double) numReqAI)/sl)*(ArchitectureInvasicPropertyService.getNoclinkMaxServiceLevel(architecture)-sl)
					*ArchitectureInvasicPropertyService.getBusAccessPeriodCycles(architecture, numActiveProcessorOnTile);
		
		return niCycles;
		
	}

	
	private double calculateNocTransferLatency (int hops, int flits, int sl, int maxSL, double nocCycleTime, int nocRouterLatencyCycles ) {
		
		// worst case wormhole transfer latency, including the blocking caused by service levels below the maximum
		double delay = flits + hops * nocRouterLatencyCycles -1 + (Math.ceil(((double) flits)/sl) + hops - 1)*(maxSL-sl);
		return delay * nocCycleTime; 

	}
	
	
	
	/**
	 * Example: activeTime 10, own slots 2, other slots 3, interval 2, OS 0.5: core period 12.5,
	 * own time per period 4, ceil(2.5) = 3 periods, wait 8.5 each, WCRT 10 + 25.5 = 35.5.
	 */
	private static double calculateTaskWCRT (double activeTime, int numSlots_task, int numSlots_otherTasks, double schedulingInterval, double osOverhead) {
				
		double worstCaseCorePeriod = (numSlots_task + numSlots_otherTasks) * (schedulingInterval + osOverhead);
		double taskActiveTimePerCorePeriod = numSlots_task * schedulingInterval;
		double numActivePeriods = Math.ceil(activeTime/taskActiveTimePerCorePeriod);
		double worstCaseWaitTimePerPeriod = worstCaseCorePeriod - taskActiveTimePerCorePeriod;
		
		double wcrt = activeTime + numActivePeriods*worstCaseWaitTimePerPeriod;	
		return wcrt;
				
	}
	

	/**
	 * Returns the WCRT of a process on a given resource at a frequency rate; unlike
	 * calculateWorstCaseLatencies_MeshNoC it reads intervals from the resource itself.
	 */
	private double getWCRT_MeshNoC (Task task, Resource res, double frequencyRate, Collection<Resource> coresWithTasks, Specification specification, Specification implementation) {
		
		double schedulingInterval = ProcessorInvasicPropertyService.getSchedulingInterval(res);
		double SIos = ProcessorInvasicPropertyService.getOsSchedulingInterval(res);
		
		double freqDependentTime = ProcessInvasicPropertyService.getWCET(task);	
		double freqIndependentTime = ProcessInvasicPropertyService.getActiveTime(task) - ProcessInvasicPropertyService.getWCET(task);
		
		// Only the WCET part scales with frequency: active 10, WCET 6, rate 0.5 gives 4 + 12 = 16.
		double activeTime = freqIndependentTime + freqDependentTime/frequencyRate;
		int numSlots_task = ProcessInvasicPropertyService.getNumSIslots(task);
		
		int numSlots_otherTasks = 0;
		// Under core or tile reservation the competing slots are the reserved slots minus the
		// task's own; otherwise the resource's maximum slot count minus its own.
		if (ProcessorInvasicPropertyService.getIsolationScheme(res).equals(ProcessorInvasicPropertyService.IsolationScheme.CoreReservation) || ProcessorInvasicPropertyService.getIsolationScheme(res).equals(ProcessorInvasicPropertyService.IsolationScheme.TileReservation)) {
			numSlots_otherTasks = ProcessorInvasicPropertyService.getNumReservedSISlots(res) - numSlots_task;
		}
		else {
			numSlots_otherTasks = ProcessorInvasicPropertyService.getMaximumNumOfSlots(res) - numSlots_task;
		}
		
		int activeProcessorsOnTile = ArchitectureUtilities.getNumActiveProcessorsOnTile(res, 
				specification.getArchitecture(), implementation.getArchitecture(), coresWithTasks);
		
		Resource bus = specification.getArchitecture().getVertex(ResourceInvasicPropertyService.getBusId(res));
		int busAiCycles = BusInvasicPropertyService.getArbitrationIntervalCycles(bus);
		double busPeriod = ArchitectureUtilities.getBusAccessPeriodCycles(res, activeProcessorsOnTile, busAiCycles)
							*BusInvasicPropertyService.getClockCycleDuration(bus);
		// Bus access time is taken out of each scheduling interval, shrinking the task's usable
		// time per slot.
		schedulingInterval = schedulingInterval-busPeriod;			// subtract busPeriod to account for NoC communication
		 
		return calculateTaskWCRT (activeTime, numSlots_task, numSlots_otherTasks, schedulingInterval, SIos);
		
				
	}
	
	
	/**
	 * Builds, for each mapping source, a map from every frequency rate its target offers to the
	 * WCRT at that rate; coresWithTasks holds every mapped resource, for counting active
	 * processors on a tile.
	 */
	protected Map<Task, Map<Double, Double>> get_task_frequencyRateOptions_wcrt_map(Specification specification, Specification implementation) {
		
		HashSet<Resource> coresWithTasks = new HashSet<Resource>();
		for (Mapping<Task, Resource> mapping : implementation.getMappings())
			coresWithTasks.add(mapping.getTarget());
	
		// extract frequency option and communication latency information for processing by the DVFS algorithm
		Map<Task, Map<Double, Double>> process_frequencyRate_wcrt_map = new HashMap<>();
		
		// for all process tasks get frequency rate option --> resulting wcrt map
		for (Mapping<Task, Resource> mapping : implementation.getMappings()) {
			
			Task process = mapping.getSource();
			Resource res = mapping.getTarget();
			process_frequencyRate_wcrt_map.put(process, new HashMap<>());
			
			for (Double freqRate : ProcessorInvasicPropertyService.getFrequencyRateConfigurations(res)) {
				Double wcrt = getWCRT_MeshNoC(process, res, freqRate, coresWithTasks, specification, implementation);
				process_frequencyRate_wcrt_map.get(process).put(freqRate, wcrt);
			}
			
			// Throws when the resource offers no frequency rate configurations.
			if (process_frequencyRate_wcrt_map.get(process).isEmpty()) throw new IllegalArgumentException("something's wrong, no fitting frequency rate found for the process.");
		}
		
		return process_frequencyRate_wcrt_map;
	}
	
	

	/**
	 * Keeps only rates whose dynamic power stays within the safe power for the given utilization
	 * rate.
	 */
	protected Map<Task, Map<Double, Double>> get_task_frequencyRateOptions_wcrt_map(Specification specification, Specification implementation, double utilizationRate) {
		
		HashSet<Resource> coresWithTasks = new HashSet<Resource>();
		for (Mapping<Task, Resource> mapping : implementation.getMappings())
			coresWithTasks.add(mapping.getTarget());
	
		// extract frequency option and communication latency information for processing by the DVFS algorithm
		Map<Task, Map<Double, Double>> process_frequencyRate_wcrt_map = new HashMap<>();
		
		// for all process tasks get frequency rate option --> resulting wcrt map
		for (Mapping<Task, Resource> mapping : implementation.getMappings()) {
			
			Task process = mapping.getSource();
			Resource res = mapping.getTarget();
			process_frequencyRate_wcrt_map.put(process, new HashMap<>());
			
			// extract utilization info, i.e., calculate the new frequency rate option map for this process
			
			double maxDynPower = ProcessInvasicPropertyService.getMaxPower(process) - ProcessorInvasicPropertyService.getStaticPower(res);
			double safeMaxDynPower = ImplementationPropertyService.getSafePower(specification, res, utilizationRate) 
					- ProcessorInvasicPropertyService.getStaticPower(res);
			// Dynamic power is treated as cubic in frequency, so the safe rate is the cube root of
			// the power ratio: safe 1 over max 8 gives 0.5.
			double safeFreqRate = 1.0 * Math.pow((safeMaxDynPower/maxDynPower), 1.0/3.0);
			
			for (Double freqRate : ProcessorInvasicPropertyService.getFrequencyRateConfigurations(res)) {
				if (freqRate <= safeFreqRate) {
					Double wcrt = getWCRT_MeshNoC(process, res, freqRate, coresWithTasks, specification, implementation);
					process_frequencyRate_wcrt_map.get(process).put(freqRate, wcrt);
				}
			}
			
			// Throws when even the lowest configured rate exceeds the safe rate.
			if (process_frequencyRate_wcrt_map.get(process).isEmpty()) throw new IllegalArgumentException("something's wrong, no fitting frequency rate found for the process.");
		}
		
		return process_frequencyRate_wcrt_map;
	}
	
	
	/**
	 * Static power of each mapped task's target resource, keyed by the task.
	 */
	protected Map<Task, Double> get_task_staticPower_map(Specification implementation) {
		
		Map<Task, Double> map = new HashMap<Task, Double>();
		// for all process tasks get static power map
		for (Mapping<Task, Resource> mapping : implementation.getMappings())
			map.put(mapping.getSource(), ProcessorInvasicPropertyService.getStaticPower(mapping.getTarget()));
			
		return map;
	}
	

	/**
	 * Labels processes "fc 1", "fc 2", and so on in iteration order; processes sharing a label
	 * form one frequency cluster.
	 */
	protected void assignFrequencyClusterIDs(Specification implementation, PredictabilityEvaluatorModule.DvfsGranularity dvfs_granularity) {
		
		int id = 1;
		
		switch (dvfs_granularity)
		{
			case PER_TASK: 
				
				for (Task process : implementation.getApplication()) {
					if (TaskPropertyService.isProcess(process)) {
						ProcessInvasicPropertyService.setFrequencyClusterId(process, "fc " + id);
						id++;
					}						
				}
				break;
			
			case PER_CORE:

				// The checked set stops a cluster already labelled from being labelled again under
				// a new ID.
				Set<Task> checkedProcesses = new HashSet<>();
				
				for (Task process : implementation.getApplication()) {
					if (TaskPropertyService.isProcess(process) && !checkedProcesses.contains(process)) {
							
							//Get all tasks of the same cluster of this process (for which we iterate right now in the whole application)
							for(Task task : ClusterPropertyService.getClusteredTasks(process, implementation.getApplication())) {
								checkedProcesses.add(task);							
								ProcessInvasicPropertyService.setFrequencyClusterId(task, "fc " + id);
							}
							id++;
						}				
					}
				break;
				
			case PER_TILE:	
				
				Set<Task> checked = new HashSet<>();
				
				for (Task process : implementation.getApplication()) {
					if (TaskPropertyService.isProcess(process) && !checked.contains(process)) {
							
							//Get all tasks of the same cluster of this process (for which we iterate right now in the whole application)
							for(Task task : ClusterPropertyService.getClusteredTasks(process, implementation.getApplication())) {
								checked.add(task);							
								ProcessInvasicPropertyService.setFrequencyClusterId(task, "fc " + id);								
								// At tile granularity, processes reached over zero-hop
								// communications from a cluster task join the same ID.
								for (Task communication : implementation.getApplication().getNeighbors(task)) {
									if (TaskPropertyService.isCommunication(communication) && CommunicationInvasicPropertyService.getHopDistance(communication) == 0) {
										Task neighbor = implementation.getApplication().getSuccessors(communication).iterator().next();
										checked.add(neighbor);
										ProcessInvasicPropertyService.setFrequencyClusterId(neighbor, "fc " + id);
									}
								}
							}
							id++;
						}				
					}
				
				break;
				
			// Any granularity without a case above is rejected.
			default: throw new IllegalAddException("DVFS granularity " + dvfs_granularity + " is not supported");			
		}		

	}


}
