/*
 * A small HttpURLConnection client. PostData URL-encodes name/value pairs into a form body and
 * passes it to Send, which does a GET when the body is null and a form POST otherwise, then reads
 * the whole answer as UTF-8 text. Failures are logged under the tag "net" and returned as null, so
 * callers check for null instead of catching.
 */
package th.nw.libarm.Network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class SendToDB {

	/** Form-encoded POST of the pairs with User-Agent ua; the answer's text, or null on failure. */
	public static String PostData(String url, String ua, List<NameValuePair> nameValuePairs) {
		StringBuilder data = new StringBuilder();
		try {
			for (NameValuePair nv : nameValuePairs) {
				if (data.length() > 0) data.append('&');
				// A null value still writes "name=", so the field reaches the server empty; for
				// example, pairs (a, "x y") and (b, null) give "a=x+y&b=".
				data.append(URLEncoder.encode(nv.getName(), "UTF-8")).append('=');
				if (nv.getValue() != null) data.append(URLEncoder.encode(nv.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			Log.e("net", "PostData encode: " + e);
			return null;
		}
		return Send(url, ua, data.toString());
	}

	/** GET when data is null, else a form-encoded POST of data; the answer's text, or null on failure. */
	public static String Send(String url, String ua, String data) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (ua != null) conn.setRequestProperty("User-Agent", ua);
			// doOutput and the POST method have to be set before getOutputStream, because that
			// call opens the connection.
			if (data != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws on an HTTP error status such as 404, so those answers also end
			// in the null return.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) text.write(buffer, 0, count);
			in.close();
			// The bytes are collected first and decoded once, so a multibyte character split
			// across two 1024-byte reads still comes out whole.
			return text.toString("UTF-8");
		} catch (Exception e) {
			Log.e("net", "Send " + url + ": " + e);
			return null;
		}
	}
}
