// Stand-in for the Baidu map SDK class MKTransitRouteResult (no routes are searched).
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
