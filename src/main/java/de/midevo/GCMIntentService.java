/*
 * Turns each incoming push message into a system notification, using its extras for the text, an
 * optional picture, the user id and the notification id. A picture URL is decoded, its size
 * parameter set for the screen density, and the image downloaded and scaled to fit the large-icon
 * box while keeping its aspect. Tapping the notification opens PushLogin with the user id, and a
 * later message with the same msgid replaces the earlier notification.
 */
package de.midevo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GCMIntentService extends GCMBaseIntentService{

    
	@SuppressWarnings("deprecation")
	@Override
    protected void onMessage(Context context, Intent intent) {
		 
		// Called when a message from the server arrives on this device
		String GCM_Text = intent.getStringExtra("title");
		String GCM_Url = intent.getStringExtra("picurl");
		String USER_Id = intent.getStringExtra("id");
		String NOTIF_Id = intent.getStringExtra("msgid");
		
		Bitmap bmBitmap = null; 
		// Without a "picurl" extra nothing is downloaded and the large icon stays null.
		if (GCM_Url != null) {
		try {
			GCM_Url = URLDecoder.decode(GCM_Url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        // Resizing
		// get dpi density of device
		float dpiDensity = getResources().getDisplayMetrics().densityDpi ;
		// convert dpi to pixels, and use it as pixels length of ImageView(square)
		int pixels = Math.round(64 * (dpiDensity / 160f));
		
		// Changing s tag to new size
				String newGcmUrl = GCM_Url.replaceAll("(?<=[?&;])s=[0-9]*", "s=" + pixels);
				
				// downloading image
				bmBitmap = ImageHelper.downloadBitmap(newGcmUrl);
		
				float iWidth = bmBitmap.getWidth();
				float iHeight = bmBitmap.getHeight();
				
				Resources res = context.getResources();
				
				// Use same height and width as notification large icon
				int iHeightMax = (int)res.getDimension(android.R.dimen.notification_large_icon_height);
				int iWidthMax = (int)res.getDimension(android.R.dimen.notification_large_icon_width);
				
				// Calculating new Image
				if (iHeight > iWidth) {
					iWidthMax = (int) ( (iWidth / iHeight) * iWidthMax);
				}
				if (iWidth > iHeight) {
					iHeightMax = (int) ( (iHeight / iWidth) * iHeightMax);
				}
				bmBitmap = Bitmap.createScaledBitmap(bmBitmap, iWidthMax, iHeightMax, false);
		}
		
		Intent notificationIntent = new Intent(this, PushLogin.class);
		notificationIntent.putExtra("pushUserId", USER_Id);
		notificationIntent.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP
			);
		// A request code taken from nanoTime gives every notification its own PendingIntent, so
		// each tap carries its own pushUserId.
		PendingIntent contentIntent = PendingIntent.getActivity(this, (int)System.nanoTime(), notificationIntent, 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(bmBitmap)
				.setWhen(System.currentTimeMillis())
				.setContentTitle("portal-site.example")
				.setContentText(GCM_Text)
				.setContentIntent(contentIntent)
				.getNotification();
		  // The notification is removed when tapped, plays the raw "ping" sound, and uses the
		  // default lights and vibration.
		  notification.flags |= Notification.FLAG_AUTO_CANCEL;
		  notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ping);
		  notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		  notification.defaults |= Notification.DEFAULT_LIGHTS;
		  notification.defaults |= Notification.DEFAULT_VIBRATE;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		// msgid must be an integer string, because it is parsed for the notification id.
		notificationManager.notify(Integer.parseInt(NOTIF_Id),notification);
		}
 
	@Override
    protected void onError(Context context, String errorId) {
        // Registration and delivery errors are only logged, with the context and error id.
        Log.e("Push_service", "Got an error!");
        Log.e("Push_service", context.toString()+errorId.toString());
    }
 
	@Override
    protected void onRegistered(Context context, String regId) {
		Log.i("Push_service", "Just registered!");
		Log.i("Push_service", context.toString()+regId.toString());
		}
 
	@Override
    protected void onUnregistered(Context context, String regId) {
		// We do nothing here
    }
 
}
