// Stand-in for the Baidu map SDK class MKSearch: POI search and reverse geocoding over a small table.
package com.baidu.mapapi;

import java.util.HashSet;
import java.util.Set;

public class MKSearch {
	private static final int TYPE_POI_LIST = 11;
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	// name, address, city, province, latitude, longitude
	private static final String[][] PLACES = {
		{"天安门", "北京市东城区东长安街", "北京市", "北京市", "39.9087", "116.3975"},
		{"故宫博物院", "北京市东城区景山前街4号", "北京市", "北京市", "39.9163", "116.3972"},
		{"北京大学", "北京市海淀区颐和园路5号", "北京市", "北京市", "39.9928", "116.3055"},
		{"北京南站", "北京市丰台区永外大街车站路12号", "北京市", "北京市", "39.8652", "116.3786"},
		{"东方明珠", "上海市浦东新区世纪大道1号", "上海市", "上海市", "31.2397", "121.4998"},
		{"外滩", "上海市黄浦区中山东一路", "上海市", "上海市", "31.2400", "121.4903"},
		{"上海虹桥站", "上海市闵行区申贵路1500号", "上海市", "上海市", "31.1944", "121.3203"},
		{"广州塔", "广东省广州市海珠区阅江西路222号", "广州市", "广东省", "23.1066", "113.3245"},
		{"中山大学", "广东省广州市海珠区新港西路135号", "广州市", "广东省", "23.0964", "113.2985"},
		{"深圳北站", "广东省深圳市龙华区致远中路", "深圳市", "广东省", "22.6093", "114.0292"},
		{"西湖", "浙江省杭州市西湖区龙井路1号", "杭州市", "浙江省", "30.2420", "120.1490"},
		{"浙江大学", "浙江省杭州市西湖区浙大路38号", "杭州市", "浙江省", "30.2636", "120.1236"}};

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	private static GeoPoint pointOf(String[] place) {
		return new GeoPoint((int) (Double.parseDouble(place[4]) * 1E6), (int) (Double.parseDouble(place[5]) * 1E6));
	}

	// Places of the city whose name or address holds the key; with none there, the other cities that have some.
	public int poiSearchInCity(String city, String key) {
		MKPoiResult result = new MKPoiResult();
		Set<String> cities = new HashSet<String>();
		for (String[] place : PLACES) {
			if (!place[0].contains(key) && !place[1].contains(key))
				continue;
			if (place[1].contains(city)) {
				MKPoiInfo info = new MKPoiInfo();
				info.pt = pointOf(place);
				result.pois.add(info);
			} else
				cities.add(place[2]);
		}
		if (result.pois.isEmpty())
			result.cityListNum = cities.size();
		// The listener runs before this call returns, whereas the SDK answers later, after its
		// network query.
		if (result.pois.isEmpty() && cities.isEmpty())
			listener.onGetPoiResult(null, TYPE_POI_LIST, ERROR_RESULT_NOT_FOUND);
		else
			listener.onGetPoiResult(result, TYPE_POI_LIST, 0);
		return 0;
	}

	// The address of the nearest place in the table.
	public int reverseGeocode(GeoPoint pt) {
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		// Any point, however far from every row, gets the nearest row's address, where the SDK
		// would give the real address at that spot.
		for (String[] place : PLACES) {
			GeoPoint p = pointOf(place);
			double dLat = p.getLatitudeE6() - pt.getLatitudeE6();
			double dLng = p.getLongitudeE6() - pt.getLongitudeE6();
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				nearest = place;
			}
		}
		MKAddrInfo info = new MKAddrInfo();
		info.strAddr = nearest[1];
		info.addressComponents.city = nearest[2];
		info.addressComponents.province = nearest[3];
		listener.onGetAddrResult(info, 0);
		return 0;
	}
}
