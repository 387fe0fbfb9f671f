/*
 * Binding variable pairing a cluster id with a processor type; the getters cast by position, so
 * the constructor must keep passing the cluster first, then the type.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;

import properties.ProcessorInvasicPropertyService.ProcessorTypes;

public class CB_clusterProcessorTypeVar extends Variable implements BindingVariable {

	protected CB_clusterProcessorTypeVar(Integer cluster, ProcessorTypes type) {
		super(cluster, type);
	}

	public Integer getClusterId() {
		return (Integer) this.get(0);
	}

	public ProcessorTypes getProcessorType() {
		return (ProcessorTypes) this.get(1);
	}
}
