/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding;

import com.google.inject.ImplementedBy;

import java.util.Set;

import net.sf.opendse.encoding.variables.MappingVariable;
import net.sf.opendse.encoding.variables.RoutingVariable;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

import org.opt4j.satdecoding.Constraint;

/**
 * Encodes which resources and links are allocated.
 */
@ImplementedBy(AllocationEncodingUtilization.class)
public interface AllocationEncoding {

	Set<Constraint> toConstraints(Set<MappingVariable> mappingVariables, Set<RoutingVariable> routingVariables,
			Architecture<Resource, Link> architecture);
}
