/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (not on Maven Central): the body of a
 * SOAP request, an operation element with named string children. Only the members the app calls.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
	final String namespace;
	final String name;
	final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		// A repeated name overwrites its value here; ksoap2 adds each as another child.
		properties.put(name, value);
		return this;
	}
}
