/*
 * Stand-in for the Baidu map SDK (a native map renderer, not served here): only the members the app calls.
 * The map's zoom level and centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus
{
	public final float zoom;
	public final LatLng target;

	MapStatus(float zoom, LatLng target)
	{
		this.zoom = zoom;
		this.target = target;
	}

	public static class Builder
	{
		private float zoom = 12;

		public Builder zoom(float zoom)
		{
			this.zoom = zoom;
			return this;
		}

		public MapStatus build()
		{
			return new MapStatus(zoom, null);
		}
	}
}
