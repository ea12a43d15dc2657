/*
 * Checks the answer handlers without a server round trip. LoginActivity.handleLoginResponse and
 * SmsResponseListener must toast the message for each refusal code. SaveResponseListener must turn
 * a 22001 refusal quoting 'weight' into the weight warning, and toast the raw answer for other
 * texts: one quoting 'sex', one with no quote, and one with two quoted names. No refusal may close
 * the screen.
 */
package com.elvavex.activity;

import static org.junit.Assert.*;

import android.content.Intent;

import com.elvavex.AppRunner;
import com.elvavex.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rules under login and profile save: the phone check and the answer codes. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	@Test
	public void onlyElevenDigitsFromOneAreAPhoneAndUnservedCodesAreToasted() throws Exception {
		assertTrue(StringUtils.isPhoneNumber("13800000000"));
		// Each bad value breaks one rule: ten digits, twelve digits, a leading 2, a letter, or the
		// empty string.
		for (String bad : new String[] { "1380000000", "138000000001", "23800000000", "1380000000a", "" }) {
			assertFalse(bad, StringUtils.isPhoneNumber(bad));
		}
		LoginActivity login = AppRunner.start(new Intent(AppRunner.app(), LoginActivity.class));
		login.handleLoginResponse("{\"code\":22001}");
		assertEquals("登录失败，请重试...", ShadowToast.getTextOfLatestToast());
		login.handleLoginResponse("{\"code\":22102}");
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		new SmsResponseListener(login).handleResponse("{\"code\":22300}");
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void profileRefusalNamesTheQuotedFieldElseShowsTheRawAnswer() throws Exception {
		EditActivity edit = AppRunner.start(new Intent(AppRunner.app(), EditActivity.class));
		SaveResponseListener l = new SaveResponseListener(edit);
		l.handleResponse("{\"code\":22001,\"msg\":\"参数 'weight' 超出合理范围\"}");
		assertEquals("体重超过合理范围", ShadowToast.getTextOfLatestToast());
		for (String raw : new String[] { "{\"code\":22001,\"msg\":\"参数 'sex' 有误\"}",
				"{\"code\":22001,\"msg\":\"失败\"}", "{\"code\":22001,\"msg\":\"'a' 'b'\"}" }) {
			l.handleResponse(raw);
			assertEquals(raw, ShadowToast.getTextOfLatestToast());
		}
		// The toast log is cleared first so that a count of zero proves code 22104 shows no toast
		// at all.
		ShadowToast.reset();
		l.handleResponse("{\"code\":22104}");
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(edit.isFinishing());
	}
}
