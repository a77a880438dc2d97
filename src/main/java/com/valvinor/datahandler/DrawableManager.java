package com.valvinor.datahandler;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/** Loads images from urls into image views, through the FetchQueue. */
public class DrawableManager {
  private static DrawableManager instance;

  public static DrawableManager getInstance() {
    if (instance == null)
      instance = new DrawableManager();
    return instance;
  }

  /** The image at url; null when it can't be had. */
  public Drawable fetchDrawable(String url) {
    Bitmap bitmap = Image_Process.getImageBitmap(url);
    return bitmap == null ? null : new BitmapDrawable(bitmap);
  }

  /** Shows defaultRes, sets the listener, and sets the image from url when it has come. */
  public void fetchDrawableOnThread(View.OnClickListener listener, String url, final ImageView imageView, int defaultRes) {
    imageView.setImageResource(defaultRes);
    imageView.setOnClickListener(listener);
    final FetchQueue queue = FetchQueue.getInstance();
    queue.setDrawableManager(this);
    queue.push(new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message message) {
        if (message.obj != null) {
          imageView.setImageDrawable((Drawable) message.obj);
        }
        queue.didComplete(this);
      }
    }, url);
  }
}
