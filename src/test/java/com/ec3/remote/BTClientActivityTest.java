/*
 * Drives the device picker screen under Robolectric, on a Rig with Bluetooth on and one bonded
 * head unit. Each test clicks views or sends the system broadcasts the picker listens for, then
 * checks the list adapters, the switch drawables, the adapter's state or whether the activity is
 * finishing. broadcast() idles the main looper after sending, so receivers have run before the
 * next assertion.
 */
package com.ec3.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class BTClientActivityTest {
	/**
	 * Address of a device that a scan discovers, distinct from the already bonded unit's
	 * Rig.ADDRESS.
	 */
	private static final String FOUND = "66:77:88:99:AA:BB";

	private final Rig rig;
	private final BTClientActivity picker;

	/**
	 * JUnit builds one instance per test method, so each test gets its own Rig and picker and none
	 * share state.
	 */
	public BTClientActivityTest() throws Exception {
		rig = new Rig(true);
		picker = Rig.picker(new Intent(rig.app, BTClientActivity.class)).get();
	}

	private ListView list(int id) {
		return picker.findViewById(id);
	}

	private void broadcast(String action, BluetoothDevice device) {
		picker.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Rig.idle();
	}

	/**
	 * The shadow name gives the row text "Phone\n" plus the address that the tests expect.
	 */
	private BluetoothDevice found() {
		BluetoothDevice device = rig.adapter.getRemoteDevice(FOUND);
		shadowOf(device).setName("Phone");
		return device;
	}

	@Test
	public void scanListsFoundDevices() {
		picker.findViewById(R.id.btn_scan).performClick();
		assertTrue(rig.adapter.isDiscovering());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.progressBar1).getVisibility());
		broadcast(BluetoothDevice.ACTION_FOUND, found());
		broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		assertEquals(View.INVISIBLE, picker.findViewById(R.id.progressBar1).getVisibility());
		// Rows read "name\naddress", as the picker's list shows them.
		assertEquals("Phone\n" + FOUND, list(R.id.new_devices).getAdapter().getItem(0));
	}

	@Test
	public void noneFoundEntryIgnoresClicks() {
		picker.findViewById(R.id.btn_scan).performClick();
		broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		ListView found = list(R.id.new_devices);
		// When discovery ends with nothing found, a none_found placeholder row is shown; clicking
		// it must neither finish the picker nor change the row count.
		assertEquals(picker.getString(R.string.none_found), found.getAdapter().getItem(0));
		Rig.clickRow(found, 0);
		assertFalse(picker.isFinishing());
		assertEquals(1, found.getAdapter().getCount());
	}

	@Test
	public void scanWithAdapterOffTurnsItOn() {
		shadowOf(rig.adapter).setEnabled(false);
		shadowOf(rig.adapter).setState(BluetoothAdapter.STATE_OFF);
		picker.findViewById(R.id.btn_scan).performClick();
		// With the adapter off, the scan key turns it on and does not start discovery.
		assertTrue(rig.adapter.isEnabled());
		assertFalse(rig.adapter.isDiscovering());
	}

	@Test
	public void clickOnFoundDevicePairsIt() {
		BluetoothDevice device = found();
		broadcast(BluetoothDevice.ACTION_FOUND, device);
		// Lets the shadow's createBond succeed, so the click leaves the device bonded; after the
		// bonded set and the bond broadcast, it leaves the found list and follows the unit as row
		// 1 of the paired list.
		shadowOf(device).setCreatedBond(true);
		Rig.clickRow(list(R.id.new_devices), 0);
		assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
		shadowOf(rig.adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(rig.unit, device)));
		broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device);
		assertEquals(0, list(R.id.new_devices).getAdapter().getCount());
		assertEquals("Phone\n" + FOUND, list(R.id.paired_devices).getAdapter().getItem(1));
	}

	@Test
	public void longClickUnpairsAfterYes() {
		shadowOf(rig.unit).setCreatedBond(true);
		ListView paired = list(R.id.paired_devices);
		// The long-click listener is called directly, with a row view built by the adapter.
		View row = paired.getAdapter().getView(0, null, paired);
		paired.getOnItemLongClickListener().onItemLongClick(paired, row, 0, 0);
		// The negative answer keeps the bond; the positive answer below removes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Rig.idle();
		assertEquals(BluetoothDevice.BOND_BONDED, rig.unit.getBondState());
		paired.getOnItemLongClickListener().onItemLongClick(paired, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Rig.idle();
		assertEquals(BluetoothDevice.BOND_NONE, rig.unit.getBondState());
	}

	@Test
	public void switchesFollowTheAdapter() {
		View bluetooth = picker.findViewById(R.id.btn_blue_enable_state);
		assertEquals(R.drawable.switch_on, Rig.drawn(bluetooth.getBackground()));
		bluetooth.performClick();
		assertFalse(rig.adapter.isEnabled());
		// The shadow's state has to be set and the state broadcast sent by hand before the picker
		// redraws the switch and the paired list.
		shadowOf(rig.adapter).setState(BluetoothAdapter.STATE_OFF);
		broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, null);
		assertEquals(R.drawable.switch_off, Rig.drawn(bluetooth.getBackground()));
		// With Bluetooth off, the paired list holds only the none_paired placeholder, and clicking
		// it does not finish the picker.
		assertEquals(picker.getString(R.string.none_paired), list(R.id.paired_devices).getAdapter().getItem(0));
		Rig.clickRow(list(R.id.paired_devices), 0);
		assertFalse(picker.isFinishing());
		bluetooth.performClick();
		assertTrue(rig.adapter.isEnabled());
		shadowOf(rig.adapter).setState(BluetoothAdapter.STATE_ON);
		broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, null);
		assertEquals(R.drawable.switch_on, Rig.drawn(bluetooth.getBackground()));
		assertEquals(Rig.NAME + "\n" + Rig.ADDRESS, list(R.id.paired_devices).getAdapter().getItem(0));

		View discoverable = picker.findViewById(R.id.btn_device_state);
		discoverable.performClick();
		Intent asked = shadowOf(picker).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, asked.getAction());
		// The discoverable request asks for 120 seconds.
		assertEquals(120, asked.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		// The switch and text follow the scan-mode broadcast, not the result of the request.
		shadowOf(rig.adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		broadcast(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED, null);
		assertEquals(R.drawable.switch_on, Rig.drawn(discoverable.getBackground()));
		assertEquals(picker.getString(R.string.button_blue_discoverable_text_2),
				((TextView) picker.findViewById(R.id.discoverable_text)).getText().toString());
	}

	@Test
	public void returnAndHomeKeyClose() throws Exception {
		picker.findViewById(R.id.blue_return_btn).performClick();
		assertTrue(picker.isFinishing());
		BTClientActivity other = Rig.picker(new Intent(rig.app, BTClientActivity.class)).get();
		// A close-system-dialogs broadcast with reason "homekey" must finish the picker, like the
		// return key above.
		other.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Rig.idle();
		assertTrue(other.isFinishing());
	}
}
