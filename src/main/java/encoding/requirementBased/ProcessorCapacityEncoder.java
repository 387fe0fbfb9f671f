/*
 * Contract for encoders that keep the processor slots demanded by grouped tasks within what each
 * processor type of the architecture offers; Guice defaults to the cluster-based implementation.
 */
package encoding.requirementBased;

import com.google.inject.ImplementedBy;

import java.util.Set;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;

import org.opt4j.satdecoding.Constraint;

@ImplementedBy(ProcessorCapacityEncoderClusterBased.class)
public interface ProcessorCapacityEncoder{

	/*
	 ****************
	 * Interface *
	 ****************
	 */
	public Set<Constraint> toConstraints(Application<Task, Dependency> application, Architecture<Resource, Link> architecture);
	
}
