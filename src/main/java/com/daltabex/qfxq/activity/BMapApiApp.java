/*
 * Sets up one Baidu map manager for the whole process and keeps a static reference to the
 * application. The nested listener has no context of its own, so it uses that reference to show
 * toasts and to clear m_bKeyRight. mDemoApp is assigned before init because the listener's
 * callbacks read it. The map activities reuse mBMapMan, and onTerminate destroys it and sets it to
 * null.
 */
package com.daltabex.qfxq.activity;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class BMapApiApp extends Application
{
	static BMapApiApp mDemoApp;	//ApplicationContext
	
	BMapManager mBMapMan = null;
	String mStrKey = "YOUR_BAIDU_MAP_KEY";
	boolean m_bKeyRight = true;

	@Override
	public void onCreate()
	{
		mDemoApp = this;
		mBMapMan = new BMapManager(this);
		mBMapMan.init(this.mStrKey, new MyGeneralListener());
		super.onCreate();
	}

	@Override
	public void onTerminate()
	{
		if (mBMapMan != null)
		{
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}

	static class MyGeneralListener implements MKGeneralListener
	{
		public void onGetNetworkState(int iError)
		{
			Toast.makeText(BMapApiApp.mDemoApp.getApplicationContext(), "您的网络出错啦！",
					Toast.LENGTH_LONG).show();
		}

		public void onGetPermissionState(int iError)
		{
			// 300: 授权Key错误
			if (iError == 300)
			{
				Toast.makeText(BMapApiApp.mDemoApp.getApplicationContext(), 
						"请在BMapApiApp.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
				// Only a 300 permission error clears this flag, and the shown code never sets it
				// back to true.
				BMapApiApp.mDemoApp.m_bKeyRight = false;
			}
		}
	}
}
