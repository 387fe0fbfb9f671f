/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model.properties;

/**
 * Properties of processes.
 */
public class ProcessPropertyService extends AbstractPropertyService {

	/**
	 * How the mapping options of a process are given.
	 */
	public enum MappingModes {
		/**
		 * The designer lists the mappings of the process in the specification.
		 */
		DESIGNER
	}
}
