package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.logic.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {
	@Test
	public void sinaLoginOpensMainTabs() throws Exception {
		assertNotNull(logIn(R.id.sinaLoginButton));
		assertEquals("sina_lili", MainService.nowUser.getName());
	}
}
