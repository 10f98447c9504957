package com.ec3.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import headunit.HeadUnit;

/** Runs the app under Robolectric as a user would: Bluetooth, the paired head unit, both screens. */
class Rig {
	static final String ADDRESS = "00:11:22:33:44:55";
	static final String NAME = "Head Unit";

	final Context app = RuntimeEnvironment.getApplication();
	final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	final BluetoothDevice unit = adapter.getRemoteDevice(ADDRESS);
	final BluetoothSocket socket;
	ActivityController<RemoteActivity> remote;

	/**
	 * Bluetooth is on or off as given, with the head unit already paired and named.
	 */
	Rig(boolean bluetoothOn) throws IOException {
		shadowOf(adapter).setEnabled(bluetoothOn);
		shadowOf(unit).setName(NAME);
		shadowOf(unit).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(unit));
		// The socket the tests feed as the head unit's replies and read as the remote's writes.
		socket = unit.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	/** Starts the remote from the manifest's launcher intent. */
	RemoteActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher points at another activity.
		assertEquals(RemoteActivity.class.getName(), launcher.getComponent().getClassName());
		remote = Robolectric.buildActivity(RemoteActivity.class, launcher).setup();
		// Runs what the activity's start posted to the main looper.
		idle();
		return remote.get();
	}

	/** The next screen the remote opened for a result, or null. */
	IntentForResult opened() {
		return shadowOf(remote.get()).getNextStartedActivityForResult();
	}

	static ActivityController<BTClientActivity> picker(Intent intent) {
		return Robolectric.buildActivity(BTClientActivity.class, intent).setup();
	}

	/** Answers the picker that the remote opened with a click on the head unit's row. */
	void pick() {
		IntentForResult request = opened();
		assertEquals(BTClientActivity.class.getName(), request.intent.getComponent().getClassName());
		BTClientActivity picker = picker(request.intent).get();
		ListView paired = picker.findViewById(R.id.paired_devices);
		assertEquals(NAME + "\n" + ADDRESS, paired.getAdapter().getItem(0));
		clickRow(paired, 0);
		assertTrue(picker.isFinishing());
		// The picker's result is handed to the remote by hand, as the two activities are built
		// apart.
		shadowOf(remote.get()).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	static void clickRow(ListView list, int position) {
		// The item position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Launches, picks the head unit and waits for its answer to the handshake. */
	HeadUnit connect() throws IOException {
		HeadUnit headUnit = new HeadUnit(shadowOf(socket).getOutputStreamSink(),
				shadowOf(socket).getInputStreamFeeder());
		launch();
		pick();
		until(Rig::answered);
		return headUnit;
	}

	/** Whether the remote has read the head unit's answer to the handshake. */
	static boolean answered() {
		try {
			// The field is static, hence getBoolean(null). A renamed field fails the test at once
			// instead of waiting out the timeout.
			Field f = RemoteActivity.class.getDeclaredField("isDevicesSupported");
			f.setAccessible(true);
			return f.getBoolean(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** What the remote wrote to the socket since the last call. */
	String written() throws IOException {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		// Reads all available bytes, so the next call sees only what was written after this one.
		byte[] b = new byte[sink.available()];
		sink.read(b);
		return new String(b, StandardCharsets.US_ASCII);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run what the Bluetooth threads post until the condition holds. */
	static void until(BooleanSupplier condition) {
		// A five-second wall clock deadline. Each pass idles the looper before checking, and the
		// short sleep lets the Bluetooth threads move on.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static int drawn(android.graphics.drawable.Drawable d) {
		// Images are compared by the resource id they were created from.
		return shadowOf(d).getCreatedFromResId();
	}
}
