package com.calletor.beautifulimagecollect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calletor.beautifulimagecollect.bean.JokeImageGroup;
import com.calletor.beautifulimagecollect.data.SqliteDataManipulate;
import com.calletor.beautifulimagecollect.data.WebDataManipulate;

import imageservice.ImageServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the stub image service for a test, opens screens and waits for the app's background work.
 */
class TestSupport {
	static final File SAMPLE = new File("stubs/sample");
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private static ImageServer server = null;

	/** Serves the folder and points the app at it. */
	static ImageServer StartService(File folder) throws IOException {
		server = new ImageServer(0, folder);
		WebDataManipulate.baseLink = server.GetBaseLink();
		return server;
	}

	/** A copy of the sample data that a test may change. */
	static File CopySample(File to) throws IOException {
		for (File group : SAMPLE.listFiles()) {
			new File(to, group.getName()).mkdirs();
			for (File image : group.listFiles()) {
				Files.copy(image.toPath(), new File(to, group.getName() + "/" + image.getName()).toPath());
			}
		}
		return to;
	}

	static <T extends Activity> ActivityController<T> Launch(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		opened.add(controller);
		return controller.setup();
	}

	static <T extends Activity> T Open(Class<T> screen, Intent intent) {
		return Launch(screen, intent).get();
	}

	static void Tap(ImageListActicity list, int position) {
		shadowOf((ListView) list.findViewById(R.id.joke_image_group_list_view)).performItemClick(position);
	}

	/** Opens the preview as the image list does on a tap of the group in that row. */
	static BeautifulImagePreviewActivity OpenGroup(ImageListActicity list, int position) {
		Tap(list, position);
		return Open(BeautifulImagePreviewActivity.class, shadowOf(list).getNextStartedActivity());
	}

	static ImageListActicity OpenLoadedList() throws IOException {
		return OpenLoadedList(SAMPLE);
	}

	/** Opens the image list on the folder's groups with nothing stored and waits until its groups are downloaded. */
	static ImageListActicity OpenLoadedList(File folder) throws IOException {
		StartService(folder);
		ImageListActicity list = Open(ImageListActicity.class, null);
		WaitForToasts(1);
		WaitForDownloads();
		return list;
	}

	/** Destroys what the test opened, so that no screen stays an observer, and stops the service. */
	static void CloseAll() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		opened.clear();
		if (server != null) {
			server.Stop();
			server = null;
		}
	}

	/** Runs the main looper until the condition holds, as the app's background tasks post their results there. */
	static void WaitFor(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out");
	}

	static String WaitForToasts(int count) {
		WaitFor(() -> ShadowToast.shownToastCount() >= count);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until every stored group has all its images. */
	static void WaitForDownloads() {
		WaitFor(() -> {
			for (JokeImageGroup group : new SqliteDataManipulate(RuntimeEnvironment.getApplication()).GetJokeImageGroupList()) {
				if (!group.IsAllImagesLoaded()) {
					return false;
				}
			}
			return true;
		});
	}
}
