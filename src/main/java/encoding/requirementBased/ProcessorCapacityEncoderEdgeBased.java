/*
 * Encodes capacity limits per master task instead of per cluster: the slots of later process tasks
 * joined to a master, plus the master's own slots, must fit the processor type chosen for it.
 * toConstraints first fills orderedTaskList with the process tasks in vertex iteration order;
 * createProcessorCapacityConstraints and getLowerPriorityTasks read that list, so they must run
 * after it.
 */
package encoding.requirementBased;

import encoding.requirementBased.variables.RequirementsVariables;

import evaluators.requirementBased.ClusteringChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.opendse.encoding.constraints.Constraints;
import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.opt4j.satdecoding.Constraint;

import properties.ArchitectureInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;

import utilities.ArchitectureUtilities;

public class ProcessorCapacityEncoderEdgeBased implements ProcessorCapacityEncoder{
	
	/**
	 * Process tasks in the order the application returns them; that order decides which tasks
	 * count as lower priority, and the list is rebuilt on each toConstraints call.
	 */
	protected List<Task> orderedTaskList;
	protected Application<Task, Dependency> application;
	/*
	 ****************
	 * Interface *
	 ****************
	 */
	public Set<Constraint> toConstraints(Application<Task, Dependency> application, Architecture<Resource, Link> architecture){
		
		orderedTaskList = new ArrayList<Task>();
		for (Task t: application.getVertices()) {
			if (TaskPropertyService.isProcess(t)) {
				orderedTaskList.add(t);
			}
		}
		
		return createProcessorCapacityConstraints(application, architecture);
		
	}
	
	protected Set<Constraint> createProcessorCapacityConstraints(Application<Task, Dependency> application, Architecture<Resource, Link> architecture) {
		
		Set<Constraint> constraints =  new HashSet<Constraint>();		
	
		Set<ProcessorInvasicPropertyService.ProcessorTypes> procTypes = ArchitectureUtilities.getProcessorTypes(architecture);
		
		for (Task task : orderedTaskList) {
			Constraint constraint = new Constraint(Constraint.Operator.LE,0);
			
			for (ProcessorInvasicPropertyService.ProcessorTypes procType: procTypes) {
				for (Task lowPriorityTask : getLowerPriorityTasks(task)) {
					Set<Variable> variableSet = new HashSet<Variable>();
					variableSet.add(RequirementsVariables.varMaster_ProcType(task, procType));
					variableSet.add(RequirementsVariables.varCTT(task, lowPriorityTask));
					// The AND constraint defines a variable that holds only when the master has
					// this type and varCTT links master and later task, so the later task's slots
					// count only then.
					constraints.addAll(Constraints.generateAndConstraints(variableSet, RequirementsVariables.varSlaveTask_Master_ProcType(lowPriorityTask, task, procType)));
					constraint.add(ClusteringChecker.getNumProcessorSlot(lowPriorityTask, architecture, procType),RequirementsVariables.p(RequirementsVariables.varSlaveTask_Master_ProcType(lowPriorityTask, task, procType)));
				}
				// The master's own slots come off the capacity: with 8 slots, a 3-slot master and
				// later tasks needing 2 and 4, the sum is 6 - 5 = 1 > 0, so not both may join.
				constraint.add(
						-1 * 	(  ArchitectureInvasicPropertyService.getProcessorMaximumNumOfSlots(architecture, procType) - 
								   ClusteringChecker.getNumProcessorSlot(task, architecture, procType)), 
						RequirementsVariables.p(RequirementsVariables.varMaster_ProcType(task, procType)));
			}
		
			constraints.add(constraint);	
		}
	
		return constraints;
	}
	
	/**
	 * Returns the tasks after the given one in orderedTaskList: a new empty list for the last
	 * task, otherwise a subList view backed by orderedTaskList.
	 */
	private List<Task> getLowerPriorityTasks(Task task){
		if (orderedTaskList.indexOf(task) == orderedTaskList.size() -1 ){
			return new ArrayList<>();
		}
		else
		{
			return orderedTaskList.subList(orderedTaskList.indexOf(task) + 1, orderedTaskList.size());
		}
	}
		
}
