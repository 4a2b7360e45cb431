// Replacement for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes
// the request as a SOAP 1.1 envelope and reads the answer's Body with the platform's XML parser.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	/**
	 * The version is ignored here; ksoap2 stores it and uses it to pick the envelope namespaces.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		((SoapObject) bodyOut).write(xml, dotNet);
		return xml.append("</soap:Body></soap:Envelope>").toString();
	}

	/** Sets bodyIn from the answer; a SOAP Fault throws. */
	public void parseBody(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(in);
			body = (Element) document.getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP answer: " + e, e);
		}
		if (body == null) {
			throw new IOException("The answer has no SOAP Body");
		}
		Element method = firstElement(body);
		if (method == null) {
			bodyIn = null;
			return;
		}
		// ksoap2 does not throw here: it keeps a SoapFault in bodyIn and throws it from
		// getResponse.
		if (ENV.equals(method.getNamespaceURI()) && "Fault".equals(method.getLocalName())) {
			throw new IOException("SOAP Fault: " + method.getTextContent().trim());
		}
		SoapObject result = new SoapObject(method.getNamespaceURI(), method.getLocalName());
		for (Node child = method.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				PropertyInfo property = new PropertyInfo();
				property.setName(child.getLocalName());
				property.setValue(child.getTextContent());
				property.setType(String.class);
				result.addProperty(property);
			}
		}
		bodyIn = result;
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) child;
			}
		}
		return null;
	}
}
