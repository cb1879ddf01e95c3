// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven Central: a resumable download running on its own thread, with its state and cancel().
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final String url;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled = false;
	private volatile HttpURLConnection conn;

	/**
	 * Starts downloading url into target on a background thread. With autoResume and an existing
	 * target, asks for "Range: bytes=<length>-" and appends. Callbacks run on the main looper;
	 * T is File (the result is target).
	 */
	public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = new File(target);
		this.autoResume = autoResume;
		this.callBack = callBack;
		// Starts its own thread from the constructor. In xUtils, the handler is an AsyncTask that
		// HttpUtils executes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, "HttpHandler").start();
	}

	public State getState() {
		return state;
	}

	/** Stops the transfer; the download thread then reports onCancelled (no-op once finished). */
	public void cancel() {
		cancelled = true;
		HttpURLConnection c = conn;
		if (c != null)
			c.disconnect();
	}

	@SuppressWarnings("unchecked")
	private void download() {
		HttpURLConnection c = null;
		try {
			if (cancelled) {
				deliverCancelled();
				return;
			}
			state = State.STARTED;
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
			long start = autoResume && target.exists() ? target.length() : 0;
			c = (HttpURLConnection) new URL(url).openConnection();
			conn = c;
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			if (start > 0)
				c.setRequestProperty("Range", "bytes=" + start + "-");
			int code = c.getResponseCode();
			if (code >= 300) {
				deliverFailure(new HttpException(code, c.getResponseMessage()), c.getResponseMessage());
				return;
			}
			if (code != HttpURLConnection.HTTP_PARTIAL)
				start = 0;
			long length = c.getContentLengthLong();
			long total = length < 0 ? -1 : start + length;
			state = State.LOADING;
			InputStream in = c.getInputStream();
			FileOutputStream out = new FileOutputStream(target, start > 0);
			long current = start;
			try {
				byte[] buf = new byte[8192];
				long lastReport = System.currentTimeMillis();
				deliverLoading(total, current);
				int len;
				while (!cancelled && (len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					current += len;
					long now = System.currentTimeMillis();
					if (now - lastReport >= 1000) {
						lastReport = now;
						deliverLoading(total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				deliverCancelled();
				return;
			}
			deliverLoading(total, current);
			state = State.SUCCESS;
			final ResponseInfo<T> info = new ResponseInfo<T>((T) target);
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (IOException e) {
			if (cancelled)
				deliverCancelled();
			else
				deliverFailure(new HttpException(e), e.getMessage());
		} finally {
			if (c != null)
				c.disconnect();
		}
	}

	private void deliverLoading(final long total, final long current) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void deliverFailure(final HttpException error, final String msg) {
		state = State.FAILURE;
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private void deliverCancelled() {
		state = State.CANCELLED;
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onCancelled();
			}
		});
	}
}
