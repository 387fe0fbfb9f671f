package io;

import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

import properties.LinkInvasicPropertyService;
import properties.LinkInvasicPropertyService.LinkTypes;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;
import properties.ResourceInvasicPropertyService.ResourceTypes;
import properties.RouterPropertyService;

/**
 * Builds a mesh NoC architecture from a list of resources: the tiles (with
 * their mesh coordinates <code>x</code> and <code>y</code>) and the processors,
 * memories and buses of each tile (naming it in <code>tileID</code>). Each tile
 * gets a router; its processors and memories are linked to its bus, the bus to
 * the router, and the routers to their mesh neighbors, as in
 * {@link KitArchMultiCoreTile}.
 */
public class NocBuilder {

	/** Attribute of a resource naming its tile */
	protected static final String tileIdAttribute = "tileID";

	/**
	 * Returns the mesh architecture of the given resources (the tiles only group
	 * them and are not part of it).
	 */
	public Architecture<Resource, Link> buildArchitecture(List<Resource> resources) {
		Architecture<Resource, Link> result = new Architecture<>();
		Map<String, Resource> tile_router_map = new HashMap<>();
		Map<String, Resource> tile_bus_map = new HashMap<>();
		Map<String, Integer> tile_processorCount_map = new HashMap<>();

		for (Resource res : resources) {
			if (ResourceInvasicPropertyService.isTile(res)) {
				int xCoord = Integer.parseInt(res.getAttribute("x"));
				int yCoord = Integer.parseInt(res.getAttribute("y"));
				Resource router = new Resource("router " + xCoord + " " + yCoord);
				ResourceInvasicPropertyService.setType(router, ResourceTypes.Router);
				ResourceInvasicPropertyService.setRouterId(router, router.getId());
				RouterPropertyService.setXposition(router, xCoord);
				RouterPropertyService.setYposition(router, yCoord);
				result.addVertex(router);
				tile_router_map.put(res.getId(), router);
				tile_processorCount_map.put(res.getId(), 0);
			}
		}
		// the processors of a tile lie side by side on the die
		int tileWidthOnDie = 1;
		for (Resource res : resources) {
			if (ResourceInvasicPropertyService.isProcessor(res)) {
				String tileId = res.getAttribute(tileIdAttribute);
				tile_processorCount_map.put(tileId, tile_processorCount_map.get(tileId) + 1);
				tileWidthOnDie = Math.max(tileWidthOnDie, tile_processorCount_map.get(tileId));
			}
		}
		for (Resource res : resources) {
			if (ResourceInvasicPropertyService.isBus(res)) {
				String tileId = res.getAttribute(tileIdAttribute);
				Resource router = tile_router_map.get(tileId);
				ResourceInvasicPropertyService.setRouterId(res, router.getId());
				ResourceInvasicPropertyService.setBusId(res, res.getId());
				ResourceInvasicPropertyService.setBusId(router, res.getId());
				Link routerLink = new Link("router Link " + router.getId());
				LinkInvasicPropertyService.setLinkType(routerLink, LinkTypes.NocLink);
				result.addEdge(routerLink, router, res, EdgeType.UNDIRECTED);
				tile_bus_map.put(tileId, res);
			}
		}
		for (Resource res : resources) {
			if (ResourceInvasicPropertyService.isProcessor(res) || ResourceInvasicPropertyService.isMemory(res)) {
				String tileId = res.getAttribute(tileIdAttribute);
				Resource bus = tile_bus_map.get(tileId);
				ResourceInvasicPropertyService.setRouterId(res, tile_router_map.get(tileId).getId());
				ResourceInvasicPropertyService.setBusId(res, bus.getId());
				Link busLink = new Link("bus Link " + res.getId());
				LinkInvasicPropertyService.setLinkType(busLink, LinkTypes.BusLink);
				result.addEdge(busLink, res, bus, EdgeType.UNDIRECTED);
				if (ResourceInvasicPropertyService.isProcessor(res)) {
					int index = tile_processorCount_map.get(tileId) - 1;
					tile_processorCount_map.put(tileId, index);
					Resource router = tile_router_map.get(tileId);
					ProcessorInvasicPropertyService.setXpositionOnDie(res, RouterPropertyService.getXposition(router) * tileWidthOnDie + index);
					ProcessorInvasicPropertyService.setYpositionOnDie(res, RouterPropertyService.getYposition(router));
				}
			}
		}
		for (Resource router : tile_router_map.values()) {
			for (Resource other : tile_router_map.values()) {
				int xDist = RouterPropertyService.getXposition(other) - RouterPropertyService.getXposition(router);
				int yDist = RouterPropertyService.getYposition(other) - RouterPropertyService.getYposition(router);
				if ((xDist == 1 && yDist == 0) || (xDist == 0 && yDist == 1)) {
					Link nocLink = new Link("nocLink " + router.getId() + " " + other.getId());
					LinkInvasicPropertyService.setLinkType(nocLink, LinkTypes.NocLink);
					result.addEdge(nocLink, router, other, EdgeType.UNDIRECTED);
				}
			}
		}
		return result;
	}
}
