/*
 * Variable stating that a process sits in a cluster id; the cluster-based encoder builds one for
 * each task and each cluster allowed by its priority position.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

@SuppressWarnings("serial")
public class CB_taskInClusterVar extends Variable implements ClusteringVariable {

	protected CB_taskInClusterVar(Task process, Integer clusterId) {
		super(process, clusterId);

		// The check must follow super, which has to come first; a non-process task still aborts
		// construction here.
		if (!TaskPropertyService.isProcess(process)) {
			throw new IllegalArgumentException("The task " + process.getId() + " is not a process.");
		}
	}

	public Task getProcess() {
		return (Task) this.get(0);
	}

	public Integer getClusterId() {
		return (Integer) this.get(1);
	}

}
