/*
 * Contract for encoders that turn an application's tasks into constraints binding clusters to
 * processor types; Guice defaults to the cluster-based implementation unless another binding
 * exists.
 */
package encoding.requirementBased;

import com.google.inject.ImplementedBy;

import java.util.Set;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Task;

import org.opt4j.satdecoding.Constraint;

@ImplementedBy(ClusterToProcessorTypeBindingEncoderClusterBased.class)
public interface ClusterToProcessorTypeBindingEncoder{

	/*
	 ****************
	 * Interface *
	 ****************
	 */
	public Set<Constraint> toConstraints(Application<Task, Dependency> application);
	
}
