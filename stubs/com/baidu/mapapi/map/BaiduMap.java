/*
 * Stand-in for the Baidu map SDK (a native map renderer, not served here): only the members the app calls.
 * Keeps what it is given: map status, location data and configuration, overlays; clear() empties the overlays.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap
{
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private MyLocationConfiguration locationConfiguration;
	private MapStatus mapStatus = new MapStatus.Builder().build();
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	public void setMyLocationEnabled(boolean enabled)
	{
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data)
	{
		locationData = data;
	}

	public MyLocationData getLocationData()
	{
		return locationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration)
	{
		locationConfiguration = configuration;
	}

	public void setMapStatus(MapStatusUpdate update)
	{
		mapStatus = update.applyTo(mapStatus);
	}

	public void animateMapStatus(MapStatusUpdate update)
	{
		setMapStatus(update);
	}

	public MapStatus getMapStatus()
	{
		return mapStatus;
	}

	public void addOverlay(OverlayOptions options)
	{
		overlays.add(options);
	}

	public List<OverlayOptions> getOverlays()
	{
		return overlays;
	}

	public void clear()
	{
		overlays.clear();
	}
}
