/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.optimization;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * The order in which the decoding decides the classes of variables: variables
 * of a class earlier in the order are decided first; variables of no class in
 * the order come last.
 */
@Singleton
public class VariableClassOrder {

	protected final List<Class<?>> order = new ArrayList<>();

	public VariableClassOrder() {
	}

	public void add(Class<?> variableClass) {
		order.add(variableClass);
	}

	/**
	 * Returns the position of the variable's class in the order, or -1.
	 */
	public int indexOf(Object variable) {
		for (int i = 0; i < order.size(); i++) {
			if (order.get(i).isInstance(variable)) {
				return i;
			}
		}
		return -1;
	}

	public int getOrderSize() {
		return order.size();
	}
}
