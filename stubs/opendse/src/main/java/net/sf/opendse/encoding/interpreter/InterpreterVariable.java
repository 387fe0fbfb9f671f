/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.interpreter;

import com.google.inject.Inject;

import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.encoding.ImplementationEncodingModular;
import net.sf.opendse.encoding.variables.CLRR;
import net.sf.opendse.encoding.variables.CR;
import net.sf.opendse.encoding.variables.MappingVariable;
import net.sf.opendse.encoding.variables.ParameterVariable;
import net.sf.opendse.encoding.variables.RoutingVariable;
import net.sf.opendse.encoding.variables.Variables;
import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Element;
import net.sf.opendse.model.Graph;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Routings;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.constraints.SpecificationConstraints;
import net.sf.opendse.optimization.encoding.Interpreter;

import org.opt4j.satdecoding.Model;

/**
 * The default interpreter: turns a model of the variables of the
 * {@link ImplementationEncodingModular} into an implementation, a copy of the
 * allocated architecture, the active tasks, the chosen mappings, the routes of
 * the messages and the decided parameter values. The implementation's parent is
 * the specification.
 */
public class InterpreterVariable implements Interpreter {

	@Inject
	public InterpreterVariable(SpecificationPostProcessor postProcessor,
			ImplementationEncodingModular implementationEncoding, SpecificationConstraints specificationConstraints) {
	}

	@Override
	public Specification toImplementation(Specification specification, Model model) {
		return decodeModel(specification, model);
	}

	public Specification decodeModel(Specification specification, Model model) {
		Application<Task, Dependency> application = specification.getApplication();
		Application<Task, Dependency> implementationApplication = new Application<>();
		for (Task task : application) {
			if (isTrue(model, Variables.varT(task))) {
				implementationApplication.addVertex(copy(task));
			}
		}
		for (Dependency dependency : application.getEdges()) {
			Task source = implementationApplication.getVertex(application.getSource(dependency));
			Task dest = implementationApplication.getVertex(application.getDest(dependency));
			if (source != null && dest != null) {
				implementationApplication.addEdge(copy(dependency), source, dest, EdgeType.DIRECTED);
			}
		}

		Architecture<Resource, Link> architecture = specification.getArchitecture();
		Architecture<Resource, Link> implementationArchitecture = new Architecture<>();
		for (Resource resource : architecture) {
			if (isTrue(model, Variables.varR(resource))) {
				implementationArchitecture.addVertex(copy(resource));
			}
		}
		for (Link link : architecture.getEdges()) {
			if (isTrue(model, Variables.varL(link))) {
				implementationArchitecture.addEdge(copy(link), own(implementationArchitecture, architecture.getEndpoints(link).getFirst()),
						own(implementationArchitecture, architecture.getEndpoints(link).getSecond()),
						architecture.getEdgeType(link));
			}
		}

		Set<MappingVariable> mappingVariables = new HashSet<>();
		Set<RoutingVariable> routingVariables = new HashSet<>();
		for (Object variable : model.getVars()) {
			if (variable instanceof MappingVariable) {
				mappingVariables.add((MappingVariable) variable);
			}
			if (variable instanceof RoutingVariable) {
				routingVariables.add((RoutingVariable) variable);
			}
		}
		Mappings<Task, Resource> implementationMappings = decodeMappings(mappingVariables, model,
				specification.getMappings(), implementationArchitecture, implementationApplication);
		Routings<Task, Resource, Link> implementationRoutings = decodeRoutings(routingVariables, model,
				implementationApplication, implementationArchitecture);
		Specification implementation = new Specification(implementationApplication, implementationArchitecture,
				implementationMappings, implementationRoutings, specification);
		decodeParameters(model, implementation);
		return implementation;
	}

	protected Mappings<Task, Resource> decodeMappings(Set<MappingVariable> mappingVariables, Model model,
			Mappings<Task, Resource> specificationMappings, Architecture<Resource, Link> implementationArchitecture,
			Application<Task, Dependency> implementationApplication) {
		Mappings<Task, Resource> result = new Mappings<>();
		for (Mapping<Task, Resource> mapping : specificationMappings) {
			if (mappingVariables.contains(Variables.varM(mapping)) && isTrue(model, Variables.varM(mapping))) {
				Task source = own(implementationApplication, mapping.getSource());
				Resource target = own(implementationArchitecture, mapping.getTarget());
				implementationArchitecture.addVertex(target);
				result.add(new Mapping<>(mapping, source, target));
			}
		}
		return result;
	}

	protected Routings<Task, Resource, Link> decodeRoutings(Set<RoutingVariable> routingVariables, Model model,
			Application<Task, Dependency> implementationApplication,
			Architecture<Resource, Link> implementationAllocation) {
		Routings<Task, Resource, Link> result = new Routings<>();
		for (Task task : implementationApplication) {
			if (TaskPropertyService.isCommunication(task)) {
				result.set(task, new Architecture<>());
			}
		}
		for (RoutingVariable variable : routingVariables) {
			if (variable instanceof CR && isTrue(model, variable)) {
				Architecture<Resource, Link> routing = result.get((Task) ((CR) variable).get(0));
				routing.addVertex(copy(own(implementationAllocation, ((CR) variable).getResource())));
			}
		}
		for (RoutingVariable variable : routingVariables) {
			if (variable instanceof CLRR && isTrue(model, variable)) {
				CLRR clrr = (CLRR) variable;
				Architecture<Resource, Link> routing = result.get((Task) clrr.get(0));
				routing.addEdge(copy(ownLink(implementationAllocation, clrr.getLink())),
						own(routing, (Resource) clrr.get(2)), own(routing, (Resource) clrr.get(3)), EdgeType.DIRECTED);
			}
		}
		return result;
	}

	/**
	 * Sets the decided value of each parameter on the implementation's copy of
	 * its resource (or on the implementation).
	 */
	protected void decodeParameters(Model model, Specification implementation) {
		for (Object variable : model.getVars()) {
			if (variable instanceof ParameterVariable && isTrue(model, variable)) {
				ParameterVariable parameter = (ParameterVariable) variable;
				Object owner = parameter.get(0);
				String name = (String) parameter.get(1);
				if (owner instanceof Element) {
					Element element = find(implementation, (Element) owner);
					if (element != null) {
						element.setAttribute(name, parameter.get(2));
					}
				} else {
					implementation.setAttribute(name, parameter.get(2));
				}
			}
		}
	}

	/**
	 * Returns the implementation's copy of the specification resource, or
	 * {@code null}.
	 */
	protected Element find(Specification implementation, Element element) {
		return implementation.getArchitecture().getVertex(element.getId());
	}

	/**
	 * Returns a copy of the element: same id and class, the element as parent.
	 */
	@SuppressWarnings("unchecked")
	protected <E extends Element> E copy(E element) {
		try {
			return (E) element.getClass().getConstructor(Element.class).newInstance(element);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot copy " + element, e);
		}
	}

	/**
	 * Returns the graph's own vertex equal to the given one, else a copy of it.
	 */
	protected <V extends Element> V own(Graph<V, ?> graph, V vertex) {
		V own = graph.getVertex(vertex);
		return own != null ? own : copy(vertex);
	}

	/**
	 * Returns the allocation's own link equal to the given one, else the link.
	 */
	protected Link ownLink(Architecture<Resource, Link> graph, Link link) {
		Link own = graph.getEdge(link);
		return own != null ? own : link;
	}

	protected static boolean isTrue(Model model, Object variable) {
		return Boolean.TRUE.equals(model.get(variable));
	}
}
