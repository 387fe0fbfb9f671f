/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

/**
 * The parameter of the attribute of an element (or of the specification) takes
 * the value.
 */
@SuppressWarnings("serial")
public class ParameterVariable extends Variable {

	public ParameterVariable(Object owner, String attribute, Object value) {
		super(owner, attribute, value);
	}
}
