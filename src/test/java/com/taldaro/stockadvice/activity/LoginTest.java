/*
 * Checks signing in and out from the Settings tab of the main activity, and the automatic repeat
 * sign-in when a saved authcode is unknown to the stub server. A wrong password must leave the
 * login screen open with no authcode. The right one must store the account's nickname, password,
 * face URL and a server-known authcode, broadcast the upload request to the stocks tab, and finish
 * with RESULT_OK, which is then fed back to Settings by hand. Logging out through the confirm
 * dialog must empty the stored values.
 */
package com.taldaro.stockadvice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldaro.stockadvice.AppTestRunner;
import com.taldaro.stockadvice.Screens;
import com.taldaro.stockadvice.util.NetWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(NetWork.USERSP, 0);
	}

	/** The Settings tab. */
	private static Activity settings() throws Exception {
		// Permissions are granted first; tab index 3 is the Settings activity, which
		// showCurrentTab starts and attaches.
		Screens.grantManifestPermissions();
		Context app = RuntimeEnvironment.getApplication();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		((TabActivity) main).getTabHost().setCurrentTab(3);
		return Screens.showCurrentTab(main);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void logInFromSettings() throws Exception {
		Activity config = settings();
		assertEquals("未登录", text(config, R.id.is_logined));
		((View) config.findViewById(R.id.user_photo).getParent()).performClick();
		// The tappable row is the photo's parent; while signed out, the tap starts the login
		// screen, whose intent is built into a LoginActivity below.
		Intent started = shadowOf(config).getNextStartedActivity();
		final Activity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		((EditText) login.findViewById(R.id.et_user_name)).setText("zhangsan");
		((EditText) login.findViewById(R.id.et_user_password)).setText("abc12");
		login.findViewById(R.id.btn_login).performClick();
		Screens.waitFor("the failure", () -> login.getString(R.string.cy_login_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", NetWork.getAuthCode(login));
		((EditText) login.findViewById(R.id.et_user_password)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		Screens.waitFor("the login", () -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("张三", prefs().getString(NetWork.NICKNAME, ""));
		assertEquals("abc123", prefs().getString(NetWork.USERPASSWORD, ""));
		assertEquals("http://upload.example/face/1001_b.png", prefs().getString(NetWork.FACE, ""));
		assertEquals("zhangsan", Screens.server().sessions.get(NetWork.getAuthCode(login)));
		boolean upload = false;
		// Every broadcast the application sent is scanned for the stocks tab's action with CHANGE
		// equal to UPLOADCODE; a missing extra reads as 0 and does not match.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			upload |= TabStockActivity.TAB1ACTION.equals(i.getAction())
					&& i.getIntExtra(TabStockActivity.CHANGE, 0) == TabStockActivity.UPLOADCODE;
		}
		assertTrue(upload);
		// Robolectric does not pass a finished activity's result back, so the login result is
		// delivered to Settings directly, after which its label must read as signed in.
		shadowOf(config).receiveResult(started, Activity.RESULT_OK, null);
		assertEquals("已登录", text(config, R.id.is_logined));
	}

	@Test
	public void expiredAuthcodeSignsInAgainAndTheCallGoesThrough() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		prefs().edit().putString(NetWork.NICKNAME, "张三").putString(NetWork.USERPASSWORD, "abc123").putString(NetWork.AUTHCODE, "stale").commit();
		// The saved authcode is the literal "stale"; the alert call is expected to sign in again
		// with the saved password, succeed, and leave an authcode the server maps to the account.
		assertTrue(NetWork.saveAlertSetting("SH600000", "1", "0", app));
		assertEquals("zhangsan", Screens.server().sessions.get(NetWork.getAuthCode(app)));
	}

	@Test
	public void logOutFromSettings() throws Exception {
		assertTrue(NetWork.cy_login(RuntimeEnvironment.getApplication(), "zhangsan", "abc123"));
		Activity config = settings();
		assertEquals("已登录", text(config, R.id.is_logined));
		((View) config.findViewById(R.id.user_photo).getParent()).performClick();
		// While signed in, the same tap asks for confirmation; the positive button logs out, and
		// idling runs what the click posted.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未登录", text(config, R.id.is_logined));
		// The default "x" separates a stored empty string from a missing key: reading "" means the
		// values were overwritten with empty strings.
		assertEquals("", prefs().getString(NetWork.NICKNAME, "x"));
		assertEquals("", prefs().getString(NetWork.USERPASSWORD, "x"));
		assertEquals("", NetWork.getAuthCode(config));
	}
}
