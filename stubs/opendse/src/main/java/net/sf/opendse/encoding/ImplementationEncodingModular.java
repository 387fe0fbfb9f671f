/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.opendse.encoding.constraints.Constraints;
import net.sf.opendse.encoding.mapping.MappingConstraintManagerDefault;
import net.sf.opendse.encoding.preprocessing.SpecificationPreprocessorMulti;
import net.sf.opendse.encoding.variables.ApplicationVariable;
import net.sf.opendse.encoding.variables.MappingVariable;
import net.sf.opendse.encoding.variables.ParameterVariable;
import net.sf.opendse.encoding.variables.RoutingVariable;
import net.sf.opendse.encoding.variables.T;
import net.sf.opendse.encoding.variables.Variables;
import net.sf.opendse.model.Element;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.parameter.Parameters.Parameter;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.SpecificationWrapper;
import net.sf.opendse.optimization.encoding.ImplementationEncoding;

import org.opt4j.satdecoding.Constraint;
import org.opt4j.satdecoding.Literal;

/**
 * The default encoding, composed of the mapping, routing and allocation
 * encodings and the parameters of the specification. The registered
 * preprocessors run on the specification before it is encoded.
 */
@Singleton
public class ImplementationEncodingModular implements ImplementationEncoding {

	protected final Specification specification;
	protected final SpecificationPreprocessorMulti preprocessor;
	protected final MappingConstraintManagerDefault mappingEncoding;
	protected final RoutingEncoding routingEncoding;
	protected final AllocationEncoding allocationEncoding;

	@Inject
	public ImplementationEncodingModular(SpecificationWrapper wrapper, SpecificationPreprocessorMulti preprocessor,
			MappingConstraintManagerDefault mappingEncoding, RoutingEncoding routingEncoding,
			AllocationEncoding allocationEncoding) {
		this.specification = wrapper.getSpecification();
		this.preprocessor = preprocessor;
		this.mappingEncoding = mappingEncoding;
		this.routingEncoding = routingEncoding;
		this.allocationEncoding = allocationEncoding;
	}

	@Override
	public Collection<Constraint> toConstraints() {
		preprocessor.preprocessSpecification(specification);
		Set<Constraint> result = new HashSet<>();

		// every task is active
		Set<ApplicationVariable> applicationVariables = new HashSet<>();
		Set<T> processVariables = new HashSet<>();
		for (Task task : specification.getApplication()) {
			T tVar = Variables.varT(task);
			applicationVariables.add(tVar);
			result.add(Constraints.generatePickExactlyNConstraint(Set.of(tVar), 1));
			if (TaskPropertyService.isProcess(task)) {
				processVariables.add(tVar);
			}
		}

		Set<MappingVariable> mappingVariables = new HashSet<>();
		for (Mapping<Task, Resource> mapping : specification.getMappings()) {
			mappingVariables.add(Variables.varM(mapping));
		}
		result.addAll(mappingEncoding.toConstraints(processVariables, specification.getMappings()));

		Set<Constraint> routing = routingEncoding.toConstraints(applicationVariables, mappingVariables,
				specification.getRoutings());
		Set<RoutingVariable> routingVariables = new HashSet<>();
		for (Constraint constraint : routing) {
			for (Literal literal : constraint.getLiterals()) {
				if (literal.variable() instanceof RoutingVariable) {
					routingVariables.add((RoutingVariable) literal.variable());
				}
			}
		}
		result.addAll(routing);
		result.addAll(allocationEncoding.toConstraints(mappingVariables, routingVariables,
				specification.getArchitecture()));
		result.addAll(toParameterConstraints());
		return result;
	}

	/**
	 * Each parameter of a resource or of the specification takes exactly one of
	 * its values.
	 */
	protected Set<Constraint> toParameterConstraints() {
		List<Object> owners = new ArrayList<>();
		owners.add(specification);
		owners.addAll(specification.getArchitecture().getVertices());

		Set<Constraint> result = new HashSet<>();
		for (Object owner : owners) {
			Map<String, Object> attributes = new HashMap<>();
			if (owner instanceof Element) {
				for (String name : ((Element) owner).getAttributeNames()) {
					attributes.put(name, ((Element) owner).getAttribute(name));
				}
			} else {
				attributes.putAll(specification.getAttributes());
			}
			for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
				if (attribute.getValue() instanceof Parameter) {
					Set<ParameterVariable> values = new HashSet<>();
					for (Object value : ((Parameter) attribute.getValue()).getValues()) {
						values.add(new ParameterVariable(owner, attribute.getKey(), value));
					}
					result.add(Constraints.generatePickExactlyNConstraint(values, 1));
				}
			}
		}
		return result;
	}
}
