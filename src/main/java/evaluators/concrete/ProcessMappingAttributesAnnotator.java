/*
 * Copies the context bit count, WCET and maximum power of each process task's mapping in the
 * implementation onto that task, so they can be read from the task itself. No objectives are
 * added, and the same implementation object is returned.
 */
package evaluators.concrete;

import java.util.HashSet;

import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.opt4j.core.Objectives;

import properties.MappingInvasicPropertyService;
import properties.ProcessInvasicPropertyService;

/**
 * Annotates each process of the implementation with the WCET, the power and
 * the code bits of its own mapping.
 */
public class ProcessMappingAttributesAnnotator extends AbstractUncheckedEvaluator {

	/**
	 * Public and static, so one assignment changes the priority that getPriority reports for every
	 * instance.
	 */
	public static int priority = 0;

	public ProcessMappingAttributesAnnotator() {
		super(new HashSet<>());
	}

	@Override
	public Specification actualEvaluation(Specification implementation, Objectives objectives) {
		for (Task task : implementation.getApplication()) {
			// Tasks that are not processes are skipped and get none of these attributes.
			if (TaskPropertyService.isProcess(task)) {
				// If a process has several mappings, each pass overwrites the values, so the last
				// mapping in iteration order wins. If it has none, the task keeps whatever values
				// it had.
				for (Mapping<Task, Resource> mapping : implementation.getMappings().get(task)) {
					ProcessInvasicPropertyService.setContextBitCount(task, MappingInvasicPropertyService.getContextBitCount(mapping));
					ProcessInvasicPropertyService.setWCET(task, MappingInvasicPropertyService.getWCET(mapping));
					ProcessInvasicPropertyService.setMaxPower(task, MappingInvasicPropertyService.getMaxPower(mapping));
				}
			}
		}
		return implementation;
	}

	@Override
	public int getPriority() {
		return priority;
	}

}
