/*
 * Starts a MotionJpegStreamer on its fixed port before each test and closes it after. It talks to
 * the streamer over raw loopback sockets with hand-written HTTP/1.0 requests. It checks that the
 * page at "/" points at this device's stream, that /stream.mjpeg sends multipart headers and then
 * one JPEG part per send until close ends the connection, and that other paths get 404.
 */
package gartavio.samsung.smart.tv.remote.control.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import gartavio.samsung.smart.tv.remote.control.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MotionJpegStreamerTest {

    private MotionJpegStreamer streamer;

    @Before
    public void setUp() throws IOException {
        // Port 8084 is fixed, so only one streamer can listen at a time; tearDown's close frees it
        // for the next test.
        streamer = new MotionJpegStreamer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        streamer.close();
    }

    private static Socket get(String path) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), MotionJpegStreamer.PORT);
        // A ten-second read timeout makes a missing frame fail the test instead of hanging it.
        socket.setSoTimeout(10000);
        socket.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nHost: tv\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        return socket;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads byte by byte rather than through a buffered reader, so no bytes of the JPEG body
        // that follows are taken early.
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return null;
            }
            line.write(b);
        }
        // Strips the carriage return so CRLF-ended lines compare as plain text.
        return line.toString("US-ASCII").replace("\r", "");
    }

    @Test
    public void thePageShowsTheStreamOfThisDevice() throws IOException {
        String answer;
        try (Socket socket = get("/")) {
            // readAllBytes returns because the server closes the socket once the page is written.
            answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(answer.startsWith("HTTP/1.0 200 OK\r\n"));
        // The greedy pattern keeps the last Content-Length in the answer, and the page is taken as
        // that many characters from the end.
        int length = Integer.parseInt(answer.replaceAll("(?s).*Content-Length: (\\d+).*", "$1"));
        String page = answer.substring(answer.length() - length);
        assertTrue(page.startsWith("<!DOCTYPE html>"));
        // The image source must be this device's first IPv4 address on port 8084.
        assertTrue(page.contains("src=\"http://" + Utils.getIPAddress(true) + ":8084/stream.mjpeg\""));
    }

    @Test
    public void eachFrameReachesTheClientAsAJpegPart() throws Exception {
        try (Socket socket = get("/stream.mjpeg")) {
            InputStream in = socket.getInputStream();
            assertEquals("HTTP/1.0 200 OK", readLine(in));
            assertEquals("Content-Type: multipart/x-mixed-replace; boundary=frame", readLine(in));
            // Skips the remaining headers, such as Cache-Control, up to the blank line that ends
            // them.
            while (!readLine(in).isEmpty()) {
            }

            for (int color : new int[] { Color.RED, Color.BLUE }) {
                Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                frame.eraseColor(color);
                // The headers are written under the streamer's lock before this stream is
                // registered, so once they have been read, send cannot miss this client.
                streamer.send(frame);

                assertEquals("--frame", readLine(in));
                assertEquals("Content-Type: image/jpeg", readLine(in));
                int length = Integer.parseInt(readLine(in).substring("Content-Length: ".length()));
                assertEquals("", readLine(in));
                byte[] jpeg = in.readNBytes(length);
                assertEquals(length, jpeg.length);
                // Every JPEG begins with the start-of-image marker FF D8.
                assertEquals((byte) 0xFF, jpeg[0]);
                assertEquals((byte) 0xD8, jpeg[1]);
                assertEquals("", readLine(in));
            }

            streamer.close();
            // close clears the clients and wakes the handler, which returns so the server closes
            // the socket, and the read sees end of stream.
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void anUnknownPathIsNotFound() throws IOException {
        try (Socket socket = get("/missing")) {
            // Only the status line is read; the 404 carries an empty body.
            assertEquals("HTTP/1.0 404 Not Found", readLine(socket.getInputStream()));
        }
    }
}
