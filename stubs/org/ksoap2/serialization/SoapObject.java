/*
 * Stand-in for the ksoap2 library (not served by any registry here): only the members the app calls.
 * A named element in a namespace with its ordered properties (name and value).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject
{
	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value)
	{
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public Object getProperty(int index)
	{
		return propertyValues.get(index);
	}

	/** The request element as SOAP body content, values XML-escaped. */
	public String toXml()
	{
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(name).append(" xmlns=\"").append(escape(namespace)).append("\">");
		for (int i = 0; i < propertyNames.size(); i++)
		{
			sb.append('<').append(propertyNames.get(i)).append('>')
					.append(escape(String.valueOf(propertyValues.get(i))))
					.append("</").append(propertyNames.get(i)).append('>');
		}
		return sb.append("</").append(name).append('>').toString();
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
