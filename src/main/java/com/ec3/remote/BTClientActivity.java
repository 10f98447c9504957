/*
 * Lets the user pick a Bluetooth device and manage pairing from one screen. At start it registers
 * one receiver for discovery, adapter-state, scan-mode, bond and system-dialog broadcasts. It then
 * fills a paired-device list from the adapter's bonded set, or finishes at once if there is no
 * adapter or it is off. A scan button runs discovery, and the unbonded devices it finds fill a
 * second list. Tapping a new device starts bonding, long-pressing a paired one offers to remove
 * its bond, and tapping a paired one returns its address as the result. The receiver keeps both
 * lists and the two switch icons in step with the adapter, while state_blue and state_device hold
 * the switch states read by the click handlers.
 */
package com.ec3.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class BTClientActivity extends Activity {
    private static final String TAG = "pippin";
    private static final boolean D = false;
    // Return Intent extra
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    // Member fields
    private BluetoothAdapter mBtAdapter;
    /**
     * Rows are the device name, a newline, then the address; the click listeners read the address
     * back as the last 17 characters of a row.
     */
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    /**
     * Holds the unbonded devices found by the current discovery, plus a placeholder when none were
     * found. It is cleared when a scan starts, when a bond completes and when the adapter turns on
     * or off.
     */
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private BTListView BTListView_Paired;
    private BTListView BTListView_New;

    /**
     * Disabled while a discovery runs; re-enabled when discovery finishes, or at once when
     * doDiscovery only asks to turn the adapter on.
     */
    ImageButton scanButton;
    
    private ImageButton BtnBlueReturn;
    private ImageButton BtnBlueEnable;
    private ImageButton BtnBlueEnableState;
    private ImageButton BtnDevice;
    private ImageButton BtnDeviceState;
    private TextView discoverText;
    /**
     * Only assigned by a long press and read later by the confirm dialog's positive button, so it
     * holds the last long-pressed paired device.
     */
    private BluetoothDevice unpairDevice;
    /**
     * Values for state_blue and state_device; they mirror the switch icons and are not adapter
     * constants.
     */
    private static final int ON = 1;
    private static final int OFF = 0;
    /**
     * Written only by setBlueState; setDeviceState acts only while this is not OFF.
     */
    int state_blue = OFF;
    /**
     * Set ON by setDeviceState before the system confirms, and rewritten from the real scan mode
     * by the ACTION_SCAN_MODE_CHANGED broadcast; the discoverable switch reacts only while this is
     * OFF.
     */
    int state_device = OFF; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Setup the window
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // The layout must be set before any findViewById call below, including those in init_view.
        setContentView(R.layout.blue_setting_scan);
        
        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);
        scanButton = (ImageButton) findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabling first blocks repeated scans until the discovery-finished broadcast or
                // doDiscovery turns the button back on.
                v.setEnabled(false);
                doDiscovery();
                // Clearing after startDiscovery still catches every result, because ACTION_FOUND
                // broadcasts reach mReceiver on the main thread, only after this handler returns.
                mNewDevicesArrayAdapter.clear();
            }

        });

        // ArrayAdapter for paired devices 
        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        // ArrayAdapter new devices
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        // Find and Setting Paired Devices ListView
        BTListView_Paired = (BTListView) findViewById(R.id.paired_devices);
        BTListView_Paired.setAdapter(mPairedDevicesArrayAdapter);
        BTListView_Paired.setOnItemClickListener(mDeviceClickListener);
        BTListView_Paired.setOnItemLongClickListener(mDeviceLongClickListener);
        BTListView_Paired.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Rows must not take focus so that taps reach the list's click and long-click listeners.
        BTListView_Paired.setItemsCanFocus(false);

        // Find and set up the ListView for newly discovered devices
        BTListView_New = (BTListView) findViewById(R.id.new_devices);
        BTListView_New.setAdapter(mNewDevicesArrayAdapter);
        // Discovered devices get only a click listener; unpairing is offered only on the paired
        // list.
        BTListView_New.setOnItemClickListener(mNewDeviceClickListener);

        // Register for broadcasts when a device is discovered
        IntentFilter mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The same receiver is registered twice with two filters; the single unregisterReceiver
        // call in onDestroy removes both. Both registrations come before the early finish below,
        // so onDestroy always has a registration to remove.
        this.registerReceiver(mReceiver, mFilter);

        // Register for broadcasts when discovery has finished
        mFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        this.registerReceiver(mReceiver, mFilter);
        
        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // With no adapter, or an adapter that is off, the activity ends here with RESULT_CANCELED,
        // before init_view, so the switch buttons are never looked up.
        if (!checkBlueToothState()) {
            finish();
            return;
        }

        //Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        // If there are paired devices, add each one to the ArrayAdapter
        if (pairedDevices.size() > 0) {
            // The list and its title are made visible only when at least one bonded device exists.
            findViewById(R.id.paired_devices).setVisibility(View.VISIBLE);
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
            	if (BuildConfig.DEBUG) {
                Log.i(TAG, "getlist:" + device.getName() + device.getAddress());
            	}
                // Example: a device named Speaker at 00:11:22:33:44:55 becomes a 25-character row
                // (7 for the name, 1 newline, 17 for the address) whose last 17 characters are the
                // address.
                mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
        mPairedDevicesArrayAdapter.notifyDataSetChanged();

        // init_view runs last; by this point the adapter is known to be present and enabled.
        init_view();

    }    
    
    // The on-click listener for paired devices: returns the chosen address
    private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            //cancel discovery when connect 
            mBtAdapter.cancelDiscovery();

            // Get the device MAC address, which is the last 17 chars in the View
            String info = ((TextView) v).getText().toString();
            // An address string is 17 characters, so a row no longer than that cannot hold both a
            // name and an address, and the tap is ignored. For the 25-character Speaker row,
            // substring(8) yields exactly the address.
            if (info.length() <= 17) {
                return;
            }
            String address = info.substring(info.length() - 17);

            // Create the result Intent and include the MAC address
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

            // Set result and finish this Activity
            setResult(Activity.RESULT_OK, intent);
            if (BuildConfig.DEBUG) {
            Log.i(TAG, "item click: " + intent + address);
            }
            finish();
        }
    };

    // The on-click listener for newly discovered devices: starts pairing
    private OnItemClickListener mNewDeviceClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            //cancel discovery when connect             
            mBtAdapter.cancelDiscovery();

            // Get the device MAC address, which is the last 17 chars in the View
            String info = ((TextView) v).getText().toString();
            if (info.length() <= 17) {
                return;
            }
            String address = info.substring(info.length() - 17);

            try {
                // createBond is looked up by reflection and invoked on the device for this
                // address. Any failure, including a missing method, is only printed and the lists
                // stay as they are. A completed bond is reported later through
                // ACTION_BOND_STATE_CHANGED in mReceiver.
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
                createBondMethod.invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // The long-click listener for paired devices: offers to unpair
    private OnItemLongClickListener mDeviceLongClickListener = new OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            //cancel discovery when connect 
            mBtAdapter.cancelDiscovery();

            // Get the device MAC address, which is the last 17 chars in the View
            String info = ((TextView) v).getText().toString();
            // Rows of 17 characters or fewer show no dialog, but the press is still consumed
            // below.
            if (info.length() > 17) {
                String address = info.substring(info.length() - 17);
                unpairDevice = mBtAdapter.getRemoteDevice(address);
                new AlertDialog.Builder(BTClientActivity.this)
                        .setMessage(R.string.unpair_title).setPositiveButton(
                                R.string.button_positive_text,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        if (unpairDevice == null) {
                                            dialog.dismiss();
                                        } else if (unpairDevice.getBondState() != BluetoothDevice.BOND_NONE) {
                                            Method removeBondMethod;
                                            try {
                                                // removeBond is looked up by reflection; if it is
                                                // missing, nothing happens. An invoke failure is
                                                // only printed. A successful removal reaches the
                                                // lists through the bond-state broadcast, which
                                                // rebuilds the paired rows.
                                                removeBondMethod = unpairDevice.getClass()
                                                        .getMethod("removeBond");
                                            } catch (NoSuchMethodException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            try {
                                                removeBondMethod.invoke(unpairDevice);
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            } catch (InvocationTargetException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }).setNegativeButton(R.string.button_negative_text,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                }).show();
            }

            // Returning true consumes the long press, so the list does not also deliver an item
            // click for it.
            return true;
        }
    };

    // The BroadcastReceiver that listens for discovered devices and
    // changes the title when discovery is finished
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // These are compared against the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS.
        String SYSTEM_HOME_KEY = "homekey"; // home key    
        String SYSTEM_HOME_KEY_LONG = "recentapps"; // long home key  
        String SYSTEM_REASON = "reason";    
        // Runs on the main thread for every registered action. Two separate if-chains run in turn,
        // so ACTION_BOND_STATE_CHANGED is handled twice. First the new list is cleared and a
        // bonded device is appended. Then, if the adapter is on, the paired list is rebuilt from
        // the bonded set.
        public void onReceive(Context context, Intent intent) {
            String i_action = intent.getAction();
            if (BuildConfig.DEBUG) {
            Log.i(TAG, " get action:" + intent);
            }
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(i_action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                System.out.println(device.getName());
                // Sort the device into the new or paired list by its bond state
                int bondState = device.getBondState();
                Log.i(TAG,
                        device.getAddress() + "; name:" + device.getName());
                // Bonding devices are listed nowhere. A bonded device found by discovery is
                // appended without checking existing rows, so it can appear next to its row from
                // the bonded set.
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
						if (BuildConfig.DEBUG) {
                        Log.i(TAG,
                                device.getAddress() + "; name:" + device.getName());
						}
                        break;
                }

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(i_action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = device.getBondState();
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // A completed bond clears every discovered row, not only the bonded
                        // device's, before adding that device to the paired list.
                        mNewDevicesArrayAdapter.clear();
                        mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                        break;
                }
            }
            // When discovery is finished, change the Activity title
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(i_action)) {
                setProgressBarIndeterminateVisibility(false);
                findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
                setTitle(R.string.select_device);
                scanButton.setEnabled(true);
                // The placeholder is added only when discovery found no unbonded device, so the
                // new list is never left empty after a scan.
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    String info = getResources().getText(R.string.none_found).toString();
                    mNewDevicesArrayAdapter.add(info);
                }

            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(i_action)) {
                // The mode is read from the adapter rather than the intent. Only
                // connectable-discoverable counts as ON; connectable-only and none both turn the
                // switch off.
                switch (mBtAdapter.getScanMode()) {
                    case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                        state_device = ON;
                        BtnDeviceState.setBackgroundResource(R.drawable.switch_on);
                        discoverText.setText(R.string.button_blue_discoverable_text_2);
                        break;
                    default:
                        state_device = OFF;
                        BtnDeviceState.setBackgroundResource(R.drawable.switch_off);
                        discoverText.setText(R.string.button_blue_undiscoverable_text_2);
                        break;
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(i_action)) {
				if (BuildConfig.DEBUG) {
                Log.i(TAG, i_action + ", state:" + mBtAdapter.getState());
				}
                switch (mBtAdapter.getState()) {
                    // Transitional states leave both lists and the switch untouched; only the
                    // final ON or OFF state rebuilds them.
                    case BluetoothAdapter.STATE_TURNING_ON:

                        break;
                    case BluetoothAdapter.STATE_ON:
                        // Turning on rebuilds both lists from scratch. The switch icon goes ON
                        // only when at least one bonded device exists; otherwise it shows OFF
                        // beside the none-paired placeholder.
                        mPairedDevicesArrayAdapter.clear();
                        mNewDevicesArrayAdapter.clear();
                        // Get a set of currently paired devices
                        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
                        // If there are paired devices, add each one to the ArrayAdapter
                        if (pairedDevices.size() > 0) {
                            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
                            for (BluetoothDevice device : pairedDevices) {
								if (BuildConfig.DEBUG) {
                                Log.i(TAG,
                                        device.getName() + "; " + device.getAddress());
								}
                                mPairedDevicesArrayAdapter.add(device.getName() + "\n"
                                        + device.getAddress());
                            }

                            setBlueState(ON);

                        }
                        else {
                            String info = getResources().getText(R.string.none_paired).toString();
                            mPairedDevicesArrayAdapter.add(info);
                            setBlueState(OFF);
                            
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:

                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // Turning off empties both lists and leaves only the none-paired
                        // placeholder in the paired list.
                        mPairedDevicesArrayAdapter.clear();
                        mNewDevicesArrayAdapter.clear();
                        String info = getResources().getText(R.string.none_paired).toString();
                        mPairedDevicesArrayAdapter.add(info);
                        setBlueState(OFF);
                        
                        break;
                }
            } else if (i_action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // While the adapter is off this second bond handler does nothing, leaving the
                // paired rows as the first handler left them.
                if (mBtAdapter.isEnabled()) {
                    mPairedDevicesArrayAdapter.clear();
                    // Get a set of currently paired devices
                    Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
                    // If there are paired devices, add each one to the ArrayAdapter
                    if (pairedDevices.size() > 0) {
                        findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
                        for (BluetoothDevice device : pairedDevices) {
							if (BuildConfig.DEBUG) {
                            Log.i(TAG,
                                    device.getName() + "; " + device.getAddress());
							}
                            mPairedDevicesArrayAdapter.add(device.getName() + "\n"
                                    + device.getAddress());
                        }
                        setBlueState(ON);                      
                    } else {
                    String info = getResources().getText(R.string.none_paired).toString();
                    mPairedDevicesArrayAdapter.add(info);
                    setBlueState(OFF);
                    
                    }
                }
            } else if (i_action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					// TextUtils.equals accepts a null reason, so an intent without the extra
					// matches neither case and the activity stays open.
					String userSpecifiedReason = intent.getStringExtra(SYSTEM_REASON);  
					//short press home key
					if (TextUtils.equals(userSpecifiedReason, SYSTEM_HOME_KEY)) {  
						finish();
					} 
					//long press home key
					else if (TextUtils.equals(userSpecifiedReason, SYSTEM_HOME_KEY_LONG)) {  
						finish();
					}
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes both registrations made in onCreate, including when onCreate finished early.
        this.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {
        // Any state other than STATE_ON, including turning on, leads to enable() instead of a
        // scan. The button is re-enabled at once because no discovery-finished broadcast will
        // follow, so the user must press scan again once the adapter is on.
        if (mBtAdapter.getState() != BluetoothAdapter.STATE_ON) {
            mBtAdapter.enable();
            scanButton.setEnabled(true);
            
        } else {
            findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            // If we're already discovering, stop it
            if (mBtAdapter.isDiscovering()) {
                // Cancelling first makes each press start discovery from the beginning rather than
                // leaving an earlier one running.
                mBtAdapter.cancelDiscovery();
            }
            // Request discover from BluetoothAdapter
            mBtAdapter.startDiscovery();
        }

    }

    /**
     * check bluetooth is available:
     * 
     * @return true if the adapter exists and is enabled
     */
    private boolean checkBlueToothState() {
        boolean bReturn = false;
        if (mBtAdapter == null) {
            Toast.makeText(getApplicationContext(), "Bluetooth not available.", Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (!mBtAdapter.isEnabled()) {
                // When the adapter exists but is off, the system enable prompt starts with request
                // code 0 and false is still returned, so onCreate finishes this activity while the
                // prompt is shown.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 0);
            } else {
                bReturn = true;
            }
        }
        return bReturn;
    }

    /**
     * Records the state and swaps the switch icon. Call it only after init_view has looked up
     * BtnBlueEnableState, as both the receiver and init_view do.
     */
    void setBlueState(int state) {
        state_blue = state;
        if (state_blue == OFF) {
            BtnBlueEnableState.setBackgroundResource(R.drawable.switch_off);
        } else {
            BtnBlueEnableState.setBackgroundResource(R.drawable.switch_on);
        }

    }

    /**
     * A discoverable request is made only when Bluetooth is recorded as ON and the new state is
     * ON; otherwise nothing changes, so a later press can try again.
     */
    void setDeviceState(int state) {
        if (state_blue != OFF) {
            state_device = state;
            if (state_device == ON) {
                ensureDiscoverable();
            }
        }
    }


    private void ensureDiscoverable() {

        // No request is sent when the device is already connectable-discoverable. The system
        // dialog asks for 120 seconds of visibility, and the resulting scan-mode broadcast updates
        // the switch and its text.
        if (mBtAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
            startActivity(discoverableIntent);
        }

    }

    /**
     * Looks up the control buttons, attaches their handlers and sets the switch icons from the
     * adapter's current state. onCreate calls it only after the adapter is known to be enabled.
     */
    void init_view() {


        BtnBlueReturn = (ImageButton) findViewById(R.id.blue_return_btn);
        BtnBlueEnable = (ImageButton) findViewById(R.id.btn_blue_enable);
        BtnBlueEnableState = (ImageButton) findViewById(R.id.btn_blue_enable_state);
        BtnBlueEnableState.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // A fully off adapter gets enable(). Any state other than STATE_OFF gets
                // disable(). The icon is set here before the adapter changes, and the
                // ACTION_STATE_CHANGED broadcast sets it again from the final state.
                if (mBtAdapter.getState() == BluetoothAdapter.STATE_OFF
                        && !mBtAdapter.isEnabled()) {
                        mBtAdapter.enable();
                        setBlueState(OFF);
                    }
                else if (mBtAdapter.getState() != BluetoothAdapter.STATE_OFF
                        || !mBtAdapter.isEnabled()) {
                        mBtAdapter.disable();
                        setBlueState(ON);
                    }

            }
        });

        BtnDevice = (ImageButton) findViewById(R.id.btn_device);
        BtnDeviceState = (ImageButton) findViewById(R.id.btn_device_state);
        BtnDeviceState.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only an OFF switch reacts. Pressing it while ON does nothing, as no handler here
                // turns discoverability off.
                if (state_device == OFF)
                    setDeviceState(ON);
            }

        });
        discoverText = (TextView) findViewById(R.id.discoverable_text);

        BtnBlueReturn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        if (mBtAdapter != null) {
            // state_device is not set here. Only the icon shows the current scan mode until a
            // scan-mode broadcast or a switch press updates the field.
            if (!mBtAdapter.isEnabled()) {
                setBlueState(OFF);
                discoverText.setText(R.string.button_blue_undiscoverable_text_2);
                BtnDeviceState.setBackgroundResource(R.drawable.switch_off);
            } else {
                setBlueState(ON);

                if (mBtAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    BtnDeviceState.setBackgroundResource(R.drawable.switch_on);
                } else {
                    BtnDeviceState.setBackgroundResource(R.drawable.switch_off);
                }

            }
        }
    }

}
