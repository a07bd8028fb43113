/*
 * Sends a device name and key as a stream of UDP packets whose destination addresses each carry
 * one encoded byte, and listens on port 6001 for replies. startSniffer stores the name and key,
 * picks a random padding length, then starts or reuses SnifferThread, which repeats a length frame
 * and per-character frames for the name and then the key until stopped is set. RecvThread receives
 * packets and queues each one to mHandler, which runs on the thread that created the Sniffer and
 * passes the sender's address to the listener. stopSniffer sets both stop flags, and each thread
 * ends at its next check.
 */
package com.pelrovia.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Random;

public class Sniffer {
	public static interface Callback {
		public void onFinish() ;
	}
	
	public static interface EventListener {
		public void onDeviceOnline(String address) ;
	}

	private static Sniffer instance = null ;
	private SnifferThread snifferThread ;
	private RecvThread recvThread ;
	/**
	 * Read by SnifferThread before each full pass; written by startSniffer and stopSniffer on the
	 * caller's thread.
	 */
	private volatile Boolean stopped ;
	private static String TAG = "Sniffer" ;
	private String deviceName ;
	private String deviceKey ;
	/**
	 * Padding length for the name-length frame only; other frames use a fixed 40 characters.
	 */
	int payloadLength ;
	EventListener listener ;
	/**
	 * Length frames are sent this many times each pass, character frames once.
	 */
	private static int sendRepeatCount = 5 ;
	private static char xorKey = 'w' ;
	private static int sendPort = 8000 ;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DatagramPacket packet = (DatagramPacket) msg.obj ;
				if (listener != null) {
					String address = packet.getAddress().toString().substring(1) ;
					listener.onDeviceOnline(address) ;
				}
				break;
			}
		}
	} ;

	private SendData sendData ;
	private UDPClient udpClient ;

	private Sniffer() {
		snifferThread = null ;
		sendData = new SendData() ;
		udpClient = UDPClient.getInstance() ;
		recvThread = new RecvThread() ;
	}

	public static Sniffer getInstance() {
		if (instance == null) {
			instance = new Sniffer() ;
		}
		return instance ;
	}

	public static String getVersion() {
		return "V1.1" ;
	}

	public void setListener(EventListener listener) {
		this.listener = listener ;
	}

	public void startSniffer(String deviceName, String deviceKey) {
		if (deviceName == null) {
			return ;
		}
		if (deviceKey == null) {
			deviceKey = "" ;
		}

		this.deviceName = deviceName ;
		this.deviceKey = deviceKey ;
		// E.g. nextInt() 1234567 gives 1234567 % 50 + 1 = 18, so the first frame's payload is 18 +
		// 40 characters long.
		this.payloadLength = Math.abs((new Random()).nextInt()) % 50 + 1 ;

		if (snifferThread == null) {
			snifferThread = new SnifferThread() ;
		}
		switch (snifferThread.getState()) {
		// Falls through to NEW so the fresh thread is started under the same steps.
		case TERMINATED:
			snifferThread = new SnifferThread() ;
		case NEW:
			stopped = false ;
			snifferThread.start() ;
			break;
		// A thread still in its pass or pause after stopSniffer keeps running with the new data.
		default:
			stopped = false ;
			Log.e(TAG, "The sniffing thread is in state " + snifferThread.getState().toString()) ;
			break;
		}
		
		switch (recvThread.getState()) {
		case NEW:
			break;
		case TERMINATED:
			recvThread = new RecvThread() ;
			break;
		// If a receiver is already running, it keeps running (even if just stopped) and this returns
		// so that no second one is started.
		default:
			// Re-arms a receiver that stopSniffer had told to stop but that has not yet left its
			// loop.
			recvThread.running = true ;
			Log.e(TAG, "The recving thread is in state " + recvThread.getState().toString()) ;
			return ;
		}
		recvThread.start() ;
	}

	public void stopSniffer() {
		stopped = true ;
		// The sender finishes its current pass before it sees the flag; the receiver exits within
		// one socket timeout.
		recvThread.stopp();
	}

	class SendData {
		public byte header ;
		public byte type ;
		public byte index ;
		public byte value ;
		public byte checksum ;
		
		public String getData() {
			byte barr[] = new byte[4] ;
			barr[0] = (byte) 0xe0;
			String result = "" ;
			barr[1] = header ;
			barr[2] = value ;
			barr[3] = checksum ;
			try {
				InetAddress inAddress = InetAddress.getByAddress(barr) ;
				result = inAddress.toString() ;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				result = null ;
			}
			return result.substring(1) ;
		}
	}

	class SnifferThread extends Thread {
		public void run() {
			// The 32-character limit keeps every index within the 5 bits the header reserves for
			// it.
			if (deviceName == null 
					|| deviceKey == null
					|| deviceName.length() > 32 
					|| deviceKey.length() > 32) {
				return ;
			}

			while (!stopped) {
				sendData.type = 0 ;
				sendData.index = 0 ;
				// The type goes in the top 3 bits and the index in the low 5, since shift binds
				// tighter than & and & tighter than |.
				sendData.header = (byte) (sendData.type << 5 | sendData.index &               0x1f) ;
				sendData.value = (byte) deviceName.length() ;
				sendData.checksum = (byte) (sendData.header ^ sendData.value ^ xorKey) ;
				sendData.getData() ;
				
				// The characters are all NUL, so only the string's length differs between frames.
				String payLoad = new String(new byte[payloadLength + 24 + 16]) ;
				payLoad.getBytes() ;

				for (int i = 0; i < sendRepeatCount; i++) {
					udpClient.send(payLoad, sendData.getData(), sendPort) ;
				}

				sendData.type = 1 ;
				// Each character's low byte becomes the value, so characters above 0xFF lose their
				// high bits.
				for (int  i = 0; i < deviceName.length(); i++) {
					sendData.index = (byte) i ;
					sendData.header = (byte) (sendData.type << 5 | sendData.index & 0x1f) ;
					sendData.value = (byte) deviceName.charAt(i) ;
					sendData.checksum = (byte) (sendData.header ^ sendData.value ^ xorKey) ;
					sendData.getData() ;
					
					payLoad = new String(new byte[24 + 16]) ;
					udpClient.send(payLoad, sendData.getData(), sendPort) ;
				}

				sendData.type = 2 ;
				sendData.index = 0 ;
				sendData.header = (byte) (sendData.type << 5 | sendData.index & 0x1f) ;
				sendData.value = (byte) deviceKey.length() ;
				sendData.checksum = (byte) (sendData.header ^ sendData.value ^ xorKey);
				sendData.getData() ;
				payLoad = new String(new byte[24 + 16]) ;
				for (int i = 0; i < sendRepeatCount; i++) {
					udpClient.send(payLoad, sendData.getData(), sendPort) ;
				}

				sendData.type = 3 ;
				for (int i = 0; i < deviceKey.length(); i++) {
					sendData.index = (byte) i ;
					sendData.header = (byte) (sendData.type << 5 | sendData.index & 0x1f) ;
					sendData.value = (byte) deviceKey.charAt(i) ;
					sendData.checksum = (byte) (sendData.header ^ sendData.value ^ xorKey) ;
					sendData.getData() ;
					payLoad = new String(new byte[24 + 16]) ;
					udpClient.send(payLoad, sendData.getData(), sendPort) ;
				}

				try {
					// Pauses 20 ms between full passes of name and key.
					Thread.sleep(20) ;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class RecvThread extends Thread {
		private DatagramSocket socket ;
		private volatile boolean running ;

		@Override
		public void start() {
			running = true ;
			if (socket == null) {
				try {
					socket = new DatagramSocket(6001) ;
					// The one-second timeout wakes receive() so the loop can re-check running.
					socket.setSoTimeout(1000) ;
				} catch (SocketException e) {
					Log.e(TAG, e.getMessage()) ;
					e.printStackTrace();
					return ;
				}
			}
			super.start();
		}

		public void stopp() {
			running = false ;
		}

		@Override
		public void run() {
			byte recvBuf[] = new byte[1024] ;
			while (running) {
				try {
					// A new packet object each time keeps the sender address queued to mHandler
					// intact, though all packets share recvBuf.
					DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length) ;
					socket.receive(packet) ;
					if (listener != null) {
						Message msg = mHandler.obtainMessage(1, packet) ;
						mHandler.sendMessage(msg) ;
					}
				} catch (SocketTimeoutException e) {
					// the timeout only lets the loop re-check the running flag
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Closing frees port 6001, so a later RecvThread can bind it again.
			if (socket != null) {
				socket.close() ;
				socket = null ;
			}
		}
	}
}
