/*
 * Runs four full explorations, one per specification configuration, and checks every
 * implementation in each final archive. Each must be feasible, have every named objective positive
 * and map three distinct processes. The helper collects the processor ids used across the whole
 * archive, so each test can match them against the id pattern of its architecture.
 */
package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;

import org.junit.Test;
import org.opt4j.core.Individual;

import properties.ImplementationPropertyService;
import support.Runs;

/**
 * Each specification type, explored from its configuration.
 */
public class InvasicSpecificationModuleTest {

	/**
	 * Runs the configuration and returns the processors the processes of the
	 * archive's implementations are mapped onto; every implementation is
	 * feasible, maps the three processes of the input and has positive
	 * objectives.
	 */
	protected static Set<String> explore(String configuration, String... objectives) {
		List<Individual> archive = Runs.run(Runs.load(configuration));
		// An empty archive would let every later check pass without testing anything.
		assertFalse(archive.isEmpty());
		Set<String> targets = new HashSet<>();
		for (Individual individual : archive) {
			Specification implementation = Runs.implementation(individual);
			assertTrue(ImplementationPropertyService.isFeasible(implementation));
			for (String objective : objectives) {
				assertTrue(objective, Runs.value(individual, objective) > 0);
			}
			// A set, so a process with several mappings in one implementation still counts once.
			Set<Task> processes = new HashSet<>();
			for (Mapping<Task, Resource> mapping : implementation.getMappings()) {
				processes.add(mapping.getSource());
				// Targets accumulate over all individuals, unlike the processes, which are counted
				// per implementation.
				targets.add(mapping.getTarget().getId());
			}
			assertEquals(3, processes.size());
		}
		return targets;
	}

	@Test
	public void kitSingle() {
		for (String target : explore("configs/kit-single.xml", "makeSpan", "throughput", "energy", "procCost")) {
			// Each used id must be processor followed by a digit 0 to 7 and a digit 0 to 5, such
			// as processor 3 5.
			assertTrue(target, target.matches("processor [0-7] [0-5]"));
		}
	}

	@Test
	public void kitMulti() {
		for (String target : explore("configs/kit-multi.xml", "makeSpan", "throughput", "energy", "procCost")) {
			assertTrue(target, target.matches("processor \\d+"));
		}
	}

	@Test
	public void x10() {
		for (String target : explore("configs/x10.xml", "makeSpan", "throughput", "energy", "procCost")) {
			assertTrue(target, target.matches("processor [01] [01] [ab]"));
		}
	}

	@Test
	public void e3() {
		// Only this configuration also checks the procEfficiency objective.
		for (String target : explore("configs/e3.xml", "makeSpan", "throughput", "energy", "procCost", "procEfficiency")) {
			assertTrue(target, target.matches("p[1-6]"));
		}
	}
}
