package encoding.evaluator;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Resource;

/**
 * A variable denoting the binding between a cluster id and a resource.
 */
public class ClusterBinding extends Variable{

	/**
	 * Position 0 holds the cluster id and position 1 the resource. Both getters rely on this
	 * order.
	 */
	protected ClusterBinding(int clusterId, Resource resource) {
		super(clusterId, resource);
	}
	
	public int getClusterId() {
		return (int) get(0);
	}
	
	public Resource getResource() {
		return (Resource) get(1);
	}

}
