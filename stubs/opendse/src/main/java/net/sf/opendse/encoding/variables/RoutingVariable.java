/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

/**
 * Marks a variable of the routing of a message.
 */
public interface RoutingVariable {
}
