/*
 * Drives the image list screen against the stub image service. Tests check the first fetch,
 * auto-refresh on reopen, the top and bottom rows that fetch newer and older groups, and network
 * errors. They also check downloads of stored groups and the alert shown while a group still
 * loads. The last ones cover preview intents, context-menu delete and the about alert. Rows reads
 * the list through AppStartTest.ScreenText, and Titles removes each group's date and count line so
 * tests can compare titles alone. Newer groups come from copying the sample folder to a temp
 * folder and adding a Yellow folder.
 */
package com.calletor.beautifulimagecollect;

import static com.calletor.beautifulimagecollect.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calletor.beautifulimagecollect.bean.Image;
import com.calletor.beautifulimagecollect.bean.JokeImageGroup;
import com.calletor.beautifulimagecollect.common.DateTool;
import com.calletor.beautifulimagecollect.data.SqliteDataManipulate;
import com.calletor.beautifulimagecollect.data.WebDataManipulate;

import imageservice.ImageServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageListTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void tearDown() {
		CloseAll();
	}

	private static String Rows(ImageListActicity list) {
		return AppStartTest.ScreenText(list.findViewById(R.id.joke_image_group_list_view));
	}

	/** The rows without the groups' date and count lines. */
	private static String Titles(ImageListActicity list) {
		// Removes any bracketed text starting with four digits and a dash, so "[Red][<date> - 2张]"
		// becomes "[Red]".
		return Rows(list).replaceAll("\\[\\d{4}-.*?\\]", "");
	}

	/** Adds a group with an id above the sample's to the served folder. */
	private static void AddNewerGroup(File folder) throws Exception {
		new File(folder, "Yellow").mkdir();
		// Reuses apple.png as the new group's only image, so no extra file is needed.
		Files.copy(new File(folder, "Red/apple.png").toPath(), new File(folder, "Yellow/lemon.png").toPath());
	}

	/** Fetches the newest groups from the service and stores them as the app does. */
	private static void StoreNewestGroups() {
		// Stores the newest groups without downloading their images, so they open as still
		// loading.
		new SqliteDataManipulate(RuntimeEnvironment.getApplication()).StoreJokeImageList(WebDataManipulate.GetJokeImageList(-1, "down").obj);
	}

	private static void SetAutoRefresh(boolean on) {
		// "isAutoRefresh" is the key the setting screen saves; commit writes it before the list
		// opens next.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isAutoRefresh", on).commit();
	}

	@Test
	public void firstOpenFetchesStoresAndShowsTheNewestGroups() throws Exception {
		ImageListActicity list = OpenLoadedList();

		assertEquals("获取到 2 组新图片", WaitForToasts(1));
		// Blue, the sample's oldest group, is not fetched yet, which GetID(2) = 2 confirms below.
		assertEquals("[点击获取更新的图片][Red][Green][点击获取更早的图片]", Titles(list));
		SqliteDataManipulate store = new SqliteDataManipulate(list);
		assertEquals(3, store.GetID(1));
		assertEquals(2, store.GetID(2));
	}

	@Test
	public void openWithGroupsStoredFetchesNewerOnlyWhileAutoRefreshIsOn() throws Exception {
		File folder = CopySample(temp.getRoot());
		StartService(folder);
		StoreNewestGroups();
		AddNewerGroup(folder);

		SetAutoRefresh(false);
		// With auto-refresh off, opening shows only the stored groups, and Red stays on top
		// although Yellow is on the server.
		assertTrue(Rows(Open(ImageListActicity.class, null)).startsWith("[点击获取更新的图片][Red]"));

		SetAutoRefresh(true);
		ImageListActicity list = Open(ImageListActicity.class, null);
		// With auto-refresh on, the same open fetches just the one group newer than those stored.
		assertEquals("获取到 1 组新图片", WaitForToasts(1));
		WaitForDownloads();
		assertTrue(Rows(list).startsWith("[点击获取更新的图片][Yellow]"));
	}

	@Test
	public void topRowFetchesNewerAndBottomRowOlder() throws Exception {
		File folder = CopySample(temp.getRoot());
		ImageListActicity list = OpenLoadedList(folder);
		AddNewerGroup(folder);

		// Row 0 fetches newer groups; after Yellow arrives the rows are newer, Yellow, Red, Green
		// and older, so index 4 is the older row; each wait counts toasts from the first open.
		Tap(list, 0);
		assertEquals("获取到 1 组新图片", WaitForToasts(2));
		WaitForDownloads();
		Tap(list, 4);
		assertEquals("获取到 1 组新图片", WaitForToasts(3));
		WaitForDownloads();

		assertEquals("[点击获取更新的图片][Yellow][Red][Green][Blue]", Titles(list));
	}

	@Test
	public void unreachableServerGivesTheNetworkErrorToast() throws Exception {
		// The service is stopped straight after starting, so the list's fetch hits a closed port.
		StartService(SAMPLE).Stop();
		ImageListActicity list = Open(ImageListActicity.class, null);

		assertEquals(list.getString(R.string.network_error), WaitForToasts(1));
		// With no groups only the top row is shown, not the bottom one.
		assertEquals("[点击获取更新的图片]", Rows(list));
	}

	@Test
	public void rowsOfGroupsStillDownloadingDownloadThenShowThumbnailDateAndCount() throws Exception {
		SetAutoRefresh(false);
		StartService(SAMPLE);
		StoreNewestGroups();
		ImageListActicity list = Open(ImageListActicity.class, null);
		ListView listView = (ListView) list.findViewById(R.id.joke_image_group_list_view);

		WaitForDownloads();

		View row = listView.getChildAt(1);
		// The group line shows today's date and the image count "2张".
		assertEquals("[Red][" + DateTool.DateToString(new Date(), "yyyy-MM-dd") + " - 2张]", AppStartTest.ScreenText(row));
		assertTrue(((ImageView) row.findViewById(R.id.joke_image_icon)).getDrawable() instanceof BitmapDrawable);
		for (Image image : new SqliteDataManipulate(list).GetJokeImageGroupList().get(0).imageList) {
			// Downloaded files sit in the app's private files, under the local path stored for
			// each image.
			assertTrue(list.getFileStreamPath(image.localPath).isFile());
		}
	}

	@Test
	public void tappingALoadedGroupOpensThePreviewWithItsImages() throws Exception {
		ImageListActicity list = OpenLoadedList();

		Tap(list, 1);

		Intent preview = shadowOf(list).getNextStartedActivity();
		assertEquals(BeautifulImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("type", 0));
		assertEquals("Red", preview.getStringExtra("groupTitle"));
		ArrayList<Image> images = (ArrayList<Image>) preview.getSerializableExtra("imageList");
		assertEquals("apple", images.get(0).title);
		assertEquals(2, images.size());
	}

	@Test
	public void tappingAGroupStillDownloadingShowsTheAlert() throws Exception {
		SetAutoRefresh(false);
		ImageServer server = StartService(SAMPLE);
		// Groups are fetched while the server is up and stored after it stops, so their downloads
		// must fail and their icons stay animated.
		ArrayList<JokeImageGroup> groups = WebDataManipulate.GetJokeImageList(-1, "down").obj;
		server.Stop();
		new SqliteDataManipulate(RuntimeEnvironment.getApplication()).StoreJokeImageList(groups);
		ImageListActicity list = Open(ImageListActicity.class, null);
		ListView listView = (ListView) list.findViewById(R.id.joke_image_group_list_view);
		assertTrue(((ImageView) listView.getChildAt(1).findViewById(R.id.joke_image_icon)).getDrawable() instanceof AnimationDrawable);

		Tap(list, 1);

		assertEquals(list.getString(R.string.image_is_loading_not_to_see), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Each group's download fails on the stopped server.
		assertEquals(list.getString(R.string.network_error), WaitForToasts(2));
	}

	@Test
	public void contextMenuDeleteRemovesTheGroupsRecordsAndFiles() throws Exception {
		ImageListActicity list = OpenLoadedList();
		ListView listView = (ListView) list.findViewById(R.id.joke_image_group_list_view);
		ArrayList<Image> images = new SqliteDataManipulate(list).GetJokeImageGroupList().get(0).imageList;

		// Opens the context menu for row 1, Red; item 0 is the delete entry.
		listView.showContextMenuForChild(listView.getChildAt(1));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);

		assertEquals("删除成功", WaitForToasts(2));
		assertEquals("Green", new SqliteDataManipulate(list).GetJokeImageGroupList().get(0).title);
		assertEquals(1, new SqliteDataManipulate(list).GetJokeImageGroupList().size());
		for (Image image : images) {
			assertFalse(list.getFileStreamPath(image.localPath).exists());
		}
		// Red's records and files are gone, and the list now starts with Green.
		assertTrue(Rows(list).startsWith("[点击获取更新的图片][Green]"));
	}

	@Test
	public void optionsMenuAboutShowsItsAlert() throws Exception {
		ImageListActicity list = OpenLoadedList();

		Menu menu = new RoboMenu(list);
		// Builds the menu through the activity's own onCreateOptionsMenu so the item's title can
		// be read; clickMenuItem then goes through its item handler.
		list.onCreateOptionsMenu(menu);
		assertEquals("关于", menu.findItem(R.id.about).getTitle());
		shadowOf(list).clickMenuItem(R.id.about);

		assertEquals(list.getString(R.string.main_about), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
