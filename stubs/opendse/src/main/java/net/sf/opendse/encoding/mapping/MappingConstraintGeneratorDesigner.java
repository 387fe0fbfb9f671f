/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.mapping;

import static net.sf.opendse.encoding.variables.Variables.n;
import static net.sf.opendse.encoding.variables.Variables.p;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.encoding.variables.T;
import net.sf.opendse.encoding.variables.Variables;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;

import org.opt4j.satdecoding.Constraint;
import org.opt4j.satdecoding.Constraint.Operator;

/**
 * Mappings given by the designer: an active process takes exactly one of its
 * mappings, an inactive one none.
 */
public class MappingConstraintGeneratorDesigner implements MappingConstraintGenerator {

	@Override
	public Set<Constraint> toConstraints(Set<T> processVariables, Mappings<Task, Resource> mappings) {
		Set<Constraint> result = new HashSet<>();
		for (T process : processVariables) {
			// sum of the mappings + not active = 1
			Constraint constraint = new Constraint(Operator.EQ, 1);
			for (Mapping<Task, Resource> mapping : mappings.get(process.getTask())) {
				constraint.add(p(Variables.varM(mapping)));
			}
			constraint.add(n(process));
			result.add(constraint);
		}
		return result;
	}
}
