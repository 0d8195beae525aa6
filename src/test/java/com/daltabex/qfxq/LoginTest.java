package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.logic.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {
	@Test
	public void sinaLoginOpensMainTabs() throws Exception {
		assertNotNull(logIn(R.id.sinaLoginButton));
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_USER_SETTING", 0).getString("accessToken", "");
		assertEquals(weibo4android.Weibo.accountName(token), MainService.nowUser.getName());
	}
}
