package modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.opt4j.core.Individual;

import com.google.inject.Module;

import properties.ImplementationPropertyService;
import support.Runs;

/**
 * The input needs 6 of the 10 SI slots of a processor per process and 6 of the
 * 10 service levels of a NoC link per message.
 */
public class CapacityConstraintsModuleTest {

	/**
	 * Resource and link capacities are switched together. The result is true only if all 20
	 * completed individuals are feasible.
	 */
	protected static boolean allFeasible(boolean useCapacityConstraints) {
		List<Module> modules = Runs.load("configs/capacity.xml");
		CapacityConstraintsModule capacity = Runs.module(modules, CapacityConstraintsModule.class);
		capacity.setUseResourceCapacityConstraints(useCapacityConstraints);
		capacity.setUseLinkCapacityConstraints(useCapacityConstraints);
		boolean result = true;
		for (Individual individual : Runs.complete(modules, 20)) {
			result &= ImplementationPropertyService.isFeasible(Runs.implementation(individual));
		}
		return result;
	}

	@Test
	public void capacitiesHoldInEveryImplementationOnlyWithTheConstraints() {
		assertTrue(allFeasible(true));
		// At 6 of 10 slots or levels, two processes on one processor or two messages on one link
		// exceed the capacity.
		assertFalse(allFeasible(false));
	}
}
