/*
 * Downloads the image at a URL and decodes it into a Bitmap, returning null when decoding fails or
 * an I/O error is raised.
 */
package com.valvinor.datahandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Image_Process {
	public static Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		// Fetches once: null when the answer can't be decoded or an I/O error occurs
		while (bm == null) {
			try {
				// A malformed URL raises MalformedURLException, an IOException, so it also yields
				// null.
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
				break;
			} catch (IOException e) {
				System.out.println(e.toString());
				Log.e("getImageBitmap", "Error getting bitmap" + e);
				break;
			}
		}
		return bm;
	}

}
