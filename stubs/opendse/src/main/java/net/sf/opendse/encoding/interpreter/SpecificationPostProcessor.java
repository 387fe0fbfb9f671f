/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.interpreter;

/**
 * Post-processing of decoded implementations. The project injects it and asks
 * nothing of it, so it does nothing here.
 */
public class SpecificationPostProcessor {
}
