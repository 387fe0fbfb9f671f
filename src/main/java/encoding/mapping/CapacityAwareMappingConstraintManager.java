package encoding.mapping;

import java.util.Map;

import net.sf.opendse.encoding.mapping.MappingConstraintGenerator;
import net.sf.opendse.encoding.mapping.MappingConstraintManagerDefault;
import net.sf.opendse.model.properties.ProcessPropertyService.MappingModes;

/*
 * This class functions as a mapping constraint manager that is aware of when resources have a capacity
 * that could be exceeded in some solutions
 */

public class CapacityAwareMappingConstraintManager extends MappingConstraintManagerDefault {
	@Override
	protected Map<MappingModes,MappingConstraintGenerator> makeGeneratorMap(){
		// Starts from the default generators so every other mode keeps its behaviour; only the
		// DESIGNER entry is replaced.
		Map<MappingModes,MappingConstraintGenerator> result = super.makeGeneratorMap();
		result.put(MappingModes.DESIGNER, new CapacityAwareMappingEncoder());
		return result;		
	}
}
