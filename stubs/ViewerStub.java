/*
 * ViewerStub: a stand-in for the phone's document viewer, for trying the client out here. JDK only:
 *
 *     java stubs/ViewerStub.java
 *
 * It listens on 127.0.0.1:49422, where ShowMailScreen hands doc, xls and pdf attachments over.
 * The client connects, writes the path "MAILID\FILENAME" (no line end) and closes its output
 * stream, then reads one reply of at most 32 bytes and trims it. This stand-in prints the path and
 * answers "OK" for doc, xls and pdf files (any case) and "ERR -12003" (unknown file type) for any
 * other type, then closes the connection. As the client's closing of its output may or may not
 * reach this side as an end of stream, the path is taken as complete at end of stream or when no
 * more bytes come for half a second.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class ViewerStub
{
	static final int PORT = 49422;

	public static void main(String[] args) throws IOException
	{
		try (ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("ViewerStub stand-in listening on 127.0.0.1:" + PORT);
			while (true) {
				try (Socket socket = server.accept()) {
					String path = readPath(socket);
					int dot = path.lastIndexOf('.');
					String type = dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
					String answer = type.equals("doc") || type.equals("xls") || type.equals("pdf") ? "OK" : "ERR -12003";
					System.out.println("open " + path + " -> " + answer);
					try {
						socket.getOutputStream().write(answer.getBytes(StandardCharsets.US_ASCII));
						socket.getOutputStream().flush();
					} catch (IOException e) {
						System.out.println("  could not answer: " + e);
					}
				} catch (IOException e) {
					System.out.println("connection failed: " + e);
				}
			}
		}
	}

	/** Reads the path: up to end of stream, or until no byte came for half a second. */
	static String readPath(Socket socket) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = socket.getInputStream();
		byte[] buffer = new byte[1024];
		socket.setSoTimeout(10000);
		try {
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
				socket.setSoTimeout(500);
			}
		} catch (SocketTimeoutException e) {
			// no more bytes: the path is complete
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
	}
}
