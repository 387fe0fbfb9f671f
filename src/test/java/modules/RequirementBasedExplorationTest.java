package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Module;

import encoding.RequirementEncoding.RequirementEncodingType;

import evaluators.modules.EnergyEvaluatorModule;

import java.util.List;

import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opt4j.core.Individual;

import properties.ClusterPropertyService;
import properties.ImplementationPropertyService;
import properties.MappingInvasicPropertyService;
import properties.ProcessInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import support.Runs;
import support.Specs;

public class RequirementBasedExplorationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * This restores concrete exploration for later tests. It uses a new module instance, so it
	 * relies on the setting not being kept per instance.
	 */
	@After
	public void concreteExplorationAgain() {
		new InvasicSpecificationModule().setRequirementBasedExploration(false);
	}

	@Test
	public void requirementsAreExploredAndCheckedWithBothEncodings() {
		// Modules are loaded again for each type, so one type's settings do not carry over to the
		// next.
		for (RequirementEncodingType type : RequirementEncodingType.values()) {
			List<Module> modules = Runs.load("configs/requirements.xml");
			Runs.module(modules, InvasicSpecificationModule.class).setRequirementEncodingType(type);
			// the energy needs the frequency rates of the predictability evaluation, whatever the module order
			modules.remove(Runs.module(modules, EnergyEvaluatorModule.class));
			modules.add(0, new EnergyEvaluatorModule());
			boolean feasibleFound = false;
			// Fifteen individuals per encoding type are decoded and evaluated.
			for (Individual individual : Runs.complete(modules, 15)) {
				for (Task task : Runs.implementation(individual).getApplication()) {
					if (TaskPropertyService.isProcess(task)) {
						// clustered by the interpreter, slots counted by the clustering checker
						assertTrue(ClusterPropertyService.getTaskCluster(task) >= 0);
						assertTrue(ProcessInvasicPropertyService.getNumSIslots(task) > 0);
					}
				}
				if (ImplementationPropertyService.isFeasible(Runs.implementation(individual))) {
					feasibleFound = true;
					for (Mapping<Task, Resource> mapping : Runs.implementation(individual).getMappings()) {
						// each process carries the WCET of its own mapping onto its cluster's processor type
						if (ProcessorInvasicPropertyService.getProcessorType(mapping.getTarget()).equals(ClusterPropertyService.getClusterProcessorRequirement(mapping.getSource()))) {
							// A delta of 0 demands exact equality.
							assertEquals(MappingInvasicPropertyService.getWCET(mapping), ProcessInvasicPropertyService.getWCET(mapping.getSource()), 0);
						}
					}
					for (String objective : new String[] { "makeSpan", "throughput", "energy", "procCost", "procEfficiency" }) {
						assertTrue(objective, Runs.value(individual, objective) > 0);
					}
				}
			}
			// Each encoding type must yield at least one feasible individual.
			assertTrue(type.name(), feasibleFound);
		}
	}

	/**
	 * Returns individuals of the requirement-based exploration of one process
	 * of the WCET on any processor type.
	 */
	protected List<Individual> singleProcess(int wcet) throws Exception {
		// This builds one task t1 with PERIOD 12500 and no edges, resources or links. It is mapped
		// onto three processor types with the same WCET and powers 10, 2 and 16.
		String json = Specs.write(folder.getRoot(), Specs.task("t1", false, Specs.attribute("PERIOD", 12500)), "", "", "",
				Specs.mapping("t1", "AMD_ELAN", wcet, 10) + ", " + Specs.mapping("t1", "POWER_PC", wcet, 2) + ", "
						+ Specs.mapping("t1", "MOTOROLA", wcet, 16));
		List<Module> modules = Runs.load("configs/requirements.xml");
		Runs.module(modules, InvasicSpecificationModule.class).setFilePathE3(json);
		// Three individuals suffice, since every one must satisfy the assertions.
		return Runs.complete(modules, 3);
	}

	@Test
	public void clusterIsFeasibleOnlyWithinTheSlotsOfACore() throws Exception {
		for (Individual individual : singleProcess(500)) {
			assertTrue(ImplementationPropertyService.isFeasible(Runs.implementation(individual)));
			// the throughput, 1 / latency, is not rounded to a whole number
			double throughput = Runs.value(individual, "throughput");
			assertNotEquals(Math.rint(throughput), throughput, 1e-9);
		}
		// more than 2 ms of the 2.5 ms period need more than the 10 slots of a core of any type
		for (Individual individual : singleProcess(16500)) {
			assertFalse(ImplementationPropertyService.isFeasible(Runs.implementation(individual)));
			// An infeasible individual is not evaluated, so its energy objective is null.
			assertNull(Runs.value(individual, "energy"));
		}
	}
}
