/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model.parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Design space parameters: an attribute value that the exploration decides.
 * The implementation carries the decided value as a plain value.
 */
public class Parameters {

	/**
	 * A parameter: the values the exploration chooses from.
	 */
	public static class Parameter {

		protected final List<Object> values;

		protected Parameter(List<Object> values) {
			this.values = values;
		}

		public List<Object> getValues() {
			return values;
		}
	}

	/**
	 * A parameter that takes one of the {@code values}.
	 */
	public static Object select(Object defaultValue, Object... values) {
		return new Parameter(Arrays.asList(values));
	}

	/**
	 * A parameter that takes an integer from {@code lowerBound} to
	 * {@code upperBound}.
	 */
	public static Object range(int defaultValue, int lowerBound, int upperBound) {
		List<Object> values = new ArrayList<>();
		for (int value = lowerBound; value <= upperBound; value++) {
			values.add(value);
		}
		return new Parameter(values);
	}
}
