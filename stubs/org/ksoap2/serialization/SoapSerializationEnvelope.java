/*
 * Stand-in for the ksoap2 library (not served by any registry here): only the members the app calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope
{
	/** Set for a .NET server; the stand-in always writes that form: parameters in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version)
	{
		super(version);
	}
}
