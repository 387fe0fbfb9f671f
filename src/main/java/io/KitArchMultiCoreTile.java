package io;

import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

import properties.LinkInvasicPropertyService;
import properties.LinkInvasicPropertyService.LinkTypes;
import properties.MemoryPropertyService;
import properties.MemoryPropertyService.MemoryTypes;
import properties.ProcessorInvasicPropertyService;
import properties.ProcessorInvasicPropertyService.ProcessorTypes;
import properties.ResourceInvasicPropertyService;
import properties.ResourceInvasicPropertyService.ResourceTypes;
import properties.RouterPropertyService;

/**
 * This class provides a Kit architecture with four 4-core tiles having a 
 * Motorola 68k processor, four 4-core tiles having a PowerPC processor,
 * two 6-core tiles and two 4-core tiles having an AMD Elan processor.
 *
 */
public class KitArchMultiCoreTile implements ArchitectureProvider{

	
	/**
	 * These counters live in the instance and are never reset, so a second getArchitecture call on
	 * the same object continues numbering processors, buses, memories and links; router ids come
	 * from coordinates and repeat.
	 */
	private int processorNumber=0, onTileBusNumber=0, memoryNumber=0, onTileLinkNumber=0,
			horLinkNumber=0, vertLinkNumber=0;

	/**
	 * 
	 * Returns a 4x3 NoC with four 4-core tiles having a 
	 * Motorola 68k processor, four 4-core tiles having a PowerPC 
	 * processor, two 6-core tiles and two 4-core tiles having an
	 * AMD Elan processor.
	 * 
	 * @return the architecture
	 */
	public Architecture<Resource, Link> getArchitecture() {
		Map<Resource, Set<Resource>> router_processorSet_map = 
				new HashMap<Resource, Set<Resource>>();	
		Architecture<Resource, Link> result = new Architecture<>();
		
		
		// Indexed [x][y]: four columns, three rows.
		Resource[][] routerGrid=new Resource[4][3];
		for(int x=0;x<2;x++) {
			for(int y=0;y<2;y++) {
				Set<Resource> processors = makeProcessorSet(4, ProcessorTypes.MOTOROLA);
				routerGrid[x][y]=makeTileAtCoordinates(x, y, processors, result);
				router_processorSet_map.put(routerGrid[x][y], processors);
			}
		}
		for(int x=2;x<4;x++) {
			for(int y=0;y<2;y++) {
				Set<Resource> processors = makeProcessorSet(4, ProcessorTypes.POWER_PC);
				routerGrid[x][y]=makeTileAtCoordinates(x, y, processors, result);
				router_processorSet_map.put(routerGrid[x][y], processors);
			}
		}
		// The top row y=2 is filled in three steps: six-core tiles in the middle columns,
		// four-core tiles at both corners.
		for(int x=1;x<3;x++) {
			int y=2;
			Set<Resource> processors = makeProcessorSet(6, ProcessorTypes.AMD_ELAN);
			routerGrid[x][y]=makeTileAtCoordinates(x,y,processors,result);
			router_processorSet_map.put(routerGrid[x][y], processors);
		}	
		
		Set<Resource> processors = makeProcessorSet(4, ProcessorTypes.AMD_ELAN);
		routerGrid[0][2]=makeTileAtCoordinates(0,2,processors,result);
		router_processorSet_map.put(routerGrid[0][2], processors);
		
		processors = makeProcessorSet(4, ProcessorTypes.AMD_ELAN);
		routerGrid[3][2]=makeTileAtCoordinates(3,2,processors,result);
		router_processorSet_map.put(routerGrid[3][2], processors);
		
		// Connects each router to its right and upper neighbour, giving 3*3=9 horizontal and 4*2=8
		// vertical links.
		for(int xPos=0; xPos<4;xPos++) {
			for(int yPos=0; yPos<3; yPos++) {
				Resource curRouter = routerGrid[xPos][yPos];
				if(xPos<3) {
					Resource right = routerGrid[xPos+1][yPos];
					Link horLink = new Link("horLink "+horLinkNumber++);
					LinkInvasicPropertyService.setLinkType(horLink, LinkTypes.NocLink);
					result.addEdge(horLink, curRouter, right, EdgeType.UNDIRECTED);
				}
				if(yPos<2) {
					Resource up = routerGrid[xPos][yPos+1];
					Link vertLink = new Link("vertLink "+vertLinkNumber++);
					LinkInvasicPropertyService.setLinkType(vertLink, LinkTypes.NocLink);
					result.addEdge(vertLink, curRouter, up, EdgeType.UNDIRECTED);							
				}
			}
		}
		
		// Places processors on a 10x6 die grid. Tiles in rows 0 and 1 take 2x2 blocks, e.g. tile
		// (1,0) covers x 2..3, y 0..1. Top-row blocks are two rows high and 2, 3, 3, 2 columns
		// wide (x 0-1, 2-4, 5-7, 8-9), matching the 4, 6, 6, 4 cores.
		for(int xPos=0; xPos<4;xPos++) {
			for(int yPos=0; yPos<3; yPos++) {
				int minY=2*yPos, minX=0, maxX=0;
				if(yPos==2) {
					if(xPos==0) {
						minX=0;
						maxX=1;
					} else if (xPos==1) {
						minX=2;
						maxX=4;
					} else if (xPos==2) {
						minX=5;
						maxX=7;
					} else if (xPos==3) {
						minX=8;
						maxX=9;
					}
				} else {
					minX=2*xPos;
					maxX=minX+1;
				}
				Resource curRouter = routerGrid[xPos][yPos];
				int x=minX, y=minY;
				// Fills the block row by row. Which processor gets which slot follows HashSet
				// order and is not fixed.
				for(Resource proc : router_processorSet_map.get(curRouter)) {
					ProcessorInvasicPropertyService.setXpositionOnDie(proc, x);
					ProcessorInvasicPropertyService.setYpositionOnDie(proc, y);
					if(x<maxX) {
						x++;
					} else {
						x=minX;
						y++;
					}
					
				}
			}
		}
		

		

		return result;		
	}
	
	/**
	 * Creates a set of <code>number</code> processors, having attributes with the given
	 * <code>type</code>.
	 * 
	 * @param number	int specifiying the number of cores in the set
	 * @param type		type of the processors
	 * @return	A set with <code>number</code> different processors of type <code>type</code>.
	 */
	protected Set<Resource> makeProcessorSet(int number, ProcessorTypes type) {
		Set<Resource> result = new HashSet<>();
		for(int i=0; i<number;i++) {
			Resource processor = new Resource("processor "+processorNumber++);
			ResourceInvasicPropertyService.setType(processor, ResourceTypes.Processor);
			ProcessorInvasicPropertyService.setProcessorType(processor,type);
			result.add(processor);
		}
		return result;
	}
	
	/**
	 * Creates a tile with a bus, a memory, a router and the processors in 
	 * <code>processors</code> that are attached to the bus. Adds the
	 * tile to the architecture.
	 * 
	 * @param xCoord	x-position of the router
	 * @param yCoord	y-position of the router
	 * @param processors	a set of processors
	 * @param arch	architecture, where the tile will be added
	 * @return the router of the tile
	 */
	protected Resource makeTileAtCoordinates(int xCoord, int yCoord, Set<Resource> processors, Architecture<Resource, Link> arch) {
		Resource bus = new Resource("bus " + onTileBusNumber++);
		ResourceInvasicPropertyService.setType(bus, ResourceTypes.Bus);
		ResourceInvasicPropertyService.setBusId(bus, bus.getId());
		
		Resource memory = new Resource("memory "+memoryNumber++);
		ResourceInvasicPropertyService.setType(memory, ResourceTypes.Memory);
		MemoryPropertyService.setMemoryType(memory, MemoryTypes.TLM);
		
		Resource router = new Resource("router "+xCoord+" "+yCoord);
		ResourceInvasicPropertyService.setType(router, ResourceTypes.Router);
		RouterPropertyService.setXposition(router, xCoord);
		RouterPropertyService.setYposition(router, yCoord);
		
		// A copy, so adding the memory leaves the caller's processor set unchanged; that set is
		// kept in router_processorSet_map.
		Set<Resource> toConnect = new HashSet<>(processors);
		toConnect.add(memory);
		for(Resource connect: toConnect) {
			Link link = new Link("onTileLink "+onTileLinkNumber++);
			LinkInvasicPropertyService.setLinkType(link, LinkTypes.BusLink);
			arch.addEdge(link, bus, connect, EdgeType.UNDIRECTED);
			ResourceInvasicPropertyService.setRouterId(connect, router.getId());
			ResourceInvasicPropertyService.setBusId(connect, bus.getId());
		}
		ResourceInvasicPropertyService.setRouterId(bus, router.getId());
		ResourceInvasicPropertyService.setRouterId(router, router.getId());
		ResourceInvasicPropertyService.setBusId(router, bus.getId());
		
		// The router-bus link is typed NocLink, unlike the BusLinks inside the tile.
		Link routerBusLink = new Link("onTileLink "+onTileLinkNumber++);
		LinkInvasicPropertyService.setLinkType(routerBusLink, LinkTypes.NocLink);
		arch.addEdge(routerBusLink, router, bus, EdgeType.UNDIRECTED);

		
		return router;
	}
	
}
