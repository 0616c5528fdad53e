/*
 * Destination for bitmap frames: each frame goes in one send call, and close ends it.
 */
package gartavio.samsung.smart.tv.remote.control.utils.http;

import android.graphics.Bitmap;

public interface ImageSink {
	void send(Bitmap frame) throws Exception;
	void close();
}
