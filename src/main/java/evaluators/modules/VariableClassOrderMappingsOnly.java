package evaluators.modules;

import com.google.inject.Inject;

import encoding.variables.TileAloc;
import encoding.variables.TileExplore;

import net.sf.opendse.encoding.variables.M;
import net.sf.opendse.optimization.VariableClassOrder;

import org.opt4j.core.start.Constant;

/**
 * Defines the variable class order for mappings and tile invasions only.
 */
public class VariableClassOrderMappingsOnly extends VariableClassOrder {

	protected final boolean exploreTileAloc;

	/**
	 * Defines the variable class order for mappings and tile invasions only.
	 * 
	 * @param exploreTileAloc     If <code>true</code>, {@link TileAloc}
	 *                            variables are ordered after the mappings and
	 *                            tile invasions.
	 */
	@Inject
	public VariableClassOrderMappingsOnly(@Constant(namespace = VariableClassOrderMappingsOnly.class, value = "exploreTileAloc") boolean exploreTileAloc) {
		super();
		this.exploreTileAloc = exploreTileAloc;
	}

	@Override
	public int indexOf(Object object) {
		if (object instanceof M)
			return 0;
		if (object instanceof TileExplore)
			return 1;
		if (object instanceof TileAloc && this.exploreTileAloc)
			return 2;

		return -1;
	}

	@Override
	public int getOrderSize() {
		// Must equal the number of distinct indices indexOf can return: 3 with TileAloc, otherwise
		// 2.
		return this.exploreTileAloc ? 3 : 2;
	}
}
