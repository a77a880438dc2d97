/*
 * Limits image fetches to MAX_CONNECTIONS concurrent threads through one shared instance. push
 * records each handler's URL and queues it; startNext moves the oldest queued handler to the
 * active list and fetches its Drawable on a new thread, sending it as message what 1. Callers must
 * call didComplete with that handler to free a slot, and setDrawableManager must run before any
 * push.
 */
package com.valvinor.datahandler;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FetchQueue {
	private static FetchQueue instance;
	private ArrayList<Handler> active = new ArrayList<Handler>();
	private ArrayList<Handler> queue = new ArrayList<Handler>();
	public static final int MAX_CONNECTIONS = 2;
	private DrawableManager drawableManager = null;
	private final Map<Handler, String> handlermap = Collections.synchronizedMap(new HashMap<Handler, String>());

	public void setDrawableManager(DrawableManager drawableManager) {
		this.drawableManager = drawableManager;
	}

	public static FetchQueue getInstance() {
		if (instance == null)
			instance = new FetchQueue();
		return instance;
	}

	public void push(Handler handler, String url) {
		handlermap.put(handler, url);
		queue.add(handler);
		if (active.size() < MAX_CONNECTIONS)
			startNext();
	}

	private void startNext() {
		if (queue.isEmpty())
			return;
		final Handler handler = queue.get(0);
		queue.remove(0);
		active.add(handler);

		Thread thread = new Thread() {
			public void run() {
				Drawable dr = drawableManager.fetchDrawable(handlermap
						.get(handler));
				Message msg = handler.obtainMessage(1, dr);
				handler.sendMessage(msg);
			}
		};
		thread.start();

	}

	public void didComplete(Handler handler) {
		handlermap.remove(handler);
		active.remove(handler);
		startNext();
	}

	public void cleanUp() {
		active.clear();
		queue.clear();
	}
}
