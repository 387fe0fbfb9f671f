package properties;

import evaluators.concrete.SlotReservationChecker;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Communication;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.AbstractPropertyService;
import net.sf.opendse.model.properties.TaskPropertyService;

import utilities.ArchitectureUtilities;

/**
 * Contains static methods to set and get attributes of the mapping
 */
public class MappingInvasicPropertyService extends AbstractPropertyService {

	public enum MappingAttributes {
		WCET("WCET"), ContextBitCount("CODE_BITS"), MaxPower("POWER"), MinSIslots(
				"MinSIslots");
		private String xmlString;

		MappingAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}

	}

	private MappingInvasicPropertyService() {
	}

	public static void setWCET(Mapping<Task, Resource> mapping, double WCET) {
		if (WCET <= 0)
			throw new IllegalArgumentException(
					"The WCET must have a positive value");
		// WCET is stored as a string and parsed back by getWCET. Zero is rejected.
		mapping.setAttribute(MappingAttributes.WCET.getXmlString(), Double.toString(WCET));
	}

	public static double getWCET(Mapping<Task, Resource> mapping) {
		return Double.parseDouble((String) getAttribute(mapping,
				MappingAttributes.WCET.getXmlString()));
	}

	public static void setMaxPower(Mapping<Task, Resource> mapping, double power) {
		if (power <= 0)
			throw new IllegalArgumentException(
					"The power must have a positive value");
		mapping.setAttribute(MappingAttributes.MaxPower.getXmlString(), Double.toString(power));
	}

	public static double getMaxPower(Mapping<Task, Resource> mapping) {
		return Double.parseDouble((String) getAttribute(mapping,
				MappingAttributes.MaxPower.getXmlString()));
	}

	public static void setContextBitCount(Mapping<Task, Resource> mapping,
			int contextBitCount) {
		if (contextBitCount <= 0)
			throw new IllegalArgumentException(
					"The context bit count must have a positive value");
		mapping.setAttribute(MappingAttributes.ContextBitCount.getXmlString(),
				Integer.toString(contextBitCount));
	}

	public static int getContextBitCount(Mapping<Task, Resource> mapping) {
		// The value is parsed as a double and truncated, so a stored "12.7" reads as 12.
		return (int) Double.parseDouble((String) getAttribute(mapping,
				MappingAttributes.ContextBitCount.getXmlString()));
	}

	/**
	 * Sets the minimum number of SI slots required on the processor to
	 * guarantee schedulability of tasks mapped to it with the defined worst
	 * case execution time
	 * 
	 * @param mapping
	 * @param siSlots
	 */
	public static void setMinimumSIslots(Mapping<Task, Resource> mapping,
			int siSlots) {
		// Unlike the other setters here, zero is allowed.
		if (siSlots < 0)
			throw new IllegalArgumentException(
					"The the number of SI slots must be non-negative");
		// This is stored as a boxed Integer, which is the form the int cast in the getter expects.
		mapping.setAttribute(MappingAttributes.MinSIslots.getXmlString(),
				siSlots);
	}

	/**
	 * returns minimum number of SI slots required on the processor to guarantee
	 * schedulability of tasks mapped to it with the defined worst case
	 * execution time
	 * 
	 * @param mapping
	 * @return
	 */
	public static int getMinimumNumSIslots(Mapping<Task, Resource> mapping) {
		return (int) getAttribute(mapping,
				MappingAttributes.MinSIslots.getXmlString());
	}

	/**
	 * Calculates the worst-case task active time: the WCET of the mapping plus
	 * the memory access time for the incoming and outgoing messages of the task
	 * 
	 * @param mapping
	 * @param application
	 * @param spec_architecture
	 * @return
	 */
	public static double getWorstCaseTaskActiveTime(
			Mapping<Task, Resource> mapping,
			Application<Task, Dependency> application,
			Architecture<Resource, Link> spec_architecture) {
		Task task = mapping.getSource();
		Resource res = mapping.getTarget();
		if (!TaskPropertyService.isProcess(task))
			throw new IllegalArgumentException("Task " + task.getId()
					+ " is not a process");
		if (!ResourceInvasicPropertyService.isProcessor(res))
			throw new IllegalArgumentException("Resource " + res.getId()
					+ " is not a processor");

		// The WCET comes from this mapping's attribute, not from the task.
		double activeTime = getWCET(mapping);
		// calculating the memory access latency
		Resource memory = ArchitectureUtilities.getMemory(res,
				spec_architecture);
		// The bus is looked up by the id stored on the processor. The tile size is the number of
		// processors on that bus.
		Resource bus = spec_architecture.getVertex(ResourceInvasicPropertyService
				.getBusId(res));

		int tileSize = ArchitectureUtilities.getNumProcessorsOnBus(bus,
				spec_architecture);
		double clockCycleDuration = ProcessorInvasicPropertyService
				.getClockCycleDuration(res);
		// adding the included time to access memory times
		for (Task msg : application.getPredecessors(task)) {
			if (msg instanceof Communication) {
				double payLoadBitCount = CommunicationInvasicPropertyService
						.getPayload(msg);
				int memAccessCycles = ArchitectureUtilities
						.getMemoryAccessLatencyCycles(spec_architecture, res,
								memory, tileSize, payLoadBitCount);
				activeTime += memAccessCycles * clockCycleDuration;
			}
		}
		for (Task msg : application.getSuccessors(task)) {
			if (msg instanceof Communication) {
				double payLoadBitCount = CommunicationInvasicPropertyService
						.getPayload(msg);
				int memAccessCycles = ArchitectureUtilities
						.getMemoryAccessLatencyCycles(spec_architecture, res,
								memory, tileSize, payLoadBitCount);
				activeTime += memAccessCycles * clockCycleDuration;
			}
		}
		return activeTime;
	}

	/**
	 * Calculates the minimum required number of slots that must be spent for
	 * this task
	 * 
	 * @param mapping
	 * @param application
	 * @param spec_architecture
	 * @return
	 */
	public static int getWorstCaseTaskSlotCount(
			Mapping<Task, Resource> mapping,
			Application<Task, Dependency> application,
			Architecture<Resource, Link> spec_architecture) {
		Task task = mapping.getSource();
		Resource res = mapping.getTarget();
		if (!TaskPropertyService.isProcess(task))
			throw new IllegalArgumentException("Task " + task.getId()
					+ " is not a process");
		if (!ResourceInvasicPropertyService.isProcessor(res))
			throw new IllegalArgumentException("Resource " + res.getId()
					+ " is not a processor");
		// getWorstCaseTaskActiveTime repeats the process and processor checks above. The active
		// time is then turned into a slot count from the task period, both scheduling intervals
		// and the processor's slot limit.
		double activeTime = getWorstCaseTaskActiveTime(mapping, application,
				spec_architecture);
		double period = TaskInvasicPropertyService.getPeriod(task);
		double SI = ProcessorInvasicPropertyService
				.getSchedulingInterval(res);
		double SI_OS = ProcessorInvasicPropertyService
				.getOsSchedulingInterval(res);
		int maxNumSlot = ProcessorInvasicPropertyService
				.getMaximumNumOfSlots(res);
		int numSlots = SlotReservationChecker.activeTime2SI(activeTime, period,
				SI, SI_OS, maxNumSlot);
		return numSlots;
	}

	/**
	 * returns the power consumption of the running task on the resource
	 * according to the frequency rate
	 * 
	 * @param mapping
	 * @param frequencyRate
	 * @return
	 */
	public static double getPower(Mapping<Task, Resource> mapping,
			double frequencyRate) {
		// Max power is read from the task, not from the MaxPower attribute of the mapping. Lookup
		// failures are rethrown as IllegalArgumentException without the original cause.
		double maxPower, staticPower;
		try {
			maxPower = ProcessInvasicPropertyService.getMaxPower(mapping
					.getSource());
		} catch (Exception e) {
			throw new IllegalArgumentException("max power not set for task "
					+ mapping.getSource().getId());
		}
		try {
			staticPower = ProcessorInvasicPropertyService
					.getStaticPower(mapping.getTarget());
		} catch (Exception e) {
			throw new IllegalArgumentException("static power not set for resource "
					+ mapping.getTarget().getId());
		}
		// Dynamic power scales with the cube of the rate. With static 1, max 5 and rate 0.5, the
		// result is 1 + 4 × 0.125 = 1.5.
		return staticPower
				+ (maxPower - staticPower) * Math.pow(frequencyRate, 3);
	}

	/**
	 * returns the power consumption of the running task on the resource
	 * according to the frequency rate
	 * 
	 * @param mapping
	 * @return
	 */
	public static double getPower(Mapping<Task, Resource> mapping) {
		double frequencyRate;
		try {
			// The rate stored on the task is used, and the call then delegates to the
			// explicit-rate overload.
			frequencyRate = ProcessInvasicPropertyService
					.getFrequencyRate(mapping.getSource());
		} catch (Exception e) {
			throw new IllegalArgumentException("frequency rate not set for task "
					+ mapping.getSource().getId());
		}
		return getPower(mapping, frequencyRate);
	}

	/**
	 * returns the energy consumption of the running task on the resource
	 * according to the frequency rate
	 * 
	 * @param mapping
	 * @return
	 */
	public static double getEnergy(Mapping<Task, Resource> mapping) {
		double frequencyRate;
		try {
			// The rate comes from the task here. The overload below takes it as an argument.
			frequencyRate = ProcessInvasicPropertyService
					.getFrequencyRate(mapping.getSource());
		} catch (Exception e) {
			throw new IllegalArgumentException("frequency rate not set for task "
					+ mapping.getSource().getId());
		}
		double activeTime;
		try {
			activeTime = ProcessInvasicPropertyService
					.getActiveTime(mapping.getSource());
		} catch (Exception e) {
			throw new IllegalArgumentException("activeTime not set for task "
					+ mapping.getSource().getId());
		}
		double wcet;
		try {
			wcet = ProcessInvasicPropertyService.getWCET(mapping.getSource());
		} catch (Exception e) {
			throw new IllegalArgumentException("WCET not set for task "
					+ mapping.getSource().getId());
		}
		// Only the WCET part is stretched by the rate. With active time 10, WCET 6 and rate 0.5,
		// the time is 10 + 6 × (2 − 1) = 16. A rate of 1 leaves the active time unchanged.
		double processorTime = activeTime + (wcet * ((1 / frequencyRate) - 1));

		double power = MappingInvasicPropertyService.getPower(mapping, frequencyRate);

		return processorTime * power;
	}

	/**
	 * returns the energy consumption of the running task on the resource
	 * according to the frequency rate
	 * 
	 * @param mapping
	 * @param frequencyRate
	 * @return
	 */
	public static double getEnergy(Mapping<Task, Resource> mapping,
			double frequencyRate) {
		double activeTime;
		try {
			activeTime = ProcessInvasicPropertyService
					.getActiveTime(mapping.getSource());
		} catch (Exception e) {
			throw new IllegalArgumentException("activeTime not set for task "
					+ mapping.getSource().getId());
		}
		double wcet;
		try {
			wcet = ProcessInvasicPropertyService.getWCET(mapping.getSource());
		} catch (Exception e) {
			throw new IllegalArgumentException("WCET not set for task "
					+ mapping.getSource().getId());
		}
		// This is the same stretch as in the task-rate overload, using the given rate for both
		// time and power.
		double processorTime = activeTime + (wcet * ((1 / frequencyRate) - 1));

		double power = MappingInvasicPropertyService.getPower(mapping, frequencyRate);

		return processorTime * power;
	}
}
