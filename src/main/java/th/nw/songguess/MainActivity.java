/*
 * Game screen: reads the play file that SplashActivity saved, splits it on ':' and shows the first
 * part as the level and the second as the coins; "0:400", for example, shows Level 0 and Coin 400.
 */
package th.nw.songguess;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import th.nw.libarm.FileIO.FileActivity;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		String[] play = new FileActivity(SplashActivity.path).openToflie(SplashActivity.FILE_NAME_PLAY).split(":");
		((TextView) findViewById(R.id.text_level)).setText("Level " + play[0]);
		((TextView) findViewById(R.id.text_coin)).setText("Coin " + play[1]);
	}
}
