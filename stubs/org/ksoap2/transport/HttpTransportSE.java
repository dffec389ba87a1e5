/*
 * Stand-in for the ksoap2 library (not served by any registry here): only the members the app calls.
 * Posts the envelope's bodyOut as a SOAP 1.2 request and parses the reply's response element into bodyIn.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE
{
	private static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";

	private final String url;

	public HttpTransportSE(String url)
	{
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
	{
		String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\""
				+ SOAP12_NS + "\"><soap12:Body>" + ((SoapObject) envelope.bodyOut).toXml()
				+ "</soap12:Body></soap12:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP request failed, HTTP status: " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			envelope.bodyIn = parseBody(in);
			in.close();
		}
		finally
		{
			connection.disconnect();
		}
	}

	/** The first element in the SOAP body, with the text of each of its child elements as a property. */
	private static SoapObject parseBody(InputStream in) throws XmlPullParserException, IOException
	{
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, "UTF-8");
		while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName())
				&& SOAP12_NS.equals(parser.getNamespace())))
		{
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
			{
				throw new XmlPullParserException("no SOAP body in the reply");
			}
		}
		parser.nextTag();
		SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			String name = parser.getName();
			result.addProperty(name, parser.nextText());
		}
		return result;
	}
}
