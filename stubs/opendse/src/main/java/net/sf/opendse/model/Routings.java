/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The routing graph of each message. In a specification a routing graph is the
 * part of the architecture a message may use; in an implementation it is the
 * route the message takes, with directed links in message direction.
 */
public class Routings<T extends Task, R extends Resource, L extends Link> {

	protected final Map<T, Architecture<R, L>> routings = new HashMap<>();
	protected final Architecture<R, L> defaultRouting;

	public Routings() {
		this(null);
	}

	/**
	 * Routings where every message not set explicitly may use
	 * {@code defaultRouting}.
	 */
	Routings(Architecture<R, L> defaultRouting) {
		this.defaultRouting = defaultRouting;
	}

	public Architecture<R, L> get(T communication) {
		Architecture<R, L> routing = routings.get(communication);
		return routing == null ? defaultRouting : routing;
	}

	public void set(T communication, Architecture<R, L> routing) {
		routings.put(communication, routing);
	}
}
