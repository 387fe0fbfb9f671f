package properties;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.properties.AbstractPropertyService;

import utilities.ArchitectureUtilities;

/**
 * Provides a static interface for Invasic attributes of architecture.
 * 
 * 
 */

public class ArchitectureInvasicPropertyService extends AbstractPropertyService {

	// *******************Service*********************

	private ArchitectureInvasicPropertyService() {
	}

	/**
	 * Returns the bit width of the first resource of the given type in vertex iteration order; the
	 * others of that type are ignored.
	 */
	public static int getResourceBitWidth(Architecture<Resource, Link> architecture,
			ResourceInvasicPropertyService.ResourceTypes resourceType) {
		for (Resource res : architecture.getVertices()) {
			if (ResourceInvasicPropertyService.getType(res).equals(resourceType)) {
				return ResourceInvasicPropertyService.getBitWidth(res);
			} // End of if (getType(res).equals(resourceType)) {
		}
		// Reached only when no vertex has the requested type.
		throw new IllegalArgumentException("The architecture has no resource of type " + resourceType + ". ");
	}

	/**
	 * Every bus getter below uses this first bus in iteration order, so these values assume a
	 * single bus or identical buses.
	 */
	protected static Resource getBus(Architecture<Resource, Link> architecture) {
		for (Resource res : architecture.getVertices()) {
			if (ResourceInvasicPropertyService.isBus(res)) {
				return res;
			}
		}
		throw new IllegalArgumentException("The architecture has no resource of type Bus.");
	}

	protected static Resource getRouter(Architecture<Resource, Link> architecture) {
		for (Resource res : architecture.getVertices()) {
			if (ResourceInvasicPropertyService.isRouter(res)) {
				return res;
			}
		}
		throw new IllegalArgumentException("The architecture has no resource of type Router.");
	}

	/**
	 * Only memory of type TLM counts; an architecture holding other memories but no TLM still
	 * throws here.
	 */
	protected static Resource getTileMemory(Architecture<Resource, Link> architecture) {
		for (Resource res : architecture.getVertices()) {
			if (ResourceInvasicPropertyService.isMemory(res)
					&& MemoryPropertyService.getMemoryType(res).equals(MemoryPropertyService.MemoryTypes.TLM)) {
				return res;
			}
		}
		throw new IllegalArgumentException("The architecture has no resource of type Memory.");
	}

	/**
	 * First NoC link in edge order; all NoC link getters read this one link.
	 */
	protected static Link getNocLink(Architecture<Resource, Link> architecture) {
		for (Link link : architecture.getEdges()) {
			if (LinkInvasicPropertyService.isNocLink(link)) {
				return link;
			}
		}
		throw new IllegalArgumentException("The architecture has no link of type NocLink.");
	}

	/**
	 * Matches both the processor role and the requested processor type, returning the first such
	 * resource.
	 */
	protected static Resource getProcessor(Architecture<Resource, Link> architecture,
			ProcessorInvasicPropertyService.ProcessorTypes processorType) {

		for (Resource res : architecture.getVertices()) {
			if (ResourceInvasicPropertyService.isProcessor(res)
					&& ProcessorInvasicPropertyService.getProcessorType(res).equals(processorType)) {
				return res;
			}
		}
		throw new IllegalArgumentException("The architecture has no processor of type " + processorType + " .");
	}

	public static int getBusArbitrationIntervalCycles(Architecture<Resource, Link> architecture) {
		Resource res = getBus(architecture);
		return BusInvasicPropertyService.getArbitrationIntervalCycles(res);
	}

	public static int getBusFrequency(Architecture<Resource, Link> architecture) {
		Resource res = getBus(architecture);
		// The cast drops any fraction; after conversion to Hz, values above Integer.MAX_VALUE
		// (about 2.1 GHz) are clamped to that maximum.
		return (int) BusInvasicPropertyService.getFrequency(res);
	}

	public static double getBusClockCycleDuration(Architecture<Resource, Link> architecture) {
		Resource res = getBus(architecture);
		return BusInvasicPropertyService.getClockCycleDuration(res);
	} // End of public static double getBusClockCycleDuration

	public static double getBusWireLength(Architecture<Resource, Link> architecture) {
		Resource res = getBus(architecture);
		return BusInvasicPropertyService.getWireLength(res);
	} // End of public static double getBusWireLength

	public static int getMemoryIntrinsicLatencyCycles(Architecture<Resource, Link> architecture) {
		Resource res = getTileMemory(architecture);
		return MemoryPropertyService.getIntrinsicLatencyCycles(res);
	}

	public static int getMemoryAddressBitWidth(Architecture<Resource, Link> architecture) {
		Resource res = getTileMemory(architecture);
		return MemoryPropertyService.getAddressBitWidth(res);
	}

	public static int getMemoryDataBitWidth(Architecture<Resource, Link> architecture) {
		Resource res = getTileMemory(architecture);
		return MemoryPropertyService.getDataBitWidth(res);
	}

	public static int getMemoryControlBitWidth(Architecture<Resource, Link> architecture) {
		Resource res = getTileMemory(architecture);
		return MemoryPropertyService.getControlBitWidth(res);
	}

	public static int getMemoryNumberOfAccess(Architecture<Resource, Link> architecture, double dataBits) {
		Resource res = getTileMemory(architecture);
		return MemoryPropertyService.getNumberOfMemoryAccess(res, dataBits);
	}

	public static int getMemoryReadWriteCycles(Architecture<Resource, Link> architecture) {
		Resource res = getTileMemory(architecture);
		// The read/write cycle count depends on the bus bit width, so the architecture must also
		// contain a bus resource.
		return MemoryPropertyService.getReadWriteCycles(res,
				getResourceBitWidth(architecture, ResourceInvasicPropertyService.ResourceTypes.Bus));
	}

	public static double getNoclinkWireLength(Architecture<Resource, Link> architecture) {
		Link link = getNocLink(architecture);
		return NocLinkInvasicPropertyService.getWireLength(link);
	} // End of public static double getNoclinkWireLength(Architecture<Resource,
		// Link>

	public static int getNoclinkMaxServiceLevel(Architecture<Resource, Link> architecture) {
		Link link = getNocLink(architecture);
		return NocLinkInvasicPropertyService.getMaxServiceLevel(link);
	} // End of public static int getNoclinkMaxServiceLevel(Architecture<Resource,
		// Link> architecture) {

	public static double getNoclinkBandwidth(Architecture<Resource, Link> architecture) {
		Link link = getNocLink(architecture);
		return NocLinkInvasicPropertyService.getBandWidth(link);
	}

	public static double getProcessorSchedulingInterval(Architecture<Resource, Link> architecture,
			ProcessorInvasicPropertyService.ProcessorTypes procType) {
		Resource res = getProcessor(architecture, procType);
		return ProcessorInvasicPropertyService.getSchedulingInterval(res);
	}

	public static double getProcessorOsSchedulingInterval(Architecture<Resource, Link> architecture,
			ProcessorInvasicPropertyService.ProcessorTypes procType) {
		Resource res = getProcessor(architecture, procType);
		return ProcessorInvasicPropertyService.getOsSchedulingInterval(res);
	} // End of public static double getProcessorOsSchedulingInterval(Architecture<Resource,
		// Link> architecture,

	public static int getProcessorMaximumNumOfSlots(Architecture<Resource, Link> architecture,
			ProcessorInvasicPropertyService.ProcessorTypes procType) {
		Resource res = getProcessor(architecture, procType);
		return ProcessorInvasicPropertyService.getMaximumNumOfSlots(res);
	}

	public static int getProcessorFrequency(Architecture<Resource, Link> architecture,
			ProcessorInvasicPropertyService.ProcessorTypes procType) {
		Resource res = getProcessor(architecture, procType);
		// Same truncation and clamping of the frequency as for the bus.
		return (int) ProcessorInvasicPropertyService.getFrequency(res);
	}

	public static double getProcessorClockCycleDuration(Architecture<Resource, Link> architecture,
			ProcessorInvasicPropertyService.ProcessorTypes procType) {
		Resource res = getProcessor(architecture, procType);
		return ProcessorInvasicPropertyService.getClockCycleDuration(res);
	} // End of public static double getProcessorClockCycleDuration

	public static double getRouterEnergyPerBit(Architecture<Resource, Link> architecture) {
		Resource res = getRouter(architecture);
		return RouterPropertyService.getEnergyPerBit(res);
	} // End of public static double getRouterEnergyPerBit

	public static int getRouterLatencyCycles(Architecture<Resource, Link> architecture) {
		Resource res = getRouter(architecture);
		return RouterPropertyService.getLatencyCycles(res);
	}

	public static int getRouterFrequency(Architecture<Resource, Link> architecture) {
		Resource res = getRouter(architecture);
		return RouterPropertyService.getFrequency(res);
	}

	public static double getRouterClockCycleDuration(Architecture<Resource, Link> architecture) {
		Resource res = getRouter(architecture);
		return RouterPropertyService.getClockCycleDuration(res);
	} // End of public static double getRouterClockCycleDuration(Architecture.

	public static int getNumProcessorsOnBus(Architecture<Resource, Link> architecture) {

		Resource bus = getBus(architecture);

		int procCount = 0;
		// Counts only processors adjacent to the bus, unlike getNumProcessors, which counts every
		// processor in the architecture.
		for (Resource res : architecture.getNeighbors(bus)) {
			if (ResourceInvasicPropertyService.isProcessor(res)) {
				procCount++;
			} // End of if (isProcessor(res)) {
		} // End of for (Resource res : architecture.getNeighbors(bus)) {

		return procCount;
	} // End of public static int getNumProcessorsOnBus(Architecture<Resource,

	public static int getNumProcessors(Architecture<Resource, Link> architecture) {

		int procCount = 0;
		for (Resource res : architecture) {
			if (ResourceInvasicPropertyService.isProcessor(res)) {
				procCount++;
			} // End of if (isProcessor(res)) {
		}

		return procCount;
	}

	public static int getBusMasterCount(Architecture<Resource, Link> architecture) {
		// The bus master count is always two more than the number of processors on the bus, e.g. 4
		// processors give 6 masters.
		return getNumProcessorsOnBus(architecture) + 2;
	} // End of public static int getBusMasterCount

	public static int getBusAccessPeriodCycles(Architecture<Resource, Link> architecture,
			int numActiveProcessors) {
		// Reduces to 2 + numActiveProcessors, so the processor count on the bus cancels out; e.g.
		// 3 active processors and an arbitration interval of 10 cycles give (2 + 3) * 10 = 50
		// cycles.
		int numBusMaster = getBusMasterCount(architecture) - getNumProcessorsOnBus(architecture)
				+ numActiveProcessors;
		return numBusMaster * getBusArbitrationIntervalCycles(architecture);
	}

	/**
	 * Returns the data access latency defined as the number of cycles required
	 * to write the data to the destination memory.
	 * 
	 * @param dataBits
	 *            the size of the data in bits.
	 * @param architecture
	 *            the architecture holding the bus and the tile memory
	 * @param numActiveProcessors
	 *            the number of processors currently using the bus
	 * @return the data access latency
	 */
	public static int getMemoryDataAccessLatencyCycles(Architecture<Resource, Link> architecture,
			int numActiveProcessors, double dataBits) {
		int numAI = getNumArbitrationIntervalLocalMemoryAccess(architecture, dataBits);
		// Example: 4 arbitration intervals with a 50-cycle access period give a latency of 200
		// cycles.
		int latency = numAI * getBusAccessPeriodCycles(architecture, numActiveProcessors);
		return latency;
	}

	/**
	 * Returns the number of arbitration intervals for a memory access of
	 * dataBits. dataBits an integer number that represents the number of bits
	 * that are written to memory
	 * 
	 * @param dataBits
	 *            the number of bits written to memory
	 * @param architecture
	 *            the architecture holding the bus and the tile memory
	 * @return int the number of arbitration intervals to access the memory
	 */
	public static int getNumArbitrationIntervalLocalMemoryAccess(Architecture<Resource, Link> architecture,
			double dataBits) {
		// Needs a bus and a TLM memory; either one missing throws IllegalArgumentException.
		return ArchitectureUtilities.getNumArbitrationIntervalForMemoryAccess(
				getResourceBitWidth(architecture, ResourceInvasicPropertyService.ResourceTypes.Bus),
				getBusArbitrationIntervalCycles(architecture), getTileMemory(architecture), dataBits);
	} // End of public static int getNumArbitrationIntervalLocalMemoryAccess

} // End of public class ArchitectureInvasicPropertyService extends
