/*
 * Runs the app from its manifest launcher inside Robolectric and checks where each home icon
 * leads. The one test collects the intents the icons start and checks the recommend icon through
 * the log it writes. It then opens the list from the first icon's intent and reads the list's rows
 * once its toast and downloads are done. ScreenText turns a view tree into bracketed visible
 * texts, and the other test classes compare rows through it. tearDown hands clean-up to
 * TestSupport.CloseAll after each test.
 */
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the stub image service on the sample data and points the app at it, starts the app as its
 * launcher would, prints the home screen, taps each of its icons, then prints the image list that
 * the "all images" icon opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@After
	public void tearDown() {
		TestSupport.CloseAll();
	}

	@Test
	public void homeOpensFromLauncherAndEachIconDoesItsPart() throws Exception {
		// Started first so that the list opened from the first icon has sample groups to fetch.
		TestSupport.StartService(TestSupport.SAMPLE);
		Context app = RuntimeEnvironment.getApplication();
		// The launcher class is read from the manifest's launch intent, so the test follows
		// whichever activity the manifest marks; asSubclass throws ClassCastException if it is not
		// an Activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = TestSupport.Open(launcher, launch);
		System.out.println("Home screen: " + ScreenText(home.getWindow().getDecorView()));

		// icons and screens are parallel arrays: clicking icons[i] must start screens[i], and each
		// intent is kept so the first can be opened later.
		int[] icons = { R.id.home_all_images_icon, R.id.home_favourite_images_icon, R.id.home_setting_icon, R.id.home_about_icon };
		Class<?>[] screens = { ImageListActicity.class, BeautifulImageFavThumbnailActivity.class, SettingActivity.class, ApplicationAboutActivity.class };
		Intent[] started = new Intent[icons.length];
		for (int i = 0; i < icons.length; i++) {
			home.findViewById(icons[i]).performClick();
			// Takes the intent the click queued; a click that starts nothing gives null here and
			// the next line fails.
			started[i] = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
		}
		home.findViewById(R.id.home_recommend_soft_icon).performClick();
		// Reads the entry at index 1, so one earlier entry under that tag must already exist when
		// the click logs.
		assertEquals("showAppOffers", ShadowLog.getLogsForTag("AppOffersManager").get(1).msg);
		assertTrue(ScreenText(home.findViewById(R.id.home_recommend_soft_icon)).contains("推荐应用"));

		ImageListActicity list = TestSupport.Open(ImageListActicity.class, started[0]);
		TestSupport.WaitForToasts(1);
		TestSupport.WaitForDownloads();
		String rows = ScreenText(list.findViewById(R.id.joke_image_group_list_view));
		System.out.println("Image list: " + rows);
		assertTrue(rows.startsWith("[点击获取更新的图片][Red]"));
	}

	/** The texts a user sees under the view, in screen order. */
	static String ScreenText(View view) {
		// Hidden and gone views add nothing, and neither do any of their children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		StringBuilder text = new StringBuilder();
		// Children are visited depth first in index order, so a row holding a title and a date
		// line reads as "[title][date line]".
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(ScreenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
