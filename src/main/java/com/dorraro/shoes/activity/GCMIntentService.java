/*
 * Handles GCM callbacks for the app. Registration passes the id to ServerUtilities.register, and
 * unregistration calls the server only when GCMRegistrar says the device is registered there. Each
 * message's "uri", "title" and "message" extras go to generateNotification. That method picks the
 * activity to open from the uri prefix and from the NotificationSession start flag, records the
 * message type and details in the session, and posts a notification. Deleted messages and errors
 * are only logged.
 */
package com.dorraro.shoes.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.dorraro.shoes.bean.NotificationSession;
import com.dorraro.shoes.utils.ServerUtilities;

import java.util.Random;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * Seeded with the current time; supplies a fresh id for each notification.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		Bundle bundle = intent.getExtras();
		String uri = bundle.getString("uri");
		String title = bundle.getString("title");
		String message = bundle.getString("message");
		generateNotification(context, title, message, uri);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		// The base class result decides whether the GCM library retries the operation.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String title,
			String message, String uri) {
		int icon = R.drawable.head_log;
		long when = System.currentTimeMillis();
		NotificationSession notificationSession = new NotificationSession(
				context);
		Intent notificationIntent = null;
		boolean start = true;
		// getStart must not return null here. When it is "false", the welcome screen is opened and
		// the branches below only record the target in the session; they open it directly only
		// while start is true.
		if (notificationSession.getStart().equals("false")) {
			notificationIntent = new Intent().setClassName(
					"com.dorraro.shoes.activity",
					"com.dorraro.shoes.activity.WelcomeActivity");
			start = false;
		}
		if (uri != null && !uri.equals("")) {
			// A "url" uri is stored whole, prefix included, as session type "2" and as the web
			// page's url extra.
			if (uri.startsWith("url")) {
				notificationSession.setType("2");
				notificationSession
						.setClassName("com.dorraro.shoes.activity.SoxiekeWebActivity");
				notificationSession.setUrl(uri);
				if (start) {
					notificationIntent = new Intent().setClassName(
							"com.dorraro.shoes.activity",
							"com.dorraro.shoes.activity.SoxiekeWebActivity");
					Bundle bundle = new Bundle();
					bundle.putString("url", uri);
					notificationIntent.putExtras(bundle);
				}
			} else if (uri.startsWith("uuid")) {
				// Expected form is "uuid:<id>&geo:<lat>,<lon>". For example,
				// "uuid:abc&geo:32.0,118.8" splits into "uuid:abc" and "geo:32.0,118.8", which
				// gives uuid "abc", lat 32.0 and lon 118.8. A uri without "&" throws at
				// results[1], and a coordinate that is not a number throws NumberFormatException.
				String[] results = uri.split("&");
				Log.i("results", results[0]);
				Log.i("results", results[1]);
				String uuid = results[0].replace("uuid:", "");
				String[] latLon = results[1].replace("geo:", "").split(",");
				notificationSession.setType("3");
				notificationSession.setUUid(uuid);
				notificationSession.setLatLon(Double.parseDouble(latLon[0]),
						Double.parseDouble(latLon[1]));
				if (start) {
					notificationIntent = new Intent()
							.setClassName(
									"com.dorraro.shoes.activity",
									"com.dorraro.shoes.activity.MerchantRelatedActivity");
					Bundle bundle = new Bundle();
					bundle.putString("uuid", uuid);
					Log.i("results", uuid);
					bundle.putDouble("lat", Double.parseDouble(latLon[0]));
					bundle.putDouble("lon", Double.parseDouble(latLon[1]));
					bundle.putInt("type", 88);
					notificationIntent.putExtras(bundle);
				}
			} else {
				// Any other prefix, like a null or empty uri below, is type "1" and opens home
				// when start is true, otherwise the welcome screen.
				notificationSession.setType("1");
				if(start) {
					notificationIntent = new Intent().setClassName(
							"com.dorraro.shoes.activity",
							"com.dorraro.shoes.activity.HomeNewActivity");
				} else {
					notificationIntent = new Intent().setClassName(
							"com.dorraro.shoes.activity",
							"com.dorraro.shoes.activity.WelcomeActivity");
				}
			}
		} else {
			notificationSession.setType("1");
			if(start) {
				notificationIntent = new Intent().setClassName(
						"com.dorraro.shoes.activity",
						"com.dorraro.shoes.activity.HomeNewActivity");
			} else {
				notificationIntent = new Intent().setClassName(
						"com.dorraro.shoes.activity",
						"com.dorraro.shoes.activity.WelcomeActivity");
			}
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// If the target activity is already in the task, the activities above it are cleared and
		// the existing instance gets the intent through onNewIntent instead of a new one being
		// created.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Marks the launch as coming from a notification.
		notificationIntent.putExtra("notification", "true");
		// The notification id is also the request code, so each notification keeps a PendingIntent
		// of its own and tapping an earlier one delivers its own extras.
		int id = random.nextInt();
		PendingIntent intent = PendingIntent.getActivity(context, id,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when).setContentTitle(title).setContentText(message).setContentIntent(intent).build();
		// Tapping the notification removes it. The lines below replace the defaults with lights,
		// sound and vibration.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Because each call uses a new random id, notifications pile up instead of replacing each
		// other.
		notificationManager.notify(id, notification);
	}

}
