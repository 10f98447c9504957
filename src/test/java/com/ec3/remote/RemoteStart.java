package com.ec3.remote;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import com.ec3.remote.view.MyGridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import headunit.HeadUnit;

/**
 * The start: runs the remote against the head unit stand-in as a user would, clicks the keys named
 * by -Dkeys (view ids, comma separated) and prints what the unit got and what the remote shows.
 * Not part of the test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteStart {

	@Test
	public void run() throws Exception {
		Rig rig = new Rig(true);
		HeadUnit unit = rig.connect();
		RemoteActivity remote = rig.remote.get();
		System.out.println(ShadowToast.getTextOfLatestToast());
		System.out.println("head unit got: " + unit.received() + "; remote shows: " + screen(remote));
		// An unset property gives one empty name, which is skipped, so the run then only prints
		// the start.
		for (String key : System.getProperty("keys", "").split(",")) {
			if (key.isEmpty())
				continue;
			// Names are view id resource names. An unknown name gives id 0 and fails the assert
			// below.
			View view = remote.findViewById(remote.getResources().getIdentifier(key, "id", remote.getPackageName()));
			assertNotNull("no key " + key, view);
			int before = unit.received().size();
			view.performClick();
			// Waits until the click reaches the unit before giving the reply time to come back.
			Rig.until(() -> unit.received().size() > before);
			// time for the unit's reply to come back
			Thread.sleep(200);
			Rig.idle();
			List<String> got = unit.received();
			System.out.println(key + ": head unit got " + got.subList(before, got.size()) + "; remote shows: "
					+ screen(remote));
		}
	}

	/**
	 * Drawables are printed by resource entry name, so the output shows which image each part
	 * uses.
	 */
	private static String screen(RemoteActivity remote) {
		ImageView title = remote.findViewById(R.id.btn_title);
		View mute = remote.findViewById(R.id.btn_mute);
		ImageView play = (ImageView) ((MyGridLayout) remote.findViewById(R.id.list)).getChildAt(2);
		return "title " + name(remote, Rig.drawn(title.getDrawable())) + ", mute key "
				+ name(remote, Rig.drawn(mute.getBackground())) + ", play cell "
				+ name(remote, Rig.drawn(play.getDrawable()));
	}

	private static String name(RemoteActivity remote, int id) {
		return remote.getResources().getResourceEntryName(id);
	}
}
