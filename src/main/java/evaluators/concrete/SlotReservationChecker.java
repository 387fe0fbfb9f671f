package evaluators.concrete;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Iterator;

import modules.InvasicSpecificationModule;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Communication;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Models;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.ImplementationEvaluator;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.Objectives;

import properties.CommunicationInvasicPropertyService;
import properties.ImplementationPropertyService;
import properties.LinkInvasicPropertyService;
import properties.NocBubbleNocPropertyService;
import properties.NocBubbleProcessorPropertyService;
import properties.NocLinkInvasicPropertyService;
import properties.ProcessInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.TaskInvasicPropertyService;

import utilities.ArchitectureUtilities;

/**
 * Derives active times, loads, task SI slots and message service levels, then reserves processor
 * and link slots. The implementation is marked infeasible when any reservation does not fit.
 */
public class SlotReservationChecker implements ImplementationEvaluator {
	private Specification specification;

	/**
	 * Runs after ProcessMappingAttributesAnnotator; ResourceEfficiencyEvaluator takes its priority
	 * from this value.
	 */
	public static int priority = ProcessMappingAttributesAnnotator.priority + 1;

	@Inject
	public SlotReservationChecker(SpecificationWrapper wrapper) {
		this.specification = wrapper.getSpecification();
	}

	@Override
	public Specification evaluate(Specification implementation, Objectives objectives) {
		boolean feasible = true;

		// The order matters. Active times feed loads and slot counts, task slot counts feed the
		// processor reservation, and service levels feed the link reservation.
		if (InvasicSpecificationModule.useNocBubble) {
			// Find active time for all processes
			setActiveTimes_BubbleNoC(implementation);
			setLoad_BubbleNoC(implementation);
			calculateTaskSlots_BubbleNoc(implementation);
			calculateMessageSlots_BubbleNoc(implementation);
			feasible = calculateProcessorSlots(implementation);
		} else {
			setActiveTimes_MeshNoC(implementation, this.specification);
			setLoad_MeshNoC(implementation);
			calculateTaskSlots_MeshNoc(implementation);
			calculateMessageSlots_MeshNoc(implementation);
			// The && short-circuits, so no link slots are reserved once a processor reservation
			// has failed.
			feasible = calculateProcessorSlots(implementation) && calculateLinkSlots_MeshNoc(implementation);
		}

		// Feasibility is only ever cleared here, never set back to true.
		if (!feasible) {
			ImplementationPropertyService.setFeasible(implementation, false);
		}

		return implementation;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	/**
	 * On the bubble NoC the active time is the WCET alone, with no communication cost added.
	 */
	private void setActiveTimes_BubbleNoC(Specification implementation) {
		Mappings<Task, Resource> bindings = implementation.getMappings();

		for (Iterator<Mapping<Task, Resource>> iterator = bindings.iterator(); iterator.hasNext();) {
			Mapping<Task, Resource> mapping = iterator.next();
			Task task = mapping.getSource();
			if (TaskPropertyService.isProcess(task)) {
				double activeTime = ProcessInvasicPropertyService.getWCET(task);
				ProcessInvasicPropertyService.setActiveTime(task, activeTime);
			}
		}

	}

	private void setActiveTimes_MeshNoC(Specification implementation, Specification specification) {
		Mappings<Task, Resource> bindings = implementation.getMappings();
		// Get the original specification for architecture
		Architecture<Resource, Link> spec_architecture = specification.getArchitecture();

		// All cores that carry any mapping are collected first, because the active-processor count
		// per tile needs the complete set before any task is timed.
		HashSet<Resource> coresWithTasks = new HashSet<>();

		for (Iterator<Mapping<Task, Resource>> iterator = bindings.iterator(); iterator.hasNext();) {
			Mapping<Task, Resource> mapping = iterator.next();
			coresWithTasks.add(mapping.getTarget());
		}

		for (Iterator<Mapping<Task, Resource>> iterator = bindings.iterator(); iterator.hasNext();) {
			Mapping<Task, Resource> mapping = iterator.next();
			Task task = mapping.getSource();
			Resource res = mapping.getTarget();
			if (TaskPropertyService.isProcess(task)) {
				double activeTime = 0;
				// Add Execution time
				activeTime += ProcessInvasicPropertyService.getWCET(task);
				// Add Communication Time
				// communication payload incoming and outgoing
				// 1. Get the memory tile for reference core
				Resource memory = ArchitectureUtilities.getMemory(res, spec_architecture);
				// 2. Get the number of active processors for that memory
				// 3. For each input and output message find the number of
				// clock cycles
				int tileActiveProcessorsCount = ArchitectureUtilities.getNumActiveProcessorsOnTile(res,
						spec_architecture, implementation.getArchitecture(), coresWithTasks);

				double clockCycleDuration = ProcessorInvasicPropertyService.getClockCycleDuration(res);

				// Incoming and outgoing messages each add their memory access cycles, converted to
				// time with the core's clock cycle duration.
				for (Task msg : implementation.getApplication().getPredecessors(task)) {
					if (msg instanceof Communication) {
						double payLoadBitCount = CommunicationInvasicPropertyService.getPayload(msg);
						int memAccessCycles = ArchitectureUtilities.getMemoryAccessLatencyCycles(spec_architecture, res,
								memory, tileActiveProcessorsCount, payLoadBitCount);

						activeTime += memAccessCycles * clockCycleDuration;
					}
				}

				for (Task msg : implementation.getApplication().getSuccessors(task)) {
					if (msg instanceof Communication) {
						double payLoadBitCount = CommunicationInvasicPropertyService.getPayload(msg);
						int memAccessCycles = ArchitectureUtilities.getMemoryAccessLatencyCycles(spec_architecture, res,
								memory, tileActiveProcessorsCount, payLoadBitCount);

						activeTime += memAccessCycles * clockCycleDuration;
					}
				}

				// Finally, set the active time
				ProcessInvasicPropertyService.setActiveTime(task, activeTime);
			}
		}

	}

	private void setLoad_BubbleNoC(Specification implementation) {
		Mappings<Task, Resource> bindings = implementation.getMappings();
		for (Iterator<Mapping<Task, Resource>> iterator = bindings.iterator(); iterator.hasNext();) {
			Mapping<Task, Resource> mapping = iterator.next();
			Task task = mapping.getSource();
			Resource res = mapping.getTarget();
			if (TaskPropertyService.isProcess(task)) {
				double si_os = NocBubbleProcessorPropertyService.getOsSchedulingInterval(res);
				double si = NocBubbleProcessorPropertyService.getSchedulingInterval(res);
				double load = calculateLoad(ProcessInvasicPropertyService.getActiveTime(task),
						TaskInvasicPropertyService.getPeriod(task), si, si_os);

				ProcessInvasicPropertyService.setLoad(task, load);
			}
		}
	}

	private void setLoad_MeshNoC(Specification implementation) {
		Mappings<Task, Resource> bindings = implementation.getMappings();
		for (Iterator<Mapping<Task, Resource>> iterator = bindings.iterator(); iterator.hasNext();) {
			Mapping<Task, Resource> mapping = iterator.next();
			Task task = mapping.getSource();
			Resource res = mapping.getTarget();
			if (TaskPropertyService.isProcess(task)) {
				double si_os = ProcessorInvasicPropertyService.getOsSchedulingInterval(res);
				double si = ProcessorInvasicPropertyService.getSchedulingInterval(res);

				double period = TaskInvasicPropertyService.getPeriod(task);
				double activeTime = ProcessInvasicPropertyService.getActiveTime(task);

				double load = calculateLoad(activeTime, period, si, si_os);

				ProcessInvasicPropertyService.setLoad(task, load);
			}
		}
	}

	/****
	 * Share of the period occupied by the scheduling intervals (including their OS
	 * part) that the active time needs.
	 */
	public static double calculateLoad(double activeTime, double period, double schedulingInterval, double SIos) {
		// A partly used SI costs a whole interval plus its OS part. Example: active 2.5, SI 1, OS
		// SI 0.2 and period 10 give 3 * 1.2 / 10 = 0.36.
		double fLoad = Math.ceil(activeTime / schedulingInterval);
		fLoad = fLoad * (schedulingInterval + SIos);
		fLoad = fLoad / period;

		return fLoad;
	}

	/***
	 * Calculate the slots needed for this mapping Each task requires a number of
	 * scheduling intervals to be executed. This number can be from 1 to Kcore
	 * (maximum number of slots for those cores).
	 *
	 * @param implementation
	 */
	private void calculateTaskSlots_BubbleNoc(Specification implementation) {
		Mappings<Task, Resource> bindings = implementation.getMappings();
		for (Iterator<Mapping<Task, Resource>> iterator = bindings.iterator(); iterator.hasNext();) {
			Mapping<Task, Resource> mapping = iterator.next();
			Task task = mapping.getSource();
			Resource res = mapping.getTarget();

			if (TaskPropertyService.isProcess(task)) {
				double activeTime = ProcessInvasicPropertyService.getActiveTime(task);
				double period = TaskInvasicPropertyService.getPeriod(task);
				double SI = NocBubbleProcessorPropertyService.getSchedulingInterval(res);
				double SI_OS = NocBubbleProcessorPropertyService.getOsSchedulingInterval(res);
				int maxNumSlot = NocBubbleProcessorPropertyService.getMaximumNumOfSlots(res);

				int numSlots = activeTime2SI(activeTime, period, SI, SI_OS, maxNumSlot);

				ProcessInvasicPropertyService.setNumSIslots(task, numSlots);
			}
		}

	}

	/***
	 * Calculate the slots needed for this mapping Each task requires a number of
	 * scheduling intervals to be executed. This number can be from 1 to Kcore
	 * (maximum number of slots for those cores).
	 *
	 * @param implementation
	 */
	private void calculateTaskSlots_MeshNoc(Specification implementation) {
		Mappings<Task, Resource> bindings = implementation.getMappings();
		for (Iterator<Mapping<Task, Resource>> iterator = bindings.iterator(); iterator.hasNext();) {
			Mapping<Task, Resource> mapping = iterator.next();
			Task task = mapping.getSource();
			Resource res = mapping.getTarget();

			if (TaskPropertyService.isProcess(task)) {
				double activeTime = ProcessInvasicPropertyService.getActiveTime(task);
				double period = TaskInvasicPropertyService.getPeriod(task);
				double SI = ProcessorInvasicPropertyService.getSchedulingInterval(res);
				double SI_OS = ProcessorInvasicPropertyService.getOsSchedulingInterval(res);
				int maxNumSlot = ProcessorInvasicPropertyService.getMaximumNumOfSlots(res);

				int numSlots = activeTime2SI(activeTime, period, SI, SI_OS, maxNumSlot);

				ProcessInvasicPropertyService.setNumSIslots(task, numSlots);
			}
		}

	}

	/***
	 * Calculate the number of slots for each communication. Each slot has a
	 * bandwidth defined in the noc properties. Each message must select the minimum
	 * number of slots that can accommodate the required payload.
	 * 
	 * @param implementation
	 */
	private void calculateMessageSlots_BubbleNoc(Specification implementation) {

		for (Task msg : implementation.getApplication().getVertices()) {
			if (TaskPropertyService.isCommunication(msg)) {
				int sl = 0;

				// Check if both ends of the communication are mapped to the same
				// resource
				Task predecessorTask = implementation.getApplication().getPredecessors(msg).iterator().next();
				Task successorTask = implementation.getApplication().getSuccessors(msg).iterator().next();

				Resource predRes = implementation.getMappings().get(predecessorTask).iterator().next().getTarget();

				Resource succRes = implementation.getMappings().get(successorTask).iterator().next().getTarget();

				// Manhattan distance between src and dst blocks; a message only
				// needs a service level if they are at different positions
				int x1 = NocBubbleProcessorPropertyService.getXposition(predRes);
				int y1 = NocBubbleProcessorPropertyService.getYposition(predRes);

				int x2 = NocBubbleProcessorPropertyService.getXposition(succRes);
				int y2 = NocBubbleProcessorPropertyService.getYposition(succRes);

				int manhattandistance = Math.abs(x1 - x2) + Math.abs(y1 - y2);

				// Both ends at the same position need no service level, so sl stays 0.
				if (manhattandistance > 0) {
					double payLoad = CommunicationInvasicPropertyService.getPayload(msg);
					double period = TaskInvasicPropertyService.getPeriod(msg);

					double nocBandWidth = 1;
					int nocMaxSl = 0;

					// Only the first NoC bubble resource found supplies the bandwidth and the
					// maximum service level.
					boolean found = false;
					for (Resource res : implementation.getArchitecture()) {
						if (NocBubbleNocPropertyService.isNocBubble(res)) {
							nocBandWidth = NocBubbleNocPropertyService.getLinkBandWidth(res);
							nocMaxSl = NocBubbleNocPropertyService.getLinkMaxServiceLevel(res);
							found = true;
							break;
						}
					}

					if (!found)
						System.err.println("Resource Noc bubble not found");

					sl = payload2SL(payLoad, period, nocBandWidth, nocMaxSl);

				} else
					sl = 0;

				CommunicationInvasicPropertyService.setServiceLevel(msg, sl);
			}
		}

	}

	/***
	 * Calculate the number of slots for each communication. Each slot has a
	 * bandwidth defined in the noc properties. Each message must select the minimum
	 * number of slots that can accommodate the required payload on every noc link
	 * of its route.
	 * 
	 * @param implementation
	 */
	private void calculateMessageSlots_MeshNoc(Specification implementation) {
		for (Task msg : implementation.getApplication().getVertices()) {
			if (TaskPropertyService.isCommunication(msg)) {
				int sl = 0;

				double payLoad = CommunicationInvasicPropertyService.getPayload(msg);
				double period = TaskInvasicPropertyService.getPeriod(msg);

				// The message's service level is the maximum over the NoC links of its route, so
				// the tightest link decides. A route with no NoC links keeps 0.
				Architecture<Resource, Link> route = implementation.getRoutings().get(msg);

				for (Link link : route.getEdges()) {
					if (LinkInvasicPropertyService.isNocLink(link)) {
						double bandwidth = NocLinkInvasicPropertyService.getBandWidth(link);
						int maxSL = NocLinkInvasicPropertyService.getMaxServiceLevel(link);

						int link_sl = payload2SL(payLoad, period, bandwidth, maxSL);

						sl = Math.max(sl, link_sl);
					}
				}

				CommunicationInvasicPropertyService.setServiceLevel(msg, sl);
			}
		}

	}

	/***
	 * Calculate the number of slots required for execution. A task needs at least a
	 * number of slots to be executed. This number is calculated from the required
	 * execution time and the scheduling interval of the processor. If no number up
	 * to kmax suffices, kmax + 1 is returned.
	 * 
	 * @param activeTime
	 * @param period
	 * @param schedulingInterval
	 * @param SIos
	 * @param kmax
	 * @return
	 */
	public static int activeTime2SI(double activeTime, double period, double schedulingInterval, double SIos,
			int kmax) {

		// Both periods are truncated to nine decimals. For example, 2.4000000001 becomes 2.4, so a
		// task period equal to a multiple of the core period is not split into a tiny remainder.
		double core_period = kmax * (schedulingInterval + SIos);
		core_period = (Math.floor(core_period * 1000000000)) / 1000000000;
		double task_period = (Math.floor(period * 1000000000)) / 1000000000;

		// Round to nine decimal points to avoid numeric errors with periods not
		// aligned with kmax * SI duration
		double numFullPeriods = Math.floor(task_period / core_period);
		double remTimeLastPeriod = task_period - (numFullPeriods * core_period);
		Integer numSlots = null;
		for (int i = 1; i <= kmax; i++) {
			double taskTime = numFullPeriods * schedulingInterval * i;
			int lastPeriodSlots = (int) Math.floor(remTimeLastPeriod / (schedulingInterval + SIos));
			int taskSlots = Math.max(lastPeriodSlots - (kmax - i), 0);
			taskTime = taskTime + taskSlots * schedulingInterval;
			if (taskTime >= activeTime) {
				numSlots = i;
				break;
			}
		}

		// kmax + 1 marks that no slot count fits; it cannot be reserved on a core whose free slots
		// are at most kmax.
		if (numSlots == null)
			numSlots = kmax + 1;

		return numSlots;

	}

	/***
	 * Service level needed to transfer the given bits within the period.
	 * 
	 * @param bits
	 * @param period
	 * @param bandwidth
	 * @param slMax
	 * @return
	 */
	public static int payload2SL(double bits, double period, double bandwidth, int slMax) {
		double requiredBW = bits / period;

		// The required rate is rounded up to whole service levels. Example: 1000 bits, period 10,
		// bandwidth 400, slMax 8 gives 100 / 400 * 8 = 2. The result is not capped at slMax.
		int currentSL = (int) Math.ceil((requiredBW / bandwidth) * slMax);

		return currentSL;

	}

	/**
	 * Reservations accumulate on each processor across its mappings. On the first core that lacks
	 * slots this returns false, and earlier reservations stay in place.
	 */
	private boolean calculateProcessorSlots(Specification implementation) {
		Mappings<Task, Resource> bindings = implementation.getMappings();
		for (Iterator<Mapping<Task, Resource>> iterator = bindings.iterator(); iterator.hasNext();) {
			Mapping<Task, Resource> mapping = iterator.next();
			Task task = mapping.getSource();
			Resource res = mapping.getTarget();

			int taskSlots = ProcessInvasicPropertyService.getNumSIslots(task);

			// Only process tasks reserve SI slots.
			if (TaskPropertyService.isProcess(task)) {
				// Check to see if the processor has enough slots
				int availSlots = ProcessorInvasicPropertyService.getMaximumNumOfSlots(res)
						- ProcessorInvasicPropertyService.getNumReservedSISlots(res);
				if (availSlots < taskSlots)
					return false;

				else
					// Reserve the slots for this processor
					ProcessorInvasicPropertyService.addReservedSISlots(res, taskSlots);
			}
		}

		return true;

	}

	/***
	 * 
	 * For each communication, check and occupy the link slots of its service
	 * level
	 * 
	 * @param implementation
	 * @return
	 */
	private boolean calculateLinkSlots_MeshNoc(Specification implementation) {
		Architecture<Resource, Link> architecture = implementation.getArchitecture();

		for (Task msg : implementation.getApplication()) {
			if (TaskPropertyService.isCommunication(msg)) {
				// Get the links for this routing path
				Architecture<Resource, Link> route = implementation.getRoutings().get(msg);

				int sl = CommunicationInvasicPropertyService.getServiceLevel(msg);

				// Link slots are reserved per direction, keyed by the source and destination of
				// each routed hop.
				for (Models.DirectedLink dLink : Models.getLinks(route)) {
					// We use the routing link (that has only ID)
					Link routingLink = dLink.getLink();
					// But we change to architecture link
					Link archLink = architecture.getEdge(routingLink.getId());

					Resource src = dLink.getSource();
					Resource dest = dLink.getDest();

					if (LinkInvasicPropertyService.isNocLink(archLink)) {

						int availSlots = NocLinkInvasicPropertyService.getMaxServiceLevel(archLink)
								- NocLinkInvasicPropertyService.getReservedSlots(archLink, src, dest);

						// This returns at the first link lacking slots, and reservations already
						// made stay in place.
						if (availSlots < sl)
							return false;

						else
							NocLinkInvasicPropertyService.addReservedSlots(archLink, src, dest, sl);

					}
				}
			}
		}

		return true;
	}

}
