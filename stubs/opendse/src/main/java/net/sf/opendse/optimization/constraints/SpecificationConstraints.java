/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization.constraints;

/**
 * Additional constraints of a specification. The project injects it and asks
 * nothing of it, so it holds none here.
 */
public class SpecificationConstraints {
}
