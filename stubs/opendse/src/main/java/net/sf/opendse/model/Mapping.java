/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

/**
 * A binding option of a task onto a resource.
 */
public class Mapping<T extends Task, R extends Resource> extends Element {

	protected final T source;
	protected final R target;

	public Mapping(String id, T source, R target) {
		super(id);
		this.source = source;
		this.target = target;
	}

	/**
	 * A copy of the mapping {@code parent} between the given (implementation)
	 * task and resource.
	 */
	public Mapping(Element parent, T source, R target) {
		super(parent);
		this.source = source;
		this.target = target;
	}

	public T getSource() {
		return source;
	}

	public R getTarget() {
		return target;
	}
}
