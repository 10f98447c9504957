/*
 * Turns taps on on-screen buttons and touches on a five-cell grid into byte commands sent over
 * Bluetooth through BluetoothCommandService, and updates title, mute and play images from replies.
 * onCreate builds the views. onStart either asks for Bluetooth to be enabled or creates the
 * command service, and onResume starts that service while its state is STATE_NONE. The first time
 * the service reports no connection, and on every connect failure, BTClientActivity is opened to
 * pick a device. After connecting, the handshake command is repeated until a reply passes
 * Utils.CheckDevices, and only then are button commands written. mHandler is the single hub for
 * service events, grid touches and title updates, and it shares the static flags
 * isDevicesSupported, first_run, HandCount and pre_touch_id with the listeners.
 */
package com.ec3.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ec3.remote.view.MyGridLayout;

public class RemoteActivity extends Activity {
	private static final String TAG = "pippin";
	/**
	 * Gates the debug logging, so setting it false silences every guarded Log call; the
	 * unknown-argument log in the MESSAGE_TITLE branch is not guarded and still runs.
	 */
	private static final boolean D = true;

	// Message types sent from the BluetoothCommandService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * For MESSAGE_READ, msg.obj holds the received byte array and msg.arg1 the count of valid
	 * bytes in it, as decoded in handleMessage.
	 */
	public static final int MESSAGE_READ = 2;
	/**
	 * Accepted by handleMessage but ignored.
	 */
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_TITLE = 6;
	/**
	 * Unlike STATE_NONE or STATE_LISTEN, which open the device picker only on the first run, this
	 * message opens it every time.
	 */
	public static final int MESSAGE_CONNECT_FAIL = 7;
	/**
	 * The msg.arg1 of this message is passed straight to setBackground: 0 to 4 press a grid cell
	 * and 5 releases it.
	 */
	public static final int MESSAGE_BACKGROUND = 8;

	// Key names received from the BluetoothCommandService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * These codes tell apart the two results that arrive in onActivityResult: device picking and
	 * the Bluetooth enable prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 3;

	// Layout Views
	static MyGridLayout grid;
	/**
	 * Cleared on create and again each time a MESSAGE_TOAST arrives.
	 */
	private TextView text_stat = null;
	
	// key btn
		private static ImageButton Btn_Num_1 = null  ;
		private static ImageButton Btn_Num_2 = null ;
		private static ImageButton Btn_Num_3 = null ;
		private static ImageButton Btn_Num_4 = null;
		private static ImageButton Btn_Num_5 = null ;
		private static ImageButton Btn_Num_6 = null;
		
		private static  ImageButton Btn_Power= null;
		private static  ImageButton Btn_Mode= null;
		private static  ImageButton Btn_Sel= null;
		private static  ImageButton Btn_Band= null;
		private static  ImageButton Btn_Ams= null;
		
		private static  ImageButton Btn_St = null;
		private static  ImageButton Btn_Rpt = null;
		private static  ImageButton Btn_Rdm = null;
		private static  ImageButton Btn_Int = null;
		private static  ImageButton Btn_Eq = null;
		private static  ImageButton Btn_Mute = null;
		private static  ImageButton Btn_Setting = null;
		private static  ImageButton Btn_Exit = null;
		
	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Local Bluetooth adapter
	private static BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the command services
	private BluetoothCommandService mCommandService = null;
	/**
	 * Becomes true only when a read passes Utils.CheckDevices, and is set back to false before
	 * each newly picked device is connected; every button and grid-release write checks it first.
	 */
	private static boolean isDevicesSupported = false;
	/**
	 * Set true in each onCreate and cleared the first time the service reports STATE_NONE or
	 * STATE_LISTEN, so the picker opens by itself at most once per creation.
	 */
	private static boolean first_run = true;
	private static boolean isMute = false;
	private static boolean isPause = false;
	/**
	 * Counts the writes made by runnable_hand; it is zeroed when the handshake is answered and
	 * when a new device is picked.
	 */
	private static int HandCount = 0;

				
	/**
	 * The order here matches setBackground's release mapping: 0 is CMD_VOL_I, 1 CMD_PREV, 2
	 * CMD_PLAY, 3 CMD_NEXT and 4 CMD_VOL_D. Index 2 is also kept as image_play.
	 */
	private final static int []  srcs = { 
					R.drawable.vol_inc_btn,
					R.drawable.former_btn_source,
					R.drawable.play_btn_source,
					R.drawable.next_btn_source,
					R.drawable.vol_dec_btn,
	};
	ImageView image_title;
	ImageView[] image_list;
	
	/**
	 * The grid cell pressed last (0 to 4), or -1 when none; a press sets it and a release consumes
	 * it.
	 */
	static int pre_touch_id = -1;
	
	/**
	 * Filled in getView with each cell's ImageView id; its five slots match the length of srcs.
	 */
	int imageview_id [] = {0, 1, 2,3,4};
	/**
	 * The view from grid index 2, switched between play and pause images by MESSAGE_TITLE
	 * arguments 9 and 10.
	 */
	ImageView image_play;
	
	// Handshake: resend the connect command every 5 seconds until the device answers (at most 10 times)
	private Runnable runnable_hand = new Runnable() {
    	// Traced from HandCount 0, each run writes and then increments. The run that raises the
    	// count to 10 does not repost, so the runnable writes ten times after the first handshake
    	// sent on STATE_CONNECTED.
    	public void run() {
    		// Once the device has answered, the count is zeroed and the runnable stops without
    		// reposting.
    		if (isDevicesSupported){
    			HandCount = 0;
    			return;
    		}
    		
    		mCommandService.write(Utils.CMD_CONNECTED);
    		HandCount++;
    		if (HandCount <10){
	    		// Run this code in 5 seconds
	    		mHandler.postDelayed(this, 5000);
    		} 
    	}
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (D)
			Log.e(TAG, "+++ ON CREATE +++");

		// Set up the window layout
		setContentView(R.layout.activity_remote);
		
		// Must follow setContentView, because setupKeyBoard looks the buttons up with
		// findViewById.
		setupKeyBoard();
		first_run = true;

		grid = (MyGridLayout)findViewById(R.id.list);
		// getView inflates a new item layout for each index and puts the matching srcs image on
		// it.
		grid.setGridAdapter(new MyGridLayout.GridAdatper() {
			@Override
			public int getCount() {
				return srcs.length;
			}

			@Override
			public View getView(int index) {
				
				View view = getLayoutInflater().inflate(
						R.layout.actions_item0, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv0);
				iv.setImageResource(srcs[index]);
				if (index == 2){
					image_play = iv;
				}
				imageview_id [index] = iv.getId();
				return view;
			}
		});
		
		// The grid gets the same handler as the service, so grid events go through the same
		// handleMessage switch.
		grid.setHandler(mHandler);
	

		if (D)
			Log.i(TAG, "on create");
		// The display size is only logged.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		if (D)
			Log.i(TAG, "display size:" + screenWidth+"X"+screenHeight + "; density:"+dm.density+ "; densityDpi:"+dm.densityDpi);

		text_stat = (TextView) findViewById(R.id.text_title);
		text_stat.setText("");
		image_title = (ImageView) findViewById(R.id.btn_title);

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			// finish does not stop the rest of this method, but it is already the last step.
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (D)	Log.e(TAG, "++ ON START ++");
		// If BT is not on, request that it be enabled.
		// setupCommand() will then be called during onActivityResult
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, setup the command
		} else {
			// onStart runs again each time the activity returns to the foreground; the null check
			// keeps one service for the whole activity.
			if (mCommandService == null)
				setupCommand();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (D)	Log.e(TAG, "+ ON RESUME +");
		// Bluetooth results are delivered before onResume, so a service just created in
		// onActivityResult gets started here. A service in any other state is left as it is.
		if (mCommandService != null) {
			if (mCommandService.getState() == BluetoothCommandService.STATE_NONE)
				mCommandService.start();
		}
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		if (D)	Log.e(TAG, "- ON PAUSE -");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (D)	Log.e(TAG, "- ON DESTORY -");
		// Both the service and any pending handshake retry are stopped, so the runnable cannot
		// write to a stopped service after the activity is gone.
		if (mCommandService != null)
			mCommandService.stop();
		if (runnable_hand != null)
			mHandler.removeCallbacks(runnable_hand);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks for confirmation: the positive button finishes the activity and the
			// negative one only closes the dialog.
			new AlertDialog.Builder(this).setMessage(R.string.exit_title)
			.setPositiveButton(R.string.button_positive_text, // Button1
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					finish();
				}
			})
			.setNegativeButton(R.string.button_negative_text, // Button2
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).show();
			// Consumed, so the key's release does not close the screen behind the dialog
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.e(TAG, "- ON activity result  -" + resultCode);
		switch (requestCode) {
		// The picker returns the chosen device's address under
		// BTClientActivity.EXTRA_DEVICE_ADDRESS; any other result is ignored.
		case REQUEST_CONNECT_DEVICE:
			// When BTClientActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						BTClientActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				if (D)
					Log.e(TAG, "- re-connect  -");
				// A new device must answer the handshake again before any button command is sent,
				// and its retry count starts from zero, with no retry left over from the last one.
				isDevicesSupported = false;
				HandCount = 0;
				mHandler.removeCallbacks(runnable_hand);
				// Connecting goes on inside the service. Its STATE_CONNECTED message later starts
				// the handshake in mHandler.
				mCommandService.connect(device);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up the command service
				setupCommand();
			} else {
				// User did not enable Bluetooth or an error occured
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				// Without Bluetooth nothing can be sent, so the activity closes.
				finish();
			}
		    break;
		}
	}

	/**
	 * set up the Bluetooth command service
	 */
	private void setupCommand() {
		// Initialize the BluetoothCommandService to perform bluetooth
		// connections
		mCommandService = new BluetoothCommandService(this, mHandler);
		// The service is given mHandler, so every event it reports arrives in handleMessage.
		if (D)	Log.e(TAG, "++  setup cmd ++");
	}
	
	  /**
	   * set up the UI and Background for keyboard
	   */
	  private void setupKeyBoard() {
		  // Initialize the array of buttons with the resources in the main view
			Btn_Num_1 = (ImageButton) findViewById(R.id.num_1_btn);
			// All the buttons share one click listener that chooses a command by view id. The
			// long-click listener returns false, so a long press still ends in a click.
			Btn_Num_1.setOnClickListener(mButtonClickListener);
			Btn_Num_1.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Num_2 =  (ImageButton) findViewById(R.id.num_2_btn);
			Btn_Num_2.setOnClickListener(mButtonClickListener);
			Btn_Num_2.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Num_3 =  (ImageButton) findViewById(R.id.num_3_btn);
			Btn_Num_3.setOnClickListener(mButtonClickListener);
			Btn_Num_3.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Num_4 =  (ImageButton) findViewById(R.id.num_4_btn);
			Btn_Num_4.setOnClickListener(mButtonClickListener);
			Btn_Num_4.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Num_5 =  (ImageButton) findViewById(R.id.num_5_btn);
			Btn_Num_5.setOnClickListener(mButtonClickListener);
			Btn_Num_5.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Num_6 =  (ImageButton) findViewById(R.id.num_6_btn);
			Btn_Num_6.setOnClickListener(mButtonClickListener);
			Btn_Num_6.setOnLongClickListener(mButtonLongClickListener);
			
			
			Btn_Power=  (ImageButton) findViewById(R.id.btn_power);
			
			Btn_Power.setOnClickListener(mButtonClickListener);
			Btn_Power.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Mode= (ImageButton) findViewById(R.id.btn_mode);
			Btn_Mode.setOnClickListener(mButtonClickListener);
			Btn_Mode.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Sel= (ImageButton) findViewById(R.id.btn_sel);
			Btn_Sel.setOnClickListener(mButtonClickListener);
			Btn_Sel.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Band= (ImageButton) findViewById(R.id.btn_band);
			Btn_Band.setOnClickListener(mButtonClickListener);
			Btn_Band.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Ams= (ImageButton) findViewById(R.id.btn_ams);
			Btn_Ams.setOnClickListener(mButtonClickListener);
			Btn_Ams.setOnLongClickListener(mButtonLongClickListener);
			
			
			Btn_St = (ImageButton) findViewById(R.id.btn_st);
			Btn_St.setOnClickListener(mButtonClickListener);
			Btn_St.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Rpt= (ImageButton) findViewById(R.id.btn_rpt);
			Btn_Rpt.setOnClickListener(mButtonClickListener);
			Btn_Rpt.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Rdm = (ImageButton) findViewById(R.id.btn_rdm);
			Btn_Rdm.setOnClickListener(mButtonClickListener);
			Btn_Rdm.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Int = (ImageButton) findViewById(R.id.btn_int);
			Btn_Int.setOnClickListener(mButtonClickListener);
			Btn_Int.setOnLongClickListener(mButtonLongClickListener);
			
			
			Btn_Eq = (ImageButton) findViewById(R.id.btn_eq);
			Btn_Eq.setOnClickListener(mButtonClickListener);
			Btn_Eq.setOnLongClickListener(mButtonLongClickListener);
			
			Btn_Mute = (ImageButton) findViewById(R.id.btn_mute);
			Btn_Mute.setOnClickListener(mButtonClickListener);
			Btn_Mute.setOnLongClickListener(mButtonLongClickListener);
			
			
			// Setting and Exit get only the click listener.
			Btn_Setting= (ImageButton) findViewById(R.id.btn_setting);
			Btn_Setting.setOnClickListener(mButtonClickListener);
			
			Btn_Exit= (ImageButton) findViewById(R.id.btn_quit);
			Btn_Exit.setOnClickListener(mButtonClickListener);

		 
	  }

	
	/**
	 * Values 0 to 4 mean a cell was pressed: they show that cell's background and remember the
	 * cell. Value 5 means release: it restores background0 and, if the handshake has passed, sends
	 * the remembered cell's command. Example: press cell 3 gives background3 and pre_touch_id 3;
	 * the release then writes CMD_NEXT and sets pre_touch_id back to -1.
	 */
	public void setBackground( int id){
		 if (D)	Log.i(TAG, "cur  cmd id is:"+id);
		 switch (id){
		 case 0:
			 grid.setBackgroundResource(R.drawable.background1);
			 pre_touch_id = 0;
			 break;
		 case 1:
			 grid.setBackgroundResource(R.drawable.background2);
			 pre_touch_id = 1;
			 break;
		 case 2:
			 // Cell 2 uses background5, so cells do not map one to one onto background numbers.
			 grid.setBackgroundResource(R.drawable.background5);
			 pre_touch_id = 2;
			 break;
		 case 3:
			 grid.setBackgroundResource(R.drawable.background3);
			 pre_touch_id = 3;
			 break;
		 case 4:
			 grid.setBackgroundResource(R.drawable.background4);
			 pre_touch_id = 4;
			 break;	
		 case 5:
			 grid.setBackgroundResource(R.drawable.background0);
			 if (isDevicesSupported) {
					// If no cell is remembered (-1), buffer stays CMD_NULL and that is what gets
					// written.
					byte[]  buffer = Utils.CMD_NULL;
					switch (pre_touch_id){
					case 0:
						buffer = Utils.CMD_VOL_I; 
						break;
					case 1:
						buffer = Utils.CMD_PREV; 
						break;
					case 2:
						
						buffer = Utils.CMD_PLAY; 					
						break;
						
					case 3:
						buffer = Utils.CMD_NEXT; 
						break;
					case 4:
						buffer = Utils.CMD_VOL_D; 
						break;
					default:
						break;
					}
					
					// Without this reset, a second release with no new press would send the same
					// command again.
					pre_touch_id = -1;
					mCommandService.write(buffer);
				} else {
					
					  // With no handshake nothing is sent, and pre_touch_id keeps its value until
					  // the next press overwrites it.
					  if (D)	Log.i(TAG, " device is not supported!");
					  
				}
			 break;	
				
		 default:
			 break;	
		 }
	}
	// The Handler that gets information back from the BluetoothCommandService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if (D)	Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				// Connected: send the first handshake now and schedule the retries 5 seconds later.
				case BluetoothCommandService.STATE_CONNECTED:
					if (D)	Log.i(TAG, "connected:"
							+ mConnectedDeviceName);
					mCommandService.write(Utils.CMD_CONNECTED);
					if (D)	Log.i(TAG, "send hand data:" + mConnectedDeviceName);
					mHandler.postDelayed(runnable_hand, 5000);
					break;
				case BluetoothCommandService.STATE_CONNECTING:
					if (D)	Log.i(TAG, "connecting:"
							+ mConnectedDeviceName);
					break;
				case BluetoothCommandService.STATE_NONE:
				// Both idle states are handled the same way; first_run limits the automatic picker
				// to once.
				case BluetoothCommandService.STATE_LISTEN:
					if (D) Log.i(TAG, "bt not connected!");
					if (first_run) {
						if (D)	Log.i(TAG, "connected fail! ");
						first_run = false;
						Intent serverIntent = new Intent(RemoteActivity.this, BTClientActivity.class);
						startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
					}
					break;
				}
				break;	
			case MESSAGE_CONNECT_FAIL:
				if (D)	Log.i(TAG, "connected fail! ");
				// Every connect failure opens the picker again, whatever first_run is.
				Intent serverIntent = new Intent(RemoteActivity.this, BTClientActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			
				break;
				
			case MESSAGE_WRITE:
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);
				if ( D)	Log.i(TAG, " Read mess:" + readMessage+"; arg:" + msg.arg1);
				// Until the handshake passes, every read is checked only as a possible handshake
				// reply, and nothing else is done with it.
				if (!isDevicesSupported) {
					if (Utils.CheckDevices(readMessage)) { 
						isDevicesSupported = true;
						// Cancels the pending retry. HandCount is not touched here and is zeroed
						// when a new device is picked.
						removeCallbacks(runnable_hand);
					}
				} else {
					
				     // user data
					if (readBuf != null && mHandler != null ) {
						// A reply matching Utils.isCMDACC stops the service and opens the picker
						// again. onActivityResult then calls connect on that same service object.
						// Any other text goes to Utils.ProcessBTCMD together with mHandler.
						if (Utils.isCMDACC(readMessage)){
							removeCallbacks(runnable_hand);
							if (mCommandService != null) {
								mCommandService.stop();
						    }
							serverIntent = new Intent(RemoteActivity.this, BTClientActivity.class);
							startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
						} else {
							Utils.ProcessBTCMD(readMessage, mHandler);
						}
					}
				}
				
				break;
			case MESSAGE_DEVICE_NAME:
				if ( D)	Log.i(TAG, "message name!");
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(),
								"Connected to " + mConnectedDeviceName,
								Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_TOAST:
				 text_stat.setText("");
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
				
			case MESSAGE_TITLE:
				// msg.arg1 values 1 to 6 choose the title image, 7 and 8 set the mute button's
				// background, and 9 and 10 set the play cell's image.
				switch(msg.arg1){
				case 1:
					image_title.setImageResource(R.drawable.title_null);
					break;
				case 2:
					image_title.setImageResource(R.drawable.title_radio);
					break;
				case 3:
					image_title.setImageResource(R.drawable.title_usb);
					break;
				case 4:
					image_title.setImageResource(R.drawable.title_sd);
					break;
				case 5:
					image_title.setImageResource(R.drawable.title_aux);
					break;
				case 6:
					image_title.setImageResource(R.drawable.title_bt);
					break;
				case 7:
					Btn_Mute.setBackgroundResource(R.drawable.mute_btm_source);
					break;
				case 8:
					Btn_Mute.setBackgroundResource(R.drawable.unmute_btm_source);
					break;
					
				case 9:
					image_play.setImageResource(R.drawable.play_up3);
					break;
				case 10:
					image_play.setImageResource(R.drawable.pause_up3);
					break;
				default:
					
					// Logged whatever the value of D.
					Log.i(TAG, "error args!"+msg.arg1 );
				}
				break;
			case MESSAGE_BACKGROUND:
				setBackground(msg.arg1);
				break;
			}
		}
	};
	
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// btn_setting and btn_quit leave buffer as CMD_NULL, so after their action they still
			// reach the write below, which sends CMD_NULL if the handshake has passed.
			byte[]  buffer = Utils.CMD_NULL;
			switch (v.getId()) {
			case R.id.btn_setting:
				Intent serverIntent = new Intent(RemoteActivity.this, BTClientActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				break;
			case R.id.btn_quit:
				finish();
				break;	
			case R.id.btn_mode:
				buffer = Utils.CMD_MODE; 
				break;
			
			case R.id.btn_sel:
				buffer = Utils.CMD_SEL; 
				break;	
			case R.id.btn_eq:
				buffer = Utils.CMD_EQ; 
				break;	
			case R.id.btn_band:
				buffer = Utils.CMD_BAND; 
				break;	
			case R.id.btn_ams:
				buffer = Utils.CMD_AMS; 
				break;	
			case R.id.btn_st:
				buffer = Utils.CMD_ST; 
				break;	
				
			case R.id.num_1_btn:
				buffer = Utils.CMD_BTN1; 
				break;		
			case R.id.num_2_btn:
				buffer = Utils.CMD_BTN2; 
				break;		
			case R.id.num_3_btn:
				buffer = Utils.CMD_BTN3; 
				break;		
			case R.id.num_4_btn:
				buffer = Utils.CMD_BTN4; 
				break;		
			case R.id.num_5_btn:
				buffer = Utils.CMD_BTN5; 
				break;		
			case R.id.num_6_btn:
				buffer = Utils.CMD_BTN6; 
				break;	
				
			case R.id.btn_rpt:
				buffer = Utils.CMD_RPT; 
				break;	
				
			case R.id.btn_rdm:
				buffer = Utils.CMD_RDM; 
				break;	
				
			case R.id.btn_int:
				buffer = Utils.CMD_INT; 
				break;	
				
			case R.id.btn_power:
				buffer = Utils.CMD_PWR; 
				break;	
				
				
			case R.id.btn_mute:
				buffer = Utils.CMD_MUTE; 
				break;	
				
			}
				
			if (isDevicesSupported) {
				// Only send commands once the device has answered the handshake
				mCommandService.write(buffer);
			} else {
				
				  if (D)	Log.i(TAG, " device is not supported!");
				  
			}
		}
	};
	
	private View.OnLongClickListener mButtonLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			if (D)	Log.i(TAG, "longclick:"+v);
			// Returning false leaves the long press unconsumed, so the view still delivers its
			// click when released and the command goes out as for a tap.
			return false;
		}
	};
	
}
