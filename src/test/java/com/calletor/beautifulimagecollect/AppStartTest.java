package com.calletor.beautifulimagecollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its launcher would, prints the home screen, then taps each of its icons.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void homeOpensFromLauncherAndEachIconDoesItsPart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Home screen: " + ScreenText(home.getWindow().getDecorView()));

		int[] icons = { R.id.home_all_images_icon, R.id.home_favourite_images_icon, R.id.home_setting_icon, R.id.home_about_icon };
		Class<?>[] screens = { ImageListActicity.class, BeautifulImageFavThumbnailActivity.class, SettingActivity.class, ApplicationAboutActivity.class };
		for (int i = 0; i < icons.length; i++) {
			home.findViewById(icons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		home.findViewById(R.id.home_recommend_soft_icon).performClick();
		assertEquals("showAppOffers", ShadowLog.getLogsForTag("AppOffersManager").get(1).msg);
		assertTrue(ScreenText(home.findViewById(R.id.home_recommend_soft_icon)).contains("推荐应用"));
	}

	/** The texts a user sees under the view, in screen order. */
	static String ScreenText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(ScreenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
