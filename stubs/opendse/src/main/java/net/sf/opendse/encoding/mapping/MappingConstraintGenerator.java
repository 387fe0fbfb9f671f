/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.mapping;

import java.util.Set;

import net.sf.opendse.encoding.variables.T;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;

import org.opt4j.satdecoding.Constraint;

/**
 * Encodes the mapping of the processes of one mapping mode.
 */
public interface MappingConstraintGenerator {

	Set<Constraint> toConstraints(Set<T> processVariables, Mappings<Task, Resource> mappings);
}
