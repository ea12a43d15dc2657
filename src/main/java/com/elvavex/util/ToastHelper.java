package com.elvavex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts shown with the application Context given to init, so callers need no Context of
 * their own. Calls from a background thread are posted to the main thread.
 */
public class ToastHelper {
	private static ToastHelper instance;

	private Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ToastHelper() {
	}

	public static synchronized ToastHelper getInstance() {
		if (instance == null) {
			instance = new ToastHelper();
		}
		return instance;
	}

	/** Called once from MyApplication.onCreate. */
	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void showToast(final String message) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Shows the title on the first line and the content below it. An empty content shows the
	 * title alone; the content may hold several lines.
	 */
	public static void showCustomToast(Context context, String title, String content) {
		String text = title;
		if (content != null && content.length() > 0) {
			text = title + "\n" + content;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
