/*
 * Stand-in for the car stereo head unit, the device at the other end of the remote's Bluetooth
 * link. The real unit can't be had here: this plays it on the two ends of the app's RFCOMM socket
 * under Robolectric, reading the frames the remote writes and answering by the protocol of
 * shared/NOTES.md from its own state. It is not the app's code.
 */
package headunit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HeadUnit {
	private static final String[] SOURCES = { "IDLE", "RADIO", "USB", "SD", "AUX", "BT" };

	private final OutputStream toRemote;
	private final List<String> received = new ArrayList<>();
	private boolean mute;
	private boolean playing;
	private int source;

	/**
	 * @param fromRemote what the remote writes (the socket's output sink)
	 * @param toRemote what the remote reads (the socket's input feeder)
	 */
	public HeadUnit(InputStream fromRemote, OutputStream toRemote) {
		this.toRemote = toRemote;
		Thread t = new Thread(() -> listen(fromRemote), "head unit");
		t.setDaemon(true);
		t.start();
	}

	private void listen(InputStream fromRemote) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(fromRemote, StandardCharsets.US_ASCII));
		try {
			String frame;
			while ((frame = reader.readLine()) != null)
				answer(frame);
		} catch (IOException e) {
			// the link is gone
		}
	}

	private void answer(String frame) throws IOException {
		synchronized (received) {
			received.add(frame);
		}
		switch (frame) {
		case "CONNECT":
			send("OK");
			break;
		case "MUTE":
			mute = !mute;
			send(mute ? "MUTE ON" : "MUTE OFF");
			break;
		case "PLAY":
			playing = !playing;
			send(playing ? "PLAY" : "PAUSE");
			break;
		case "MODE":
			source = (source + 1) % SOURCES.length;
			send("MODE " + SOURCES[source]);
			break;
		}
	}

	/** The car's accessory power goes off. */
	public void accOff() throws IOException {
		send("ACC OFF");
	}

	private synchronized void send(String frame) throws IOException {
		toRemote.write((frame + "\r\n").getBytes(StandardCharsets.US_ASCII));
		toRemote.flush();
	}

	/** Every frame the unit got, in order. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}
}
