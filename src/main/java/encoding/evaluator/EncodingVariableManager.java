package encoding.evaluator;

import java.util.HashMap;
import java.util.Map;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Resource;

import org.opt4j.satdecoding.Literal;

/**
 * 
 * Managation class for variables and liteals used for the evaluation sat
 * decoding encoding
 * 
 * 
 *
 */
public class EncodingVariableManager {

	// caches
	protected Map<Variable, Literal> pCache;
	/**
	 * Positive and negative literals are cached separately, so the same variable can yield one
	 * literal of each sign.
	 */
	protected Map<Variable, Literal> nCache;

	/**
	 * 
	 * Initiates the variable manager
	 * 
	 */
	public EncodingVariableManager() {
		pCache = new HashMap<Variable, Literal>();
		nCache = new HashMap<Variable, Literal>();
	}

	/**
	 * 
	 * Generates/returns a positive literal for a given variable
	 * 
	 * @param var
	 *            boolean variable
	 * @return associated literal
	 */
	public Literal pLiteral(Variable var) {
		// Returns the same Literal instance for equal variables. getClusterBinding and
		// getCoreAllocated build a new object on every call, so sharing a literal depends on how
		// those variables compare for equality.
		if (!pCache.containsKey(var)) {
			pCache.put(var, new Literal(var, true));
		}
		return pCache.get(var);
	}

	/**
	 * 
	 * Generates/returns a negative literal for a given variable
	 * 
	 * @param var
	 *            boolean variable
	 * @return associated literal
	 */
	public Literal nLiteral(Variable var) {
		if (!nCache.containsKey(var)) {
			nCache.put(var, new Literal(var, false));
		}
		return nCache.get(var);
	}

	/**
	 * 
	 * Generates/returns a cluster binding/cluster mapping variable for a given core
	 * and task cluster
	 * 
	 * @param clusterId
	 *            task cluster
	 * @param resource
	 *            processing resource
	 * @return resulting variable
	 */
	public ClusterBinding getClusterBinding(int clusterId, Resource resource) {
		return new ClusterBinding(clusterId, resource);
	}

	public CoreAllocated getCoreAllocated(Resource resource) {
		return new CoreAllocated(resource);
	}

}
