/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Models;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;

import org.opt4j.satdecoding.Literal;

/**
 * Factory of the variables and literals.
 */
public class Variables {

	public static Literal p(Variable variable) {
		return new Literal(variable, true);
	}

	public static Literal n(Variable variable) {
		return new Literal(variable, false);
	}

	public static T varT(Task task) {
		return new T(task);
	}

	public static M varM(Mapping<Task, Resource> mapping) {
		return new M(mapping);
	}

	public static R varR(Resource resource) {
		return new R(resource);
	}

	public static L varL(Link link) {
		return new L(link);
	}

	public static CR varCR(Task communication, Resource resource) {
		return new CR(communication, resource);
	}

	public static CLRR varCLRR(Task communication, Models.DirectedLink directedLink) {
		return new CLRR(communication, directedLink.getLink(), directedLink.getSource(), directedLink.getDest());
	}

	public static Variable varCRR(Task communication, Resource source, Resource dest) {
		return new CRR(communication, source, dest);
	}
}
