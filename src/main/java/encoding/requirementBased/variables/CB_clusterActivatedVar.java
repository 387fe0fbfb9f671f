/*
 * Variable marking one cluster id as activated; the cluster-based encoder ties every
 * task-to-cluster variable for that id to it.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;

public class CB_clusterActivatedVar extends Variable implements ClusteringVariable {

	protected CB_clusterActivatedVar(Integer clusterId) {
		super(clusterId);
	}

	public Integer getClusterId() {
		return (Integer) get(0);
	}

}
