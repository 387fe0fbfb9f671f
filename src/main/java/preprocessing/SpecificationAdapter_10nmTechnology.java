/*
 * Rescales a specification to a 10 nm processor technology by overwriting attributes in place.
 * setArchitectureAttributes gives each processor a type-specific area, frequency and static power
 * plus fixed scheduling intervals, then copies a processor frequency onto each bus, so its
 * processor pass must come first. adaptApplicationAttributes shortens every task period by a fixed
 * factor, and adaptMappingAttributes scales each mapping's maximum power and WCET by ratios of 10
 * nm to 180 nm values for the target's processor type. The two adapt methods multiply the current
 * values, so calling either one twice scales twice.
 */
package preprocessing;

import java.util.Iterator;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;

import properties.BusInvasicPropertyService;
import properties.MappingInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;
import properties.TaskInvasicPropertyService;

import utilities.ArchitectureUtilities;

public class SpecificationAdapter_10nmTechnology {
	
	/** set area, frequency, static power and SI of the processors and the bus frequency **/
	public static void setArchitectureAttributes(Architecture<Resource, Link> architecture){
		
		// set SI of the resource
		double SI = 2e-05 ; 
		// Both intervals are the same for every processor, regardless of type.
		double SI_OS = 5e-06; 
		
		
		// set processor properties
				for (Iterator<Resource> iterator_r = architecture.iterator(); iterator_r.hasNext();) {
					Resource res = iterator_r.next();
					
					if (ResourceInvasicPropertyService.isProcessor(res)){
						double frequency =  0;
						double area = 0 ; 
						double staticPower = 0 ;
						// Area, frequency and static power come from one table per processor type;
						// an unlisted type keeps all three at 0.
						switch ( ProcessorInvasicPropertyService.getProcessorType(res)) {
						case AMD_ELAN:
							frequency = 3E09; 
							area =  3.4e-06 ; 
							staticPower = 1.3 ;
							break;
						case POWER_PC:
							// The int product 2,000,000,000 still fits in an int before it is
							// widened to double.
							frequency =  2 * 1000 * 1000 * 1000;
							area = 4.4e-06;
							staticPower = 0.3 ;
							break;
						case MOTOROLA:
							frequency = 4.2 * 1000 * 1000 * 1000; 
							area = 5.6e-06;
							staticPower = 2.2 ;
							break;
						}
						res.setAttribute( ProcessorInvasicPropertyService.ProcessorAttributes.Area.getXmlString(), Double.toString(area));
						res.setAttribute( ProcessorInvasicPropertyService.ProcessorAttributes.Frequency.getXmlString(), Double.toString(frequency));
						res.setAttribute( ProcessorInvasicPropertyService.ProcessorAttributes.StaticPower.getXmlString(), Double.toString(staticPower));
						
						
						// to set processor scheduling interval
						ProcessorInvasicPropertyService.setSchedulingInterval(res, SI);
						ProcessorInvasicPropertyService.setOsSchedulingInterval(res, SI_OS);
					}
				}
				
				// update bus frequency to the synchronous connected processor
				for (Iterator<Resource> iterator_r = architecture.iterator(); iterator_r.hasNext();) {
					Resource res = iterator_r.next();

					if (ResourceInvasicPropertyService.isBus(res)) {
						
						// Takes the frequency of the first processor that
						// ArchitectureUtilities.getProcessorsOnBus returns, parsed back from its
						// string attribute.
						double freq = Double.parseDouble(ArchitectureUtilities.getProcessorsOnBus(res, architecture).iterator().next().getAttribute( ProcessorInvasicPropertyService.ProcessorAttributes.Frequency.getXmlString()));
						res.setAttribute(BusInvasicPropertyService.BusAttributes.Frequency.getXmlString(), Double.toString(freq));
					}
				}
	}
		

	// adapt the period by modifying the attributes of task
	public static void adaptApplicationAttributes(Application<Task, Dependency> application) {
		// Example: a period of 0.01 becomes 0.01 * 0.2 = 0.002.
		double scalingFactor = 0.2;
		
		for (Iterator<Task> iterator = application.iterator(); iterator.hasNext();) {
			Task task = iterator.next();
			double period = TaskInvasicPropertyService.getPeriod(task);
			period =  period * scalingFactor ;
			// Overwrites the stored period, so later readers of the task see only the scaled
			// value.
			task.setAttribute(TaskInvasicPropertyService.TaskAttributes.Period.getXmlString(), Double.toString(period));
		}
		
	}


	// adapt the activeTime and maxPower by modifying the attributes of mappings
	public static void adaptMappingAttributes(Mappings<Task, Resource> mappings) {
		
		for (Iterator<Mapping<Task, Resource>> iterator = mappings.iterator(); iterator.hasNext();) {
			Mapping<Task, Resource> mapping =   iterator.next();
			
			double power_180nm = 0 ;
			double power_10nm = 0 ;
			double freq_180nm = 0 ;
			double freq_10nm = 0 ;  
			
			// Power and frequency pairs are chosen by the processor type of the mapping's target
			// resource.
			switch ( ProcessorInvasicPropertyService.getProcessorType(mapping.getTarget())) {
			case AMD_ELAN:
				power_180nm = 11 ;
				power_10nm = 6.6 ; 
				freq_180nm = 400 ;
				freq_10nm = 3 * 1000 ; // 3 GHz
				break;
			case POWER_PC:
				power_180nm =  2.2 ;
				power_10nm = 1.4000000000000001 ;
				freq_180nm = 266 ;
				freq_10nm =  2 * 1000 ; // 2 GHZ
				break;
			case MOTOROLA:
				power_180nm = 17.6 ;
				power_10nm = 11 ;
				freq_180nm = 550 ; 
				freq_10nm = 4.2 * 1000 ; // 4.2 GHz
				break;
			}
			
			// for active power set in mapping
			double power = (MappingInvasicPropertyService.getMaxPower(mapping)* power_10nm ) / power_180nm ;
			
			// for frequency , set in mapping
			double wcet = (MappingInvasicPropertyService.getWCET(mapping)* freq_180nm ) / freq_10nm ;
				
			// Both scaled values replace the originals on the mapping.
			mapping.setAttribute(MappingInvasicPropertyService.MappingAttributes.MaxPower.getXmlString(),Double.toString(power));
			mapping.setAttribute(MappingInvasicPropertyService.MappingAttributes.WCET.getXmlString(),Double.toString(wcet));
			
		}
	
	}


}
