/*
 * Stand-in for the ksoap2 library (not served by any registry here): only the members the app calls.
 * A SOAP envelope: what goes out (bodyOut) and what came back (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope
{
	public static final int VER12 = 120;

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version)
	{
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject)
	{
		bodyOut = soapObject;
	}
}
