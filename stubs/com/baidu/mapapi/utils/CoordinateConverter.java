/*
 * Stand-in for the Baidu map SDK (a native map renderer, not served here): only the members the app calls.
 * The stand-in's map uses GPS coordinates, so convert hands back the point it was given.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter
{
	public enum CoordType
	{
		GPS
	}

	private LatLng point;

	public CoordinateConverter from(CoordType type)
	{
		return this;
	}

	public CoordinateConverter coord(LatLng point)
	{
		this.point = point;
		return this;
	}

	public LatLng convert()
	{
		return point;
	}
}
