package evaluators.requirementBased;

import evaluators.concrete.AbstractUncheckedEvaluator;

import java.util.HashSet;

import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.opt4j.core.Objectives;

import properties.ClusterPropertyService;
import properties.MappingInvasicPropertyService;
import properties.ProcessInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;

/**
 * Copies mapping-specific attributes onto process tasks for later evaluators. It defines no
 * objectives of its own.
 */
public class ProcessMappingAttributesAnnotator extends AbstractUncheckedEvaluator {
	
	
	public ProcessMappingAttributesAnnotator() {
		super(new HashSet<>());
	}

	/**
	 * Runs after ClusteringChecker, and always at priority 1 or higher.
	 */
	public static int priority = Math.max(0, ClusteringChecker.priority) + 1;
		
	// annotate information retrieved from the mappings onto the process tasks
	@Override
	public Specification actualEvaluation(Specification implementation, Objectives objectives) {			
		assignPrimaryAttributes(implementation);

		return implementation;
	}	

	
	private static void assignPrimaryAttributes(Specification implementation) {

		// assign context bit count (e.g., for determining the context switch time overhead), 
		//  the WCET and the MaxPower to the task
		
		// retrieve those information from the selected mapping, because the WCET and the MaxPower
		// may differ for different types of processors
		
		// Assumption at this point is that the clustering checker ran already
		for(Task task : implementation.getApplication()) {
			if (TaskPropertyService.isProcess(task)) {
				for(Mapping<Task, Resource> mapping : implementation.getMappings().get(task)) {					
					// Only mappings onto the processor type required by the task's cluster count.
					// If several match, the last one's values remain. If none match, the
					// attributes stay unset.
					if (ClusterPropertyService.getClusterProcessorRequirement(task).equals(ProcessorInvasicPropertyService.getProcessorType(mapping.getTarget()))) {
						ProcessInvasicPropertyService.setContextBitCount(task, MappingInvasicPropertyService.getContextBitCount(mapping));
						ProcessInvasicPropertyService.setWCET(task, MappingInvasicPropertyService.getWCET(mapping));
						ProcessInvasicPropertyService.setMaxPower(task, MappingInvasicPropertyService.getMaxPower(mapping));
					}
				}
			}
		}

	}
	
	
	@Override
	public int getPriority() {
		return priority;
	}	

}
