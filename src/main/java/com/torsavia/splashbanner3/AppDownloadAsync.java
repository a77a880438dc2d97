/*
 * Downloads the file at the first URL argument into the app's file storage, named after the URL's
 * last path segment. While it runs, progress dialog 1 shows bytes received and a full wake lock
 * keeps the device awake. onPreExecute shows the dialog and takes the lock, and doInBackground
 * saves the file name in DataStorage before streaming. onPostExecute or onCancelled then release
 * the lock, close the dialog and pass filePath to SplashBanner.onDownloadDidFinish.
 */
package com.torsavia.splashbanner3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.valvinor.chudlibs.DataStorage;
import com.valvinor.datahandler.BaseActivity;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AppDownloadAsync extends AsyncTask<String, String, String> {

	private BaseActivity activity = null;
	/**
	 * Set to the file name before streaming starts and reset to null on any exception, so the
	 * finish callback gets null after a failure.
	 */
	private String filePath = null;
	/**
	 * Held from onPreExecute until onPostExecute or onCancelled, both of which release it and
	 * clear the field.
	 */
	private PowerManager.WakeLock wl = null;

	public AppDownloadAsync(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showDialog(1);
		activity.downloadDialog().setProgress(0);
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Download item.");
		wl.acquire();
	}

	@SuppressLint("WorldReadableFiles")
	@Override
	protected String doInBackground(String... aurl) {
		int count;
		try {
			URL url = new URL(aurl[0]);
			URLConnection conexion = url.openConnection();
			// 90 seconds, in milliseconds as setConnectTimeout expects.
			int loadingTime = 90 * 1000;
			conexion.setConnectTimeout(loadingTime);
			conexion.connect();
			Log.e("chud", "conexion.getConnectTimeout(): " + conexion.getConnectTimeout());
			
			// this will be useful so that you can show a tipical 0-100%
			// progress bar
			int lenghtOfFile = conexion.getContentLength();

			// download the file
			Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

			String[] separated = aurl[0].split("/");
			String fileName = separated[separated.length - 1];

			filePath = fileName;
			// Stored before the transfer, so the name stays in DataStorage even if the download
			// later fails.
			DataStorage.setData(activity, SplashBanner.KEY_PATH, fileName);

			Log.d("chud", "Save file path: " + filePath);
			Log.d("ANDRO_ASYNC", "Save file path: " + filePath);

			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = activity.openFileOutput(fileName, Context.MODE_WORLD_READABLE);

			byte data[] = new byte[1024];

			long total = 0;
			// The maximum is the reported length in bytes, matching the running byte totals
			// published below; getContentLength gives -1 when the length is unknown.
			activity.downloadDialog().setMax(lenghtOfFile);
			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress....
				publishProgress("" + total);
				output.write(data, 0, count);
			}

			output.flush();

			output.close();
			input.close();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("chud", String.valueOf(e.getMessage()));
			filePath = null;
		}
		return null;

	}

	@Override
	protected void onPostExecute(String unused) {
		// Runs on the UI thread after doInBackground returns.
		wl.release();
		wl = null;
		activity.dismissDialog(1);
		String path = DataStorage.getData(activity, SplashBanner.KEY_PATH, null);

		Log.d("chud", "onPostExecute filePath path: " + path);
		Log.d("chud", "onPostExecute Data_Storage path: " + path);
		SplashBanner.onDownloadDidFinish(activity, filePath);

	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Turns the published byte total back into a number, e.g. "4096" becomes 4096.
		int totalProgress = Integer.parseInt(progress[0]);
		activity.downloadDialog().setProgress(totalProgress);
	}

	@Override
	protected void onCancelled() {
		// Does the same cleanup and notification as onPostExecute, so a cancelled download also
		// frees the lock and dialog.
		super.onCancelled();

		wl.release();
		wl = null;
		activity.dismissDialog(1);
		String path = DataStorage.getData(activity, SplashBanner.KEY_PATH, null);

		Log.d("chud", "onPostExecute filePath path: " + path);
		Log.d("chud", "onPostExecute Data_Storage path: " + path);
		SplashBanner.onDownloadDidFinish(activity, filePath);
	}

}
