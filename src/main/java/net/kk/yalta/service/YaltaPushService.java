/*
 * Accepts messages on a single-thread executor, so sends reach the server one at a time in call
 * order. Each send posts a form to the address captured in onCreate. sendMessage waits for that
 * post and returns true only on HTTP 200 with a JSON code of 1. onDestroy clears the address
 * first, so calls made after it return false without queuing.
 */
package net.kk.yalta.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

import net.kk.yalta.cons.YaltaConstants;

/**
 * 聊天消息的推送服务. 原来的消息通道是 MQTT 消息服务器, 这里没有那台服务器:
 * 发出的消息按顺序交给服务端(RIO_URL, action chatlog.add), 由服务端记入群组的聊天记录;
 * 收到的消息交给 OnReceiveMessageListener.
 */
public class YaltaPushService extends Service
{
	private static final String tag = "YaltaPushService";

	private final IBinder binder = new PushServiceBinder();
	/**
	 * One worker thread keeps the sends in submission order.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	/** 消息发往的地址, 服务创建时取自 YaltaConstants.RIO_URL */
	private String mConnection;
	private OnReceiveMessageListener onReceiveMessageListener;

	public static void actionStart(Context context)
	{
		context.startService(new Intent(context, YaltaPushService.class));
	}

	public static void actionStop(Context context)
	{
		context.stopService(new Intent(context, YaltaPushService.class));
	}

	public class PushServiceBinder extends Binder
	{
		public YaltaPushService getService()
		{
			return YaltaPushService.this;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mConnection = YaltaConstants.RIO_URL;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		mConnection = null;
		sender.shutdown();
		super.onDestroy();
	}

	public String getmConnection()
	{
		return mConnection;
	}

	public void setOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener)
	{
		this.onReceiveMessageListener = onReceiveMessageListener;
	}

	/**
	 * 按顺序发送消息, 并等服务端的答复. 服务已停止、发送失败或服务端没有记下时返回 false.
	 */
	public boolean sendMessage(final String fromId, final String message)
	{
		// Reads the address once, so a send already under way keeps its address even if onDestroy
		// clears the field meanwhile.
		final String url = mConnection;
		if (url == null)
		{
			return false;
		}
		Future<Boolean> sent = sender.submit(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// Both values are URL-encoded as UTF-8, so spaces and symbols in a message
					// survive the form body.
					String body = "action=chatlog.add&fromid=" + URLEncoder.encode(fromId, "UTF-8")
							+ "&message=" + URLEncoder.encode(message, "UTF-8");
					try
					{
						OutputStream out = connection.getOutputStream();
						try
						{
							out.write(body.getBytes("UTF-8"));
						} finally
						{
							out.close();
						}
						// The first getResponseCode call completes the request; the second call
						// below reuses the same status.
						Log.d(tag, "sent " + message + " -> " + connection.getResponseCode());
						// 服务端以 code 1 表示已记下
						return connection.getResponseCode() == HttpURLConnection.HTTP_OK
								&& new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()).optInt("code") == 1;
					} finally
					{
						// Disconnects whether the reply was read or parsing threw. An empty or
						// non-JSON body throws, and the outer catch turns that into false.
						connection.disconnect();
					}
				} catch (Exception e)
				{
					Log.e(tag, "send failed", e);
					return false;
				}
			}
		});
		try
		{
			// The caller waits here for the whole HTTP round trip. An interrupted wait or a failed
			// task also returns false.
			return sent.get();
		} catch (Exception e)
		{
			return false;
		}
	}
}
