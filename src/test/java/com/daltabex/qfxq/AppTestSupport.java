package com.daltabex.qfxq;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.server.XiaoqiangServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Runs the server replacement, resets MainService's static state and drives its task queue. */
public abstract class AppTestSupport {
	private boolean serviceStarted;

	@BeforeClass
	public static void startServer() {
		XiaoqiangServer.start();
	}

	@Before
	public void resetState() {
		XiaoqiangServer.start().reset();
		MainService.allTask = new ArrayList();
		MainService.allActivity = new ArrayList();
		MainService.allPlanList = new ArrayList();
		MainService.nowUser = null;
		MainService.oauth = null;
		MainService.weibo = null;
		MainService.serverOk = false;
		MainService.loginState = true;
		MainService.currentTabIndex = 0;
		MainService.alarmRequestCode = 0;
		MainService.operating = true;
	}

	@After
	public void stopWorker() throws InterruptedException {
		MainService.operating = false;
		if (serviceStarted) {
			Thread.sleep(1200);	// the worker checks operating once a second
		}
	}

	/** The host's part: creates the service from the intent the app started. */
	protected void createService(Intent started) {
		Robolectric.buildService(MainService.class, started).create();
		serviceStarted = true;
	}

	/** Waits until the worker has run every queued task and the results reached the screens. */
	protected void runTasks() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		do {
			while (!MainService.allTask.isEmpty() && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (!MainService.allTask.isEmpty() && System.currentTimeMillis() < deadline);
	}
}
