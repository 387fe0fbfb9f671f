/*
 * Gives each process task one equality constraint tying its varTM variable to its
 * per-processor-type master variables, so exactly one type is picked when varTM holds and none
 * otherwise. Unlike the cluster-based variant it needs no cluster count.
 */
package encoding.requirementBased;

import encoding.requirementBased.variables.RequirementsVariables;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.opt4j.satdecoding.Constraint;

import properties.ProcessorInvasicPropertyService;

public class ClusterToProcessorTypeBindingEncoderEdgeBased implements ClusterToProcessorTypeBindingEncoder{
	
	/*
	 ****************
	 * Interface *
	 ****************
	 */
	public Set<Constraint> toConstraints(Application<Task, Dependency> application){
		return makeUniqueTaskToProcessorTypeAssignments(application);
	}
	
	protected Set<Constraint> makeUniqueTaskToProcessorTypeAssignments(Application<Task, Dependency> application){
		
		Set<Constraint> constraints =  new HashSet<Constraint>();
		for(Task t : application.getVertices()){
			if (TaskPropertyService.isProcess(t)) {
				Constraint constraint = new Constraint("=", 0);
				// Weight -1 on varTM against weight 1 on each type term means the zero sum needs
				// as many chosen types as varTM's value, one or zero.
				constraint.add(-1, RequirementsVariables.p(RequirementsVariables.varTM(t)));
				for (ProcessorInvasicPropertyService.ProcessorTypes ptype : ProcessorInvasicPropertyService.ProcessorTypes.values()) {
					constraint.add(RequirementsVariables.p(RequirementsVariables.varMaster_ProcType(t, ptype)));
				}
				constraints.add(constraint);
			}
		}
		
		return constraints;
	}
}
