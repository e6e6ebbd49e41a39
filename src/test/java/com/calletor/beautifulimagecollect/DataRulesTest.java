/*
 * Checks the rules of SqliteDataManipulate and WebDataManipulate, and the cancel path of
 * AsyncTaskManager. Store tests save groups built by Group and then read them back. They check
 * ordering, dropping of groups with no images, soft delete, download info and favourites. The web
 * tests point WebDataManipulate.baseLink at a local server, either a one-off HttpServer or the
 * stub service, and check the result state and list.
 */
package com.calletor.beautifulimagecollect;

import static com.calletor.beautifulimagecollect.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calletor.beautifulimagecollect.bean.Image;
import com.calletor.beautifulimagecollect.bean.JokeImageGroup;
import com.calletor.beautifulimagecollect.common.AsyncTaskManager;
import com.calletor.beautifulimagecollect.common.ResultClass;
import com.calletor.beautifulimagecollect.data.SqliteDataManipulate;
import com.calletor.beautifulimagecollect.data.WebDataManipulate;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own store object.
	 */
	private final SqliteDataManipulate store = new SqliteDataManipulate(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		CloseAll();
	}

	/**
	 * Image titles run i0, i1, … and network paths are unique per group and index; image ids are
	 * left for the store to assign and are read back from it.
	 */
	private static JokeImageGroup Group(int id, int images) {
		JokeImageGroup group = new JokeImageGroup();
		group.id = id;
		group.title = "g" + id;
		group.createTime = new Date();
		group.imageList = new ArrayList<Image>();
		for (int i = 0; i < images; i++) {
			Image image = new Image();
			image.title = "i" + i;
			image.networkPath = "http://example.invalid/" + id + "/" + i + ".png";
			group.imageList.add(image);
		}
		return group;
	}

	@Test
	public void storeKeepsGroupsWithImagesAndReadsTheHighestIdFirst() {
		// An empty store gives -1 for both GetID kinds.
		assertEquals(-1, store.GetID(1));
		assertEquals(-1, store.GetID(2));

		JokeImageGroup evening = Group(9, 2);
		evening.createTime = new Date(2026 - 1900, 11, 16, 19, 30, 5);
		// Ids 9, 8 and 5 go in out of order; group 8 has no images.
		assertTrue(store.StoreJokeImageList(new ArrayList<JokeImageGroup>(Arrays.asList(evening, Group(8, 0), Group(5, 1)))));

		ArrayList<JokeImageGroup> groups = store.GetJokeImageGroupList();
		// Group 8 is missing from the read because it has no images, and group 9 comes first as
		// the highest id.
		assertEquals(2, groups.size());
		assertEquals("g9", groups.get(0).title);
		assertEquals(evening.createTime, groups.get(0).createTime);
		assertEquals("i1", groups.get(0).imageList.get(1).title);
		assertEquals(9, store.GetID(1));
		// GetID(1) gives the highest stored id, 9, and GetID(2) the lowest, 5; group 8 is not the
		// answer for either.
		assertEquals(5, store.GetID(2));
	}

	@Test
	public void softDeleteHidesImagesAndGroupsLeftEmpty() {
		store.StoreJokeImageList(new ArrayList<JokeImageGroup>(Arrays.asList(Group(2, 2), Group(1, 1))));
		ArrayList<JokeImageGroup> groups = store.GetJokeImageGroupList();

		// Index 0 is group 2 because reads put the highest id first; deleting its first image
		// leaves i1, while deleting group 1's only image leaves that group empty.
		store.DeleteJokeImage(groups.get(0).imageList.get(0).id);
		store.DeleteJokeImage(groups.get(1).imageList.get(0).id);

		groups = store.GetJokeImageGroupList();
		assertEquals(1, groups.size());
		assertEquals("i1", groups.get(0).imageList.get(0).title);
		assertEquals(1, groups.get(0).imageList.size());
	}

	@Test
	public void downloadInfoRecordsLoadedImagesAndDropsFailedOnesOnlyWhenAsked() {
		store.StoreJokeImageList(new ArrayList<JokeImageGroup>(Arrays.asList(Group(1, 2))));
		JokeImageGroup group = store.GetJokeImageGroupList().get(0);
		group.imageList.get(0).isLoaded = 1;
		group.imageList.get(0).localPath = "a.png";

		// With false the unloaded second image stays, so the group still counts as not fully
		// loaded.
		store.UpdateImageDownLoadInfo(group, false);
		group = store.GetJokeImageGroupList().get(0);
		assertEquals("a.png", group.imageList.get(0).localPath);
		assertEquals(2, group.imageList.size());
		assertFalse(group.IsAllImagesLoaded());

		// With true the image that never loaded is dropped, leaving only the loaded one.
		store.UpdateImageDownLoadInfo(group, true);
		group = store.GetJokeImageGroupList().get(0);
		assertEquals(1, group.imageList.size());
		assertTrue(group.IsAllImagesLoaded());
	}

	@Test
	public void favouritesAreTheMarkedImagesNotDeleted() {
		store.StoreJokeImageList(new ArrayList<JokeImageGroup>(Arrays.asList(Group(1, 3))));
		ArrayList<Image> images = store.GetJokeImageGroupList().get(0).imageList;
		// An empty id list changes nothing and returns false.
		assertFalse(store.UpdateJokeImageStatus(2, 1, new ArrayList<Integer>()));

		// Status kind 2 set to 1 marks i0 and i2 as favourites; deleting i2 then removes it from
		// the favourites list.
		assertTrue(store.UpdateJokeImageStatus(2, 1, new ArrayList<Integer>(Arrays.asList(images.get(0).id, images.get(2).id))));
		store.DeleteJokeImage(images.get(2).id);
		assertEquals("i0", store.GetJokeImageFavList().get(0).title);
		assertEquals(1, store.GetJokeImageFavList().size());

		// The single-id overload clears the mark on i0.
		store.UpdateJokeImageStatus(2, 0, images.get(0).id);
		assertEquals(0, store.GetJokeImageFavList().size());
	}

	@Test
	public void groupWithAMissingFieldIsDropped() throws Exception {
		// Port 0 lets the system pick a free loopback port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The group with id 4 has no content array, so it must be dropped while group 3 is still
		// parsed.
		byte[] body = "[{\"id\":4,\"title\":\"no content\"},{\"id\":3,\"title\":\"t\",\"content\":[{\"title\":\"x\",\"link\":\"http://h/x.png\"}]}]".getBytes(StandardCharsets.UTF_8);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		WebDataManipulate.baseLink = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			ResultClass<ArrayList<JokeImageGroup>> result = WebDataManipulate.GetJokeImageList(-1, "down");
			// State 0 with one group: the bad group is skipped without failing the whole result.
			assertEquals(0, result.state);
			assertEquals(1, result.obj.size());
			assertEquals("http://h/x.png", result.obj.get(0).imageList.get(0).networkPath);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void networkAndServerErrorsHaveTheirStates() throws Exception {
		StartService(SAMPLE);
		// An unknown direction gives state 2 with an empty list rather than null.
		ResultClass<ArrayList<JokeImageGroup>> result = WebDataManipulate.GetJokeImageList(1, "sideways");
		assertEquals(2, result.state);
		assertEquals(0, result.obj.size());

		// The fetch after CloseAll gets state 1, so closing must have taken the service down.
		CloseAll();
		assertEquals(1, WebDataManipulate.GetJokeImageList(1, "up").state);
	}

	@Test
	public void cancelKeepsOnCompleteFromBeingCalledAndClosesTheDialog() throws Exception {
		ArrayList<Object> completed = new ArrayList<Object>();
		AsyncTaskManager.OnTaskCompleteListioner listener = new AsyncTaskManager.OnTaskCompleteListioner() {
			public void OnComplete(Integer taskId, Object result) {
				completed.add(result);
			}

			public void OnCancel(Integer taskId) {
			}
		};
		// The third argument is true only for the task given an activity, and the last assertion
		// expects that task's dialog to be closed; each task calls toString on its own string, so
		// its result is "cancelled" or "kept".
		AsyncTaskManager cancelled = new AsyncTaskManager(1, Open(BeautifulImageCollectActivity.class, null), true, "cancelled",
				String.class.getMethod("toString"), new Object[0], listener);
		cancelled.Execute();
		// Cancel comes straight after Execute, before the looper has run the task.
		cancelled.Cancel();
		AsyncTaskManager kept = new AsyncTaskManager(2, RuntimeEnvironment.getApplication(), false, "kept",
				String.class.getMethod("toString"), new Object[0], listener);
		kept.Execute();

		// Tasks run one after another, so the cancelled one's result would have come first.
		WaitFor(() -> completed.size() > 0);
		assertEquals(Arrays.asList((Object) "kept"), completed);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
