/*
 * Serves an HTML page from the app's assets so a browser can find the MJPEG stream. handle loads
 * the page through readFile, swaps its {STREAM} placeholder for an absolute stream URL on port
 * 8084, writes a few header lines and a blank line, then the page itself. The request map is not
 * read.
 */
package gartavio.samsung.smart.tv.remote.control.utils.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Map;

import gartavio.samsung.smart.tv.remote.control.utils.Utils;

public class ViewJpegStream implements HttpServer.Handler {
	
	Context context;

	public ViewJpegStream (Context context) {
		this.context = context;
	}
	
	@Override
	public boolean handle(Map<String, String> request, OutputStream os)
			throws IOException {
		// If the asset cannot be read, readFile gives an empty string and an empty page is sent.
		String s = readFile(context, "stream.html")
		.replace("{STREAM}", "http://" + Utils.getIPAddress(true)+":8084/stream.mjpeg");
		
		// Content-Length counts the UTF-8 bytes of the page.
		byte[] buff = s.getBytes("UTF-8");
		PrintStream ps = new PrintStream(os);
		ps.print("Server: Test");
		ps.write(MotionJpegStreamer.EOL);
		ps.print("Date: " + new Date().toString());
		ps.write(MotionJpegStreamer.EOL);
		ps.print("Content-Type: text/html");
		ps.write(MotionJpegStreamer.EOL);
		ps.print("Content-Length: " + buff.length);
		ps.write(MotionJpegStreamer.EOL);
		// The empty line ends the headers, so the body follows.
		ps.println();
		ps.print(s);
		ps.flush();
		
		return true;
	}
	
	public String readFile(Context context, String filename) {
		// Stays empty if opening or reading the asset throws, since the IOException is swallowed.
		String contents = "";
		try {
			InputStream is = context.getAssets().open(filename);

			// The buffer is sized from available(), and a single read fills it.
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// Convert the buffer into a string.
			contents = new String(buffer);

		} catch (IOException e) {
		}

		return contents;
	}
}
