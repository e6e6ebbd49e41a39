package com.calletor.beautifulimagecollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calletor.beautifulimagecollect.common.NetworkTool;
import com.calletor.beautifulimagecollect.common.StringTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonToolTest {

	@Test
	public void countSubStrsCountsOverlappingMatches() {
		assertEquals(2, StringTool.CountSubStrs("aaa", "aa"));
		assertEquals(0, StringTool.CountSubStrs("abc", "d"));
	}

	@Test
	public void networkIsAvailableOnlyWithAnActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(NetworkTool.IsNetworkAvailable(context));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(NetworkTool.IsNetworkAvailable(context));
	}
}
