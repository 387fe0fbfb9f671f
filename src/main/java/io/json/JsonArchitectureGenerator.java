package io.json;

import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.List;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

/**
 * Generates an Opendse {@link Architecture} from a {@link GsonSpec} object.
 */
public class JsonArchitectureGenerator {
	
	private JsonArchitectureGenerator() {}
	
	/**
	 * Constructs an Opendse {@link Architecture} from a {@link GsonSpec} object
	 * 
	 * @param gsonSpec
	 *            The gsonSpec object representing the architecture
	 * @return The Opendse {@link Architecture} representing its input
	 */
	public static Architecture<Resource, Link> generateArchitecture(final GsonSpec gsonSpec) {
		Architecture<Resource, Link> result = new Architecture<>();
		List<GsonSpec.JsonResource> jsonResources = gsonSpec.getResourceList();
		List<GsonSpec.JsonLink> jsonLinks = gsonSpec.getLinkList();
		
		// Resources must all be added before any link, because addLink rejects links whose
		// endpoints are not yet vertices.
		for (GsonSpec.JsonResource jsonResource : jsonResources) {
			result.addVertex(generateResource(jsonResource));
		}
		
		for (GsonSpec.JsonLink jsonLink : jsonLinks) {
			addLink(jsonLink, result);
		}
		
		return result;
	}
	
	/**
	 * Adds the given link to the architecture, unless the two resources are
	 * already neighbors.
	 * 
	 * @throws IllegalArgumentException
	 *             if a resource referenced by <code>jsonLink</code> is not part of
	 *             the <code>architecture</code>
	 * 
	 * @param jsonLink
	 *            The link to add.
	 * @param architecture
	 *            The architecture
	 */
	protected static void addLink(final GsonSpec.JsonLink jsonLink, final Architecture<Resource, Link> architecture) {
		Link link = new Link(jsonLink.id);
		String srcId = jsonLink.srcId;
		String destId = jsonLink.destId;
		
		// Both endpoints are checked before anything is added, so a bad link leaves the
		// architecture unchanged.
		if (architecture.getVertex(destId) == null || architecture.getVertex(srcId) == null) {
			throw new IllegalArgumentException("link leads to resources which are not in the architecture");
		}
		Resource first = architecture.getVertex(srcId);
		Resource second = architecture.getVertex(destId);
		// A second link between the same pair, in either direction, is silently dropped and the
		// first link's id is kept. The Link built above is then discarded.
		if (!architecture.getNeighbors(first).contains(second)) {
			architecture.addEdge(link, first, second, EdgeType.UNDIRECTED);
		}
	}
	
	/**
	 * Constructs an Opendse {@link Resource} from a {@link GsonSpec.JsonResource} object
	 * 
	 * @param jsonResource
	 *            The json object representing the resource
	 * @return The Opendse {@link Resource} representing its input
	 */
	protected static Resource generateResource(final GsonSpec.JsonResource jsonResource) {
		Resource result = new Resource(jsonResource.id);
		// Attribute values are stored as raw strings, with units converted later. A null attrList
		// throws NullPointerException.
		for (GsonSpec.JsonAttribute jsonAttr: jsonResource.attrList) {
			String name = jsonAttr.name;
			String value = jsonAttr.value;
			result.setAttribute(name, value);
		}
		return result;
	}
}
