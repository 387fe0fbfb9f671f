/*
 * Ties each process task's varTM variable to its master maximum-neighbor-count variables, so a
 * task with varTM set picks exactly one count between the bounds and one without picks none. It
 * keeps the cluster-based method name but works per task, not per cluster index.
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

public class NeighborCountEncoderEdgeBased implements NeighborCountEncoder{
	
	/*
	 ****************
	 * Interface *
	 ****************
	 */

	public Set<Constraint> toConstraints(Application<Task, Dependency> application,int minNeighborCount, int maxNeighborCount){
		return makeUniqueClusterToNeighborCountAssignments(application,minNeighborCount, maxNeighborCount);
	}
	
	protected Set<Constraint> makeUniqueClusterToNeighborCountAssignments(Application<Task, Dependency> application, int minNeighborCount, int maxNeighborCount){
		
		Set<Constraint> constraints = new HashSet<Constraint>();
		

		for (Task t : application.getVertices()) {
			if (TaskPropertyService.isProcess(t)) {
				
				Constraint constraint = new Constraint("=", 0);
				constraint.add(-1, RequirementsVariables.p(RequirementsVariables.varTM(t)));
				// Inclusive range: a minimum above the maximum adds no count terms, leaving only
				// the -1 varTM term in a sum that must be zero.
				for (int neighborCount = minNeighborCount; neighborCount <= maxNeighborCount; neighborCount++) {
					constraint.add(RequirementsVariables.p(RequirementsVariables.varMaster_MaxNeighborCount(t, Integer.valueOf(neighborCount))));
				}
				constraints.add(constraint);
			}
		}		
		
		return constraints;
	}	
}
