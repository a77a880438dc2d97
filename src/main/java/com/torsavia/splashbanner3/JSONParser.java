package com.torsavia.splashbanner3;

import org.json.JSONObject;

import th.nw.libarm.Network.SendToDB;

public class JSONParser {

  /** The JSON object at url; null on failure. */
  public JSONObject getJSONOBJFromUrl(String url) {
    try {
      return new JSONObject(SendToDB.Send(url, null, null));
    } catch (Exception e) {
      return null;
    }
  }
}
