/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Utilities on models.
 */
public class Models {

	/**
	 * A link seen in one direction, from {@code source} to {@code dest}.
	 */
	public static class DirectedLink {

		protected final Link link;
		protected final Resource source;
		protected final Resource dest;

		public DirectedLink(Link link, Resource source, Resource dest) {
			this.link = link;
			this.source = source;
			this.dest = dest;
		}

		public Link getLink() {
			return link;
		}

		public Resource getSource() {
			return source;
		}

		public Resource getDest() {
			return dest;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof DirectedLink)) {
				return false;
			}
			DirectedLink other = (DirectedLink) obj;
			return link.equals(other.link) && source.equals(other.source) && dest.equals(other.dest);
		}

		@Override
		public int hashCode() {
			return Objects.hash(link, source, dest);
		}

		@Override
		public String toString() {
			return link + " (" + source + " -> " + dest + ")";
		}
	}

	/**
	 * Returns the directed links of the graph: a directed edge once, an
	 * undirected edge in both directions.
	 */
	public static Iterable<DirectedLink> getLinks(Architecture<Resource, Link> architecture) {
		List<DirectedLink> result = new ArrayList<>();
		for (Link link : architecture.getEdges()) {
			Resource first = architecture.getEndpoints(link).getFirst();
			Resource second = architecture.getEndpoints(link).getSecond();
			if (architecture.getEdgeType(link) == EdgeType.DIRECTED) {
				result.add(new DirectedLink(link, architecture.getSource(link), architecture.getDest(link)));
			} else {
				result.add(new DirectedLink(link, first, second));
				result.add(new DirectedLink(link, second, first));
			}
		}
		return result;
	}
}
