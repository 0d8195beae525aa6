// Stand-in for the Baidu map SDK class MKGeocoderAddressComponent.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
}
