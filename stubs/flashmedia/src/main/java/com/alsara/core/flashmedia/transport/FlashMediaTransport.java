/*
 * Stand-in for the flash media server, the host program (not in the tree) that the chat server
 * starts as its child JVM when RTMP is on (ChatServer.startFlashMediaServer): it serves no RTMP.
 * It reads the arguments the chat server passes (-host=..., -port=..., ...), connects to the chat
 * server, sends fmtinit as FlashMediaInitHandler expects and stays until that connection closes.
 */
package com.alsara.core.flashmedia.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class FlashMediaTransport {
	private FlashMediaTransport() {
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<String, String>();
		for (String arg : args) {
			int equals = arg.indexOf('=');
			if (arg.startsWith("-") && equals > 0) {
				options.put(arg.substring(1, equals), arg.substring(equals + 1));
			}
		}
		// "*" is every address of this machine: the chat server is reached on the loopback.
		String host = options.getOrDefault("host", "*");
		if (host.isEmpty() || host.equals("*")) {
			host = "127.0.0.1";
		}
		try (Socket socket = new Socket(host, Integer.parseInt(options.get("port")))) {
			OutputStream out = socket.getOutputStream();
			// one XML message ended by a NUL byte; the chat server answers it with r="0"
			out.write("<fmtinit/>\0".getBytes(StandardCharsets.UTF_8));
			out.flush();
			System.out.println("flash media stand-in connected to " + host + ":" + options.get("port") + " " + options);
			InputStream in = socket.getInputStream();
			while (in.read() != -1) {
				// the chat server's messages are read and dropped until it closes the connection
			}
		}
	}
}
