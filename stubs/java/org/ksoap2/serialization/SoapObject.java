// Replacement for ksoap2-android's org.ksoap2.serialization.SoapObject: a SOAP method element
// with its properties, written as one child element each.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** .NET style puts the method in a default namespace; otherwise it takes the prefix n0. */
	void write(StringBuilder xml, boolean dotNet) {
		String tag = dotNet ? name : "n0:" + name;
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(namespace)).append("\">");
		for (PropertyInfo property : properties) {
			xml.append('<').append(property.name).append('>');
			if (property.value != null) {
				xml.append(escape(property.value.toString()));
			}
			xml.append("</").append(property.name).append('>');
		}
		xml.append("</").append(tag).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
