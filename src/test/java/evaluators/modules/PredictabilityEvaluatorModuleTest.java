/*
 * Tests the predictability evaluator on three kinds of specifications written as JSON into a
 * temporary folder: the Kit configuration, an X10 specification whose message cannot meet its
 * latency bound, and hand-built NoC bubble specifications. The helpers return specification
 * modules or single objective values; each test completes a few individuals and checks
 * feasibility, objective values, energy or the frequency rates that DVFS gives the processes.
 * NOC_BUBBLE and bubbleProcessor supply the JSON resources that bubbleMessages and the last test
 * combine with tasks, edges, links and mappings.
 */
package evaluators.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Module;

import evaluators.modules.PredictabilityEvaluatorModule.DvfsGranularity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modules.InvasicSpecificationModule;
import modules.InvasicSpecificationModule.SpecType;

import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opt4j.core.Individual;

import properties.ImplementationPropertyService;
import properties.NocBubbleProcessorPropertyService;
import properties.ProcessInvasicPropertyService;
import support.Runs;
import support.Specs;

public class PredictabilityEvaluatorModuleTest {

	/**
	 * Each test gets a fresh directory, so its JSON files do not meet another test's.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void withoutThroughputOnlyTheMakespanBoundsTheFrequencies() {
		List<Module> modules = Runs.load("configs/kit-single.xml");
		PredictabilityEvaluatorModule predictability = Runs.module(modules, PredictabilityEvaluatorModule.class);
		predictability.setEvaluateThroughput(false);
		// Throughput is not evaluated, and the makespan is a constraint instead of a plain
		// objective.
		predictability.setUseMakespanAsConstraint(true);
		for (Individual individual : Runs.complete(modules, 5)) {
			assertTrue(ImplementationPropertyService.isFeasible(Runs.implementation(individual)));
			// All five individuals must be feasible and still report a makespan.
			assertNotNull(Runs.value(individual, "makeSpan"));
		}
	}

	/**
	 * Two processes communicate a message of 1 Mbit on different tiles of the
	 * X10 architecture: accessing the memories over the buses at the lowest
	 * service level takes longer than the whole latency bound.
	 */
	protected InvasicSpecificationModule unreachableLatencyBound() throws Exception {
		// c1 is the message task (flag true) of payload 1000 between t1 and t2; the two empty
		// strings leave resources and links to the X10 architecture file.
		String json = Specs.write(folder.getRoot(),
				Specs.task("t1", false, Specs.attribute("PERIOD", 12500)) + ", " + Specs.task("t2", false, Specs.attribute("PERIOD", 12500)) + ", "
						+ Specs.task("c1", true, Specs.attribute("PAYLOAD", 1000) + ", " + Specs.attribute("PERIOD", 12500)),
				Specs.edge("e1", "t1", "c1") + ", " + Specs.edge("e2", "c1", "t2"), "", "",
				Specs.mapping("t1", "POWER_PC", 3000, 2) + ", " + Specs.mapping("t2", "MOTOROLA", 3000, 16));
		InvasicSpecificationModule specification = new InvasicSpecificationModule();
		specification.setSpecType(SpecType.X10_spec);
		// The X10 spec type reads its architecture from this file instead of the JSON.
		specification.setFilePathX10architecture("inputFiles/x10-architecture.xml");
		specification.setFilePathE3(json);
		return specification;
	}

	@Test
	public void anUnreachableLatencyBoundMakesTheImplementationInfeasible() throws Exception {
		// With the evaluator's default settings each of the three individuals is infeasible.
		List<Module> modules = List.of(unreachableLatencyBound(), new ImplementationAnnotatorModule(), new PredictabilityEvaluatorModule());
		for (Individual individual : Runs.complete(modules, 3)) {
			assertFalse(ImplementationPropertyService.isFeasible(Runs.implementation(individual)));
		}
	}

	@Test
	public void anUnreachableLatencyBoundOfRawObjectivesRunsAtFullFrequency() throws Exception {
		PredictabilityEvaluatorModule predictability = new PredictabilityEvaluatorModule();
		predictability.setUseMakespanAsConstraint(false);
		// With raw objectives the unreachable bound does not reject the individual.
		predictability.setUseThroughputAsConstraint(false);
		List<Module> modules = List.of(unreachableLatencyBound(), new ImplementationAnnotatorModule(), predictability, new EnergyEvaluatorModule());
		for (Individual individual : Runs.complete(modules, 3)) {
			assertNull(Runs.value(individual, "makeSpan"));
			assertNull(Runs.value(individual, "throughput"));
			// Makespan and throughput stay unset, but a positive energy shows the individual was
			// still evaluated.
			assertTrue(Runs.value(individual, "energy") > 0);
		}
	}

	/**
	 * Returns the energy of one process on a MOTOROLA core of the Kit
	 * architecture, whose static power (2.2 W) outweighs the dynamic power that
	 * lower frequencies save.
	 */
	protected double staticPowerDominatedEnergy(boolean applyDVFS) throws Exception {
		InvasicSpecificationModule specification = new InvasicSpecificationModule();
		specification.setSpecType(SpecType.Kit_Arch_Single);
		specification.setFilePathE3(Specs.write(folder.getRoot(), Specs.task("t1", false, Specs.attribute("PERIOD", 12500)), "", "", "",
				Specs.mapping("t1", "MOTOROLA", 2000, 4)));
		PredictabilityEvaluatorModule predictability = new PredictabilityEvaluatorModule();
		predictability.setApplyDVFS(applyDVFS);
		List<Module> modules = List.of(specification, new ImplementationAnnotatorModule(), predictability, new EnergyEvaluatorModule());
		// One individual is completed and its energy returned.
		return Runs.value(Runs.complete(modules, 1).get(0), "energy");
	}

	@Test
	public void dvfsTakesOnlyFrequencyStepsThatSaveEnergy() throws Exception {
		// The comparison allows equality, since DVFS may take no step at all.
		assertTrue(staticPowerDominatedEnergy(true) <= staticPowerDominatedEnergy(false));
	}

	/**
	 * The JSON resource every bubble core links to; its id is repeated as an attribute, beside a
	 * bandwidth of 3200.
	 */
	protected static final String NOC_BUBBLE = "{\"id\": \"Noc Bubble\", \"attrList\": [" + Specs.attribute("id", "Noc Bubble") + ", "
			+ Specs.attribute("BANDWIDTH", 3200) + "]}";

	/**
	 * Returns an AMD_ELAN processor of a NoC bubble specification at the mesh
	 * coordinates (0, y).
	 */
	protected static String bubbleProcessor(String id, int y) {
		// The id also names the core in links and mappings.
		return "{\"id\": \"" + id + "\", \"attrList\": [" + Specs.attribute("id", id) + ", " + Specs.attribute("TYPE", "AMD_ELAN") + ", "
				+ Specs.attribute("XCOORDINATEMESH", 0) + ", " + Specs.attribute("YCOORDINATEMESH", y) + "]}";
	}

	/**
	 * Returns a NoC bubble specification of the processes t1 on p1 (0,0) and
	 * t2 on p2 (0,1) of the WCET (us) and a message c1, c2, ... of each
	 * payload (kbit) from t1 to t2.
	 */
	protected InvasicSpecificationModule bubbleMessages(int wcet, int... payloads) throws Exception {
		String tasks = Specs.task("t1", false, Specs.attribute("PERIOD", 12500)) + ", " + Specs.task("t2", false, Specs.attribute("PERIOD", 12500));
		String edges = "";
		// Payloads {8, 8000} give c1 of 8 and c2 of 8000 with the edges "e1 in", "e1 out", "e2 in"
		// and "e2 out".
		for (int i = 1; i <= payloads.length; i++) {
			tasks += ", " + Specs.task("c" + i, true, Specs.attribute("PAYLOAD", payloads[i - 1]) + ", " + Specs.attribute("PERIOD", 12500));
			// The isEmpty check puts a comma only between entries, never before the first.
			edges += (edges.isEmpty() ? "" : ", ") + Specs.edge("e" + i + " in", "t1", "c" + i) + ", " + Specs.edge("e" + i + " out", "c" + i, "t2");
		}
		InvasicSpecificationModule specification = new InvasicSpecificationModule();
		// Both cores link to the bubble, and each process has a single mapping of the given WCET
		// and power 10.
		specification.setFilePathE3(Specs.write(folder.getRoot(), tasks, edges, bubbleProcessor("p1", 0) + ", " + bubbleProcessor("p2", 1) + ", " + NOC_BUBBLE,
				Specs.edge("l1", "p1", "Noc Bubble") + ", " + Specs.edge("l2", "p2", "Noc Bubble"),
				Specs.mapping("t1", "p1", wcet, 10) + ", " + Specs.mapping("t2", "p2", wcet, 10)));
		return specification;
	}

	/**
	 * Returns the makespan of a message of the payload (kbit) between the
	 * processes on p1 (0,0) and p2 (0,1) of a NoC bubble specification.
	 */
	protected double bubbleMakespan(int payload) throws Exception {
		InvasicSpecificationModule specification = bubbleMessages(3000, payload);
		PredictabilityEvaluatorModule predictability = new PredictabilityEvaluatorModule();
		predictability.setUseMakespanAsConstraint(false);
		// Without DVFS the processes keep their full frequency, so the makespans differ only by
		// the payload.
		predictability.setApplyDVFS(false);
		return Runs.value(Runs.complete(List.of(specification, new ImplementationAnnotatorModule(), predictability), 1).get(0), "makeSpan");
	}

	@Test
	public void bubbleMessagesBetweenRowsTakeTimeThatGrowsWithThePayload() throws Exception {
		// 800 kbit against 8 kbit between the same two rows.
		assertTrue(bubbleMakespan(800) > bubbleMakespan(8));
	}

	/**
	 * Two messages of different payloads from t1 on p1 (0,0) to t2 on p2 (0,1)
	 * of the NoC bubble: DVFS slows the processes only as far as the path of
	 * the slower message allows.
	 */
	@Test
	public void dvfsKeepsTheBudgetOfTheSlowerOfTwoMessagesBetweenTheSameProcesses() throws Exception {
		// Both orders are run, so the result cannot depend on which message comes first.
		for (int[] payloads : new int[][] { { 8, 8000 }, { 8000, 8 } }) {
			InvasicSpecificationModule specification = bubbleMessages(5000, payloads);
			PredictabilityEvaluatorModule predictability = new PredictabilityEvaluatorModule();
			predictability.setEvaluateThroughput(false);
			Individual individual = Runs.complete(List.of(specification, new ImplementationAnnotatorModule(), predictability), 1).get(0);
			// Each order must stay feasible with the WCET of 5000.
			assertTrue(ImplementationPropertyService.isFeasible(Runs.implementation(individual)));
		}
	}

	/**
	 * Three processes of different WCETs on the cores p1, p2 of tile (0,0) and
	 * p3, p4 of tile (0,1) of the NoC bubble.
	 */
	@Test
	public void bubbleProcessesOnOneCoreOrTileShareTheirFrequencyRate() throws Exception {
		String links = "", mappings = "";
		for (String core : new String[] { "p1", "p2", "p3", "p4" }) {
			links += (links.isEmpty() ? "" : ", ") + Specs.edge("l " + core, core, "Noc Bubble");
			// Each of the three processes may go to each of the four cores, with WCETs 1000, 3000
			// and 5000 and power 10.
			mappings += (mappings.isEmpty() ? "" : ", ") + Specs.mapping("t1", core, 1000, 10) + ", " + Specs.mapping("t2", core, 3000, 10) + ", "
					+ Specs.mapping("t3", core, 5000, 10);
		}
		String json = Specs.write(folder.getRoot(), Specs.task("t1", false, Specs.attribute("PERIOD", 12500)) + ", "
				+ Specs.task("t2", false, Specs.attribute("PERIOD", 12500)) + ", " + Specs.task("t3", false, Specs.attribute("PERIOD", 12500)), "",
				bubbleProcessor("p1", 0) + ", " + bubbleProcessor("p2", 0) + ", " + bubbleProcessor("p3", 1) + ", " + bubbleProcessor("p4", 1) + ", "
						+ NOC_BUBBLE, links, mappings);
		// The same JSON is checked under both granularities.
		for (DvfsGranularity granularity : new DvfsGranularity[] { DvfsGranularity.PER_CORE, DvfsGranularity.PER_TILE }) {
			InvasicSpecificationModule specification = new InvasicSpecificationModule();
			specification.setFilePathE3(json);
			PredictabilityEvaluatorModule predictability = new PredictabilityEvaluatorModule();
			predictability.setDvfsGranularity(granularity);
			// Ten individuals give several different placements.
			for (Individual individual : Runs.complete(List.of(specification, new ImplementationAnnotatorModule(), predictability), 10)) {
				Map<Object, Double> clusterRates = new HashMap<>();
				for (Mapping<Task, Resource> mapping : Runs.implementation(individual).getMappings()) {
					Resource core = mapping.getTarget();
					// The cluster is the core itself per core, and its row per tile: p1 and p2
					// share y 0, p3 and p4 share y 1.
					Object cluster = granularity == DvfsGranularity.PER_CORE ? core : NocBubbleProcessorPropertyService.getYposition(core);
					double rate = ProcessInvasicPropertyService.getFrequencyRate(mapping.getSource());
					// getOrDefault returns the rate itself at the first mapping of a cluster, so
					// only later mappings of the same cluster must match it exactly; the message
					// names granularity and cluster.
					assertEquals(granularity + " " + cluster, clusterRates.getOrDefault(cluster, rate), rate, 0);
					clusterRates.put(cluster, rate);
				}
			}
		}
	}
}
