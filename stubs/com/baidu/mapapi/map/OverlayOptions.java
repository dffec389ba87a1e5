/*
 * Stand-in for the Baidu map SDK (a native map renderer, not served here): only the members the app calls.
 * What is drawn over the map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions
{
}
