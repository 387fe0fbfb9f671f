/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model;

/**
 * The application graph: tasks connected by directed dependencies.
 */
public class Application<T extends Task, D extends Dependency> extends Graph<T, D> {
}
