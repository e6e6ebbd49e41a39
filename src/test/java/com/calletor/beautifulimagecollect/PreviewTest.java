/*
 * Drives the preview screen for the Red group, opened from the loaded list. Tests check the title
 * and counter, button and fling navigation, long-press and the full-image menu. They also cover
 * favourites, save through MediaStore, email, the about alert and delete. Touch sends raw down,
 * move and up events through the window so the screen's own gesture handling runs. Menu clicks an
 * option item and then idles the main looper so posted toasts, alerts and finishing take effect
 * before assertions. Status reads the counter text, such as "1/2" for the first of two images.
 */
package com.calletor.beautifulimagecollect;

import static com.calletor.beautifulimagecollect.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletor.beautifulimagecollect.bean.Image;
import com.calletor.beautifulimagecollect.data.SqliteDataManipulate;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	@After
	public void tearDown() {
		CloseAll();
	}

	static String Status(Activity preview) {
		return ((TextView) preview.findViewById(R.id.joke_image_info_status_text_view)).getText().toString();
	}

	/** Touches the image switcher through the window, as a finger would, moving from fromX to toX. */
	private static void Touch(Activity preview, float fromX, float toX, long holdMillis) {
		View switcher = preview.findViewById(R.id.image_switcher);
		int[] at = new int[2];
		switcher.getLocationInWindow(at);
		// X values are offsets from the switcher's left edge, and y is its vertical middle.
		float y = at[1] + switcher.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		View window = preview.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + fromX, y, 0));
		// The hold lets the clock pass before moving; 1000 ms is enough for a long press, while 0
		// gives a quick flick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		// The move goes halfway, and the up lands on toX 10 ms later, so 250 to 20 is a 230 px
		// swipe to the left.
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis + 10, MotionEvent.ACTION_MOVE, at[0] + (fromX + toX) / 2, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis + 20, MotionEvent.ACTION_UP, at[0] + toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String Alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void Menu(Activity preview, int item) {
		shadowOf(preview).clickMenuItem(item);
		// Idling runs what the menu handler posted, such as toasts and finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void previewShowsTheGroupsTitleCounterAndImage() throws Exception {
		BeautifulImagePreviewActivity preview = OpenGroup(OpenLoadedList(), 1);

		assertEquals("Red", ((TextView) preview.findViewById(R.id.joke_image_info_title_text_view)).getText().toString());
		// Red's first image is shown as 1 of 2, and opening the preview shows the long-press hint
		// toast.
		assertEquals("1/2", Status(preview));
		assertTrue(((ImageView) ((ImageSwitcher) preview.findViewById(R.id.image_switcher)).getCurrentView()).getDrawable() instanceof BitmapDrawable);
		assertEquals(preview.getString(R.string.long_click_image_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buttonsAndFlingsMoveAndStopAtTheEnds() throws Exception {
		BeautifulImagePreviewActivity preview = OpenGroup(OpenLoadedList(), 1);
		View next = preview.findViewById(R.id.joke_info_next_icon);
		View prev = preview.findViewById(R.id.joke_info_prev_icon);

		next.performClick();
		assertEquals("2/2", Status(preview));
		// A second next on the last image leaves the counter at 2/2, and two prevs stop at 1/2.
		next.performClick();
		assertEquals("2/2", Status(preview));
		prev.performClick();
		prev.performClick();
		assertEquals("1/2", Status(preview));

		// A swipe to the left moves forward and a swipe to the right moves back, each stopping at
		// the ends just as the buttons do.
		Touch(preview, 250, 20, 0);
		assertEquals("2/2", Status(preview));
		Touch(preview, 250, 20, 0);
		assertEquals("2/2", Status(preview));
		Touch(preview, 20, 250, 0);
		assertEquals("1/2", Status(preview));
		Touch(preview, 20, 250, 0);
		assertEquals("1/2", Status(preview));
	}

	@Test
	public void longPressAndFullImageOpenTheImageFile() throws Exception {
		BeautifulImagePreviewActivity preview = OpenGroup(OpenLoadedList(), 1);
		String path = preview.getFileStreamPath(new SqliteDataManipulate(preview).GetJokeImageGroupList().get(0).imageList.get(0).localPath).getAbsolutePath();

		// A 1000 ms hold at one spot, with no movement, is a long press that starts the full-image
		// window.
		Touch(preview, 100, 100, 1000);
		Intent full = shadowOf(preview).getNextStartedActivity();
		assertEquals(ImagePopWindow.class.getName(), full.getComponent().getClassName());
		ImagePopWindow window = Open(ImagePopWindow.class, full);
		assertEquals("file:///" + path, shadowOf((WebView) window.findViewById(R.id.image_view)).getLastLoadedUrl());

		Menu(preview, R.id.full_image);
		// The full_image menu passes the same path as the "imagePath" extra.
		assertEquals(path, shadowOf(preview).getNextStartedActivity().getStringExtra("imagePath"));
	}

	@Test
	public void addToFavouritesAndAgainGivesTheAlreadyAddedAlert() throws Exception {
		BeautifulImagePreviewActivity preview = OpenGroup(OpenLoadedList(), 1);

		Menu(preview, R.id.add_to_fav);
		assertEquals(preview.getString(R.string.has_add_to_fav_success), ShadowToast.getTextOfLatestToast());
		assertEquals("apple", new SqliteDataManipulate(preview).GetJokeImageFavList().get(0).title);
		Menu(preview, R.id.add_to_fav);
		// Adding an image that is already a favourite gives the error alert, not a second toast.
		assertEquals(preview.getString(R.string.has_add_to_fav_error), Alert());
	}

	@Test
	public void removeFromFavouritesAndOnAnImageThatIsNotOneGivesTheAlert() throws Exception {
		BeautifulImagePreviewActivity preview = OpenGroup(OpenLoadedList(), 1);

		Menu(preview, R.id.remove_from_fav);
		// Removing an image that was never added gives the not-added alert.
		assertEquals(preview.getString(R.string.has_not_add_to_fav_error), Alert());
		Menu(preview, R.id.add_to_fav);
		Menu(preview, R.id.remove_from_fav);
		assertEquals(preview.getString(R.string.has_remove_from_fav_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new SqliteDataManipulate(preview).GetJokeImageFavList().size());
		// In group mode, removal from favourites keeps the image in the preview, so the counter
		// stays 1/2.
		assertEquals("1/2", Status(preview));
	}

	@Test
	@Config(shadows = ShadowFileImageDecoder.class)
	public void saveHandsTheImageToMediaStoreWithItsTitle() throws Exception {
		BeautifulImagePreviewActivity preview = OpenGroup(OpenLoadedList(), 1);

		Menu(preview, R.id.save);

		ContentValues saved = shadowOf(preview.getContentResolver()).getInsertStatements().get(0).getContentValues();
		// While the first image is shown, the saved display name is the group title, a dash and 0.
		assertEquals("Red-0", saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertEquals(preview.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailStartsSendWithSubjectAndStreamOrAlertsWithoutAnApp() throws Exception {
		BeautifulImagePreviewActivity preview = OpenGroup(OpenLoadedList(), 1);
		Image image = new SqliteDataManipulate(preview).GetJokeImageGroupList().get(0).imageList.get(0);

		Menu(preview, R.id.email);
		Intent send = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("图片分享 - apple", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(preview.getFileStreamPath(image.localPath)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// With activity checking on, Robolectric refuses intents no activity resolves, so the
		// second email tap must end in the email_not_support alert.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Menu(preview, R.id.email);
		assertEquals(preview.getString(R.string.email_not_support), Alert());
	}

	@Test
	public void aboutShowsItsAlert() throws Exception {
		BeautifulImagePreviewActivity preview = OpenGroup(OpenLoadedList(), 1);

		Menu(preview, R.id.about);

		assertEquals(preview.getString(R.string.preview_about), Alert());
	}

	@Test
	public void deleteRemovesRecordAndFileAndClosesTheScreenOnTheLast() throws Exception {
		BeautifulImagePreviewActivity preview = OpenGroup(OpenLoadedList(), 1);
		SqliteDataManipulate store = new SqliteDataManipulate(preview);
		File apple = preview.getFileStreamPath(store.GetJokeImageGroupList().get(0).imageList.get(0).localPath);

		Menu(preview, R.id.delete);
		assertEquals(preview.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// Deleting the first image removes its file and its record, and moves the counter to
		// orange as 1/1.
		assertEquals("1/1", Status(preview));
		assertFalse(apple.exists());
		assertEquals("orange", store.GetJokeImageGroupList().get(0).imageList.get(0).title);

		Menu(preview, R.id.delete);
		assertEquals(preview.getString(R.string.delete_success_and_no_left), ShadowToast.getTextOfLatestToast());
		assertTrue(preview.isFinishing());
		// Deleting the last image finishes the screen, and Red's empty group no longer comes
		// first, so Green does.
		assertEquals("Green", store.GetJokeImageGroupList().get(0).title);
	}
}
