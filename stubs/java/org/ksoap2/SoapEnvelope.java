// Replacement for ksoap2-android's org.ksoap2.SoapEnvelope, which no registry here serves:
// the SOAP 1.1 envelope's namespace, and the bodies that a call sends and receives.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The answer's first Body element, set by HttpTransportSE.call. */
	public Object bodyIn;
	/** The request that HttpTransportSE.call sends. */
	public Object bodyOut;
}
