/*
 * Menu screen that starts the game: tapping the start button opens MainActivity and closes this
 * screen. It also drives two ad SDKs. Exchanger is started in onCreate and shows its finish screen
 * when Back is pressed while online, and SplashBanner is started on every onResume. The
 * ExchangerListener callbacks manage one loading spinner, shown while the SDK waits and dismissed
 * once it shows or cannot show.
 */
package th.nw.songguess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.valvinor.datahandler.BaseActivity;
import com.metaps.Exchanger;
import com.metaps.ExchangerListener;
import com.torsavia.splashbanner3.SplashBanner;

public class StartGameActivity extends BaseActivity  implements View.OnClickListener, ExchangerListener{
	 private ProgressDialog progressDialog = null;
	 private final String APP_ID = "YOUR_SPLASHBANNER_APP_ID";
	public Button StartGame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
	
		Exchanger.start(this, "YOUR_METAPS_APP_ID", 2,false);

		
		this.StartGame = findViewById(R.id.btn_start);
		StartGame.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		setSplashBanner(false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean keyEventScreenBack = false;      
		
        // While online, Back shows the Exchanger finish screen and returns false. While offline,
        // it closes the activity itself and returns true to mark the key as handled. Every other
        // key returns false.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(isNetworkConnect()){
                Exchanger.showFinishScreen(this, StartGameActivity.this, false);
            }else{
            	StartGameActivity.this.finish();  
            	keyEventScreenBack = true;       	 
            }
            
        }
        
        return keyEventScreenBack;
	}
	@Override
	public void onClick(View v) {
		
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
	
	/**
	 * The true branch is empty, so only a false argument starts the banner. Any SDK exception is
	 * rethrown unchecked, which ends onResume with a crash.
	 */
	public void setSplashBanner(boolean isStartApp){
        if (isStartApp) {
        } else {
            try {
                SplashBanner.getInstance(APP_ID, "1", false).start(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
	@Override
	public void onDismiss(Activity activity, int reason) {
		
	}
	@Override
	public void onShow(Activity activity) {
		if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
	}
	@Override
	public boolean onShowNotPossible(Activity activity, int reason) {
		if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        return false;
	}
	@Override
	public void onStartWaiting(Activity activity) {
		// A new dialog is built whenever none exists or the previous one is no longer showing, so
		// at most one spinner is visible at a time. Because it is not cancelable, only onShow or
		// onShowNotPossible dismisses it.
		if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	progressDialog.setMessage("Loading...");
        	progressDialog.setCancelable(false);
        	progressDialog.show();
        } else {
            if (!progressDialog.isShowing()) {
            	progressDialog = new ProgressDialog(activity);
            	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            	progressDialog.setMessage("Loading...");
            	progressDialog.setCancelable(false);
            	progressDialog.show();
            }
        }
	}
	private boolean isNetworkConnect(){
		boolean connect = false;
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni!=null)	connect = true;		
		return connect;
	}
	
}
