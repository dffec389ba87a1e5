/*
 * Stand-in for the Baidu map SDK (a native map renderer, not served here): only the members the app calls.
 * A plain View that layouts inflate; it draws no map and keeps its BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View
{
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaiduMap getMap()
	{
		return map;
	}
}
