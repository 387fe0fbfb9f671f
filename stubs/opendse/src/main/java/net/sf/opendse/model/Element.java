/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A model element with an id and named attributes. A copy of an element (an
 * implementation element) has the copied element as its parent, sees the
 * parent's attributes and keeps its own writes local. Elements are equal if
 * their ids are equal.
 */
public class Element {

	protected final String id;
	protected final Element parent;
	protected final Map<String, Object> attributes = new HashMap<>();

	public Element(String id) {
		this.id = id;
		this.parent = null;
	}

	public Element(Element parent) {
		this.id = parent.getId();
		this.parent = parent;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the element this one was copied from, or {@code null} for a
	 * specification element.
	 */
	public Element getParent() {
		return parent;
	}

	/**
	 * Returns the value of the attribute (own value first, then the parent's),
	 * or {@code null} if it is not set.
	 */
	@SuppressWarnings("unchecked")
	public <O> O getAttribute(String name) {
		if (attributes.containsKey(name)) {
			return (O) attributes.get(name);
		}
		return parent == null ? null : parent.getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * Returns a snapshot of the names of the set attributes (own and inherited).
	 */
	public Set<String> getAttributeNames() {
		Set<String> names = parent == null ? new LinkedHashSet<>() : parent.getAttributeNames();
		names.addAll(attributes.keySet());
		return names;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Element && id.equals(((Element) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
