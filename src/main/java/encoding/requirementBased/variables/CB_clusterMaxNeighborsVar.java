/*
 * Variable pairing a cluster id with a neighbor count; the getters read slots 0 and 1 in the order
 * the constructor passes them to super.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;

public class CB_clusterMaxNeighborsVar extends Variable {

	protected CB_clusterMaxNeighborsVar(Integer cluster, Integer neighborCount) {
		super(cluster, neighborCount);
	}

	public Integer getClusterId() {
		return (Integer) this.get(0);
	}

	public Integer getNeighborCount() {
		return (Integer) this.get(1);
	}
}
