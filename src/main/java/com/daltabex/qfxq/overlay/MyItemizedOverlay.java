/*
 * Keeps its own list of map markers and feeds it to ItemizedOverlay through size and createItem.
 * Each add or remove calls populate, so the overlay rereads the list.
 */
package com.daltabex.qfxq.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的标记(选择地点时只放一个)
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Drawable marker, Context context) {
		// boundCenterBottom sets the marker's bounds so that its bottom centre sits on each item's
		// point.
		super(boundCenterBottom(marker));
	}

	public void addOverlay(OverlayItem item) {
		overlayItems.add(item);
		populate();
	}

	public void removeOverlay(int index) {
		// A bad index throws IndexOutOfBoundsException before populate runs.
		overlayItems.remove(index);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}
}
