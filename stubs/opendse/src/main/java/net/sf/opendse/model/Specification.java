/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A specification (application, architecture, mapping options and routing
 * options) or, with a parent, an implementation decoded from the parent
 * specification.
 */
public class Specification {

	protected final Application<Task, Dependency> application;
	protected final Architecture<Resource, Link> architecture;
	protected final Mappings<Task, Resource> mappings;
	protected final Routings<Task, Resource, Link> routings;
	protected final Specification parent;
	protected final Map<String, Object> attributes = new HashMap<>();

	/**
	 * A specification in which every message may use every link.
	 */
	public Specification(Application<Task, Dependency> application, Architecture<Resource, Link> architecture,
			Mappings<Task, Resource> mappings) {
		this(application, architecture, mappings, new Routings<>(architecture), null);
	}

	/**
	 * An implementation of the specification {@code parent}.
	 */
	public Specification(Application<Task, Dependency> application, Architecture<Resource, Link> architecture,
			Mappings<Task, Resource> mappings, Routings<Task, Resource, Link> routings, Specification parent) {
		this.application = application;
		this.architecture = architecture;
		this.mappings = mappings;
		this.routings = routings;
		this.parent = parent;
	}

	public Application<Task, Dependency> getApplication() {
		return application;
	}

	public Architecture<Resource, Link> getArchitecture() {
		return architecture;
	}

	public Mappings<Task, Resource> getMappings() {
		return mappings;
	}

	public Routings<Task, Resource, Link> getRoutings() {
		return routings;
	}

	/**
	 * Returns the specification an implementation was decoded from, or
	 * {@code null} for a specification.
	 */
	public Specification getParent() {
		return parent;
	}

	@SuppressWarnings("unchecked")
	public <O> O getAttribute(String name) {
		return (O) attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Set<String> getAttributeNames() {
		return new HashSet<>(attributes.keySet());
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
