/*
 * Stand-in for org.ksoap2.serialization.SoapObject of the ksoap2 SOAP client library, which no
 * registry here serves. A named element in a namespace with ordered properties: in a request the
 * method's parameters, in a response the texts of the response element's children.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> propertyNames = new ArrayList<String>();
	private final List<Object> properties = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		properties.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return properties.get(index);
	}

	/** Used by HttpTransportSE to write the request. */
	public int getPropertyCount() {
		return properties.size();
	}

	/** Used by HttpTransportSE to write the request. */
	public String getPropertyName(int index) {
		return propertyNames.get(index);
	}
}
