/*
 * For every communication task, requires exactly one hop-distance variable to be chosen, from hop
 * 0 to maxHop inclusive, so each message gets a single hop distance; process tasks are skipped.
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

public class HopDistanceEncoder{

	/*
	 ****************
	 * Interface *
	 ****************
	 */
	public Set<Constraint> toConstraints(Application<Task, Dependency> application,int maxHop){
		return makeUniqueHopDistanceAssignments(application,maxHop);
	}
	
	protected Set<Constraint> makeUniqueHopDistanceAssignments(Application<Task, Dependency> application, int maxHop){
		
		Set<Constraint> constraints =  new HashSet<Constraint>();
		
		for(Task t : application.getVertices()){
			if (TaskPropertyService.isCommunication(t)) {
				
				HashSet<Variable> variableSet = new HashSet<Variable>();
				
				// The bound is inclusive and starts at zero: maxHop 2 yields variables for hops 0,
				// 1 and 2, three choices in all.
				for (int hop =0; hop <= maxHop; hop++) {
					Integer hopInteger = new Integer(hop);
					variableSet.add(RequirementsVariables.varMessage_HopDistance(t, hopInteger));
				}
				// A fresh set per message keeps each pick-exactly-one constraint limited to that
				// message's own variables.
				constraints.add(Constraints.generatePickExactlyNConstraint(variableSet, 1));
			}
		}

		
		return constraints;
	}
}
