/*
 * Switches capacity-aware encoding on or off for a design space exploration by rebinding two
 * OpenDSE defaults: the mapping constraint manager and the flexible routing encoding. Both flags
 * default to true and are read only inside config(), so they must be set before the module is
 * configured; later changes have no effect on the bindings.
 */
package modules;

import encoding.mapping.CapacityAwareMappingConstraintManager;
import encoding.routing.LinkCapacityConstraintEncoder;

import net.sf.opendse.encoding.mapping.MappingConstraintManagerDefault;
import net.sf.opendse.encoding.routing.RoutingEncodingFlexible;
import net.sf.opendse.optimization.DesignSpaceExplorationModule;

/**
 * This module is responsible for configuring the different constraints on the
 * resource and link capacities used in a DSE.
 *
 */
public class CapacityConstraintsModule extends DesignSpaceExplorationModule {

	public boolean useResourceCapacityConstraints = true;
	public boolean useLinkCapacityConstraints = true;
	
	public boolean isUseResourceCapacityConstraints() {
		return useResourceCapacityConstraints;
	}

	public void setUseResourceCapacityConstraints(
			boolean useResourceCapacityConstraints) {
		this.useResourceCapacityConstraints = useResourceCapacityConstraints;
	}

	public boolean isUseLinkCapacityConstraints() {
		return useLinkCapacityConstraints;
	}

	public void setUseLinkCapacityConstraints(boolean useLinkCapacityConstraints) {
		this.useLinkCapacityConstraints = useLinkCapacityConstraints;
	}
	

	@Override
	protected void config() {

		// When false, the default mapping constraint manager stays unbound here, and this module
		// adds no resource capacity rule.
		if (useResourceCapacityConstraints) {
			bind(MappingConstraintManagerDefault.class).to(CapacityAwareMappingConstraintManager.class);
		}
		
		if (useLinkCapacityConstraints) {
			bind(RoutingEncodingFlexible.class).to(LinkCapacityConstraintEncoder.class);
		}
	}

}
