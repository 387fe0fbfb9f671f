/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization.encoding;

import com.google.inject.ImplementedBy;

import net.sf.opendse.encoding.interpreter.InterpreterVariable;
import net.sf.opendse.model.Specification;

import org.opt4j.satdecoding.Model;

/**
 * Turns a model of the encoding into an implementation.
 */
@ImplementedBy(InterpreterVariable.class)
public interface Interpreter {

	Specification toImplementation(Specification specification, Model model);
}
