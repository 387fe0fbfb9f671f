/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;

/**
 * The mapping is chosen.
 */
@SuppressWarnings("serial")
public class M extends Variable implements MappingVariable {

	M(Mapping<Task, Resource> mapping) {
		super(mapping);
	}

	@SuppressWarnings("unchecked")
	public Mapping<Task, Resource> getMapping() {
		return (Mapping<Task, Resource>) get(0);
	}
}
