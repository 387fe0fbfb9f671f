/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding;

import com.google.inject.ImplementedBy;

import java.util.Set;

import net.sf.opendse.encoding.routing.RoutingEncodingFlexible;
import net.sf.opendse.encoding.variables.ApplicationVariable;
import net.sf.opendse.encoding.variables.MappingVariable;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Routings;
import net.sf.opendse.model.Task;

import org.opt4j.satdecoding.Constraint;

/**
 * Encodes the routes of the messages.
 */
@ImplementedBy(RoutingEncodingFlexible.class)
public interface RoutingEncoding {

	/**
	 * @param routings
	 *            the routing graph each message may use
	 */
	Set<Constraint> toConstraints(Set<ApplicationVariable> applicationVariables, Set<MappingVariable> mappingVariables,
			Routings<Task, Resource, Link> routings);
}
