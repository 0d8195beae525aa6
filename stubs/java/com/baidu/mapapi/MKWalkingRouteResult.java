// Stand-in for the Baidu map SDK class MKWalkingRouteResult (no routes are searched).
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
