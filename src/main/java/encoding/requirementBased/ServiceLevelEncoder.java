/*
 * For every communication task, requires exactly one service-level variable to be chosen among
 * levels 1 to maxSL, so each message carries a single service level; process tasks get no
 * constraint.
 */
package encoding.requirementBased;

import encoding.requirementBased.variables.RequirementsVariables;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.encoding.constraints.Constraints;
import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Application;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.opt4j.satdecoding.Constraint;

public class ServiceLevelEncoder{

	/*
	 ****************
	 * Interface *
	 ****************
	 */
	public Set<Constraint> toConstraints(Application<Task, Dependency> application,int maxSL){
		return makeUniqueServiceLevelAssignments(application,maxSL);
	}
	
	protected Set<Constraint> makeUniqueServiceLevelAssignments(Application<Task, Dependency> application, int maxSL){
		
		Set<Constraint> constraints =  new HashSet<Constraint>();
		
		for(Task t : application.getVertices()){
			if (TaskPropertyService.isCommunication(t)) {
				
				HashSet<Variable> variableSet = new HashSet<Variable>();
				
				// Levels start at 1, not 0 as hop distances do: maxSL 3 yields levels 1, 2 and 3.
				for (int sl =1; sl <= maxSL; sl++) {
					Integer slInteger = new Integer(sl);
					variableSet.add(RequirementsVariables.varMessage_ServiceLevel(t, slInteger));
				}
				// Each message gets its own variable set and its own pick-exactly-one constraint.
				constraints.add(Constraints.generatePickExactlyNConstraint(variableSet, 1));
			}
		}

		
		return constraints;
	}


}
