/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model.properties;

import net.sf.opendse.model.Element;

/**
 * Base of the property services: attribute access on elements.
 */
public abstract class AbstractPropertyService {

	protected static Object getAttribute(Element element, String name) {
		return element.getAttribute(name);
	}

	protected static boolean isAttributeSet(Element element, String name) {
		return element.getAttributeNames().contains(name);
	}

	/**
	 * @throws IllegalArgumentException
	 *             if the attribute is not set
	 */
	protected static void checkAttribute(Element element, String name) {
		if (!isAttributeSet(element, name)) {
			throw new IllegalArgumentException("Attribute " + name + " not set for " + element.getId());
		}
	}
}
