/*
 * Sends one banner button's click stat in the background: doInBackground form-encodes the app id,
 * app version and account from params[1], params[2] and params[3], posts them to the url in
 * params[0] with the device model as User-Agent, and returns the answer text or null.
 */
package com.torsavia.splashbanner3;

import android.os.AsyncTask;

import com.valvinor.chudlibs.Information;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import th.nw.libarm.Network.SendToDB;

/** Posts a banner button's stat: execute(statUrl, appId, appVersion, email). */
public class OpenBannerTask extends AsyncTask<String, Void, String> {

  @Override
  protected String doInBackground(String... params) {
    List<NameValuePair> nv = new ArrayList<NameValuePair>();
    nv.add(new BasicNameValuePair("app_id", params[1]));
    nv.add(new BasicNameValuePair("app_version", params[2]));
    nv.add(new BasicNameValuePair("account", params[3]));
    return SendToDB.PostData(params[0], Information.getUA(), nv);
  }
}
