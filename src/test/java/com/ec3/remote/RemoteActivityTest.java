/*
 * Runs RemoteActivity end to end under Robolectric. Rig launches it, answers the picker it opens,
 * and lets BluetoothCommandService connect to a shadow RFCOMM socket; a HeadUnit is built on that
 * socket's output sink and input feeder. Bluetooth worker threads post to the main looper, so
 * tests wait with Rig.until, which idles the looper until a condition holds, or move the looper
 * clock on with idleFor to fire delayed retries. Checks cover what the unit received, toasts,
 * drawables and which screen the remote opened.
 */
package com.ec3.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ec3.remote.view.MyGridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import headunit.HeadUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {

	@Test
	public void launcherShowsKeysPadAndTitle() throws Exception {
		RemoteActivity remote = new Rig(true).launch();
		for (int id : new int[] { R.id.btn_power, R.id.btn_mode, R.id.btn_sel, R.id.btn_band, R.id.btn_ams,
				R.id.btn_st, R.id.btn_rpt, R.id.btn_rdm, R.id.btn_int, R.id.btn_eq, R.id.btn_mute, R.id.num_1_btn,
				R.id.num_6_btn, R.id.btn_setting, R.id.btn_quit })
			assertTrue(remote.findViewById(id).isShown());
		MyGridLayout pad = remote.findViewById(R.id.list);
		// The touch pad has five cells, and the last one has been laid out with a nonzero width.
		assertEquals(5, pad.getChildCount());
		assertTrue(pad.getChildAt(4).getWidth() > 0);
		ImageView title = remote.findViewById(R.id.btn_title);
		// Before any reply from a head unit the title shows title_null.
		assertEquals(R.drawable.title_null, Rig.drawn(title.getDrawable()));
	}

	@Test
	public void bluetoothRefusedLeaves() throws Exception {
		Rig rig = new Rig(false);
		RemoteActivity remote = rig.launch();
		IntentForResult ask = rig.opened();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		// Refusing the enable request shows bt_not_enabled_leaving and finishes the remote.
		shadowOf(remote).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertEquals(remote.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(remote.isFinishing());
	}

	@Test
	public void pickAndConnect() throws Exception {
		Rig rig = new Rig(true);
		HeadUnit unit = rig.connect();
		// After connecting, the handshake frame is the only thing the unit has received.
		assertEquals("Connected to " + Rig.NAME, ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("CONNECT"), unit.received());
	}

	@Test
	public void handshakeRetriesUntilAnswered() throws Exception {
		Rig rig = new Rig(true);
		RemoteActivity remote = rig.launch();
		rig.pick();
		Rig.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// No HeadUnit is attached here, so only the test can answer. written() drains the sink, so
		// each call shows only new output.
		assertEquals("CONNECT\r\n", rig.written());
		remote.findViewById(R.id.btn_mode).performClick();
		// Before the handshake is answered, a key press writes nothing.
		assertEquals("", rig.written());
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals("CONNECT\r\n", rig.written());

		// Feeding the answer by hand sets the flag that Rig.answered reads; a minute later only
		// the key's frame is written, so the retries have stopped.
		shadowOf(rig.socket).getInputStreamFeeder().write("OK\r\n".getBytes());
		Rig.until(Rig::answered);
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		remote.findViewById(R.id.btn_mode).performClick();
		assertEquals("MODE\r\n", rig.written());
	}

	@Test
	public void handshakeGivesUpAfterTenRetries() throws Exception {
		Rig rig = new Rig(true);
		rig.launch();
		rig.pick();
		Rig.until(() -> ShadowToast.getTextOfLatestToast() != null);
		shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS);
		// Over 120 seconds the remote writes CONNECT 11 times, the first try plus ten retries;
		// split with limit -1 keeps trailing empties, so pieces minus one counts the frames.
		assertEquals(11, rig.written().split("CONNECT\r\n", -1).length - 1);
	}

	@Test
	public void keysSendTheirCommands() throws Exception {
		Rig rig = new Rig(true);
		HeadUnit unit = rig.connect();
		int[] keys = { R.id.btn_power, R.id.btn_mode, R.id.btn_sel, R.id.btn_band, R.id.btn_ams, R.id.btn_st,
				R.id.btn_rpt, R.id.btn_rdm, R.id.btn_int, R.id.btn_eq, R.id.btn_mute, R.id.num_1_btn, R.id.num_2_btn,
				R.id.num_3_btn, R.id.num_4_btn, R.id.num_5_btn, R.id.num_6_btn };
		for (int key : keys)
			rig.remote.get().findViewById(key).performClick();
		// Each key sends its frame in click order, after the handshake's CONNECT.
		List<String> expected = Arrays.asList("CONNECT", "PWR", "MODE", "SEL", "BAND", "AMS", "ST", "RPT", "RDM",
				"INT", "EQ", "MUTE", "1", "2", "3", "4", "5", "6");
		Rig.until(() -> unit.received().size() == expected.size());
		assertEquals(expected, unit.received());
	}

	@Test
	public void touchPadHighlightsAndSends() throws Exception {
		Rig rig = new Rig(true);
		HeadUnit unit = rig.connect();
		MyGridLayout pad = rig.remote.get().findViewById(R.id.list);
		// Cells 0 to 4 light background1, 2, 5, 3 and 4 and send VOL+, PREV, PLAY, NEXT and VOL-;
		// release returns the pad to background0.
		int[] lit = { R.drawable.background1, R.drawable.background2, R.drawable.background5,
				R.drawable.background3, R.drawable.background4 };
		for (int i = 0; i < 5; i++) {
			View cell = pad.getChildAt(i);
			touch(pad, MotionEvent.ACTION_DOWN, cell);
			assertEquals(lit[i], Rig.drawn(pad.getBackground()));
			touch(pad, MotionEvent.ACTION_UP, cell);
			assertEquals(R.drawable.background0, Rig.drawn(pad.getBackground()));
		}
		List<String> expected = Arrays.asList("CONNECT", "VOL+", "PREV", "PLAY", "NEXT", "VOL-");
		Rig.until(() -> unit.received().size() == expected.size());
		assertEquals(expected, unit.received());
	}

	private static void touch(View pad, int action, View cell) {
		long now = SystemClock.uptimeMillis();
		// One pixel inside the cell's top-left corner, in the pad's coordinates, so the press
		// lands in that cell and not in a margin.
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, cell.getLeft() + 1, cell.getTop() + 1, 0));
		Rig.idle();
	}

	@Test
	public void repliesChangeTitleMuteAndPlay() throws Exception {
		Rig rig = new Rig(true);
		rig.connect();
		RemoteActivity remote = rig.remote.get();
		ImageView title = remote.findViewById(R.id.btn_title);
		View mute = remote.findViewById(R.id.btn_mute);
		ImageView play = (ImageView) ((MyGridLayout) remote.findViewById(R.id.list)).getChildAt(2);

		// The mute background changes asynchronously after the click, so the test waits for each
		// state instead of checking at once.
		mute.performClick();
		Rig.until(() -> Rig.drawn(mute.getBackground()) == R.drawable.mute_btm_source);
		mute.performClick();
		Rig.until(() -> Rig.drawn(mute.getBackground()) == R.drawable.unmute_btm_source);

		// Two frames in one read both take effect: the title becomes title_usb and the play cell
		// shows pause_up3; a later STOP brings back play_up3.
		shadowOf(rig.socket).getInputStreamFeeder().write("MODE USB\r\nPLAY\r\n".getBytes());
		Rig.until(() -> Rig.drawn(title.getDrawable()) == R.drawable.title_usb
				&& Rig.drawn(play.getDrawable()) == R.drawable.pause_up3);
		shadowOf(rig.socket).getInputStreamFeeder().write("STOP\r\n".getBytes());
		Rig.until(() -> Rig.drawn(play.getDrawable()) == R.drawable.play_up3);
	}

	@Test
	public void accOffStopsTheServiceAndReopensThePicker() throws Exception {
		Rig rig = new Rig(true);
		HeadUnit unit = rig.connect();
		// After ACC OFF the remote opens the picker and stops writing; the sleep gives a stray
		// write time to reach the unit before the check.
		unit.accOff();
		Rig.until(() -> rig.opened() != null);
		rig.remote.get().findViewById(R.id.btn_mode).performClick();
		Thread.sleep(100);
		assertEquals(Arrays.asList("CONNECT"), unit.received());
	}

	@Test
	public void failedConnectReopensThePicker() throws Exception {
		Rig rig = new Rig(true);
		// A closed socket with a connect exception makes the connect fail, and the remote then
		// opens the picker again.
		rig.socket.close();
		shadowOf(rig.socket).setConnectException(new IOException("refused"));
		rig.launch();
		rig.pick();
		Rig.until(() -> rig.opened() != null);
	}

	@Test
	public void lostLinkShowsAToast() throws Exception {
		Rig rig = new Rig(true);
		rig.connect();
		// Closing the feeder ends the read loop, which leads to the lost-link toast.
		shadowOf(rig.socket).getInputStreamFeeder().close();
		String lost = rig.remote.get().getString(R.string.toast_connect_lost);
		Rig.until(() -> lost.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settingsQuitAndBack() throws Exception {
		Rig rig = new Rig(true);
		RemoteActivity remote = rig.launch();
		// Drains the picker request made at launch, so the next opened() is the one from the
		// settings key.
		rig.opened();
		remote.findViewById(R.id.btn_setting).performClick();
		assertEquals(BTClientActivity.class.getName(), rig.opened().intent.getComponent().getClassName());

		// Back asks for confirmation: the negative answer keeps the remote open, the positive one
		// finishes it.
		answerBack(remote, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(remote.isFinishing());
		answerBack(remote, DialogInterface.BUTTON_POSITIVE);
		assertTrue(remote.isFinishing());

		RemoteActivity other = new Rig(true).launch();
		other.findViewById(R.id.btn_quit).performClick();
		assertTrue(other.isFinishing());
	}

	private static void answerBack(Activity a, int button) {
		// Both the down and the up event are dispatched, as a real key press would send.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Rig.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Rig.idle();
	}
}
