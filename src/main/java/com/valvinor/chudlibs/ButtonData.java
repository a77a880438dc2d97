package com.valvinor.chudlibs;

import android.graphics.drawable.Drawable;
import android.view.View;

/** What a banner button shows and does: background drawable or resource, click listener, visibility. */
public class ButtonData {
  public Drawable background;
  public int backgroundResource;
  public View.OnClickListener listener;
  public int visibility = View.VISIBLE;
}
