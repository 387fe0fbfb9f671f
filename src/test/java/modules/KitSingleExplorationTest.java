package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.opt4j.core.Individual;

import properties.ImplementationPropertyService;
import support.Runs;

public class KitSingleExplorationTest {

	@Test
	public void explorationOfKitSingleEndsWithFeasibleImplementations() {
		List<Individual> archive = Runs.run(Runs.load("configs/kit-single.xml"));
		assertFalse(archive.isEmpty());
		for (Individual individual : archive) {
			assertTrue(ImplementationPropertyService.isFeasible(Runs.implementation(individual)));
			for (String objective : new String[] { "makeSpan", "throughput", "energy", "procCost" }) {
				assertNotNull(objective, Runs.value(individual, objective));
				assertTrue(objective, Runs.value(individual, objective) > 0);
			}
			// one mapping for each of the three processes of the input application
			int mappings = 0;
			for (Object mapping : Runs.implementation(individual).getMappings()) {
				mappings++;
			}
			assertEquals(3, mappings);
		}
	}
}
