/*
 * Checks the order in which the implementation decoder decides its variables when only mappings
 * are explored. The decoder is built by Guice from the Kit exploration configuration, with and
 * without tile allocation exploration, and its lower bounds are compared class by class through
 * bound.
 */
package evaluators.modules;

import static org.junit.Assert.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Module;

import encoding.variables.TileAloc;
import encoding.variables.TileExplore;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.opendse.encoding.variables.M;
import net.sf.opendse.optimization.ImplementationDecoder;

import org.junit.Test;

import support.Runs;

public class ExploreOnlyMappingsModuleTest {

	/**
	 * Returns the lowest priority the decoder gives a variable of the class
	 * (the highest for the other variables, with {@code null}).
	 */
	protected static double bound(Map<Object, Double> lowerBounds, Class<?> variableClass, boolean lowest) {
		// Starting from the extremes, a class without variables gives MAX_VALUE as lowest and
		// -MAX_VALUE as highest, so comparisons with it pass.
		double result = lowest ? Double.MAX_VALUE : -Double.MAX_VALUE;
		for (Map.Entry<Object, Double> entry : lowerBounds.entrySet()) {
			// The other variables are those of none of the three explored classes; they are picked
			// when variableClass is null.
			boolean others = !(entry.getKey() instanceof M || entry.getKey() instanceof TileExplore || entry.getKey() instanceof TileAloc);
			if (variableClass == null ? others : variableClass.isInstance(entry.getKey())) {
				// The highest bound is raised by 1, so "lowest of A >= highest of B" means A lies
				// strictly above B: bounds {2, 3} of B give 4, and A needs at least 4.
				result = lowest ? Math.min(result, entry.getValue()) : Math.max(result, entry.getValue() + 1);
			}
		}
		return result;
	}

	protected static Map<Object, Double> lowerBounds(boolean exploreTileAloc) {
		List<Module> modules = Runs.load("configs/kit-exploration.xml");
		Runs.module(modules, ExploreOnlyMappingsModule.class).setExploreTileAloc(exploreTileAloc);
		ImplementationDecoder decoder = Guice.createInjector(modules).getInstance(ImplementationDecoder.class);
		return decoder.getLowerBounds(new HashSet<>(decoder.getVariables()));
	}

	@Test
	public void mappingsAreDecidedFirstThenTileExplorationThenOptionallyTileAllocation() {
		Map<Object, Double> bounds = lowerBounds(true);
		assertTrue(bound(bounds, M.class, true) >= bound(bounds, TileExplore.class, false));
		assertTrue(bound(bounds, TileExplore.class, true) >= bound(bounds, TileAloc.class, false));
		assertTrue(bound(bounds, TileAloc.class, true) >= bound(bounds, null, false));

		bounds = lowerBounds(false);
		assertTrue(bound(bounds, TileExplore.class, true) >= bound(bounds, null, false));
		// Without tile allocation exploration, TileAloc variables must not lie above the tile
		// exploration variables.
		assertTrue(bound(bounds, TileAloc.class, false) <= bound(bounds, TileExplore.class, true));
	}
}
