// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (xUtils is served by no registry): GET and file
// download through HttpURLConnection on a thread of their own, the callbacks run on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing and takes only a String callback here, unlike xUtils 2's generic send, which
	 * returns an HttpHandler the caller can cancel.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestCallBack<String> callBack) {
		new Thread() {
			@Override
			public void run() {
				postStart(callBack);
				HttpURLConnection conn = null;
				try {
					conn = open(url, 0);
					conn.setRequestMethod(method.name());
					if (conn.getResponseCode() >= 300) {
						postFailure(callBack, conn);
						return;
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(conn, out, 0, callBack);
					postSuccess(callBack, out.toString("UTF-8"));
				} catch (Exception e) {
					postFailure(callBack, new HttpException(e.toString(), e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * autoResume: an existing target is continued with a Range request (written anew when the server
	 * sends the whole file). autoRename: the file takes the name the response gives, if any.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		// Returns nothing here, whereas xUtils 2's download returns an HttpHandler whose cancel
		// stops the transfer.
		new Thread() {
			@Override
			public void run() {
				postStart(callBack);
				File file = new File(target);
				HttpURLConnection conn = null;
				try {
					long done = autoResume ? file.length() : 0;
					conn = open(url, done);
					if (conn.getResponseCode() == 416) {
						// the range starts past the end of the resource: fetch all of it again
						conn.disconnect();
						done = 0;
						conn = open(url, 0);
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						postFailure(callBack, conn);
						return;
					}
					if (code != HttpURLConnection.HTTP_PARTIAL) {
						done = 0;
					}
					OutputStream out = new FileOutputStream(file, done > 0);
					try {
						copy(conn, out, done, callBack);
					} finally {
						out.close();
					}
					String disposition = conn.getHeaderField("Content-Disposition");
					int i = disposition == null ? -1 : disposition.indexOf("filename=");
					if (autoRename && i >= 0) {
						String name = disposition.substring(i + 9).split(";")[0].replace("\"", "").trim();
						File named = new File(file.getParentFile(), new File(name).getName());
						if (file.renameTo(named)) {
							file = named;
						}
					}
					postSuccess(callBack, file);
				} catch (Exception e) {
					postFailure(callBack, new HttpException(e.toString(), e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private HttpURLConnection open(String url, long from) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (from > 0) {
			conn.setRequestProperty("Range", "bytes=" + from + "-");
		}
		return conn;
	}

	/** Copies the body, reporting onLoading each time the whole percentage changes. */
	private <T> void copy(HttpURLConnection conn, OutputStream out, long done,
			RequestCallBack<T> callBack) throws IOException {
		long length = conn.getContentLengthLong();
		long total = length < 0 ? -1 : done + length;
		long current = done;
		long reported = -1;
		InputStream in = conn.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				current += n;
				long percent = total > 0 ? current * 100 / total : current;
				if (percent != reported) {
					reported = percent;
					postLoading(callBack, total, current);
				}
			}
		} finally {
			in.close();
		}
	}

	private <T> void postStart(final RequestCallBack<T> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private <T> void postLoading(final RequestCallBack<T> callBack, final long total, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private <T> void postSuccess(final RequestCallBack<T> callBack, final T result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private <T> void postFailure(RequestCallBack<T> callBack, HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		postFailure(callBack, new HttpException("HTTP " + code, null), conn.getResponseMessage());
	}

	private <T> void postFailure(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
