/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

/**
 * The architecture graph: resources connected by links (undirected in a
 * specification, directed in the routing of a message).
 */
public class Architecture<R extends Resource, L extends Link> extends Graph<R, L> {
}
