/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of mappings with lookups by task and by resource.
 */
public class Mappings<T extends Task, R extends Resource> implements Iterable<Mapping<T, R>> {

	protected final Set<Mapping<T, R>> mappings = new LinkedHashSet<>();

	public void add(Mapping<T, R> mapping) {
		mappings.add(mapping);
	}

	/**
	 * Returns the mappings of the task (empty if there are none).
	 */
	public Set<Mapping<T, R>> get(T source) {
		Set<Mapping<T, R>> result = new LinkedHashSet<>();
		for (Mapping<T, R> mapping : mappings) {
			if (mapping.getSource().equals(source)) {
				result.add(mapping);
			}
		}
		return result;
	}

	/**
	 * Returns the mappings onto the resource (empty if there are none).
	 */
	public Set<Mapping<T, R>> get(R target) {
		Set<Mapping<T, R>> result = new LinkedHashSet<>();
		for (Mapping<T, R> mapping : mappings) {
			if (mapping.getTarget().equals(target)) {
				result.add(mapping);
			}
		}
		return result;
	}

	/**
	 * Returns the resources the task is mapped onto.
	 */
	public Set<R> getTargets(T source) {
		Set<R> result = new LinkedHashSet<>();
		for (Mapping<T, R> mapping : get(source)) {
			result.add(mapping.getTarget());
		}
		return result;
	}

	@Override
	public Iterator<Mapping<T, R>> iterator() {
		return mappings.iterator();
	}
}
