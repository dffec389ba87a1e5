/*
 * Stand-in for the Baidu map SDK (a native map renderer, not served here): only the members the app calls.
 * A change of the map status: a new zoom level, or a new centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate
{
	private final Float zoom;
	private final LatLng target;

	MapStatusUpdate(Float zoom, LatLng target)
	{
		this.zoom = zoom;
		this.target = target;
	}

	MapStatus applyTo(MapStatus status)
	{
		return new MapStatus(zoom != null ? zoom : status.zoom, target != null ? target : status.target);
	}
}
