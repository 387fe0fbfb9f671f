/*
 * Builds a fixed 8x6 mesh of tiles, each holding one router, one processor, one memory and one
 * bus, and wires the routers to their grid neighbours. getKitArch creates the tiles row by row
 * through createOneProcessorTile, which returns each tile's router for the linking step.
 * getArchitecture then adds four fake processors that have no router. All names and ids are
 * derived from coordinates or local counters, so every call yields a new, independent graph.
 */
package io;

import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.ArrayList;
import java.util.List;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

import properties.LinkInvasicPropertyService;
import properties.LinkInvasicPropertyService.LinkTypes;
import properties.MemoryPropertyService;
import properties.MemoryPropertyService.MemoryTypes;
import properties.ProcessorInvasicPropertyService;
import properties.ProcessorInvasicPropertyService.ProcessorAttributes;
import properties.ProcessorInvasicPropertyService.ProcessorTypes;
import properties.ResourceInvasicPropertyService;
import properties.ResourceInvasicPropertyService.ResourceTypes;
import properties.RouterPropertyService;

/**
 * This class provides a Kit architecture with sixteen 
 * Motorola 68k processors, sixteen PowerPC processors
 * and sixteen AMD Elan processors.
 *
 */
public class KitArchSingleCoreTile implements ArchitectureProvider{

	/**
	 * 
	 * Returns an 8x6 NoC with sixteen AMD Elan processors,
	 * sixteen Motorola 68k processors and sixteen PowerPC processors,
	 * one per tile, with an undirected grid between the routers.
	 * 
	 * @return the architecture
	 */
	public Architecture<Resource, Link> getKitArch() {
		

		// One graph receives all tiles and mesh links; createOneProcessorTile adds each tile's
		// resources to it.
		Architecture<Resource, Link> result = new Architecture<>();
		
		
		// Indexed by row (y) first, then column (x), so routerGrid.get(y).get(x) is the router
		// created at (x, y).
		List<List<Resource>> routerGrid=new ArrayList<List<Resource>>();
		
		List<Resource> firstRow=new ArrayList<>();
		for(int i=0;i<8;i++) {
			// Rows 0 and 1 each hold eight tiles of one type: sixteen processors in total.
			firstRow.add(createOneProcessorTile(result, ProcessorTypes.AMD_ELAN, i, 0));
		}
		routerGrid.add(firstRow);
		
		List<Resource> secondRow=new ArrayList<>();
		for(int i=0;i<8;i++) {
			secondRow.add(createOneProcessorTile(result, ProcessorTypes.AMD_ELAN, i, 1));
		}
		routerGrid.add(secondRow);
		
		List<Resource> thirdRow=new ArrayList<>();
		for(int i=0;i<4;i++) {
			// Rows 2 to 5 are split at x = 4: columns 0 to 3 get one type and columns 4 to 7
			// another, giving sixteen of each over four rows.
			thirdRow.add(createOneProcessorTile(result, ProcessorTypes.MOTOROLA, i, 2));
		}
		for(int i=4;i<8;i++) {
			thirdRow.add(createOneProcessorTile(result, ProcessorTypes.POWER_PC, i, 2));
		}
		routerGrid.add(thirdRow);
		
		List<Resource> fourthRow=new ArrayList<>();
		for(int i=0;i<4;i++) {
			fourthRow.add(createOneProcessorTile(result, ProcessorTypes.MOTOROLA, i, 3));
		}
		for(int i=4;i<8;i++) {
			fourthRow.add(createOneProcessorTile(result, ProcessorTypes.POWER_PC, i, 3));
		}
		routerGrid.add(fourthRow);
		
		List<Resource> fifthRow=new ArrayList<>();
		for(int i=0;i<4;i++) {
			fifthRow.add(createOneProcessorTile(result, ProcessorTypes.MOTOROLA, i, 4));
		}
		for(int i=4;i<8;i++) {
			fifthRow.add(createOneProcessorTile(result, ProcessorTypes.POWER_PC, i, 4));
		}
		routerGrid.add(fifthRow);
		
		List<Resource> sixthRow=new ArrayList<>();
		for(int i=0;i<4;i++) {
			sixthRow.add(createOneProcessorTile(result, ProcessorTypes.MOTOROLA, i, 5));
		}
		for(int i=4;i<8;i++) {
			sixthRow.add(createOneProcessorTile(result, ProcessorTypes.POWER_PC, i, 5));
		}
		routerGrid.add(sixthRow);
		
		// The counters are local, so link names restart at zero on each call and are unique only
		// within one architecture.
		int horLinkNum=0, vertLinkNum=0;
		for(int rowIdx=0;rowIdx<routerGrid.size();rowIdx++) {
			List<Resource> row = routerGrid.get(rowIdx);
			for(int columnIdx=0;columnIdx<row.size();columnIdx++) {
				// The last column has no right neighbour. With 6 rows of 8 routers this makes 6 ×
				// 7 = 42 horizontal links.
				if(columnIdx<row.size()-1) {
					Resource current=row.get(columnIdx);
					Resource right=row.get(columnIdx+1);
					Link nocLink=new Link("horLink "+horLinkNum++);
					LinkInvasicPropertyService.setLinkType(nocLink, LinkTypes.NocLink);
					result.addEdge(nocLink, current, right, EdgeType.UNDIRECTED);
				}
				// The last row has no row after it. This makes 5 × 8 = 40 vertical links, so the
				// mesh has 82 links in all.
				if(rowIdx<routerGrid.size()-1) {
					Resource current=row.get(columnIdx);
					// The same column index in row rowIdx + 1 is the router at y + 1.
					Resource below=routerGrid.get(rowIdx+1).get(columnIdx);
					Link vertLink=new Link("vertLink "+vertLinkNum++);
					LinkInvasicPropertyService.setLinkType(vertLink, LinkTypes.NocLink);
					result.addEdge(vertLink, current, below, EdgeType.UNDIRECTED);		
				}
			}
		}

		return result;		
	}
	
	/**
	 * Creates a NoC tile and adds it to the architecture.
	 * 
	 * @param arch	architecture, where the tile will be added
	 * @param processorType	type of processor on the tile
	 * @param xCoord x-position of the tile 
	 * @param yCoord y-position of the tile
	 * @return the router of the tile
	 */
	protected Resource createOneProcessorTile(Architecture<Resource, Link> arch, ProcessorTypes processorType, int xCoord, int yCoord) {

		// The ids of all four resources and all three links come from the coordinates. For (3, 2)
		// the router is "router 3 2". They are unique only while each coordinate pair is used
		// once.
		String routerId = "router "+xCoord+" "+yCoord;
		
		Resource router = new Resource(routerId);
		ResourceInvasicPropertyService.setType(router, ResourceTypes.Router);
		ResourceInvasicPropertyService.setRouterId(router, routerId);
		RouterPropertyService.setXposition(router, xCoord);
		RouterPropertyService.setYposition(router, yCoord);
		
		Resource processor = new Resource("processor "+xCoord+" "+yCoord);
		ResourceInvasicPropertyService.setType(processor, ResourceTypes.Processor);
		ResourceInvasicPropertyService.setRouterId(processor, routerId);
		ProcessorInvasicPropertyService.setProcessorType(processor, processorType);
		// With one processor per tile, its die position is the tile's grid position.
		ProcessorInvasicPropertyService.setXpositionOnDie(processor, xCoord);
		ProcessorInvasicPropertyService.setYpositionOnDie(processor, yCoord);

		Resource memory = new Resource("memory "+xCoord+" "+yCoord);
		ResourceInvasicPropertyService.setType(memory, ResourceTypes.Memory);
		ResourceInvasicPropertyService.setRouterId(memory, routerId);
		MemoryPropertyService.setMemoryType(memory, MemoryTypes.TLM);
		
		Resource bus = new Resource("bus "+xCoord+" "+yCoord);
		ResourceInvasicPropertyService.setType(bus, ResourceTypes.Bus);
		ResourceInvasicPropertyService.setRouterId(bus, routerId);
		
		Link processorLink=new Link("processor Link "+xCoord+" "+yCoord);
		// Inside a tile, the processor, memory and router are joined only through the bus, so the
		// tile forms a star around it.
		arch.addEdge(processorLink, processor, bus, EdgeType.UNDIRECTED);
		LinkInvasicPropertyService.setLinkType(processorLink, LinkTypes.BusLink);

		Link memoryLink=new Link("memory Link "+xCoord+" "+yCoord);
		arch.addEdge(memoryLink, memory, bus, EdgeType.UNDIRECTED);
		LinkInvasicPropertyService.setLinkType(memoryLink, LinkTypes.BusLink);
		

		Link routerLink=new Link("router Link "+xCoord+" "+yCoord);
		arch.addEdge(routerLink, router, bus, EdgeType.UNDIRECTED);
		// The router-to-bus link is typed NocLink, unlike the two BusLinks above.
		LinkInvasicPropertyService.setLinkType(routerLink, LinkTypes.NocLink);

		// Every resource of the tile records the ids of its bus and router as properties.
		// router.getId() equals routerId, so these ids match the one set at creation.
		ResourceInvasicPropertyService.setBusId(router, bus.getId());
		ResourceInvasicPropertyService.setBusId(processor, bus.getId());
		ResourceInvasicPropertyService.setBusId(memory, bus.getId());
		ResourceInvasicPropertyService.setBusId(bus, bus.getId());
		ResourceInvasicPropertyService.setRouterId(router, router.getId());
		ResourceInvasicPropertyService.setRouterId(processor, router.getId());
		ResourceInvasicPropertyService.setRouterId(memory, router.getId());
		ResourceInvasicPropertyService.setRouterId(bus, router.getId());
		
		
		// Both values start at 0, so a processor type with no case here gets area and frequency 0.
		double frequency=0,  area=0;
		// Switches on the type read back from the processor, which is the processorType set above.
		switch (ProcessorInvasicPropertyService.getProcessorType(processor)) {
		case AMD_ELAN:
			frequency=400;		//frequency in MHz
			// 81E-6 m^2 is 81 mm^2; the other types give 106 mm^2 and 135 mm^2.
			area = 81E-6;		//area in m^2;
			break;
		case POWER_PC:
			frequency=266;
			area = 106E-6;
			break;
		case MOTOROLA:
			frequency=550;
			area=135E-6;
			break;
		default:
			break;				
		}
		processor.setAttribute("area", Double.toString(area));
		processor.setAttribute("frequency", Double.toString(frequency));
		// The bus takes the same frequency as its processor.
		bus.setAttribute("frequency", Double.toString(frequency));			
		// Only the router is returned; the caller reaches the rest of the tile through the graph.
		return router;
	}
	
	/**
	 * Returns the Kit architecture with the fake processors added.
	 */
	@Override
	public Architecture<Resource, Link> getArchitecture() {
		Architecture<Resource, Link> architecture = getKitArch();
		// Runs after the grid is built, so the fake processors sit beside a complete mesh without
		// changing it.
		addFakeProcessors(architecture);
		return architecture;
	}
	
	/**
	 * Adds 4 processors marked as fake in a 2x2 matrix to the right of the Kit
	 * architecture, each attached to its own bus.
	 */
	protected void addFakeProcessors(Architecture<Resource, Link> architecture) {

		// Numbered in loop order: (8,4) gets 0, (8,5) gets 1, (9,4) gets 2 and (9,5) gets 3.
		int fakeId=0;
		for(int xPos=8;xPos<=9; xPos++) {
			// x 8 and 9 lie just past the mesh's last column, x 7, beside rows 4 and 5.
			for(int yPos=4;yPos<=5; yPos++) {
				Resource processor = new Resource("fake processor "+xPos+" "+yPos);
				ResourceInvasicPropertyService.setType(processor, ResourceTypes.Processor);
				// "fake router n" names no Resource in the graph; it exists only as this property
				// string.
				ResourceInvasicPropertyService.setRouterId(processor, "fake router "+fakeId);
				ResourceInvasicPropertyService.setBusId(processor, "fake bus "+fakeId);
				ProcessorInvasicPropertyService.setProcessorType(processor, ProcessorTypes.AMD_ELAN);
				ProcessorInvasicPropertyService.setXpositionOnDie(processor, xPos);
				ProcessorInvasicPropertyService.setYpositionOnDie(processor, yPos);

				// Area and frequency are -1, a value no real processor gets from
				// createOneProcessorTile.
				processor.setAttribute("area", Double.toString(-1));
				processor.setAttribute("frequency", Double.toString(-1));
				// The Fake attribute is stored as Boolean true under the enum's XML name.
				processor.setAttribute(ProcessorAttributes.Fake.getXmlString(), true);
				
				Resource bus = new Resource("fake bus "+fakeId);
				ResourceInvasicPropertyService.setType(bus, ResourceTypes.Bus);
				ResourceInvasicPropertyService.setBusId(bus, "fake bus "+fakeId);
				ResourceInvasicPropertyService.setRouterId(bus, "fake router "+fakeId);
				
				Link processorLink=new Link("fake link "+fakeId);
				// This is the only edge added for a fake tile, so fake processors connect neither
				// to the mesh nor to each other.
				architecture.addEdge(processorLink, processor, bus, EdgeType.UNDIRECTED);
				LinkInvasicPropertyService.setLinkType(processorLink, LinkTypes.BusLink);

				fakeId++;
			}
		}			
	}
	
	


	
}
