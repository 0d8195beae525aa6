// Stand-in for the Baidu map SDK class MKDrivingRouteResult (no routes are searched).
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
