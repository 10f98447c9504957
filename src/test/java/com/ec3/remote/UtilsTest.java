/*
 * Checks under Robolectric how Utils turns CRLF-ended text frames into title messages for a
 * main-looper handler, and how it recognises whole answer frames such as an OK reply or ACC OFF.
 */
package com.ec3.remote;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void statusFramesBecomeTitles() {
		List<Integer> titles = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				assertEquals(RemoteActivity.MESSAGE_TITLE, msg.what);
				titles.add(msg.arg1);
			}
		};
		Utils.ProcessBTCMD("MODE IDLE\r\nMODE RADIO\r\nMODE USB\r\nMODE SD\r\nMODE AUX\r\nMODE BT\r\n"
				+ "MUTE ON\r\nMUTE OFF\r\nSTOP\r\nPAUSE\r\nPLAY\r\nMODE TAPE\r\nOK\r\n", handler);
		Rig.idle();
		// STOP and PAUSE both map to title 9, while MODE TAPE and OK post nothing, so these 13
		// frames give 11 titles.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 9, 10), titles);
	}

	@Test
	public void answersAreWholeFrames() {
		assertTrue(Utils.CheckDevices("MODE SD\r\nOK\r\n"));
		assertFalse(Utils.CheckDevices("BOOK\r\n"));
		assertTrue(Utils.isCMDACC("ACC OFF\r\n"));
		assertFalse(Utils.isCMDACC("ACC ON\r\n"));
	}
}
