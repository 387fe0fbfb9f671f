/*
 * Turns a solved model into concrete routings for communication tasks on a tiled network-on-chip.
 * Each message runs between the resources its sender and receiver are bound to, using
 * deterministic XY routing between routers. The overridden mapping decoder stores the decoded
 * mappings in a field, and the routing decoder reads that field, so mappings must be decoded
 * first. Routes are found in the specification's architecture. Any link a route uses is added to
 * the implementation allocation if absent, and each routing gets its own directed copies of the
 * links and endpoints.
 */
package interpreter;

import com.google.inject.Inject;

import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.encoding.ImplementationEncodingModular;
import net.sf.opendse.encoding.interpreter.InterpreterVariable;
import net.sf.opendse.encoding.interpreter.SpecificationPostProcessor;
import net.sf.opendse.encoding.variables.MappingVariable;
import net.sf.opendse.encoding.variables.RoutingVariable;
import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Models.DirectedLink;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Routings;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.SpecificationWrapper;
import net.sf.opendse.optimization.constraints.SpecificationConstraints;

import org.opt4j.satdecoding.Model;

import properties.LinkInvasicPropertyService;
import properties.ResourceInvasicPropertyService;
import properties.RouterPropertyService;

public class InterpreterXY extends InterpreterVariable {

	/**
	 * Filled by decodeMappings and read by decodeRoutings to find where each message's sender and
	 * receiver run; it is null until mappings have been decoded.
	 */
	protected Mappings<Task, Resource> implementationMappings;
	/**
	 * The full specification from the wrapper; every tile, bus and router lookup walks its
	 * architecture, not the reduced implementation allocation.
	 */
	protected final Specification specification;
	
	/**
	 * Keeps the specification from the injected wrapper so later route searches can see links that
	 * the implementation does not yet allocate.
	 */
	@Inject
	public InterpreterXY(SpecificationPostProcessor postProcessor, ImplementationEncodingModular implementationEncoding,
			SpecificationConstraints specificationConstraints, SpecificationWrapper wrapper) {
		super(postProcessor, implementationEncoding, specificationConstraints);
		this.specification = wrapper.getSpecification();
	}

	@Override
	protected Mappings<Task, Resource> decodeMappings(Set<MappingVariable> mappingVariables, Model model,
			Mappings<Task, Resource> specificationMappings, Architecture<Resource, Link> implementationArchitecture,
			Application<Task, Dependency> implementationApplication) {
		// Keeps the result for decodeRoutings, which needs each task's bound resource to compute
		// routes.
		this.implementationMappings = super.decodeMappings(mappingVariables, model, specificationMappings, implementationArchitecture, implementationApplication);
		return implementationMappings;
	}

	protected Routings<Task, Resource, Link> decodeRoutings(Set<RoutingVariable> routingVariables, Model model,
			Application<Task, Dependency> implementationApplication,
			Architecture<Resource, Link> implementationAllocation

	) {

		// Maps each communication task to its own small architecture holding the path its message
		// takes; non-communication tasks get no entry.
		Routings<Task, Resource, Link> result = new Routings<Task, Resource, Link>();

		// the routings are derived from the XY-routes between the bound resources
		for (Task task : implementationApplication) {
			
			// only do this for communication tasks
			if (TaskPropertyService.isCommunication(task)) {				
				// For a message on a single resource this holds only a copy of that resource;
				// otherwise it holds directed copies of every hop.
				Architecture<Resource, Link> routing = new Architecture<Resource, Link>();
				
				// assure there is exactly one predecessor and one successor (exactly one routing has to contain this task)
				if (implementationApplication.getPredecessorCount(task) == 1 && implementationApplication.getSuccessorCount(task) == 1) {
					// Taking the first element is enough because the counts were just checked to
					// be exactly one.
					Task predecessor = implementationApplication.getPredecessors(task).iterator().next();
					Task successor = implementationApplication.getSuccessors(task).iterator().next();
					
					// Both ends must be bound to exactly one resource; otherwise the message has
					// no single source and destination, and an exception is thrown.
					if (implementationMappings.get(successor).size() == 1 && implementationMappings.getTargets(predecessor).size() == 1) {
						Resource source = implementationMappings.getTargets(predecessor).iterator().next();
						Resource destination = implementationMappings.getTargets(successor).iterator().next();
								
						
						// Sender and receiver share a resource, so the message needs no link, just
						// that resource as a vertex.
						if (source.equals(destination)) {
							Resource routingRes = copy(source);
							routing.addVertex(routingRes);
						}
						else {
							// Collects hops as a set; each piece of the route is built separately
							// and merged here.
							Set<DirectedLink> routingLinks = new HashSet<DirectedLink>();
							
							Resource sourceRouter = getRouter(source, specification.getArchitecture());
							Resource destRouter = getRouter(destination, specification.getArchitecture());
							
							// Both resources sit on the same tile, so the message stays on the
							// tile bus and never enters the NoC.
							if (sourceRouter.equals(destRouter)) {
								routingLinks.addAll(getRouteOnTile(source, destination, specification.getArchitecture()));
							}
							else {
								// Across tiles the path is source, bus, source router, then the XY
								// hops, then destination router, bus, destination. For example,
								// with routers one hop apart this gives 2 + 1 + 2 = 5 directed
								// links.
								Set<DirectedLink> toSourceRouter = getRouterRoute(source, true, specification.getArchitecture());
								Set<DirectedLink> betweenRouters = getRouteBetweenRouters(sourceRouter, destRouter, specification.getArchitecture());
								
								// false turns the tile-to-router hops around so they lead from the
								// router down to the destination.
								Set<DirectedLink> fromDestRouter = getRouterRoute(destination, false, specification.getArchitecture());
								
								routingLinks.addAll(toSourceRouter);
								routingLinks.addAll(betweenRouters);
								routingLinks.addAll(fromDestRouter);
							}
								
							// The allocation stores a link once, undirected; the routing keeps a
							// directed edge so the direction of travel is recorded.
							for (DirectedLink dLink : routingLinks) {
								
								// Links on the route may not have been allocated yet; adding them
								// here makes the implementation contain every link a message uses.
								if (! implementationAllocation.containsEdge(dLink.getLink())) {
									implementationAllocation.addEdge(dLink.getLink(), dLink.getSource(), dLink.getDest(), EdgeType.UNDIRECTED);
								}							
								
								// add a directed link representing the direction rather than the link itself

								routing.addEdge(copy(implementationAllocation.getEdge(dLink.getLink())), copy(implementationAllocation.getVertex(dLink.getSource())), copy(implementationAllocation.getVertex(dLink.getDest())), EdgeType.DIRECTED);
							}
						}
					}
					else {
						// Raised when the sender or receiver is bound to zero or several
						// resources.
						throw new IllegalArgumentException("successor or predecessor of communication " + task.getId()+" has not exactly one binding");
					}
				}
				else {
					// Raised when the message has zero or several senders or receivers.
					throw new IllegalArgumentException("communication " + task.getId()+" has more than one pre- or successor");
				}
				// Stored after the checks, so a task that fails them aborts decoding and gets no
				// partial routing.
				result.set(task, routing);
			}
		}

		return result;
	}
	
	/**
	 * Rebuilds the directed link from copies of its link and both endpoints, so route pieces do
	 * not share element objects with the architecture they came from.
	 */
	protected DirectedLink copyDirLink(DirectedLink original) {
		return new DirectedLink(copy(original.getLink()), copy(original.getSource()), copy(original.getDest()));
	}
	
	/**
	 * {@code tileResource1} and {@code tileResource2} are different tile resources. Get the links connecting both,
	 * using an existing VirtualBus Resource.
	 */
	protected Set<DirectedLink> getRouteOnTile(Resource tileResource1, Resource tileResource2, Architecture<Resource, Link> implArch) {
		
		// Holds exactly two hops: resource 1 to the bus, then the bus to resource 2.
		Set<DirectedLink> result = new HashSet<DirectedLink>();
		
		// get the single bus link that should connect this resource
		Link busLink = implArch.getIncidentEdges(tileResource1).iterator().next();
		
		// find the corresponding "virtual bus resource"
		Resource bus = implArch.getOpposite(tileResource1, busLink);
		
		// Stays null if no bus link reaches tileResource2; the second hop is then built with a
		// null link.
		Link otherBusLink = null;
				
		// find the link connecting the bus resource to tile resource 2
		for (Link l : implArch.getIncidentEdges(bus)) {
			// If several bus links reach tileResource2, the last one found is used.
			if (implArch.getOpposite(bus, l).equals(tileResource2)){
				otherBusLink = l;
			}
		}
		
		// Directions follow the message, from tileResource1 toward tileResource2.
		result.add(copyDirLink(new DirectedLink(busLink, tileResource1, bus)));
		result.add(copyDirLink(new DirectedLink(otherBusLink, bus, tileResource2)));
		return result;
	}

	/**
	 * Walks router by router, first along x until the columns match, then along y. For example,
	 * from (1,2) to (3,0) xDist is 2 and yDist is -2: it goes right to (2,2) and (3,2), then down
	 * to (3,1) and (3,0), four hops. Each step takes the neighbouring router one step closer on
	 * the current axis, using the x and y positions stored on routers. Both routers given must
	 * carry positions.
	 */
	protected Set<DirectedLink> getRouteBetweenRouters(Resource router1, Resource router2, Architecture<Resource, Link> implArch) {
		Set<DirectedLink> route = new HashSet<DirectedLink>();
		int xCoordSrc = RouterPropertyService.getXposition(router1);
		int yCoordSrc = RouterPropertyService.getYposition(router1);
		int xCoordDest = RouterPropertyService.getXposition(router2);
		int yCoordDest = RouterPropertyService.getYposition(router2);
		int xDist = xCoordDest - xCoordSrc;
		int yDist = yCoordDest - yCoordSrc;
		
		// Moves one router per hop; after the x phase it is in the destination's column, where the
		// y phase starts.
		Resource curRes = router1;
		
		// first route horizontally
		while (xDist != 0) {
			// The sign of the remaining distance gives the direction; each hop moves the distance
			// one step toward zero.
			boolean goingRight = xDist > 0;
			
			int curX = RouterPropertyService.getXposition(curRes);
			int curY = RouterPropertyService.getYposition(curRes);
			
			for (Link l : implArch.getIncidentEdges(curRes)) {
				// find next link in the XY-route
				
				if (ResourceInvasicPropertyService.isRouter(specification.getArchitecture().getOpposite(curRes, l))) {
					Resource other = implArch.getOpposite(curRes, l);
					int otherX = RouterPropertyService.getXposition(other);
					int otherY = RouterPropertyService.getYposition(other);
					
					// A valid x hop keeps the same row and changes the column by exactly one
					// toward the target.
					boolean rightRes = otherY == curY && ( goingRight ? otherX == curX+1 : otherX == curX-1);
					
					if (rightRes) {
						route.add(copyDirLink(new DirectedLink(l, curRes, other)));
						curRes = other;
						
						if (goingRight){
							xDist--;
						}
						else {
							xDist++;
						}
						// Stops searching once a hop is found, so each pass of the while loop adds
						// exactly one hop.
						break;
					}
				}
			}
		}
		
		// then route vertically
		while (yDist != 0) {
			// As on the x axis, the sign of yDist says whether to move up (increasing y) or down.
			boolean goingUp = yDist > 0;
			
			int curX = RouterPropertyService.getXposition(curRes);
			int curY = RouterPropertyService.getYposition(curRes);
			
			for (Link l : implArch.getIncidentEdges(curRes)) {
				// find next link in the XY-route
				
				if (ResourceInvasicPropertyService.isRouter(specification.getArchitecture().getOpposite(curRes, l))) {
					
					Resource other = implArch.getOpposite(curRes, l);
					int otherX = RouterPropertyService.getXposition(other);
					int otherY = RouterPropertyService.getYposition(other);
					
					// A valid y hop keeps the column found in the x phase and changes the row by
					// exactly one.
					boolean rightRes = otherX == curX && ( goingUp ? otherY == curY+1 : otherY == curY-1);
					
					if (rightRes) {
						route.add(copyDirLink(new DirectedLink(l, curRes, other)));
						curRes = other;
						
						if (goingUp){
							yDist--;
						}
						else {
							yDist++;
						}
						// One hop per pass, as in the horizontal phase.
						break;
					}
				}
			}
		}
		
		return route;
	}

	/**
	 * Get the route between a tile resource and the router of its tile.
	 * @param tileResource not an IVRouter
	 */
	protected Set<DirectedLink> getRouterRoute(Resource tileResource, boolean towardsRouter, Architecture<Resource, Link> implArch) {
		// Holds two hops, tile resource and bus plus bus and router, pointed by towardsRouter.
		Set<DirectedLink> result = new HashSet<DirectedLink>();
		
		// get the single bus link that should connect this resource
		Link busLink = implArch.getIncidentEdges(tileResource).iterator().next();
		
		// find the corresponding "virtual bus resource"
		Resource bus = implArch.getOpposite(tileResource, busLink);
		
		// The router is found through the tile's bus: the resource's first incident link is taken
		// as its bus link, and the bus's NoC link leads to the router.
		Resource router = null;
		Link routerLink = null;
		
		// find the link and router connected to the bus resource
		for (Link l : implArch.getIncidentEdges(bus)) {
			
			// If the bus has several NoC links, the last one visited wins.
			if (LinkInvasicPropertyService.isNocLink(l)) {
				router = implArch.getOpposite(bus, l);
				routerLink = l;
			}			
		}
		
		if (router == null) {
			// Raised when the bus has no NoC link, so the resource cannot reach the network.
			throw new IllegalArgumentException("No router found for resource "+tileResource.getId());
		}
		
		// towardsRouter true gives tile to bus to router for the sending side; false gives router
		// to bus to tile for the receiving side.
		result.add(towardsRouter ? copyDirLink(new DirectedLink(busLink, tileResource, bus)) : copyDirLink(new DirectedLink(busLink, bus, tileResource)));
		result.add(towardsRouter ? copyDirLink(new DirectedLink(routerLink, bus, router)) : copyDirLink(new DirectedLink(routerLink, router, bus)));
		
		return result;
	}
	
	/**
	 * Uses the same bus-then-NoC-link lookup as getRouterRoute but returns only the router. Unlike
	 * that method it also checks that the far end is a router. decodeRoutings compares the two
	 * results to decide whether a message stays on one tile.
	 */
	protected Resource getRouter(Resource tileResource, Architecture<Resource, Link> implArch) {
		// find the router of the tile
		// get the single bus link that should connect this resource
		Link busLink = implArch.getIncidentEdges(tileResource).iterator().next();
		
		// find the corresponding "virtual bus resource"
		Resource bus = implArch.getOpposite(tileResource, busLink);
		
		Resource router = null;
		
		// find the link and router connected to the bus resource
		for (Link l : implArch.getIncidentEdges(bus)) {
			
			if (LinkInvasicPropertyService.isNocLink(l)) {
				router = implArch.getOpposite(bus, l);
			}			
		}
		
		// Fails when no NoC link was found or when it leads to something that is not a router.
		if (router == null || ! ResourceInvasicPropertyService.isRouter(router)) {
			throw new IllegalArgumentException("No router found for resource "+tileResource.getId());
		}

		return router;
	}



}
