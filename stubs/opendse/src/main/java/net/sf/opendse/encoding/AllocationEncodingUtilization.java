/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.encoding.constraints.Constraints;
import net.sf.opendse.encoding.variables.CLRR;
import net.sf.opendse.encoding.variables.CR;
import net.sf.opendse.encoding.variables.M;
import net.sf.opendse.encoding.variables.MappingVariable;
import net.sf.opendse.encoding.variables.RoutingVariable;
import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.encoding.variables.Variables;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

import org.opt4j.satdecoding.Constraint;

/**
 * The default allocation: a resource is allocated exactly when a task is mapped
 * onto it or a message is routed over it, a link exactly when a message is
 * routed over it.
 */
public class AllocationEncodingUtilization implements AllocationEncoding {

	@Override
	public Set<Constraint> toConstraints(Set<MappingVariable> mappingVariables, Set<RoutingVariable> routingVariables,
			Architecture<Resource, Link> architecture) {
		Set<Constraint> result = new HashSet<>();
		for (Resource resource : architecture) {
			Set<Variable> using = new HashSet<>();
			for (MappingVariable variable : mappingVariables) {
				if (variable instanceof M && ((M) variable).getMapping().getTarget().equals(resource)) {
					using.add((M) variable);
				}
			}
			for (RoutingVariable variable : routingVariables) {
				if (variable instanceof CR && ((CR) variable).getResource().equals(resource)) {
					using.add((CR) variable);
				}
			}
			result.addAll(Constraints.generateOrConstraints(using, Variables.varR(resource)));
		}
		for (Link link : architecture.getEdges()) {
			Set<Variable> using = new HashSet<>();
			for (RoutingVariable variable : routingVariables) {
				if (variable instanceof CLRR && ((CLRR) variable).getLink().equals(link)) {
					using.add((CLRR) variable);
				}
			}
			result.addAll(Constraints.generateOrConstraints(using, Variables.varL(link)));
		}
		return result;
	}
}
