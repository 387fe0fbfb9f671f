/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A SAT variable. Two variables are equal if they are of the same class and
 * were made from equal objects.
 */
@SuppressWarnings("serial")
public class Variable implements Serializable {

	protected final Object[] objects;

	protected Variable(Object... objects) {
		this.objects = objects;
	}

	/**
	 * Returns the {@code index}-th object the variable was made from.
	 */
	public Object get(int index) {
		return objects[index];
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass().equals(getClass()) && Arrays.equals(objects, ((Variable) obj).objects);
	}

	@Override
	public int hashCode() {
		return 31 * getClass().hashCode() + Arrays.hashCode(objects);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + Arrays.toString(objects);
	}
}
