/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.routing;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.encoding.RoutingEncoding;
import net.sf.opendse.encoding.variables.ApplicationVariable;
import net.sf.opendse.encoding.variables.MappingVariable;
import net.sf.opendse.encoding.variables.T;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Routings;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.opt4j.satdecoding.Constraint;

/**
 * The default routing encoding: each message takes a route of its own within
 * its routing graph, encoded by the {@link CommunicationRoutingManager}.
 */
public class RoutingEncodingFlexible implements RoutingEncoding {

	protected final CommunicationRoutingManager routingManager;

	@Inject
	public RoutingEncodingFlexible(CommunicationRoutingManager routingManager) {
		this.routingManager = routingManager;
	}

	@Override
	public Set<Constraint> toConstraints(Set<ApplicationVariable> applicationVariables,
			Set<MappingVariable> mappingVariables, Routings<Task, Resource, Link> routings) {
		Set<Constraint> result = new HashSet<>();
		for (ApplicationVariable variable : applicationVariables) {
			if (variable instanceof T && TaskPropertyService.isCommunication(((T) variable).getTask())) {
				Task communication = ((T) variable).getTask();
				result.addAll(routingManager.toConstraints(communication, routings.get(communication), mappingVariables));
			}
		}
		return result;
	}
}
