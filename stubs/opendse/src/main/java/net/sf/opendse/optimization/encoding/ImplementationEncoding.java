/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization.encoding;

import com.google.inject.ImplementedBy;

import java.util.Collection;

import net.sf.opendse.encoding.ImplementationEncodingModular;

import org.opt4j.satdecoding.Constraint;

/**
 * The SAT encoding of the design space.
 */
@ImplementedBy(ImplementationEncodingModular.class)
public interface ImplementationEncoding {

	Collection<Constraint> toConstraints();
}
