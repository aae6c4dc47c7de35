/*
 * Stand-in for the JUnique library (not served by the registry), with the members the program
 * calls. The lock of an id is an OS file lock on <tmp>/junique/<id>.lock, held while the process
 * lives; the holder listens on a loopback port written into <id>.port, and sendMessage hands a
 * message to the holder's MessageHandler over it and returns the handler's answer.
 */
package it.sauronsoftware.junique;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class JUnique {
	private static final File DIR = new File(System.getProperty("java.io.tmpdir"), "junique");
	private static final Map<String, FileLock> locks = new HashMap<String, FileLock>();

	private static File file(String id, String ext) {
		return new File(DIR, id.replaceAll("[^A-Za-z0-9._-]", "_") + ext);
	}

	public static synchronized void acquireLock(String id, final MessageHandler handler) throws AlreadyLockedException {
		FileLock lock;
		try {
			DIR.mkdirs();
			lock = new RandomAccessFile(file(id, ".lock"), "rw").getChannel().tryLock();
		} catch (IOException | OverlappingFileLockException e) {
			throw new AlreadyLockedException(id);
		}
		if (lock == null) {
			throw new AlreadyLockedException(id);
		}
		locks.put(id, lock);
		try {
			final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Files.write(file(id, ".port").toPath(), Integer.toString(server.getLocalPort()).getBytes(StandardCharsets.US_ASCII));
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try (Socket s = server.accept()) {
							String msg = new DataInputStream(s.getInputStream()).readUTF();
							String answer = handler == null ? null : handler.handle(msg);
							new DataOutputStream(s.getOutputStream()).writeUTF(answer == null ? "" : answer);
						} catch (IOException e) {
						}
					}
				}
			}, "JUnique " + id);
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			System.err.println("JUnique: no message port: " + e.getMessage());
		}
	}

	public static String sendMessage(String id, String message) {
		try {
			int port = Integer.parseInt(new String(Files.readAllBytes(file(id, ".port").toPath()), StandardCharsets.US_ASCII).trim());
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
				new DataOutputStream(s.getOutputStream()).writeUTF(message);
				String answer = new DataInputStream(s.getInputStream()).readUTF();
				return answer.isEmpty() ? null : answer;
			}
		} catch (IOException | NumberFormatException e) {
			return null;
		}
	}
}
