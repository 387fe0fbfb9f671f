/*
 * Encodes capacity limits per candidate cluster: the processor slots of the process tasks placed
 * in a cluster must not exceed the maximum slots of the processor type bound to it. For each
 * cluster, processor type and process task it defines a task-cluster-type variable by AND
 * constraints over the task-in-cluster and cluster-type variables, weighted by the task's slot
 * need. Only processor types found in the architecture are used.
 */
package encoding.requirementBased;

import encoding.requirementBased.variables.RequirementsVariables;

import evaluators.requirementBased.ClusteringChecker;

import java.util.HashSet;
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

public class ProcessorCapacityEncoderClusterBased implements ProcessorCapacityEncoder{
	
	/*
	 ****************
	 * Interface *
	 ****************
	 */
	public Set<Constraint> toConstraints(Application<Task, Dependency> application, Architecture<Resource, Link> architecture){
		
		return createProcessorCapacityConstraints(application, architecture);
		
	}
	
	protected Set<Constraint> createProcessorCapacityConstraints(Application<Task, Dependency> application, Architecture<Resource, Link> architecture) {
		
		Set<Constraint> constraints =  new HashSet<Constraint>();
		
		// Cluster indices run from the process count minus one down to zero; no process tasks
		// means no constraints.
		int maxClusterIndex = -1;
		for (Task t : application.getVertices()) {
			if (TaskPropertyService.isProcess(t)) {
				maxClusterIndex++;
			}
		}
		
		Set<ProcessorInvasicPropertyService.ProcessorTypes> procTypes = ArchitectureUtilities.getProcessorTypes(architecture);
		while(maxClusterIndex >=0) {
			// All processor types share this at-most-zero constraint; when one type variable is
			// set, only that type's product terms and capacity term can be non-zero.
			Constraint constraint = new Constraint(Constraint.Operator.LE,0);
			
			Integer cluster = new Integer(maxClusterIndex);
			
			for (ProcessorInvasicPropertyService.ProcessorTypes procType: procTypes) {
				for (Task process : application.getVertices()) {
					if(TaskPropertyService.isProcess(process)){
						Set<Variable> variableSet = new HashSet<Variable>();
						variableSet.add(RequirementsVariables.varTask_Cluster(process, cluster));
						variableSet.add(RequirementsVariables.varCluster_ProcType(cluster, procType));
						constraints.addAll(Constraints.generateAndConstraints(variableSet, RequirementsVariables.varTask_Cluster_ProcType(process, cluster, procType)));
						constraint.add(ClusteringChecker.getNumProcessorSlot(process, architecture, procType),RequirementsVariables.p(RequirementsVariables.varTask_Cluster_ProcType(process, cluster, procType)));
					}
				}
				// Subtracting the type's capacity makes the sum slots used minus capacity: tasks
				// needing 2 and 3 slots on a 4-slot type give 5 - 4 = 1 > 0, which is rejected.
				constraint.add(-1*ArchitectureInvasicPropertyService.getProcessorMaximumNumOfSlots(architecture, procType), RequirementsVariables.p(RequirementsVariables.varCluster_ProcType(cluster, procType)));
			}
		
			constraints.add(constraint);				
			maxClusterIndex--;
		}
		
		return constraints;
	}
}
