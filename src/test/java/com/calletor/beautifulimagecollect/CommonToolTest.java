/*
 * Checks the common helpers on fixed inputs: substring counting, network detection through
 * Robolectric's connectivity shadow, URL suffix picking, a date round trip through the basic
 * pattern, and image decoding of the sample's apple.png, including a path that doesn't exist.
 */
package com.calletor.beautifulimagecollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.calletor.beautifulimagecollect.common.DateTool;
import com.calletor.beautifulimagecollect.common.ImageTool;
import com.calletor.beautifulimagecollect.common.NetworkTool;
import com.calletor.beautifulimagecollect.common.StringTool;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonToolTest {

	@Test
	public void countSubStrsCountsOverlappingMatches() {
		// "aa" starts at index 0 and again at index 1 of "aaa", so counting overlaps gives 2 where
		// non-overlapping counting would give 1.
		assertEquals(2, StringTool.CountSubStrs("aaa", "aa"));
		assertEquals(0, StringTool.CountSubStrs("abc", "d"));
	}

	@Test
	public void networkIsAvailableOnlyWithAnActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric's default connectivity shadow reports an active network; clearing it to null
		// is the case that must give false.
		assertTrue(NetworkTool.IsNetworkAvailable(context));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(NetworkTool.IsNetworkAvailable(context));
	}

	@Test
	public void suffixIsTheTextAfterTheLastDotOrJpg() {
		assertEquals(".png", ImageTool.GetSuffixFromUrlString("http://h.example/a.b/x.png"));
		// No dot at all, and a dot only in a directory name as on the next line, both fall back to
		// ".jpg"; a dot inside the query must not win over the file's own ".png".
		assertEquals(".jpg", ImageTool.GetSuffixFromUrlString("localhost/x"));
		assertEquals(".jpg", ImageTool.GetSuffixFromUrlString("http://h.example/a.b/x"));
		assertEquals(".png", ImageTool.GetSuffixFromUrlString("http://h/x.png?v=1.2"));
	}

	@Test
	public void dateTimePatternKeepsAfternoonApartFromMorning() {
		// The deprecated constructor takes years past 1900 and a zero-based month, so 11 is
		// December; hour 19 would come back as 7 if the pattern lost the afternoon.
		Date evening = new Date(2026 - 1900, 11, 16, 19, 30, 5);
		assertEquals(evening, DateTool.StringToDate(DateTool.DateToString(evening, DateTool.basicDateTimeFormat), DateTool.basicDateTimeFormat));
	}

	@Test
	public void decodersScaleARealImageDownToTheirBounds() {
		String apple = new File("stubs/sample/Red/apple.png").getAbsolutePath();
		Bitmap thumbnail = ImageTool.GetThumbnailOfImage(apple, 16, 16).getBitmap();
		assertEquals(16, thumbnail.getWidth());
		Bitmap part = ImageTool.GetPartOfImage(apple, 32, 32).getBitmap();
		assertEquals(32, part.getHeight());
		// Width 24, not the 32 asked for, shows the part is not stretched to the requested box.
		assertEquals(24, part.getWidth());
		// A missing file gives a result whose bitmap is null rather than an exception.
		assertNull(ImageTool.GetPartOfImage(apple + ".missing", 32, 32).getBitmap());
	}
}
