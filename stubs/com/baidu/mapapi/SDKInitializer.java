/*
 * Stand-in for the Baidu map SDK (a native map renderer, not served here): only the members the app calls.
 * The stand-in needs no start-up, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer
{
	public static void initialize(Context context)
	{
	}
}
