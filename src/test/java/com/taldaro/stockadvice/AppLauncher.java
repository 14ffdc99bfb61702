package com.taldaro.stockadvice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.taldaro.stockadvice.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does (CyApp, then MainActivity from the launcher intent) against
 * the replacement server, shows the tab picked by -Dtab=0..3 (default: the one the app opens on),
 * prints what the screen shows and saves it as target/screen.png. Not part of the test run:
 * mvn test -Dtest=AppLauncher [-Dtab=N]
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Screens.grantManifestPermissions();
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		String tab = System.getProperty("tab", "");
		if (tab.length() > 0) {
			((TabActivity) main).getTabHost().setCurrentTab(Integer.parseInt(tab));
		}
		Screens.showCurrentTab(main);
		// the tab buttons, which Robolectric's TabHost keeps out of the window
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		for (String tag : new String[] { "tab1", "tab2", "tab3", "tab4" }) {
			View indicator = shadowOf(shadowOf(((TabActivity) main).getTabHost()).getSpecByTag(tag)).getIndicatorAsView();
			((ViewGroup) indicator.getParent()).removeView(indicator);
			tabs.addView(indicator, new LinearLayout.LayoutParams(0, -2, 1f));
		}
		tabs.setCurrentTab(((TabActivity) main).getTabHost().getCurrentTab());
		long end = System.currentTimeMillis() + Long.getLong("wait", 4) * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View screen = main.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		System.out.println("---- screen ----\n" + Screens.text(screen) + "----------------");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved target/screen.png");
	}
}
