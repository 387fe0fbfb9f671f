/*
 * Runs the evaluator modules on a single-tile Kit specification written as JSON into a temporary
 * folder, and compares their objective values with numbers worked out by hand from the class's
 * stated figures. kitModules builds the module list in a fixed order: specification,
 * implementation annotator, a predictability evaluator without DVFS and with raw objectives, then
 * the evaluators under test. singleProcessOnAmd writes the one-process specification and completes
 * a single individual, which most tests then read objectives from. The last two tests load a
 * configuration file instead and check properties of several individuals.
 */
package evaluators.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Module;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import modules.InvasicSpecificationModule;
import modules.InvasicSpecificationModule.SpecType;

import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opt4j.core.Individual;

import properties.ImplementationPropertyService;
import properties.MappingInvasicPropertyService;
import properties.ProcessInvasicPropertyService;
import support.Runs;
import support.Specs;

/**
 * The evaluator modules on the Kit architecture (10 nm): one process t1 on an
 * AMD_ELAN core, WCET 3000 us * 400/3000 MHz = 0.4 ms per period 12.5 ms * 0.2 =
 * 2.5 ms, power 10 W * 6.6/11 = 6 W, area 3.4 mm^2, scheduling interval 20 us
 * + 5 us OS; no DVFS, makespan and throughput as raw objectives.
 */
public class EvaluatorModulesTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards, so the JSON files written
	 * by one test are not seen by another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected List<Module> kitModules(String json, Module... evaluators) {
		InvasicSpecificationModule specification = new InvasicSpecificationModule();
		specification.setSpecType(SpecType.Kit_Arch_Single);
		specification.setFilePathE3(json);
		// List.of is immutable, so it is copied into an ArrayList before the indexed inserts;
		// List.of also rejects null evaluator arguments.
		List<Module> modules = new ArrayList<>(List.of(evaluators));
		// The three inserts at 0, 1 and 2 push the given evaluators behind them: with one
		// evaluator E the list becomes [specification, annotator, predictability, E].
		modules.add(0, specification);
		modules.add(1, new ImplementationAnnotatorModule());
		PredictabilityEvaluatorModule predictability = new PredictabilityEvaluatorModule();
		// Without DVFS the process keeps its full frequency, so the expected values below can use
		// the unscaled 0.4 ms.
		predictability.setApplyDVFS(false);
		predictability.setUseMakespanAsConstraint(false);
		// Makespan and throughput stay plain objectives, which the first test reads as values.
		predictability.setUseThroughputAsConstraint(false);
		modules.add(2, predictability);
		return modules;
	}

	protected Individual singleProcessOnAmd(Module... evaluators) throws Exception {
		// The three empty strings leave the JSON without edges, resources or links of its own, so
		// the architecture comes from the Kit spec type.
		String json = Specs.write(folder.getRoot(), Specs.task("t1", false, Specs.attribute("PERIOD", 12500)), "", "", "",
				Specs.mapping("t1", "AMD_ELAN", 3000, 10));
		// One individual is completed and the only one is returned.
		return Runs.complete(kitModules(json, evaluators), 1).get(0);
	}

	@Test
	public void makespanIsTheResponseTimeInTheReservedSlotsAndThroughputItsInverse() throws Exception {
		// 2 slots per 50 us core period; each slot loses the bus access period of 21 cycles at 3 GHz,
		// so the 0.4 ms take 11 core periods, each with 10 us OS overhead
		Individual individual = singleProcessOnAmd();
		// 0.4e-3 + 11 * 10e-6 = 0.51e-3 s; the throughput is 1 / 0.51e-3, about 1960.8 per second,
		// checked to within 1e-4.
		assertEquals(0.4e-3 + 11 * 10e-6, Runs.value(individual, "makeSpan"), 1e-9);
		assertEquals(1 / (0.4e-3 + 11 * 10e-6), Runs.value(individual, "throughput"), 1e-4);
	}

	@Test
	public void energyIsPowerTimesExecutionTime() throws Exception {
		// 6 W * 0.4e-3 s = 2.4e-3 J: only the execution time counts, not the 0.11 ms of OS
		// overhead in the makespan.
		assertEquals(6 * 0.4e-3, Runs.value(singleProcessOnAmd(new EnergyEvaluatorModule()), "energy"), 1e-9);
	}

	@Test
	public void resourceCostCountsTheReservedTileOfTheType() throws Exception {
		ResourceCostEvaluatorModule cost = new ResourceCostEvaluatorModule();
		// With separate processor types there is one cost objective per type name; only the
		// AMD_ELAN tile is reserved, so it alone counts 1.
		cost.setSeparateProcessorTypes(true);
		Individual individual = singleProcessOnAmd(cost);
		assertEquals(1.0, Runs.value(individual, "AMD_ELAN"), 0);
		assertEquals(0.0, Runs.value(individual, "POWER_PC"), 0);
		assertEquals(0.0, Runs.value(individual, "MOTOROLA"), 0);
	}

	@Test
	public void resourceEfficiencyIsTheUsedShareOfTheReservedSlots() throws Exception {
		// 0.4 ms / 2.5 ms of the period, in slots of 20 us + 5 us OS
		assertEquals(0.4 / 2.5 * 25 / 20, Runs.value(singleProcessOnAmd(new ResourceEfficiencyEvaluatorModule()), "procEfficiency"), 1e-9);
	}

	@Test
	public void utilizationLevelIsTheHighestSafeForThePowerDensity() throws Exception {
		// 6 W / 3.4 mm^2 = 1.76 W/mm^2: safe with 13 active cores (2.0 W/mm^2), not with 26 (1.0 W/mm^2)
		assertEquals(26.0, Runs.value(singleProcessOnAmd(new UtilizationLevelEvaluatorModule()), "utilizationLevel"), 0);
		// 600 W / 3.4 mm^2 is safe with no number of active cores
		String json = Specs.write(folder.getRoot(), Specs.task("t1", false, Specs.attribute("PERIOD", 12500)), "", "", "",
				Specs.mapping("t1", "AMD_ELAN", 3000, 1000));
		// The mapping power 1000 scales to 1000 * 6.6 / 11 = 600 W; the evaluator reports -1.0
		// when no level is safe.
		assertEquals(-1.0, Runs.value(Runs.complete(kitModules(json, new UtilizationLevelEvaluatorModule()), 1).get(0), "utilizationLevel"), 0);
	}

	@Test
	public void dummyUtilizationLevelIsExploredInItsRange() throws Exception {
		UtilizationLevelEvaluatorModule utilization = new UtilizationLevelEvaluatorModule();
		// The dummy level ignores the power density and is drawn from the range set below.
		utilization.setUseDummyUtilizationLevel(true);
		utilization.setMinUtilLevel(20);
		utilization.setMaxUtilLevel(60);
		String json = Specs.write(folder.getRoot(), Specs.task("t1", false, Specs.attribute("PERIOD", 12500)), "", "", "",
				Specs.mapping("t1", "AMD_ELAN", 3000, 10));
		Set<Double> levels = new HashSet<>();
		// Twenty individuals give the level room to vary.
		for (Individual individual : Runs.complete(kitModules(json, utilization), 20)) {
			double level = Runs.value(individual, "utilizationLevel");
			// Both bounds of the range are inclusive.
			assertTrue(level >= 20 && level <= 60);
			levels.add(level);
		}
		// At least two distinct levels among the twenty show the level is explored, not fixed.
		assertTrue(levels.size() > 1);
	}

	@Test
	public void annotatorCopiesTheAttributesOfTheProcessOwnMapping() {
		// For each of three individuals, every chosen mapping must have passed its WCET and
		// maximum power exactly (delta 0) to its source process.
		for (Individual individual : Runs.complete(Runs.load("configs/kit-single.xml"), 3)) {
			Specification implementation = Runs.implementation(individual);
			for (Mapping<Task, Resource> mapping : implementation.getMappings()) {
				assertEquals(MappingInvasicPropertyService.getWCET(mapping), ProcessInvasicPropertyService.getWCET(mapping.getSource()), 0);
				assertEquals(MappingInvasicPropertyService.getMaxPower(mapping), ProcessInvasicPropertyService.getMaxPower(mapping.getSource()), 0);
			}
		}
	}

	@Test
	public void slotCheckerMakesAnOverloadedImplementationInfeasible() throws Exception {
		// 2.2 ms of the 2.5 ms period need more than the 10 slots of 20 us per 250 us
		String json = Specs.write(folder.getRoot(), Specs.task("t1", false, Specs.attribute("PERIOD", 12500)), "", "", "",
				Specs.mapping("t1", "AMD_ELAN", 16500, 10));
		Individual individual = Runs.complete(kitModules(json, new EnergyEvaluatorModule()), 1).get(0);
		assertFalse(ImplementationPropertyService.isFeasible(Runs.implementation(individual)));
		// An infeasible implementation gets no energy value.
		assertNull(Runs.value(individual, "energy"));
	}

	@Test
	public void dvfsLowersFrequencyRatesWithinTheBoundsWhereApplied() {
		for (boolean applyDVFS : new boolean[] { true, false }) {
			// The configuration is loaded anew in each pass and only its predictability module is
			// switched.
			List<Module> modules = Runs.load("configs/kit-single.xml");
			Runs.module(modules, PredictabilityEvaluatorModule.class).setApplyDVFS(applyDVFS);
			for (Individual individual : Runs.complete(modules, 3)) {
				for (Task task : Runs.implementation(individual).getApplication()) {
					if (TaskPropertyService.isProcess(task)) {
						// With DVFS every process must run below full rate; without it, none may.
						assertEquals(applyDVFS, ProcessInvasicPropertyService.getFrequencyRate(task) < 1.0);
					}
				}
			}
		}
	}
}
