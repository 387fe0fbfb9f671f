/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

import edu.uci.ics.jung.graph.SparseMultigraph;
import edu.uci.ics.jung.graph.util.EdgeType;
import edu.uci.ics.jung.graph.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Common base of {@link Application} and {@link Architecture}: a JUNG graph of
 * elements (directed and undirected edges) with lookups by id. Edge endpoints
 * are always the graph's own vertex instances.
 */
public class Graph<V extends Element, E extends Element> extends SparseMultigraph<V, E> implements Iterable<V> {

	protected final Map<String, V> vertexIndex = new HashMap<>();
	protected final Map<String, E> edgeIndex = new HashMap<>();

	@Override
	public boolean addVertex(V vertex) {
		if (vertexIndex.containsKey(vertex.getId())) {
			return false;
		}
		vertexIndex.put(vertex.getId(), vertex);
		return super.addVertex(vertex);
	}

	@Override
	public boolean addEdge(E edge, Pair<? extends V> endpoints, EdgeType edgeType) {
		addVertex(endpoints.getFirst());
		addVertex(endpoints.getSecond());
		Pair<V> own = new Pair<>(getVertex(endpoints.getFirst()), getVertex(endpoints.getSecond()));
		boolean added = super.addEdge(edge, own, edgeType);
		if (added) {
			edgeIndex.put(edge.getId(), edge);
		}
		return added;
	}

	/**
	 * Returns the vertex with the id, or {@code null}.
	 */
	public V getVertex(String id) {
		return vertexIndex.get(id);
	}

	/**
	 * Returns this graph's vertex equal to the given one, or {@code null}.
	 */
	public V getVertex(V vertex) {
		return vertexIndex.get(vertex.getId());
	}

	/**
	 * Returns the edge with the id, or {@code null}.
	 */
	public E getEdge(String id) {
		return edgeIndex.get(id);
	}

	/**
	 * Returns this graph's edge equal to the given one, or {@code null}.
	 */
	public E getEdge(E edge) {
		return edgeIndex.get(edge.getId());
	}

	@Override
	public Iterator<V> iterator() {
		return getVertices().iterator();
	}
}
