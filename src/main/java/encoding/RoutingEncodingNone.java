package encoding;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.encoding.RoutingEncoding;
import net.sf.opendse.encoding.variables.ApplicationVariable;
import net.sf.opendse.encoding.variables.MappingVariable;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Routings;
import net.sf.opendse.model.Task;

import org.opt4j.satdecoding.Constraint;

/**
 * Routing encoding that adds no constraints: the routes are not decided by the
 * SAT model but derived from the decoded mappings (see
 * {@link interpreter.InterpreterXY}).
 */
public class RoutingEncodingNone implements RoutingEncoding {

	@Override
	public Set<Constraint> toConstraints(Set<ApplicationVariable> applicationVariables,
			Set<MappingVariable> mappingVariables, Routings<Task, Resource, Link> routings) {
		return new HashSet<>();
	}

}
