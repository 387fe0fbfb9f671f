package exploration;

import com.google.inject.Inject;

import encoding.variables.TileExplore;

import net.sf.opendse.optimization.VariableClassOrder;

/**
 * Exists only to add TileExplore to the injected variable order when constructed.
 */
public class VariableClassOrderTileExploration {

	@Inject
	public VariableClassOrderTileExploration(VariableClassOrder order) {
		
		//add tile exploration variables to the variable order
		order.add(TileExplore.class);
		
	}			 
}
