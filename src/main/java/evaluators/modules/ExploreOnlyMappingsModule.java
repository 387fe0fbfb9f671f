package evaluators.modules;

import net.sf.opendse.optimization.DesignSpaceExplorationModule;
import net.sf.opendse.optimization.VariableClassOrder;

import org.opt4j.core.start.Constant;

/**
 * Guides the exploration by using the mappings as VariableClassOrder parts and
 * omits TileAlocs or optionally only contains them at the end.
 */
public class ExploreOnlyMappingsModule extends DesignSpaceExplorationModule {
	
	/**
	 * The constant sits in the VariableClassOrderMappingsOnly namespace, so that class's
	 * constructor receives this value.
	 */
	@Constant(namespace = VariableClassOrderMappingsOnly.class, value = "exploreTileAloc")
	protected boolean exploreTileAloc = false;
	
	public boolean isExploreTileAloc() {
		return exploreTileAloc;
	}
	
	public void setExploreTileAloc(boolean exploreTileAloc) {
		this.exploreTileAloc = exploreTileAloc;
	}

	@Override
	protected void config() {
		// Replaces the default order, so only mappings, tile invasions and, if enabled, TileAloc
		// variables are ranked.
		bind(VariableClassOrder.class).to(VariableClassOrderMappingsOnly.class);
	}

}
