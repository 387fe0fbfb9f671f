package utilities;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

import properties.BusInvasicPropertyService;
import properties.MemoryPropertyService;
import properties.MemoryPropertyService.MemoryTypes;
import properties.ProcessorInvasicPropertyService;
import properties.ProcessorInvasicPropertyService.IsolationScheme;
import properties.ProcessorInvasicPropertyService.ProcessorTypes;
import properties.ResourceInvasicPropertyService;
import properties.RouterPropertyService;

/**
 * This class implements useful functions to analyse an {@code Architecture}
 * 
 */
public class ArchitectureUtilities {

	/**
	 * Instantiates a new {@code ArchitectureUtilities}.
	 */
	private ArchitectureUtilities() {}

	/**
	 * Checks if architecture {@code g} has a valid specification
	 * 
	 *  @param g
	 *  			architecture{@code g} to be checked
	 */
	protected static void checkArchitecture(Architecture<Resource, Link> g) {
		// Only the first vertex is inspected, and it stands for the whole graph. An architecture
		// with no vertices makes iterator().next() throw NoSuchElementException.
		Resource first = g.getVertices().iterator().next();
		// Specification resources have no parent, while implementation copies do.
		if (first.getParent() != null){
			throw new IllegalArgumentException("the provided architecture is not the specification architecture");
		}
	}
	
	/**
	 * Returns the set of processor types in architecture {@code g}
	 * 
	 *  @param g
	 *  			the specified architecture
	 *  @return
	 *  			the set of processor types
	 */
	public static Set<ProcessorTypes> getProcessorTypes(Architecture<Resource, Link> g) {
		checkArchitecture(g);
		// A set, so each processor type is reported once however many processors share it.
		Set<ProcessorTypes> procTypes = new HashSet<ProcessorTypes>();
		for (Resource res: g) {
			if (ResourceInvasicPropertyService.isProcessor(res)) {
				procTypes.add(ProcessorInvasicPropertyService.getProcessorType(res));
			}
		}
		return procTypes;
	}

	/**
	 * Returns NoC mesh width, ie. max {@code xPosition} minus min {@code xPosition} plus one
	 * 
	 * @param g
	 * 				the specified architeture
	 * @return
	 * 				NoC mesh width
	 */
	public static int getNocWidth(Architecture<Resource, Link> g) {
		checkArchitecture(g);
		int min_x = Integer.MAX_VALUE;
		// Both sentinels are replaced by the first router found. Without a router they would give
		// a meaningless width, hence the check below.
		int max_x = -Integer.MAX_VALUE;
		boolean routerFound = false;
		for (Resource router: g.getVertices()) {
			if (ResourceInvasicPropertyService.isRouter(router)) {
				min_x = Math.min(min_x, RouterPropertyService.getXposition(router));
				max_x = Math.max(max_x, RouterPropertyService.getXposition(router));
				routerFound = true;
			}
		}
		if (!routerFound) {
			throw new IllegalArgumentException("The architecture does not have any routers. cannot calculate NoC dimensions");
		}
		// Inclusive span. For example, routers at x = 2 and x = 5 give a width of 5 - 2 + 1 = 4,
		// even if no router sits at x = 3 or x = 4.
		return  max_x - min_x + 1;
	}

	/**
	 * Returns NoC mesh height, ie. max {@code yPosition} minus min {@code yPosition} plus one
	 * 
	 * @param g
	 * 				the specified architeture
	 * @return
	 * 				NoC mesh height
	 */
	public static int getNocHeight(Architecture<Resource, Link> g) {
		checkArchitecture(g);
		int min_y = Integer.MAX_VALUE;
		int max_y = -Integer.MAX_VALUE;
		boolean routerFound = false;
		for (Resource router: g.getVertices()) {
			if (ResourceInvasicPropertyService.isRouter(router)) {
				min_y = Math.min(min_y, RouterPropertyService.getYposition(router));
				max_y = Math.max(max_y, RouterPropertyService.getYposition(router));
				routerFound = true;
			}
		}
		if (!routerFound) {
			throw new IllegalArgumentException("The architecture does not have any routers. cannot calculate NoC dimensions");
		}
		// Inclusive span, as for the width. For example, routers at y = 0 and y = 3 give a height
		// of 4.
		return  max_y - min_y + 1;
	}

	/**
	 * Returns the TLM memory on the same tile as processor {@code proc}, or
	 * null if such memory is not present on that tile
	 * 
	 * @param proc
	 * 				the processor of interest
	 * @param g
	 * 				the specified architeture
	 * @return
	 * 				TLM memory on the tile
	 */
	public static Resource getMemory(Resource proc, Architecture<Resource, Link> g) {
		checkArchitecture(g);
		Resource memory = null;
		// Tiles and memories are rejected. Any other resource is accepted, provided its bus id
		// names a vertex in g.
		if (ResourceInvasicPropertyService.isTile(proc)){
			throw new IllegalArgumentException("Resource " + proc.getId() + " is a tile");
		} else if (ResourceInvasicPropertyService.isMemory(proc)){
			throw new IllegalArgumentException("Resource " + proc.getId() + " is a memory");
		} 
		Resource bus = g.getVertex(ResourceInvasicPropertyService.getBusId(proc));
		// Returns the first TLM memory in neighbour iteration order, or null when no TLM memory is
		// attached to the bus.
		for (Resource r: g.getNeighbors(bus)) {
			if (ResourceInvasicPropertyService.isMemory(r) && MemoryPropertyService.getMemoryType(r).equals(MemoryTypes.TLM)) {
				memory = r;
				break;
			}
		}
		return memory;
	}

	/**
	 * Returns the number of bus cycles for a bus access by bus master {@code re}, given there are {@code activeProcessorsOnTile}
	 * active cores on the same tile and the arbitration interval is {@code ai} bus cycles.
	 * 
	 * @param re
	 * 				the bus master 
	 * @param activeProcessorsOnTile
	 * 				the number of active cores on the tile
	 * @param ai
	 * 				the arbitration interval (in bus cycles)
	 * @return
	 * 				the number of bus cycles for a bus access
	 */
	public static int getBusAccessPeriodCycles(Resource re, int activeProcessorsOnTile, int ai) {
		int period = 0;
		if (!ResourceInvasicPropertyService.isProcessor(re)
				&& !ResourceInvasicPropertyService.isRouter(re)){
			throw new IllegalArgumentException("Unknown type for bus master " + re.getId());
		}
		// Two is added to the active core count, and the sum is scaled by the interval. For
		// example, 3 active cores with ai = 4 give (3 + 2) * 4 = 20 bus cycles.
		period = activeProcessorsOnTile + 2;
		period *= ai;
		return period;
	}

	/**
	 * Returns the number of processors on the same tile as the bus {@code b} in architecture {@code spec_architecture} 
	 * 
	 * @param b
	 * 				the bus 
	 * @param spec_architecture
	 * 				the specification architecture
	 * @return
	 * 				the number of processors on the tile  
	 */
	public static int getNumProcessorsOnBus(Resource b, Architecture<Resource, Link> spec_architecture) {
		checkArchitecture(spec_architecture);
		return getProcessorsOnBus(b, spec_architecture).size(); 
	}

	/**
	 * Returns all processors on the same tile as the bus {@code b} in architecture {@code spec_architecture} 
	 * 
	 * @param b
	 * 				the specified bus 
	 * @param spec_architecture
	 * 				the specification architecture
	 * @return
	 * 				the processors on the tile  
	 */
	public static Set<Resource> getProcessorsOnBus(Resource b, Architecture<Resource, Link> spec_architecture) {
		checkArchitecture(spec_architecture);
		
		if (!ResourceInvasicPropertyService.isBus(b)){
			throw new IllegalArgumentException("Resource " + b.getId() + " is not a bus");
		}
		Set<Resource> processors = new HashSet<Resource>();
		// Only processors directly linked to the bus in the specification are counted. The set
		// ignores duplicate neighbours.
		for (Resource r: spec_architecture.getNeighbors(b)) {
			if (ResourceInvasicPropertyService.isProcessor(r)) {
				processors.add(r);
			}
		}
		return processors;
	}

	/**
	 * Returns the number of available (powered) processor cores for a bus access request from master {@code res}, where:
	 * <ul>
	 *   <li> {@code spec_architecture} is the specification architecture </li>
	 *   <li> {@code impl_architecture} is the implementation architecture (allocated resources)</li>
	 *   <li> {@code coresWithTasks} is the set of cores with at least one bound task</li>
	 * </ul>
	 * 
	 * @param res
	 * 				the bus master
	 * @param spec_architecture
	 * 				the specification architecture
	 * @param impl_architecture
	 * 				the implementation architecture
	 * @param coresWithTasks
	 * 				the cores with tasks
	 * @return
	 * 				number of available processors
	 */
	public static int getNumActiveProcessorsOnTile(Resource res,
			Architecture<Resource, Link> spec_architecture,
			Architecture<Resource, Link> impl_architecture,
			Collection<Resource> coresWithTasks) {
		Resource bus = spec_architecture.getVertex(ResourceInvasicPropertyService.getBusId(res));
		// Starts from every processor on the tile and subtracts the cores considered idle.
		int activeProcessors = ArchitectureUtilities.getNumProcessorsOnBus(bus, spec_architecture);
		// When res has no links in the implementation, only res itself can be discounted, and only
		// if it has no bound task.
		if (impl_architecture.getNeighborCount(res) == 0) {
			if (!coresWithTasks.contains(res)) {
				activeProcessors--;
			}
		} else {	
			// Otherwise each processor with core or tile reservation and no bound task is
			// subtracted. Processors under other isolation schemes stay counted even when idle.
			for (Resource r: impl_architecture.getNeighbors(bus)) {
				if (ResourceInvasicPropertyService.isProcessor(r) 
						&& (ProcessorInvasicPropertyService.getIsolationScheme(r).equals(IsolationScheme.CoreReservation)
								|| ProcessorInvasicPropertyService.getIsolationScheme(r).equals(IsolationScheme.TileReservation))
								&& !coresWithTasks.contains(r)) {
					activeProcessors--;
				}
			}
		}

		return activeProcessors;
	}
	
	/**
	 * Returns the number of arbitration intervals required for all accesses
	 * to memory {@code memory} given the {@code dataBits} bits to transfer.
	 * Bus width is {@code busBitWidth} and arbitration interval has {@code busAiCycles} cycles. 
	 * 
	 * @param busBitWidth
	 * 				bus width (in bits)
	 * @param busAiCycles
	 * 				bus arbitration interval (in bus cycles)
	 * @param memory
	 * 				the memory of interest
	 * @param dataBits
	 * 				number of bits to read/write
	 * @return
	 * 				number of arbitration intervals for these memory accesses
	 */
	public static int getNumArbitrationIntervalForMemoryAccess(int busBitWidth, int busAiCycles, Resource memory, double dataBits) {
		if (!ResourceInvasicPropertyService.isMemory(memory)){
			throw new IllegalArgumentException("Resource " + memory.getId() + " is not a memory");
		}
		double memorySingleAccessCycles = MemoryPropertyService.getReadWriteCycles(memory, busBitWidth);
		// Whole accesses that fit into one arbitration interval. For example, a 10-cycle interval
		// and a 4-cycle access give 2 accesses per interval.
		int numMemAccessPerAI = (int) Math.floor((double) busAiCycles/memorySingleAccessCycles);
		// Continuing the example, 5 accesses at 2 per interval need ceil(5 / 2) = 3 intervals.
		// With a 12-cycle access and a 10-cycle interval, 0 accesses fit, so each access takes
		// ceil(12 / 10) = 2 intervals, giving 5 * 2 = 10.
		int numReadWrite = MemoryPropertyService.getNumberOfMemoryAccess(memory, dataBits);
		// an access longer than an arbitration interval takes several intervals
		int numAI = numMemAccessPerAI > 0 ? (int) Math.ceil((double) numReadWrite/numMemAccessPerAI)
				: numReadWrite * (int) Math.ceil(memorySingleAccessCycles/busAiCycles);
		return numAI;
	}
	
	/**
	 * Returns the latency (in bus cycles) of all memory accesses of resource {@code res}
	 * to memory {@code memory} given the {@code dataBits} bits to transfer.
	 * The number of active cores on the same tile is given by {@code activeProcessorsOnTile}.
	 * Memory should be on the same tile as resource {@code res}
	 * 
	 * @param specArchitecture
	 *  			the specified architecture
	 * @param res
	 * 				the bus master
	 * @param memory
	 * 				the memory of interest
	 * @param activeProcessorsOnTile
	 * 				the number of active cores on the tile
	 * @param dataBits
	 * 				number of bits to read/write
	 * @return
	 * 				latency of these memory accesses (in bus cycles)
	 */
	public static int getMemoryAccessLatencyCycles(Architecture<Resource, Link> specArchitecture, Resource res, Resource memory, int activeProcessorsOnTile, double dataBits) {
		if (!ResourceInvasicPropertyService.isRouter(res)
				&& !ResourceInvasicPropertyService.isProcessor(res)){
			throw new IllegalArgumentException("Resource " + res.getId() + " is neither a router nor a processor");
		}
		if (!ResourceInvasicPropertyService.isMemory(memory)){
			throw new IllegalArgumentException("Resource " + memory.getId() + " is not a memory");
		}
		// Objects.equals is used, so two null bus ids also count as the same tile.
		if (!Objects.equals(ResourceInvasicPropertyService.getBusId(res), ResourceInvasicPropertyService.getBusId(memory))){
			throw new IllegalArgumentException("Resource " + res.getId() + " ane memory + " + memory.getId() + " must be located on the same tile");
		}
		
		Resource bus = specArchitecture.getVertex(ResourceInvasicPropertyService.getBusId(res));
		int busBitWidth = ResourceInvasicPropertyService.getBitWidth(bus);
		int busAiCycles = BusInvasicPropertyService.getArbitrationIntervalCycles(bus);
		int numAI = getNumArbitrationIntervalForMemoryAccess(busBitWidth, busAiCycles, memory, dataBits);
		// Each arbitration interval costs one full bus access period. For example, 3 intervals at
		// a 20-cycle period give 60 cycles.
		int latency =  numAI * getBusAccessPeriodCycles(res, activeProcessorsOnTile, busAiCycles);
		return latency;
	}
	
}
