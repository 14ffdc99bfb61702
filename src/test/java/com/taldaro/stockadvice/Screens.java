package com.taldaro.stockadvice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * What the device does around the app under Robolectric: grants the manifest's permissions as an
 * install does, runs the main looper while the app's worker threads call the replacement server, and
 * plays the part of the TabHost's LocalActivityManager, which Robolectric leaves out: it starts the
 * current tab's activity from its intent and puts that activity's window into the tab content.
 */
public class Screens {

	private static final Map<String, Activity> tabs = new HashMap<String, Activity>();

	/** The replacement server that the test runner started in this JVM. */
	public static StubServer server() throws Exception {
		return StubServer.start(new File("stubs/data"));
	}

	public static void grantManifestPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** How many of the app's worker threads are parked in a message loop (one never quit never ends). */
	public static int loopingWorkers() {
		int n = 0;
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getValue()) {
				if (e.getKey().getName().startsWith("Thread-") && f.getClassName().equals(Looper.class.getName())
						&& f.getMethodName().equals("loop")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	/** Waits until no more worker threads loop than before the job started; fails if one stays. */
	public static void waitForWorkers(int before) throws Exception {
		waitFor("the workers to end", () -> loopingWorkers() <= before);
	}

	/**
	 * Shows the current tab of the tab activity (Robolectric's TabActivity keeps its TabHost apart
	 * from the layout's), starting that tab's activity the first time, in the layout's tab content.
	 */
	public static Activity showCurrentTab(Activity host) {
		TabHost tabHost = ((TabActivity) host).getTabHost();
		TabHost.TabSpec spec = shadowOf(tabHost).getCurrentTabSpec();
		Intent intent = shadowOf(spec).getContentAsIntent();
		String tag = tabHost.getCurrentTabTag();
		Activity tab = tabs.get(tag);
		if (tab == null || tab.isDestroyed() || tab.getApplication() != RuntimeEnvironment.getApplication()) {
			tab = Robolectric.buildActivity(activityClass(intent), intent).create().start().postCreate(null)
					.resume().get();
			tabs.put(tag, tab);
		}
		FrameLayout content = (FrameLayout) host.findViewById(android.R.id.tabcontent);
		View window = tab.getWindow().getDecorView();
		content.removeAllViews();
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		content.addView(window, new FrameLayout.LayoutParams(-1, -1));
		shadowOf(Looper.getMainLooper()).idle();
		return tab;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts a user sees in a view tree, one per line. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
