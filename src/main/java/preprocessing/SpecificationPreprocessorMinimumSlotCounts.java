/*
 * Computes the minimum reservations a specification needs: for each process mapping the number of
 * scheduling-interval slots, and for each communication task the minimum NoC service level. The
 * instance registers itself with the injected multi-preprocessor when constructed, and
 * preprocessSpecification runs the mapping pass before the message pass. The conversions
 * themselves are done by SlotReservationChecker.
 */
package preprocessing;

import com.google.inject.Inject;

import evaluators.concrete.SlotReservationChecker;

import net.sf.opendse.encoding.preprocessing.SpecificationPreprocessorComposable;
import net.sf.opendse.encoding.preprocessing.SpecificationPreprocessorMulti;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import properties.ArchitectureInvasicPropertyService;
import properties.CommunicationInvasicPropertyService;
import properties.MappingInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.TaskInvasicPropertyService;

public class SpecificationPreprocessorMinimumSlotCounts extends SpecificationPreprocessorComposable{

	@Inject
	public SpecificationPreprocessorMinimumSlotCounts(SpecificationPreprocessorMulti multiPreprocessor) {
		// Registering in the constructor means that creating the instance through injection is
		// enough to include it in preprocessing.
		multiPreprocessor.addPreprocessor(this);
	}
	
	@Override
	public void preprocessSpecification(Specification specification) {
		setSICountMappingAttribute_MeshNoC(specification);
		setMessageMinServiceLevels_MeshNoC(specification);
	}
	
	
	private static void setSICountMappingAttribute_MeshNoC(Specification specification){
		for (Mapping<Task,Resource> mapping : specification.getMappings()){
			
			//get task
			Task task = mapping.getSource();
			double task_period = TaskInvasicPropertyService.getPeriod(task);
			
			//get resource
			Resource res = mapping.getTarget();
			double res_SI = ProcessorInvasicPropertyService.getSchedulingInterval(res);
			double res_SIos = ProcessorInvasicPropertyService.getOsSchedulingInterval(res);
			int res_maxNumSlot = ProcessorInvasicPropertyService.getMaximumNumOfSlots(res);
			
			// Only process tasks get a slot count; other mappings are skipped, although their task
			// and resource values are still read above.
			if (TaskPropertyService.isProcess(task)) {
				double task_activeTime = MappingInvasicPropertyService.getWCET(mapping);
				// The mapping's WCET is taken as the active time to convert into
				// scheduling-interval slots, bounded by the processor's maximum slot count.
				int numSIs = SlotReservationChecker.activeTime2SI(task_activeTime, task_period, res_SI, res_SIos, res_maxNumSlot);
				MappingInvasicPropertyService.setMinimumSIslots(mapping, numSIs);
			}
		}
	}
	
	
	private static void setMessageMinServiceLevels_MeshNoC(Specification specification){
		Architecture<Resource,Link> spec_architecture = specification.getArchitecture(); 
		for (Task message : specification.getApplication()){
			if (TaskPropertyService.isCommunication(message)){
				double payLoad = CommunicationInvasicPropertyService.getPayload(message);
				double period = TaskInvasicPropertyService.getPeriod(message);
				// Bandwidth and maximum service level are architecture-wide values, so every
				// message is measured against the same link.
				double bandwidth = ArchitectureInvasicPropertyService.getNoclinkBandwidth(spec_architecture);
				int maxSL = ArchitectureInvasicPropertyService.getNoclinkMaxServiceLevel(spec_architecture);
				
				int numSlots = SlotReservationChecker.payload2SL(payLoad, period, bandwidth, maxSL);
				// The result is stored on the message task itself, not on a mapping.
				CommunicationInvasicPropertyService.setMinimumServiceLevel(message, numSlots);
			}
		}
	}

}
