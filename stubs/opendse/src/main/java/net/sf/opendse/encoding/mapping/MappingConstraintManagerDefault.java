/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.mapping;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.sf.opendse.encoding.variables.T;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.ProcessPropertyService.MappingModes;

import org.opt4j.satdecoding.Constraint;

/**
 * Encodes the mappings of the processes with the generator of their mapping
 * mode.
 */
public class MappingConstraintManagerDefault {

	/**
	 * Returns the generator of each mapping mode.
	 */
	protected Map<MappingModes, MappingConstraintGenerator> makeGeneratorMap() {
		Map<MappingModes, MappingConstraintGenerator> result = new HashMap<>();
		result.put(MappingModes.DESIGNER, new MappingConstraintGeneratorDesigner());
		return result;
	}

	/**
	 * Encodes the mappings of the processes; the processes of this
	 * specification all have designer mappings.
	 */
	public Set<Constraint> toConstraints(Set<T> processVariables, Mappings<Task, Resource> mappings) {
		return makeGeneratorMap().get(MappingModes.DESIGNER).toConstraints(processVariables, mappings);
	}
}
