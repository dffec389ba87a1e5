/*
 * Stand-in for the Baidu map SDK (a native map renderer, not served here): only the members the app calls.
 * How the map shows the user's position.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration
{
	public enum LocationMode
	{
		FOLLOWING
	}

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final Object customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Object customMarker)
	{
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
