/*
 * Drives the Sniffer instance over loopback UDP: with udpclient.loopback set, each frame it sends
 * arrives on a 127.x.x.x address built from the frame, so one socket bound per expected frame
 * counts what was sent. The tests check frame order and sizes, that stopSniffer ends sending, that
 * a datagram to port 6001 reaches the listener with its sender's address, and that a null name or
 * a repeated start spawns no extra threads. @After stops the sniffer and waits for its threads to
 * end, so thread counts in the next test start from zero.
 */
package com.pelrovia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnifferTest {

	private final Sniffer sniffer = Sniffer.getInstance();

	@Before
	public void loopback() {
		System.setProperty("udpclient.loopback", "true");
	}

	@After
	public void stop() throws Exception {
		sniffer.stopSniffer();
		// Waits up to 300 rounds of 10 ms for both thread kinds to end; the thread-count tests
		// would see leftovers otherwise.
		for (int i = 0; i < 300 && live(Sniffer.SnifferThread.class) + live(Sniffer.RecvThread.class) > 0; i++) {
			Thread.sleep(10);
		}
	}

	private static int live(Class<?> c) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (c.isInstance(t) && t.isAlive()) n++;
		}
		return n;
	}

	/** Where a frame of this type, index and value arrives with loopback on: 127.header.value.checksum */
	private static DatagramSocket frameSocket(int type, int index, int value) throws Exception {
		int header = type << 5 | index;
		DatagramSocket s = new DatagramSocket(new InetSocketAddress(
				"127." + header + "." + value + "." + ((header ^ value ^ 'w') & 0xff), 8000));
		// A 2 ms timeout lets drain move on as soon as a socket has nothing waiting.
		s.setSoTimeout(2);
		return s;
	}

	/** Reads what is waiting on each socket; counts[i] += datagrams, sizes[i] = last size. */
	private static void drain(DatagramSocket[] socks, int[] counts, int[] sizes) throws Exception {
		for (int i = 0; i < socks.length; i++) {
			try {
				// Reads until the timeout; counts stay cumulative across calls while sizes keep
				// only the latest length.
				while (true) {
					DatagramPacket p = new DatagramPacket(new byte[256], 256);
					socks[i].receive(p);
					counts[i]++;
					sizes[i] = p.getLength();
				}
			} catch (SocketTimeoutException e) {
				// nothing more on this one
			}
		}
	}

	@Test
	public void sendsLengthNameKeyLengthAndKeyFramesUntilStopped() throws Exception {
		// name "name", key "key": length 4, n a m e, key length 3, k e y
		DatagramSocket[] socks = {frameSocket(0, 0, 4), frameSocket(1, 0, 'n'), frameSocket(1, 1, 'a'),
				frameSocket(1, 2, 'm'), frameSocket(1, 3, 'e'), frameSocket(2, 0, 3),
				frameSocket(3, 0, 'k'), frameSocket(3, 1, 'e'), frameSocket(3, 2, 'y')};
		int[] counts = new int[socks.length];
		int[] sizes = new int[socks.length];
		sniffer.startSniffer("name", "key");
		long end = System.currentTimeMillis() + 5000;
		boolean twice = false;
		while (!twice && System.currentTimeMillis() < end) {
			drain(socks, counts, sizes);
			// A pass sends each frame once but the two length frames (sockets 0 and 5) five times,
			// so two passes give at least 10 of those and 2 of every other.
			twice = counts[0] >= 10 && counts[5] >= 10;
			for (int c : counts) twice &= c >= 2;
		}
		assertTrue("every frame in two passes, length frames five times a pass", twice);
		// Only the name length frame is payloadLength longer than the 40-byte base; every other
		// frame, the key length frame included, is 40.
		assertEquals(sniffer.payloadLength + 40, sizes[0]);
		for (int i = 1; i < socks.length; i++) assertEquals(40, sizes[i]);

		sniffer.stopSniffer();
		stop();
		// Frames sent before the threads ended may still be queued; this drain clears them, so
		// only counts after the snapshot must stay unchanged.
		Thread.sleep(100);
		drain(socks, counts, sizes);
		int[] after = counts.clone();
		Thread.sleep(200);
		drain(socks, counts, sizes);
		for (int i = 0; i < socks.length; i++) {
			assertEquals("nothing after stopSniffer", after[i], counts[i]);
			socks[i].close();
		}
	}

	@Test
	public void deviceAnswerReachesListenerWithSenderAddress() throws Exception {
		final String[] online = new String[1];
		sniffer.setListener(new Sniffer.EventListener() {
			public void onDeviceOnline(String address) {
				online[0] = address;
			}
		});
		sniffer.startSniffer("n", "");
		DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.42", 0));
		device.send(new DatagramPacket(new byte[] {1}, 1, InetAddress.getByName("127.0.0.1"), 6001));
		device.close();
		// Idles the main looper each round, so the listener is reached whether it is called
		// directly or posted there.
		for (int i = 0; i < 300 && online[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("127.0.0.42", online[0]);
	}

	@Test
	public void nullNameStartsNothing() {
		// A null name must return before either thread starts.
		sniffer.startSniffer(null, "key");
		assertEquals(0, live(Sniffer.SnifferThread.class));
		assertEquals(0, live(Sniffer.RecvThread.class));
	}

	@Test
	public void secondStartStartsNoSecondThreads() {
		sniffer.startSniffer("a", "b");
		// The second call must not start a second pair of threads while the first pair runs.
		sniffer.startSniffer("a", "b");
		assertEquals(1, live(Sniffer.SnifferThread.class));
		assertEquals(1, live(Sniffer.RecvThread.class));
	}

	@Test
	public void dataOctetsCarryHeaderValueAndChecksum() {
		Sniffer.SendData d = sniffer.new SendData();
		d.header = 0x20;
		d.value = 0x41;
		d.checksum = 0x16;
		// Octets print unsigned after the 224 prefix: 0x20, 0x41, 0x16 give 32, 65, 22.
		assertEquals("224.32.65.22", d.getData());
		d.header = (byte) (3 << 5 | 31);
		// 0xe9 is negative as a byte yet must print as 233; the checksum 127^233^119 comes to 225.
		d.value = (byte) '\u00e9';
		d.checksum = (byte) (d.header ^ d.value ^ 'w');
		assertEquals("224.127.233.225", d.getData());
	}

	@Test
	public void startRightAfterStopKeepsSendingAndReceiving() throws Exception {
		final String[] online = new String[1];
		sniffer.setListener(new Sniffer.EventListener() {
			public void onDeviceOnline(String address) {
				online[0] = address;
			}
		});
		// Name "n" has length 1, so this socket gets the name length frame.
		DatagramSocket[] socks = {frameSocket(0, 0, 1)};
		int[] counts = new int[1];
		sniffer.startSniffer("n", "");
		// Stopping and starting at once, while the old threads may still be running, must leave
		// both sending and receiving working.
		sniffer.stopSniffer();
		sniffer.startSniffer("n", "");
		Thread.sleep(1500); // past the old pass and the receiver's 1 s timeout
		drain(socks, counts, new int[1]);
		// Compares counts 200 ms apart, so only frames sent well after the restart prove the
		// sender still runs.
		int before = counts[0];
		Thread.sleep(200);
		drain(socks, counts, new int[1]);
		socks[0].close();
		assertTrue("still sending", counts[0] > before);
		DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.43", 0));
		device.send(new DatagramPacket(new byte[] {1}, 1, InetAddress.getByName("127.0.0.1"), 6001));
		device.close();
		for (int i = 0; i < 300 && online[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("still receiving", "127.0.0.43", online[0]);
	}
}

