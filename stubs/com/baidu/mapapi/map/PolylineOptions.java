/*
 * Stand-in for the Baidu map SDK (a native map renderer, not served here): only the members the app calls.
 * A line through points, with its colour and width.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions
{
	private List<LatLng> points;
	private int color;
	private int width;

	public PolylineOptions points(List<LatLng> points)
	{
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color)
	{
		this.color = color;
		return this;
	}

	public PolylineOptions width(int width)
	{
		this.width = width;
		return this;
	}

	public List<LatLng> getPoints()
	{
		return points;
	}
}
