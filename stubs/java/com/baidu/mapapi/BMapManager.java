// Stand-in for the Baidu map SDK class BMapManager.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		// There is no key service here: every key is refused.
		listener.onGetPermissionState(300);
		return true;
	}

	/**
	 * Nothing is launched here, unlike the SDK's start, which runs its map engine.
	 */
	public boolean start() {
		return true;
	}

	public void destroy() {
	}
}
