/*
 * Tracks run-time slot occupancy of processors and NoC links on one shared architecture and
 * decides whether design points from an optimization archive still fit into what is left. An
 * ArchitectureStatusProvider holds all slot counts. addBackgroundTraffic preloads it at random,
 * embedIndividual checks an individual's processor and link demands against it and reserves them
 * all-or-nothing, and removeIndividual releases the same amounts. embedBestIndividual ranks an
 * archive with getIndividualQuality and embeds the first point that fits, while the thermal checks
 * compare mapping power with a safe power derived from core activity or from an external tool.
 */
package postprocessing.runtimeManager;

import com.google.inject.Inject;

import evaluators.modules.EnergyEvaluatorModule;
import evaluators.modules.PredictabilityEvaluatorModule;
import evaluators.modules.ResourceCostEvaluatorModule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import modules.IsolationSchemesModule.ConfiguredScheme;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Models;
import net.sf.opendse.model.Models.DirectedLink;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.ImplementationWrapper;
import net.sf.opendse.optimization.SpecificationWrapper;

import nu.xom.IllegalAddException;

import org.opt4j.core.Individual;
import org.opt4j.core.Objective;
import org.opt4j.core.Objective.Sign;
import org.opt4j.core.start.Constant;

import properties.CommunicationInvasicPropertyService;
import properties.ImplementationPropertyService;
import properties.LinkInvasicPropertyService;
import properties.MappingInvasicPropertyService;
import properties.NocLinkInvasicPropertyService;
import properties.ProcessInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ProcessorInvasicPropertyService.ProcessorTypes;
import properties.ResourceInvasicPropertyService;

/**
 * The status provider and embeddedIndividuals change together, so slot reservations should only be
 * made through embedIndividual and removeIndividual for them to stay in step.
 */
public class RuntimeResourceManager {

	// ---------------------------------------------------
	public static enum PointSelectionStrategy {
		/**
		 * Each strategy carries the sign used by embedBestIndividual's comparator: MIN ranks lower
		 * values first, MAX ranks higher values first; Throughput is the only maximized one.
		 */
		Energy(Sign.MIN), Makespan(Sign.MIN), EDP(Sign.MIN), Throughput(Sign.MAX), ResourceCost(Sign.MIN);
		private Sign sign;

		private PointSelectionStrategy(Sign s) { sign = s; }
		public Sign getSign() { return sign; }
	}

	// ---------------------------------------------------
	private final Architecture<Resource, Link> architecture;
	/**
	 * Holds free and reserved slot counts per processor and per directed link (link plus source
	 * resource); every method here reads or mutates it.
	 */
	private final ArchitectureStatusProvider architectureStatusProvider;
	/**
	 * Individuals whose demands are currently reserved; removeIndividual and isThermallySafe_exact
	 * require membership, and the utilization-class thermal checks change how they count active
	 * cores based on it.
	 */
	private final HashSet<Individual> embeddedIndividuals;

	// objectives
	private final String energyObjName, makeSpanObjName, throughputObjName, resourceCostObjName;
	/**
	 * When true, ResourceCost quality is the sum of one objective per ProcessorTypes value, each
	 * named after the type; otherwise it is the single objective named resourceCostObjName.
	 */
	private final boolean separateResourceCostObjs;

	// ---------------------------------------------------
	@Inject
	public RuntimeResourceManager(SpecificationWrapper wrapper,
			@Constant(value = "objectiveName", namespace = EnergyEvaluatorModule.class) String energyObjName,
			@Constant(value = "throughputObjectiveName", namespace = PredictabilityEvaluatorModule.class) String throughputObjectiveName,
			@Constant(value = "makespanObjectiveName", namespace = PredictabilityEvaluatorModule.class) String makespanObjectiveName,
			@Constant(value = "separateProcessorTypes", namespace = ResourceCostEvaluatorModule.class) boolean separateProcessorTypes,
			@Constant(value = "mergedObjectiveName", namespace = ResourceCostEvaluatorModule.class) String resCostObjName) {

		// Other methods resolve implementation links and bus ids by id against this graph, so that
		// occupancy is read and written on the shared architecture's own objects.
		architecture = wrapper.getSpecification().getArchitecture();
		this.energyObjName = energyObjName;
		this.makeSpanObjName = makespanObjectiveName;
		this.throughputObjName = throughputObjectiveName;
		this.resourceCostObjName = resCostObjName;
		separateResourceCostObjs = separateProcessorTypes;


		this.architectureStatusProvider = new ArchitectureStatusProvider(architecture);
		this.embeddedIndividuals = new HashSet<Individual>();
	}

	// ---------------------------------------------------
	public boolean addBackgroundTraffic(double requestedLinkLoad, double requestedProcessorLoad, ConfiguredScheme isolationConfiguration, boolean clearFirst) {
		// Loads are fractions in [0,1]; for example, 0.3 asks for 30% of all NoC link slots to be
		// occupied.
		if (requestedLinkLoad < 0 || requestedLinkLoad > 1)
			throw new IllegalArgumentException("requestedLinkLoad " + requestedLinkLoad + " is out of the acceptable range [0,100]%.");
		if (requestedProcessorLoad < 0 || requestedProcessorLoad > 1)
			throw new IllegalArgumentException("requestedProcessorLoad " + requestedProcessorLoad + " is out of the acceptable range [0,100]%.");

		// With clearFirst false, load already present counts toward the target, so only the
		// difference is added.
		if (clearFirst)
			clearArchitecture();

		double overallLinkLoad, overallProcessorLoad;
		Random random = new Random();

		// occupy links
		double links_availableSlots = 0;
		double links_totalSlots = 0;
		// Holds the directed NoC links with at least one free slot; random picks draw only from
		// this set, so it must shrink as links fill up.
		HashSet<DirectedLink> nocLinks_loadable = new HashSet<DirectedLink>();

		for (DirectedLink directedLink : Models.getLinks(architecture)) {
			Link archLink = architecture.getEdge(directedLink.getLink().getId());
			Resource sourceRes = directedLink.getSource();

			// Each direction of a NoC link is counted separately, with the maximum service level
			// as its capacity; non-NoC links enter neither sum.
			if (LinkInvasicPropertyService.isNocLink(archLink)) { // only occupy NoC communications
				if (architectureStatusProvider.getNumberAvailableSlots(archLink, sourceRes) > 0)
					nocLinks_loadable.add(directedLink);

				links_availableSlots += architectureStatusProvider.getNumberAvailableSlots(archLink, sourceRes);
				links_totalSlots += NocLinkInvasicPropertyService.getMaxServiceLevel(archLink);
			}
		}

		// Load is one minus the free share; for example, 12 free of 40 slots gives 0.7.
		overallLinkLoad = 1 - (links_availableSlots / links_totalSlots);
		if (overallLinkLoad > requestedLinkLoad)
			new IllegalArgumentException("requestedLinkLoad " + requestedLinkLoad + " is less than the existing overallLinkLoad" + overallLinkLoad);
		// Each pass occupies one slot, raising the load by 1/links_totalSlots, and the loop stops
		// at the first value at or above the request: with 40 slots, going from 0.7 toward 0.71
		// takes one step and ends at 0.725.
		while (overallLinkLoad < requestedLinkLoad) {
			if (nocLinks_loadable.isEmpty())
				throw new IllegalStateException("no link with available slot, cannot reach the requested requestedLinkLoad " + requestedLinkLoad + " (overallLinkLoad = " + overallLinkLoad + "). Something is wrong.");

			// Copies the set to an array on every pass so a uniformly random member can be
			// indexed.
			DirectedLink directedLink = (DirectedLink) (nocLinks_loadable.toArray())[random.nextInt(nocLinks_loadable.size())];
			Link archLink = architecture.getEdge(directedLink.getLink().getId());
			Resource sourceRes = directedLink.getSource();

			architectureStatusProvider.occupy(archLink, sourceRes, 1);
			// The local counter mirrors the single occupied slot instead of summing the provider
			// again.
			links_availableSlots--;
			// A full link is dropped so it is never drawn again; an empty set then means the
			// target cannot be reached.
			if (architectureStatusProvider.getNumberAvailableSlots(archLink, sourceRes) == 0)
				nocLinks_loadable.remove(directedLink);

			overallLinkLoad = 1 - (links_availableSlots / links_totalSlots);
		}

		// occupy processors
		double processors_availableSlots = 0;
		double processors_totalSlots = 0;
		HashSet<Resource> processors = new HashSet<Resource>();
		HashSet<Resource> processors_loadable = new HashSet<Resource>();

		// Processor load uses the same free-over-total scheme, with getMaximumNumOfSlots as each
		// core's capacity.
		for (Resource res : architecture.getVertices()) {
			if (ResourceInvasicPropertyService.isProcessor(res)) {
				processors.add(res);
				if (architectureStatusProvider.getNumberAvailableSlots(res) > 0)
					processors_loadable.add(res);

				processors_availableSlots += architectureStatusProvider.getNumberAvailableSlots(res);
				processors_totalSlots += ProcessorInvasicPropertyService.getMaximumNumOfSlots(res);
			}
		}

		overallProcessorLoad = 1 - (processors_availableSlots / processors_totalSlots);
		if (overallProcessorLoad > requestedProcessorLoad)
			new IllegalArgumentException("requestedProcessorLoad " + requestedProcessorLoad + " is less than the existing overallProcessorLoad" + overallProcessorLoad);
		// How much one pass occupies depends on the isolation scheme, so processor load can
		// overshoot the request by up to a core or a whole tile.
		while (overallProcessorLoad < requestedProcessorLoad) {
			if (processors_loadable.isEmpty())
				throw new IllegalStateException("no link with available slot, cannot reach the requested requestedProcessorLoad " + requestedProcessorLoad + " (overallProcessorLoad = " + overallProcessorLoad + "). Something is wrong.");

			int toBereservedSlots = 0;
			Resource res = (Resource) ((processors_loadable.toArray())[random.nextInt(processors_loadable.size())]);

			switch (isolationConfiguration) {
			case CoreSharing:
				// CoreSharing occupies one slot per pass, raising the load in steps of
				// 1/processors_totalSlots.
				toBereservedSlots = 1;
				architectureStatusProvider.occupy(res, toBereservedSlots);
				processors_availableSlots -= toBereservedSlots;
				if (architectureStatusProvider.getNumberAvailableSlots(res) == 0)
					processors_loadable.remove(res);

				break;
				
			case CoreReservation:
				// CoreReservation takes every remaining free slot of the chosen core at once, so
				// the core leaves the pool.
				toBereservedSlots = architectureStatusProvider.getNumberAvailableSlots(res);
				architectureStatusProvider.occupy(res, toBereservedSlots);
				processors_availableSlots -= toBereservedSlots;
				processors_loadable.remove(res);

				break;

			case TileReservation:
				// TileReservation fills every processor attached to the chosen core's bus, meaning
				// its whole tile, and removes them all from the pool; already full processors are
				// occupied by zero.
				Resource bus = architecture.getVertex(ResourceInvasicPropertyService.getBusId(res));
				for (Resource r : architecture.getNeighbors(bus)) {
					if (ResourceInvasicPropertyService.isProcessor(r)) {
						int availSlots = architectureStatusProvider.getNumberAvailableSlots(r);
						architectureStatusProvider.occupy(r, availSlots);
						processors_availableSlots -= availSlots;
						processors_loadable.remove(r);
					}
				}

				break;

			case Exploration:
				Random rand = new Random();
				// Chooses among the three behaviours with near-equal odds: 0 to 32 reserves the
				// tile, 33 to 65 the core, and 66 to 99 a single slot.
				int i = rand.nextInt(100);
				if (i < 33) {
					Resource b = architecture.getVertex(ResourceInvasicPropertyService.getBusId(res));
					for (Resource r : architecture.getNeighbors(b)) {
						if (ResourceInvasicPropertyService.isProcessor(r)) {
							int availSlots = architectureStatusProvider.getNumberAvailableSlots(r);
							architectureStatusProvider.occupy(r, availSlots);
							processors_availableSlots -= availSlots;
							processors_loadable.remove(r);
						}
					}
				} else if (i < 66) {
					toBereservedSlots = architectureStatusProvider.getNumberAvailableSlots(res);
					architectureStatusProvider.occupy(res, toBereservedSlots);
					processors_availableSlots -= toBereservedSlots;
					processors_loadable.remove(res);
				} else {
					toBereservedSlots = 1;
					architectureStatusProvider.occupy(res, toBereservedSlots);
					processors_availableSlots -= toBereservedSlots;
					if (architectureStatusProvider.getNumberAvailableSlots(res) == 0)
						processors_loadable.remove(res);
				}
				break;
			}

			// Recomputed from the local counter after whichever branch ran.
			overallProcessorLoad = 1 - (processors_availableSlots / processors_totalSlots);
		}

		// If a category has no slots at all, its load is 0/0, which is NaN, its loop is skipped
		// and this test fails. Otherwise both loops exit only at or above the request, so a normal
		// return is true.
		if (overallLinkLoad >= requestedLinkLoad && overallProcessorLoad >= requestedProcessorLoad)
			return true;
		return false;
	}
	
	// ---------------------------------------------------
	public boolean clearArchitecture() {
		// Resets all occupancy and forgets every embedded individual together, so later
		// removeIndividual calls for those individuals throw.
		architectureStatusProvider.clearArchitecture();
		embeddedIndividuals.clear();
		
		return true;
	}

	// ---------------------------------------------------
	public boolean embedIndividual(Individual individual) {
		// The phenotype's implementation lists, in its own architecture, only the processors the
		// individual uses, and holds its task mappings and message routings.
		Specification implementation = ((ImplementationWrapper) individual.getPhenotype()).getImplementation();
		boolean feasible = true;
		HashMap<Resource, Integer> requiredProcessorSlots = null;
		HashMap<DirectedLink, Integer> requiredLinkSlots = null;

		// check processors
		requiredProcessorSlots = new HashMap<>();
		for (Resource res : implementation.getArchitecture().getVertices()) {
			if (ResourceInvasicPropertyService.isProcessor(res)) {

				// Demand follows the isolation scheme stored on each processor: CoreSharing needs
				// only what its bound tasks use, CoreReservation needs the whole core, and
				// TileReservation needs every processor on the same bus.
				switch (ProcessorInvasicPropertyService.getIsolationScheme(res)) {
				case CoreSharing:
					// Sums the slots of each task bound to this processor; for example, tasks
					// needing 2 and 3 slots require 5.
					int numSlots = 0;
					for (Mapping<Task, Resource> bind : implementation.getMappings().get(res))
						numSlots += ProcessInvasicPropertyService.getNumSIslots(bind.getSource());

					requiredProcessorSlots.put(res, numSlots);
					break;
					
				case CoreReservation:
					requiredProcessorSlots.put(res, ProcessorInvasicPropertyService.getMaximumNumOfSlots(res));
					break;
					
				case TileReservation:
					// Neighbours are taken from the shared architecture, so the tile includes
					// processors the individual does not map anything to.
					Resource bus = architecture.getVertex(ResourceInvasicPropertyService.getBusId(res));
					for (Resource r : architecture.getNeighbors(bus))
						if (ResourceInvasicPropertyService.isProcessor(r)) 
							requiredProcessorSlots.put(r, ProcessorInvasicPropertyService.getMaximumNumOfSlots(r));
					
					break;
				}
			}
		}

		// One shortfall makes the whole embedding infeasible. Nothing is occupied until every
		// check passes, so a failed attempt leaves the state unchanged.
		for (Entry<Resource, Integer> entry : requiredProcessorSlots.entrySet())
			if (architectureStatusProvider.getNumberAvailableSlots(entry.getKey()) < entry.getValue()) {
				feasible = false;
				break;
			}

		// check links
		if (feasible) {
			requiredLinkSlots = new HashMap<>();
			// Link demand is accumulated per directed link over all messages routed across it; for
			// example, two messages with service levels 1 and 2 on the same direction need 3
			// slots.
			for (Task message : implementation.getApplication().getVertices())
				if (TaskPropertyService.isCommunication(message))
					for (DirectedLink directedLink : Models.getLinks(implementation.getRoutings().get(message))) {
						// Resolves the routed link by id to the shared architecture's link before
						// reading its occupancy.
						Link archLink = architecture.getEdge(directedLink.getLink().getId());
						if (LinkInvasicPropertyService.isNocLink(archLink)) {
							if (!requiredLinkSlots.containsKey(directedLink))
								requiredLinkSlots.put(directedLink, 0);

							int numSlots = requiredLinkSlots.get(directedLink) + CommunicationInvasicPropertyService.getServiceLevel(message);
							requiredLinkSlots.put(directedLink, numSlots);
						}
					}

			for (Entry<DirectedLink, Integer> entry : requiredLinkSlots.entrySet()) {
				Link archLink = architecture.getEdge(entry.getKey().getLink().getId());
				Resource sourceRes = entry.getKey().getSource();

				if (architectureStatusProvider.getNumberAvailableSlots(archLink, sourceRes) < entry.getValue()) {
					feasible = false;
					break;
				}
			}
		}

		// Reserves exactly the amounts just checked, processors first and then links.
		if (feasible) {
			// allocate resources to the embedded individual
			for (Entry<Resource, Integer> entry : requiredProcessorSlots.entrySet())
				architectureStatusProvider.occupy(entry.getKey(), entry.getValue());

			for (Entry<DirectedLink, Integer> entry : requiredLinkSlots.entrySet()) {
				Link archLink = architecture.getEdge(entry.getKey().getLink().getId());
				Resource sourceRes = entry.getKey().getSource();

				architectureStatusProvider.occupy(archLink, sourceRes, entry.getValue());
			}

			// mark the individual as embedded
			embeddedIndividuals.add(individual);
		}

		// True means the demands are now reserved and the individual is recorded as embedded.
		return feasible;
	}
	
	// ---------------------------------------------------
	public boolean isThermallySafe_coreTypeUtilizationClass(Individual individual) {
		Specification implementation = ((ImplementationWrapper) individual.getPhenotype()).getImplementation();
		boolean feasible = true;
		
		// Counts active cores per processor type. For an embedded individual, any core with a
		// reserved slot counts, which includes other individuals and background load. Otherwise
		// only the individual's own processors count, regardless of current occupancy.
		Map<ProcessorTypes, Integer> procType_activeCores_map = new HashMap<>();
		for (Resource res: architecture){
			if (ResourceInvasicPropertyService.isProcessor(res)){
				ProcessorTypes procType = ProcessorInvasicPropertyService.getProcessorType(res);
				// Every processor type in the architecture gets an entry, even with zero active
				// cores, before getSafePower receives the map.
				if (!procType_activeCores_map.containsKey(procType)) 
					procType_activeCores_map.put(procType, 0);
				
				if (embeddedIndividuals.contains(individual)){
					if (architectureStatusProvider.getNumberReservedSlots(res) > 0) 
						procType_activeCores_map.put(procType, procType_activeCores_map.get(procType) + 1);
				}
				else{
					if (implementation.getArchitecture().getVertices().contains(res))
						procType_activeCores_map.put(procType, procType_activeCores_map.get(procType) + 1);
				}
			}
		}


		// stop at the first mapping that exceeds the safe power
		resources: for (Resource res: implementation.getArchitecture()){
			if (!ResourceInvasicPropertyService.isProcessor(res)) 
				continue;
			
			// The safe power is computed per processor used by the implementation; the first
			// mapping above it ends both loops through the label and makes the result false.
			double safePower = ImplementationPropertyService.getSafePower(implementation, res, procType_activeCores_map);
			for (Mapping<Task, Resource> mapping: implementation.getMappings().get(res))
				if (MappingInvasicPropertyService.getPower(mapping) > safePower){
					feasible = false;
					break resources;
				}
		}
		
		return feasible;
	}

	// ---------------------------------------------------
	public boolean isThermallySafe_coreCountUtilizationClass(Individual individual) {
		Specification implementation = ((ImplementationWrapper) individual.getPhenotype()).getImplementation();
		boolean feasible = true;
		
		// Uses the same counting rule as the per-type variant, but as one total across all
		// processor types.
		int utilizedCores = 0;
		for (Resource res: architecture){
			if (ResourceInvasicPropertyService.isProcessor(res)){
				if (embeddedIndividuals.contains(individual)){
					if (architectureStatusProvider.getNumberReservedSlots(res) > 0) 
						utilizedCores++;
				}
				else{
					if (implementation.getArchitecture().getVertices().contains(res))
						utilizedCores++;
				}
			}
		}


		// stop at the first mapping that exceeds the safe power
		resources: for (Resource res: implementation.getArchitecture()){
			if (!ResourceInvasicPropertyService.isProcessor(res)) 
				continue;
			
			// getSafePower receives the single total core count instead of a per-type map.
			double safePower = ImplementationPropertyService.getSafePower(implementation, res, utilizedCores);
			for (Mapping<Task, Resource> mapping: implementation.getMappings().get(res))
				if (MappingInvasicPropertyService.getPower(mapping) > safePower){
					feasible = false;
					break resources;
				}
		}
		
		return feasible;
	}

	// ---------------------------------------------------
	public boolean isThermallySafe_exact(Individual individual, String powerDensityBinaryPath, String toolCommand) {
		// The occupancy grid sent to the tool reflects reserved slots, which include this
		// individual only once it is embedded.
		if (!embeddedIndividuals.contains(individual))
			throw new IllegalAddException("individual is not embedded yet.");
		
		Specification implementation = ((ImplementationWrapper) individual.getPhenotype()).getImplementation();
		// Appends a trailing slash if needed so that file names can be concatenated onto the path.
		String toolPath = powerDensityBinaryPath.endsWith("/")? powerDensityBinaryPath:powerDensityBinaryPath+"/";
		File dir = new File(toolPath);
		if (!dir.exists())
			throw new IllegalAddException("directory does not exist: "+toolPath);
		
		// Returns one 0 or 1 per processor, ordered row by row across the die.
		List<Integer> archUtilStatus = getArchitectureUtilizationStatus();
		
		{Writer writer = null;
			try {
				// Writes one value per line into givenMapping.map inside the tool directory, which
				// is also the working directory of the command.
				writer = new BufferedWriter(new FileWriter(toolPath+"givenMapping.map"));
				for (Integer i: archUtilStatus)
					writer.write(i + System.getProperty("line.separator"));
			} catch (IOException ex) {
				throw new UncheckedIOException("Cannot write to file " + toolPath + "givenMapping.map", ex);
			}
			finally{
				try{writer.close();}catch(Exception e){}
			}
		}
		
		double safePowerDensity = 0;
		Process p = null;
		try {
			// Scans the command's standard output for the first line containing the marker text
			// and parses the number starting two characters after its first colon; for example,
			// "...: 1.5" yields 1.5 before scaling. If no line matches, the value stays 0.
			p = Runtime.getRuntime().exec(toolCommand, null, new File(toolPath));
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			while ((line = stdInput.readLine()) != null)
				if (line.contains("Thermally safe power density")) {
					safePowerDensity = Double.parseDouble(line.substring(line.indexOf(":") + 2));
					safePowerDensity *= 1E6;
					break;
				}
			// The process is destroyed after the first match or at end of output; its exit is not
			// awaited.
			p.destroy();

		} catch (IOException e) {
			// Any IOException from starting or reading the tool terminates the whole JVM.
			e.printStackTrace();
			System.exit(-1);
		}

		// compute max power density
		double maxPowerDensity = 0;
		// Power density is each mapping's power divided by its target processor's area; only the
		// highest value over all mappings is kept.
		for (Mapping<Task, Resource> mapping: implementation.getMappings()) 
			maxPowerDensity = Math.max(maxPowerDensity, MappingInvasicPropertyService.getPower(mapping)/ProcessorInvasicPropertyService.getArea(mapping.getTarget()));

		// check thermal safety
		return safePowerDensity>=maxPowerDensity;
	}

	// ---------------------------------------------------
	public boolean removeIndividual(Individual individual) {
		// Demand is recomputed exactly as in embedIndividual, so the same processor amounts are
		// released. Removing an individual that is not embedded throws.
		if (!embeddedIndividuals.contains(individual)) 
			throw new IllegalArgumentException("Individual " + individual + " is not embedded, and so, it cannot be removed.");
		else {
			HashMap<Resource, Integer> toBeReleasedProcessorSlots = new HashMap<>();
			Specification implementation = ((ImplementationWrapper) individual.getPhenotype()).getImplementation();

			for (Resource res : implementation.getArchitecture().getVertices()) {
				if (ResourceInvasicPropertyService.isProcessor(res)) {

					switch (ProcessorInvasicPropertyService.getIsolationScheme(res)) {
					case CoreSharing:
						int numSlots = 0;
						for (Mapping<Task, Resource> bind : implementation.getMappings().get(res))
							numSlots += ProcessInvasicPropertyService.getNumSIslots(bind.getSource());
		
						toBeReleasedProcessorSlots.put(res, numSlots);
						break;
						
					case CoreReservation:
						toBeReleasedProcessorSlots.put(res, ProcessorInvasicPropertyService.getMaximumNumOfSlots(res));
						break;
						
					case TileReservation:
						Resource bus = architecture.getVertex(ResourceInvasicPropertyService.getBusId(res));
						for (Resource r : architecture.getNeighbors(bus))
							if (ResourceInvasicPropertyService.isProcessor(r)) 
								toBeReleasedProcessorSlots.put(r, ProcessorInvasicPropertyService.getMaximumNumOfSlots(r));
						
						break;						
					}
				}
			}

			for (Entry<Resource, Integer> entry : toBeReleasedProcessorSlots.entrySet())
				architectureStatusProvider.release(entry.getKey(), entry.getValue());

			// Releases each message's service level on each directed NoC link it crosses; per
			// link, these releases add up to the summed amount reserved at embedding.
			for (Task message : implementation.getApplication().getVertices())
				if (TaskPropertyService.isCommunication(message))
					for (DirectedLink directedLink : Models.getLinks(implementation.getRoutings().get(message))) {
						Link archLink = architecture.getEdge(directedLink.getLink().getId());
						Resource sourceRes = directedLink.getSource();

						if (LinkInvasicPropertyService.isNocLink(archLink))
							architectureStatusProvider.release(archLink, sourceRes, CommunicationInvasicPropertyService.getServiceLevel(message));

					}

			// the individual is no longer embedded
			embeddedIndividuals.remove(individual);
		}

		// Every path that does not throw returns true.
		return true;
	}

	// ---------------------------------------------------
	public Individual embedBestIndividual(Collection<Individual> archive, final PointSelectionStrategy... selectionStrategies) {
		Individual winnerSolution = null;
		// Sorting works on a copy, so the caller's collection keeps its order.
		List<Individual> archiveList = new ArrayList<Individual>(archive);

		if (archive.isEmpty())
			return null;

		// With no strategies, candidates are tried in the collection's iteration order.
		if (selectionStrategies.length != 0) {
			Collections.sort(archiveList, new Comparator<Individual>() {
				@Override
				public int compare(Individual ind1, Individual ind2) {
					double comparisonIndicator = 0;
					// Comparison is lexicographic: a later strategy is consulted only on an exact
					// tie; for example, with Energy then Makespan, equal energies fall through to
					// makespan.
					for (PointSelectionStrategy strategy : selectionStrategies) {
						switch (strategy.sign) {
						case MIN: // < 
							comparisonIndicator = getIndividualQuality(ind1, strategy) - getIndividualQuality(ind2, strategy);
							break;

						case MAX: // >
							comparisonIndicator = getIndividualQuality(ind2, strategy) - getIndividualQuality(ind1, strategy);
							break;
						}

						if (Math.signum(comparisonIndicator) != 0)
							break;
					}

					// signum keeps the result at -1, 0 or 1; a direct int cast would turn a
					// difference such as 0.4 into a false tie of 0.
					return (int) Math.signum(comparisonIndicator);
				}
			});

		}
				
		// Tries candidates best first; failed attempts reserve nothing, and the first one that
		// fits is embedded and returned, or null if none fits.
		for (Individual ind : archiveList)
			if (embedIndividual(ind)) {
				winnerSolution = ind;
				break;
			}
		
		return winnerSolution;
	}

	// ---------------------------------------------------
	public int getUtilizationLevel() {
		int utilizedCores = 0;
		int allCores = 0;
		for (Resource res : architecture) {
			if (ResourceInvasicPropertyService.isProcessor(res)) {
				allCores++;
				if (architectureStatusProvider.getNumberReservedSlots(res) > 0)
					utilizedCores++;
			}
		}
		
		// Percentage of processors with any reserved slot, rounded up: 3 busy out of 16 gives
		// 18.75, which becomes 19. With no processors, the 0/0 result casts to 0.
		return (int) Math.ceil(100 * (double) utilizedCores / allCores);
	}

	// ---------------------------------------------------
	public double getIndividualQuality(Individual ind, PointSelectionStrategy strategy) {
		// Stays null when the needed objective names are absent.
		Double quality = null;

		switch (strategy) {
		case Energy:
			for (Objective obj : ind.getObjectives().getKeys())
				if (obj.getName().equals(energyObjName)) {
					quality = ind.getObjectives().get(obj).getDouble();
					break;
				}
			break;

		case Throughput:
			for (Objective obj : ind.getObjectives().getKeys())
				if (obj.getName().equals(throughputObjName)) {
					quality = ind.getObjectives().get(obj).getDouble();
					break;
				}

			break;

		case Makespan:
			for (Objective obj : ind.getObjectives().getKeys())
				if (obj.getName().equals(makeSpanObjName)) {
					quality = ind.getObjectives().get(obj).getDouble();
					break;
				}

			break;

		case EDP:
			// Energy-delay product; if either objective is missing, quality stays null.
			Double energy = null, makespan = null;
			for (Objective obj : ind.getObjectives().getKeys())
				if (obj.getName().equals(energyObjName))
					energy = ind.getObjectives().get(obj).getDouble();
				else if (obj.getName().equals(makeSpanObjName))
					makespan = ind.getObjectives().get(obj).getDouble();

			if (energy != null && makespan != null)
				quality = energy * makespan;

			break;

		case ResourceCost:
			if (separateResourceCostObjs) {
				quality = 0.0;
				// Every processor type needs a matching objective; a single missing one makes the
				// whole sum null instead of a partial total.
				for (ProcessorTypes type : ProcessorTypes.values()) {
					boolean found = false;
					for (Objective obj : ind.getObjectives().getKeys())
						if (obj.getName().equals(type.name())) {
							quality += ind.getObjectives().get(obj).getDouble();
							found = true;
							break;
						}
					if (!found) {
						quality = null;
						break;
					}
				}
			} else {
				for (Objective obj : ind.getObjectives().getKeys())
					if (obj.getName().equals(resourceCostObjName)) {
						quality = ind.getObjectives().get(obj).getDouble();
						break;
					}
			}
			break;

		default:
			// Unreachable with the current constants, since all five strategies have a case.
			throw new IllegalArgumentException("unsupported strategy");
		}

		return quality;
	}
	
	// ---------------------------------------------------
	public List<Integer> getArchitectureUtilizationStatus() {
		List<Resource> processors = new ArrayList<Resource>();
		for (Resource res: architecture) 
			if (ResourceInvasicPropertyService.isProcessor(res))
				processors.add(res);
		
		// Row-major order: sorts by Y and then by X, so the processor at x=1, y=0 precedes the one
		// at x=0, y=1.
		Collections.sort(processors, new Comparator<Resource>() {
			@Override
			public int compare(Resource p1, Resource p2) {
				int y1 = ProcessorInvasicPropertyService.getYpositionOnDie(p1);
				int y2 = ProcessorInvasicPropertyService.getYpositionOnDie(p2);
				if (y1 != y2)
					return (int) Math.signum(y1 - y2);
				
				int x1 = ProcessorInvasicPropertyService.getXpositionOnDie(p1);
				int x2 = ProcessorInvasicPropertyService.getXpositionOnDie(p2);
				return (int) Math.signum(x1 - x2);
			}});
		
		List<Integer> procStatusList = new ArrayList<Integer>(processors.size());
		for (Resource res: processors){
			// A processor reads 1 as soon as any slot is reserved, regardless of how many.
			int status = (architectureStatusProvider.getNumberReservedSlots(res)==0)? 0:1;
			procStatusList.add(status);
		}
		
		return procStatusList;
	}
}
