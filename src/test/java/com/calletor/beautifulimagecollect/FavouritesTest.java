/*
 * Covers the favourites grid and removal from favourites in the preview. OpenFavourites fetches
 * and downloads the sample, marks both images of the newest group as favourites, and launches the
 * grid under a controller so a test can pause and resume it. Tap clicks a grid cell, checks that
 * the preview is started in mode 2, and opens it. The tests then check that the grid reloads on
 * return and that removing the last favourite closes the preview.
 */
package com.calletor.beautifulimagecollect;

import static com.calletor.beautifulimagecollect.PreviewTest.Menu;
import static com.calletor.beautifulimagecollect.PreviewTest.Status;
import static com.calletor.beautifulimagecollect.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.calletor.beautifulimagecollect.bean.Image;
import com.calletor.beautifulimagecollect.data.JokeImageDataManger;
import com.calletor.beautifulimagecollect.data.SqliteDataManipulate;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	@After
	public void tearDown() {
		CloseAll();
	}

	/** Makes both images of the Red group favourites and opens the favourites grid. */
	private static ActivityController<BeautifulImageFavThumbnailActivity> OpenFavourites() throws Exception {
		ImageListActicity list = OpenLoadedList();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// The first group read is Red, because reads put the highest id first.
		for (Image image : new SqliteDataManipulate(list).GetJokeImageGroupList().get(0).imageList) {
			ids.add(image.id);
		}
		// Status kind 2 set to 1 is the favourite mark the grid lists.
		new JokeImageDataManger(list).UpdateJokeImageStatus(2, 1, ids);
		return Launch(BeautifulImageFavThumbnailActivity.class, null);
	}

	private static BeautifulImagePreviewActivity Tap(BeautifulImageFavThumbnailActivity grid, int position) {
		shadowOf((GridView) grid.findViewById(R.id.image_thumbnail_grid_view)).performItemClick(position);
		Intent intent = shadowOf(grid).getNextStartedActivity();
		// Type 2 marks favourites mode; the list opens the preview with type 1.
		assertEquals(2, intent.getIntExtra("type", 0));
		return Open(BeautifulImagePreviewActivity.class, intent);
	}

	@Test
	public void gridShowsEachFavouriteOpensThePreviewAndReloadsOnReturn() throws Exception {
		ActivityController<BeautifulImageFavThumbnailActivity> grid = OpenFavourites();
		GridView view = (GridView) grid.get().findViewById(R.id.image_thumbnail_grid_view);
		assertEquals(2, view.getChildCount());
		// The second cell already has a decoded bitmap, not a loading placeholder.
		assertTrue(((ImageView) view.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

		BeautifulImagePreviewActivity preview = Tap(grid.get(), 1);
		// The grid is paused while the preview is in front, so the resume below is what must
		// reload it.
		grid.pause();
		assertEquals("2/2", Status(preview));
		Menu(preview, R.id.remove_from_fav);
		grid.resume();
		// Runs the work the resume posted before the cells are counted.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, view.getChildCount());
	}

	@Test
	public void removingInFavouritesModeDropsTheImageAndClosesOnTheLast() throws Exception {
		BeautifulImagePreviewActivity preview = Tap(OpenFavourites().get(), 0);

		Menu(preview, R.id.remove_from_fav);
		// After one of two is removed the counter drops to 1/1; removing the last one shows the
		// no-left toast and finishes the preview.
		assertEquals("1/1", Status(preview));
		assertEquals(preview.getString(R.string.has_remove_from_fav_success), ShadowToast.getTextOfLatestToast());
		Menu(preview, R.id.remove_from_fav);

		assertEquals(preview.getString(R.string.has_remove_from_fav_and_no_left), ShadowToast.getTextOfLatestToast());
		assertTrue(preview.isFinishing());
		assertEquals(0, new SqliteDataManipulate(preview).GetJokeImageFavList().size());
	}
}
