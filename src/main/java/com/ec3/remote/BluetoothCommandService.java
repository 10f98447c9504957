/*
 * Keeps at most one RFCOMM link to a chosen device alive and reports each step of it to a Handler.
 * connect() starts a ConnectThread that blocks in the socket's connect; on success it passes the
 * socket to connected(), which starts a ConnectedThread that posts every read as MESSAGE_READ.
 * When a connect fails or a link ends, the worker reports through connectionFailed or
 * connectionLost. The two thread fields and mState are shared by the caller and both workers and
 * change only under the service's monitor. Each callback first checks that its thread is still the
 * current one, so a worker cancelled by start(), stop() or a newer connect() reports nothing.
 */
package com.ec3.remote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Connects to the head unit over an RFCOMM socket and keeps the link: a thread that connects, and
 * a thread that reads while connected. Every change is reported to the handler of RemoteActivity.
 */
public class BluetoothCommandService {
	private static final String TAG = "BluetoothCommandService";

	// Serial Port Profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Connection states
	public static final int STATE_NONE = 0;
	/**
	 * Set by start() and after a failed or lost link; no server socket is opened, so it only marks
	 * the service as idle and ready for connect().
	 */
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Context mContext;
	private final Handler mHandler;
	private final BluetoothAdapter mAdapter;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * One of the STATE constants; read and written only while holding the monitor.
	 */
	private int mState;

	public BluetoothCommandService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
	}

	/**
	 * Callers hold the monitor, so the state in the posted message (arg1) matches mState at the
	 * moment of the change.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(RemoteActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Drops any link and waits for the user to pick a device. */
	public synchronized void start() {
		cancelThreads();
		setState(STATE_LISTEN);
	}

	/**
	 * Closing the old sockets first makes an earlier attempt or link fail in its own thread, and
	 * its callback then finds a different field value and returns quietly.
	 */
	public synchronized void connect(BluetoothDevice device) {
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Runs inside ConnectThread.run after that thread cleared mConnectThread, so cancelThreads
	 * here can only close an earlier ConnectedThread. The name message is posted before
	 * STATE_CONNECTED, so the handler gets the device name first.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelThreads();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		send(RemoteActivity.MESSAGE_DEVICE_NAME, RemoteActivity.DEVICE_NAME, device.getName());
		setState(STATE_CONNECTED);
	}

	private void send(int what, String key, String value) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Callers hold the monitor. Closing a socket makes the worker's blocked connect() or read()
	 * throw, which ends that worker; because cancel and nulling happen under the same lock, the
	 * worker's later callback sees another thread in the field and does nothing.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/** Writes to the head unit; does nothing unless connected. */
	public void write(byte[] out) {
		// Only the check and the read of the thread reference happen under the lock, so a slow
		// socket write does not hold up state changes; a write racing a dropped link fails on the
		// closed socket and is only logged.
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private synchronized void connectionFailed(ConnectThread thread) {
		// Drops reports from an attempt that stop(), start() or a newer connect() already
		// replaced. The state change is posted before MESSAGE_CONNECT_FAIL, so the handler sees
		// them in that order.
		if (mConnectThread != thread)
			return;
		mConnectThread = null;
		setState(STATE_LISTEN);
		mHandler.obtainMessage(RemoteActivity.MESSAGE_CONNECT_FAIL).sendToTarget();
	}

	private synchronized void connectionLost(ConnectedThread thread) {
		// A link closed by stop() or a new connect is not lost.
		if (mConnectedThread != thread)
			return;
		mConnectedThread = null;
		setState(STATE_LISTEN);
		send(RemoteActivity.MESSAGE_TOAST, RemoteActivity.TOAST, mContext.getString(R.string.toast_connect_lost));
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException e) {
				Log.e(TAG, "create() failed", e);
			}
			mmSocket = tmp;
		}

		public void run() {
			// Discovery slows a connection down
			mAdapter.cancelDiscovery();
			try {
				// Blocks until the link is up or fails; cancel() from another thread closes the
				// socket and makes this throw.
				mmSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect() failed", e);
				// Closes the half-open socket before reporting, so no socket is left behind by a
				// failed attempt.
				cancel();
				connectionFailed(this);
				return;
			}
			// Holding the monitor across the check and connected() keeps stop() or connect() from
			// slipping in between; if this attempt was replaced while connecting, cancelThreads
			// has already closed its socket.
			synchronized (BluetoothCommandService.this) {
				if (mConnectThread != this)
					return;
				mConnectThread = null;
				connected(mmSocket, mmDevice);
			}
		}

		void cancel() {
			try {
				if (mmSocket != null)
					mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "socket streams not created", e);
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			while (true) {
				try {
					// read returns -1 at end of stream; that, or an IOException such as the one
					// cancel() causes, ends the loop and leads to connectionLost.
					int bytes = mmInStream.read(buffer);
					if (bytes < 0)
						break;
					// A copy, since the next read reuses the buffer before the handler runs
					mHandler.obtainMessage(RemoteActivity.MESSAGE_READ, bytes, -1,
							Arrays.copyOf(buffer, bytes)).sendToTarget();
				} catch (IOException e) {
					Log.e(TAG, "disconnected", e);
					break;
				}
			}
			connectionLost(this);
		}

		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				// Flushing sends each command frame out at once instead of leaving it buffered.
				mmOutStream.flush();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connected socket failed", e);
			}
		}
	}
}
