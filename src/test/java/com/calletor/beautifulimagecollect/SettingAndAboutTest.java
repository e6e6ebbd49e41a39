package com.calletor.beautifulimagecollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calletor.beautifulimagecollect.data.SettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingAndAboutTest {

	@Test
	public void uncheckingAutoRefreshTurnsItOff() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
		assertTrue(SettingData.isAutoRefresh(setting));

		shadowOf(setting.getListView()).clickFirstItemContainingText("自动获取新图片");

		assertFalse(SettingData.isAutoRefresh(setting));
	}

	@Test
	public void aboutScreenShowsItsText() {
		ApplicationAboutActivity about = Robolectric.buildActivity(ApplicationAboutActivity.class).setup().visible().get();
		assertEquals("[" + about.getString(R.string.application_about) + "]", AppStartTest.ScreenText(about.findViewById(R.id.about_text_view)));
	}
}
