package gartavio.samsung.smart.tv.remote.control.utils.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP server with a thread per client. It writes the status line and hands the rest of
 * the answer to the handler registered for the request's path.
 */
public class HttpServer {

	public interface Handler {
		/**
		 * Writes the headers, the blank line and the body that follow the status line.
		 *
		 * @param request the request line's "method", "path" and "version", and the headers
		 */
		boolean handle(Map<String, String> request, OutputStream os) throws IOException;
	}

	private final int port;
	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	private ServerSocket serverSocket;

	public HttpServer(int port) {
		this.port = port;
	}

	public void addHandler(String path, Handler handler) {
		handlers.put(path, handler);
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
		new Thread(this::acceptClients, "HttpServer:" + port).start();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
	}

	private void acceptClients() {
		while (!serverSocket.isClosed()) {
			try {
				Socket client = serverSocket.accept();
				new Thread(() -> serve(client), "HttpClient:" + port).start();
			} catch (IOException e) {
				// The server socket was closed by stop().
			}
		}
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			BufferedReader in = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String requestLine = in.readLine();
			if (requestLine == null) {
				return;
			}
			Map<String, String> request = new HashMap<>();
			String[] parts = requestLine.split(" ");
			request.put("method", parts[0]);
			request.put("path", parts.length > 1 ? parts[1] : "/");
			request.put("version", parts.length > 2 ? parts[2] : "HTTP/1.0");
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					request.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}

			String path = request.get("path");
			int query = path.indexOf('?');
			Handler handler = handlers.get(query < 0 ? path : path.substring(0, query));
			OutputStream os = socket.getOutputStream();
			if (handler == null) {
				os.write(("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			} else {
				os.write("HTTP/1.0 200 OK\r\n".getBytes(StandardCharsets.US_ASCII));
				handler.handle(request, os);
			}
			os.flush();
		} catch (IOException e) {
			// The client went away.
		}
	}
}
