/*
 * Declares a parameterless encoder that returns a set of solver constraints.
 */
package encoding.requirementBased;

import java.util.Set;

import org.opt4j.satdecoding.Constraint;

public interface TaskClusteringEncoder{

	/*
	 ****************
	 * Interface *
	 ****************
	 */
	public Set<Constraint> toConstraints();
	
	
}
