/*
 * Streams bitmaps as Motion JPEG over HTTP. The constructor starts an HttpServer with the page
 * handler and this object as the stream handler. Each stream request writes its headers, registers
 * its output stream and then parks its server thread in wait() until close or a failed write
 * removes it. send encodes a frame once and writes the same part to every registered stream. The
 * object's monitor guards closed, the wait and notify calls, and the rule that headers go out
 * before frames.
 */
package gartavio.samsung.smart.tv.remote.control.utils.http;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the stream page at "/" and the frames sent to this sink as a multipart/x-mixed-replace
 * stream of JPEG parts at "/stream.mjpeg", on port 8084.
 */
public class MotionJpegStreamer implements ImageSink, HttpServer.Handler {

	public static final byte[] EOL = { '\r', '\n' };
	public static final int PORT = 8084;

	private static final String BOUNDARY = "frame";

	private final HttpServer server;
	private final List<OutputStream> clients = new CopyOnWriteArrayList<>();
	/**
	 * Read and written only while holding this object's lock.
	 */
	private boolean closed;

	public MotionJpegStreamer(Context context) throws IOException {
		server = new HttpServer(PORT);
		server.addHandler("/", new ViewJpegStream(context));
		server.addHandler("/stream.mjpeg", this);
		server.start();
	}

	@Override
	public boolean handle(Map<String, String> request, OutputStream os) throws IOException {
		// The stream lasts until the sink is closed or the client goes away. The lock keeps frames
		// from being written before the headers.
		synchronized (this) {
			writeLine(os, "Content-Type: multipart/x-mixed-replace; boundary=" + BOUNDARY);
			writeLine(os, "Cache-Control: no-cache");
			os.write(EOL);
			os.flush();
			if (!closed) {
				// A client arriving after close is not registered, so the loop below exits at once
				// and its connection closes.
				clients.add(os);
			}
			// Returning from handle lets HttpServer close the socket, so the thread must stay here
			// for as long as the stream lasts.
			while (!closed && clients.contains(os)) {
				try {
					// wait releases the lock, which lets send write frames while every stream's
					// thread is parked here.
					wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	public void send(Bitmap frame) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		writeLine(part, "--" + BOUNDARY);
		writeLine(part, "Content-Type: image/jpeg");
		// Content-Length is the JPEG's exact byte count, so a reader can take the image without
		// scanning for the boundary.
		writeLine(part, "Content-Length: " + jpeg.size());
		part.write(EOL);
		jpeg.writeTo(part);
		part.write(EOL);
		// The part is built before the lock is taken, so compression does not hold up handlers
		// that are registering.
		synchronized (this) {
			for (OutputStream os : clients) {
				try {
					part.writeTo(os);
					os.flush();
				} catch (IOException e) {
					// Dropping the broken stream and notifying wakes its handler, whose loop then
					// finds the stream gone and returns.
					clients.remove(os);
					notifyAll();
				}
			}
		}
	}

	private static void writeLine(OutputStream os, String line) throws IOException {
		os.write(line.getBytes(StandardCharsets.US_ASCII));
		os.write(EOL);
	}

	@Override
	public void close() {
		synchronized (this) {
			closed = true;
			// Clearing and notifying ends every waiting handler. server.stop then closes the
			// listening socket.
			clients.clear();
			notifyAll();
		}
		server.stop();
	}
}
