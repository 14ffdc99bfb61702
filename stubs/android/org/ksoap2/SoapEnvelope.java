/*
 * Stand-in for org.ksoap2.SoapEnvelope of the ksoap2 SOAP client library, which no registry here
 * serves. Only the members the app uses: the SOAP 1.1 version constant and the body fields.
 */
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1; callers also pass the literal 110. */
	public static final int VER11 = 110;

	/** The request: a SoapObject. */
	public Object bodyOut;

	/** The response: a SoapObject, or an IOException holding the faultstring of a SOAP Fault. */
	public Object bodyIn;

	/** Only SOAP 1.1 is written, whatever the version. */
	public SoapEnvelope(int version) {
	}
}
