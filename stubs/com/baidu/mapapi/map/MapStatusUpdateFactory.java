/*
 * Stand-in for the Baidu map SDK (a native map renderer, not served here): only the members the app calls.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory
{
	public static MapStatusUpdate newMapStatus(MapStatus status)
	{
		return new MapStatusUpdate(status.zoom, status.target);
	}

	public static MapStatusUpdate newLatLng(LatLng target)
	{
		return new MapStatusUpdate(null, target);
	}
}
