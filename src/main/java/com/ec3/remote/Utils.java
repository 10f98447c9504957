package com.ec3.remote;

import android.os.Handler;

/**
 * The head unit protocol: ASCII frames, each ending in "\r\n". One read may hold several frames.
 */
public class Utils {
	/**
	 * Frames are split on this. String.split reads it as a regex, which here matches the two
	 * characters literally.
	 */
	private static final String END = "\r\n";

	// Remote to head unit
	public static final byte[] CMD_CONNECTED = frame("CONNECT");
	public static final byte[] CMD_NULL = frame("NULL");
	public static final byte[] CMD_PWR = frame("PWR");
	public static final byte[] CMD_MODE = frame("MODE");
	public static final byte[] CMD_SEL = frame("SEL");
	public static final byte[] CMD_EQ = frame("EQ");
	public static final byte[] CMD_BAND = frame("BAND");
	public static final byte[] CMD_AMS = frame("AMS");
	public static final byte[] CMD_ST = frame("ST");
	public static final byte[] CMD_RPT = frame("RPT");
	public static final byte[] CMD_RDM = frame("RDM");
	public static final byte[] CMD_INT = frame("INT");
	public static final byte[] CMD_MUTE = frame("MUTE");
	public static final byte[] CMD_BTN1 = frame("1");
	public static final byte[] CMD_BTN2 = frame("2");
	public static final byte[] CMD_BTN3 = frame("3");
	public static final byte[] CMD_BTN4 = frame("4");
	public static final byte[] CMD_BTN5 = frame("5");
	public static final byte[] CMD_BTN6 = frame("6");
	public static final byte[] CMD_VOL_I = frame("VOL+");
	public static final byte[] CMD_VOL_D = frame("VOL-");
	public static final byte[] CMD_PREV = frame("PREV");
	public static final byte[] CMD_PLAY = frame("PLAY");
	public static final byte[] CMD_NEXT = frame("NEXT");

	// Head unit to remote: the sources in the order of their title numbers 1..6
	private static final String[] MODES = { "IDLE", "RADIO", "USB", "SD", "AUX", "BT" };

	/**
	 * Example: frame("VOL+") gives the six bytes V O L + CR LF.
	 */
	private static byte[] frame(String word) {
		return (word + END).getBytes();
	}

	/** True when the reply holds the head unit's answer to the handshake. */
	public static boolean CheckDevices(String msg) {
		return hasFrame(msg, "OK");
	}

	/** True when the reply says the car's accessory power went off. */
	public static boolean isCMDACC(String msg) {
		return hasFrame(msg, "ACC OFF");
	}

	/**
	 * Frames are compared whole after trim, so "OK" does not match inside a longer frame. Empty
	 * trailing pieces are dropped by split.
	 */
	private static boolean hasFrame(String msg, String word) {
		for (String f : msg.split(END)) {
			if (f.trim().equals(word))
				return true;
		}
		return false;
	}

	/**
	 * Turns each status frame of a reply into MESSAGE_TITLE: arg1 1..6 the source title, 7 mute on,
	 * 8 mute off, 9 stopped or paused, 10 playing. Other frames are ignored.
	 */
	public static void ProcessBTCMD(String msg, Handler handler) {
		// One message per recognised frame, in arrival order: "MODE USB\r\nPLAY\r\n" posts 3, then
		// 10.
		for (String f : msg.split(END)) {
			int arg = title(f.trim());
			if (arg > 0)
				handler.obtainMessage(RemoteActivity.MESSAGE_TITLE, arg, -1).sendToTarget();
		}
	}

	private static int title(String f) {
		if (f.startsWith("MODE ")) {
			// Index plus one is the title number, so "MODE USB" gives 3; reordering MODES
			// renumbers the titles.
			for (int i = 0; i < MODES.length; i++) {
				if (MODES[i].equals(f.substring(5)))
					return i + 1;
			}
			// An unknown source returns 0, which the caller skips like any other unrecognised
			// frame.
			return 0;
		}
		switch (f) {
		case "MUTE ON":
			return 7;
		case "MUTE OFF":
			return 8;
		case "STOP":
		case "PAUSE":
			return 9;
		case "PLAY":
			return 10;
		default:
			return 0;
		}
	}
}
