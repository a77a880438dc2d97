/*
 * Shows a splash screen for two seconds and then hands over to StartGameActivity, doing setup work
 * in the meantime. It records the device model, the app version name and an email-shaped account
 * name in static fields. The first time it runs, it seeds the two local files with starting
 * values. When a network is available, it also runs login and payment checks on an AsyncTask. That
 * task is not tied to the timer, so its payment update of the play file may finish after the
 * activity has moved on.
 */
package th.nw.songguess;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import th.nw.libarm.FileIO.FileActivity;
import th.nw.libarm.Network.SendToDB;
import th.nw.libarm.Network.XMLParser;

public class SplashActivity extends Activity {
	public int coin_file = 0;
	public int coin_payment = 0;
	public static String UA ;
	public static String Account;
	public static String app_vertion;
	public static final String APP_NAME = "zeanoke";
	public static final String URL_LOGIN ="http://cloud.example/emoji/backend/accounts/login.xml";
	
	public static final String URL_CHECK_PAYMENT ="http://cloud.example/emoji/backend/accounts/check_payment.xml";
	public FileActivity file;
	public static final String path="/sdcard/ExampleStudio/Zeanoke";
	public static String FILE_NAME_PLAY= "zeanoke";
	public static String FILE_NAME_HELP= "help";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getAccount();
		file = new FileActivity(path);
		// Seeds only when both files are absent; if either one exists, neither is touched. In the
		// play value "0:400", check_payment later reads the part after the colon as the coin
		// count.
		if(!file.Checkfile(FILE_NAME_PLAY) && !file.Checkfile(FILE_NAME_HELP)){
			file.saveTofile(FILE_NAME_PLAY, "0:400");
			file.saveTofile(FILE_NAME_HELP,"0");
		}
		if(isNetworkConnect()){
			Log.w("net", "test!!! connect");
			login send_login = new login();
			send_login.execute("");
			
		}
		// The Handler is created on the main thread, so run() executes there after 2000 ms whether
		// or not the background checks have finished.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				Intent i = new Intent(SplashActivity.this, StartGameActivity.class);
				startActivity(i);
				finish();
			}
		}, 2000);
			
	}
	/**
	 * Runs the login and payment checks one after the other on a single worker thread; the null
	 * result is not used.
	 */
	public class login extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			check_login();
			check_payment();
			return null;
		}
		
	}
	
	public void getAccount(){
				UA = Build.MODEL;
				
				PackageInfo pInfo;
				try {
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					app_vertion = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					
				}
		
				
				Pattern emailPattern = Patterns.EMAIL_ADDRESS;
				AccountManager accManager = AccountManager.get(this);
				Account[] accounts = accManager.getAccounts();
				// When several accounts match the email pattern, the last one wins. Account stays
				// null if none match.
				for (Account account : accounts) {
					if(emailPattern.matcher(account.name).matches()) {
						Account = account.name;
					}		  
				  }
	}
	/**
	 * getActiveNetworkInfo returns null when there is no default network, so any non-null result
	 * counts as connected even if the link is still being set up.
	 */
	private boolean isNetworkConnect(){
		boolean connect = false;
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni!=null)	connect = true;		
		return connect;
	}
	public boolean check_login(){
		boolean done = false;
		String xml;
		XMLParser parser;
		Document doc;
		
		
			Log.w("net","email:" +Account);
			List<NameValuePair> nv = new ArrayList<NameValuePair>();
			nv.add(new BasicNameValuePair("email",Account));
			nv.add(new BasicNameValuePair("ua",UA));
			nv.add(new BasicNameValuePair("app_version",app_vertion));
			nv.add(new BasicNameValuePair("coin","1"));
			nv.add(new BasicNameValuePair("open_app","1"));
			nv.add(new BasicNameValuePair("app",APP_NAME));
			
			xml =SendToDB.PostData(URL_LOGIN, UA, nv);
			Log.w("net", "xml:"+xml);
			String KEY_COIN = "coin";
			parser = new XMLParser();
			// The coin value from the reply is only logged and never stored. done becomes true
			// only if the reply parses and its first coin element has a text child, because any
			// null on the way throws and is swallowed.
			doc = parser.getDomElement(xml);
			
			try{
				NodeList nl = doc.getElementsByTagName(KEY_COIN);
				Log.w("net", "coin: "+nl.item(0).getFirstChild().getNodeValue());
				done = true;
			}catch (Exception e) {
				
			}
		return done;
	}
	public boolean check_payment(){
		boolean done = false;
		String xml_payment;
		XMLParser parser;
		Document doc;
		NodeList nl;
		NodeList cl;

		
		Log.w("net", "check payment start!!");
		List<NameValuePair> nv = new ArrayList<NameValuePair>();
		nv.add(new BasicNameValuePair("email",Account));
		nv.add(new BasicNameValuePair("ua",UA));
		nv.add(new BasicNameValuePair("app_version",app_vertion));
		nv.add(new BasicNameValuePair("app",APP_NAME));
		
		xml_payment =SendToDB.PostData(URL_CHECK_PAYMENT, UA, nv);
		Log.w("net", String.valueOf(Account));
		Log.w("net", UA);
		Log.w("net", app_vertion);
		Log.w("net", APP_NAME);
		Log.w("net", "xml_payment:"+xml_payment);
		parser = new XMLParser();
		doc = parser.getDomElement(xml_payment);
		
		try{
			String KEY_STATUS = "status";
			String KEY_COUNT = "count";
			nl = doc.getElementsByTagName(KEY_STATUS);
			cl = doc.getElementsByTagName(KEY_COUNT);
			String status_pay = nl.item(0).getFirstChild().getNodeValue();
			String count_pay= cl.item(0).getFirstChild().getNodeValue();
			Log.e("net","status:" +status_pay + ":count:" + count_pay);
			// For example, if the play file holds "0:400", status is "1" and count is "2", the new
			// total is 400 + 2*500 = 1400 and the file is rewritten as "0:1400". Any status other
			// than "1" leaves the file unchanged but still returns true.
			String[] file_string_spit =file.openToflie(FILE_NAME_PLAY).split(":");
			coin_file = Integer.valueOf(file_string_spit[1]);
			if(status_pay.equals("1")){
				 coin_payment = Integer.valueOf(count_pay)*500;
				 String coin = Integer.toString(coin_file+coin_payment);
				 String file_string =file_string_spit[0]+":"+coin;
				 file.saveTofile(FILE_NAME_PLAY, file_string);
				 Log.w("net","coinplus:" +file_string_spit[0] +":"+coin);
			}
			done = true;
		}catch (Exception e) {
			Log.e("net","check_payment_error:" +e.toString());
		}
		return done;
	}
	
}
