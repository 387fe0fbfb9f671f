/*
 * Writes fixed hardware parameters onto the resources and links of an architecture in one of two
 * layouts. For a mesh NoC, every vertex gets a bit width and then settings for its processor, bus,
 * router or memory role, and every NoC link gets bandwidth, maximum service level and wire length.
 * For a bubble NoC, resources whose id attribute is "Noc Bubble" carry the link and router
 * parameters themselves, and every other resource is treated as a processor. All values are
 * constants of this class except the link maximum service level, which is injected.
 */
package preprocessing;

import com.google.inject.Inject;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

import org.opt4j.core.start.Constant;

import properties.BusInvasicPropertyService;
import properties.LinkInvasicPropertyService;
import properties.MemoryPropertyService;
import properties.NocBubbleNocPropertyService;
import properties.NocBubbleProcessorPropertyService;
import properties.NocLinkInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;
import properties.RouterPropertyService;

public class ArchitectureAttributeSetter {

	// Noc Bubble EncodingAlgo
	private final String NocBubble  = "Noc Bubble";
	
	// resource properties
	private final String Resource_Id = "id";
	/**
	 * Used as the bit width of every vertex in the mesh layout and as the link bit width of the
	 * bubble resource.
	 */
	private final int Resource_BitWidth = 32;

	// router properties
	private final int Router_Frequency = 100 * 1000 * 1000;  
	private final int Router_LatencyInCycles = 2; // each router is latency of x cycles
	private final double Router_EnergyPerBit  = 9.8e-13;   
	
	// memory property
	private final int Memory_AddressBitWidth = 32;
	private final int Memory_DataBitWidth = 32;
	private final int Memory_ControlBitWidth = 3;
	private final int Memory_IntrinsicLatencyCycles = 5;

	// bus properties
	private final int Bus_AIlengthInCycles = 7;
	private final double Bus_LinkLength  = 5 * 0.001; //5 mm
	
	// processor properties
	private final int Processor_MaxNumSlot = 10;
	private final double Processor_OsSchedulingInterval = 0.00001;
	private final double Processor_SchedulingInterval = 0.00005;
	
	/**
	 * The only value not fixed in this class; it becomes each link's maximum service level, which
	 * ArchitectureStatusProvider uses as the per-direction link capacity.
	 */
	private final int NocLink_MaxSL ;
	private final double NocLink_LinkLength  = 5 * 0.001; //5 mm
	private final double NocLink_Bandwidth = 3.2 * 1000 * 1000 *1000  ; // bit/second
	
	
	/**
	 * Guice supplies the value of the Opt4J constant "maximal slot number links" in this class's
	 * namespace.
	 */
	@Inject
	public ArchitectureAttributeSetter( @Constant(value="maximal slot number links", namespace=ArchitectureAttributeSetter.class) int maximum_slot_number_links){
		NocLink_MaxSL  = maximum_slot_number_links;
	}
	
	/**
	 * Sets all necessary attributes of the architecture (resources and links)
	 */
	public void setArchitectureAttributes_MeshNoC(Architecture<Resource, Link> architecture) {
		
		// The bit width is set before the kind checks, so every vertex gets it whatever its role.
		for (Resource res : architecture.getVertices()) {
			ResourceInvasicPropertyService.setBitWidth(res, Resource_BitWidth);
			
			// The branches are exclusive: a vertex gets only the settings of the first role it
			// matches, and a vertex with none of these roles keeps just its bit width.
			if (ResourceInvasicPropertyService.isProcessor(res)) {
				ProcessorInvasicPropertyService.setMaximumNumOfSlots(res, Processor_MaxNumSlot);
				ProcessorInvasicPropertyService.setSchedulingInterval(res, Processor_SchedulingInterval);
				ProcessorInvasicPropertyService.setOsSchedulingInterval(res, Processor_OsSchedulingInterval);
								
				double staticPower = 0;
				
				// Static power depends on processor type; a type not among the three cases keeps
				// the initial 0.
				switch ( ProcessorInvasicPropertyService.getProcessorType(res)) {
				case AMD_ELAN:
					staticPower = 1.0;
					break;
				case POWER_PC:
					staticPower = 0.2;
					break;
				case MOTOROLA:
					staticPower = 1.6;
					break;
				}
				
				// Stored as a string attribute under the processor static-power key, as no setter
				// is used for it.
				res.setAttribute( ProcessorInvasicPropertyService.ProcessorAttributes.StaticPower.getXmlString(), Double.toString(staticPower));

			} else if (ResourceInvasicPropertyService.isBus(res)) {
				BusInvasicPropertyService.setArbitrationIntervalCycles(res, Bus_AIlengthInCycles);
				BusInvasicPropertyService.setWireLength(res, Bus_LinkLength);
			} else if (ResourceInvasicPropertyService.isRouter(res)) {
				RouterPropertyService.setEnergyPerBit(res, Router_EnergyPerBit);
				RouterPropertyService.setLatencyCycles(res, Router_LatencyInCycles);
				RouterPropertyService.setFrequency(res, Router_Frequency);
			} else if (ResourceInvasicPropertyService.isMemory(res)) {
				MemoryPropertyService.setAddressBitWidth(res, Memory_AddressBitWidth);
				MemoryPropertyService.setDataBitWidth(res, Memory_DataBitWidth);
				MemoryPropertyService.setControlBitWidth(res, Memory_ControlBitWidth);
				MemoryPropertyService.setIntrinsicLatencyCycles(res, Memory_IntrinsicLatencyCycles);
			}
		} 
		
		// Edges that are not NoC links keep their attributes unchanged.
		for (Link link : architecture.getEdges()) {
			if (LinkInvasicPropertyService.isNocLink(link)) {
				NocLinkInvasicPropertyService.setBandWidth(link, NocLink_Bandwidth);
				NocLinkInvasicPropertyService.setMaxServiceLevel(link, NocLink_MaxSL);
				NocLinkInvasicPropertyService.setWireLength(link, NocLink_LinkLength);
			}
		}
	}
	
	/**
	 * Sets all necessary attributes of the bubble NoC architecture resources
	 */
	public void setArchitectureAttributes_BubbleNoC(Architecture<Resource, Link> architecture) {
		
		for (Resource res : architecture.getVertices()) {
			
			// Matches on the text of the id attribute; any other vertex, whatever its kind, takes
			// the processor branch.
			if (res.getAttribute(Resource_Id).equals(NocBubble)) {
				NocBubbleNocPropertyService.setLinkBitWidth(res, Resource_BitWidth);
				NocBubbleNocPropertyService.setLinkBandWidth(res, NocLink_Bandwidth);
				NocBubbleNocPropertyService.setLinkMaxServiceLevel(res, NocLink_MaxSL);
				NocBubbleNocPropertyService.setLinkWireLength(res, NocLink_LinkLength);
				NocBubbleNocPropertyService.setRouterEnergyPerBit(res, Router_EnergyPerBit);
				NocBubbleNocPropertyService.setRouterFrequency(res, Router_Frequency);
				NocBubbleNocPropertyService.setRouterLatencyCycles(res, Router_LatencyInCycles);
			}else{
				// Processor settings go through the bubble processor service, but use the same
				// constants as the mesh layout.
				NocBubbleProcessorPropertyService.setMaximumNumOfSlots(res, Processor_MaxNumSlot);
				NocBubbleProcessorPropertyService.setOsSchedulingInterval(res, Processor_OsSchedulingInterval);
				NocBubbleProcessorPropertyService.setSchedulingInterval(res, Processor_SchedulingInterval);
				NocBubbleProcessorPropertyService.setBitWidth(res, Resource_BitWidth);
								
				double staticPower = 0;
				
				// Same static-power table as the mesh layout, with 0 kept for an unlisted type.
				switch ( NocBubbleProcessorPropertyService.getProcessorType(res)) {
				case AMD_ELAN:
					staticPower = 1.0;
					break;
				case POWER_PC:
					staticPower = 0.2;
					break;
				case MOTOROLA:
					staticPower = 1.6;
					break;
				}
				
				// Written under the same processor static-power key as in the mesh layout, so
				// readers of that key see both layouts alike.
				res.setAttribute( ProcessorInvasicPropertyService.ProcessorAttributes.StaticPower.getXmlString(), Double.toString(staticPower));

			} 
		}
	}
}
