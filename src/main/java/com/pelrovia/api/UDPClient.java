package com.pelrovia.api;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each payload as one UDP datagram from a background thread, in the order given. With the
 * system property udpclient.loopback=true the first octet of the address becomes 127, so the
 * datagrams stay on this machine and the other three octets still carry the data.
 */
public class UDPClient {
	private static UDPClient instance = null ;
	private ExecutorService executor = Executors.newSingleThreadExecutor() ;
	private DatagramSocket socket ;

	public static synchronized UDPClient getInstance() {
		if (instance == null) {
			instance = new UDPClient() ;
		}
		return instance ;
	}

	public void send(final String payload, final String ip, final int port) {
		executor.execute(new Runnable() {
			public void run() {
				String host = Boolean.getBoolean("udpclient.loopback")
						? "127" + ip.substring(ip.indexOf('.')) : ip ;
				byte data[] = payload.getBytes() ;
				try {
					if (socket == null) {
						socket = new DatagramSocket() ;
					}
					socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port)) ;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}) ;
	}
}
