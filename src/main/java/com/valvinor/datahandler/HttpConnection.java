package com.valvinor.datahandler;

import com.valvinor.chudlibs.Information;

import th.nw.libarm.Network.SendToDB;

/** Sends a request off the main thread; method 1 is a form-encoded POST of data, else a GET with data as query. */
public class HttpConnection {
  public void create(final int method, final String url, final String data) {
    new Thread() {
      public void run() {
        if (method == 1) {
          SendToDB.Send(url, Information.getUA(), data);
        } else {
          SendToDB.Send(url + "?" + data, Information.getUA(), null);
        }
      }
    }.start();
  }
}
