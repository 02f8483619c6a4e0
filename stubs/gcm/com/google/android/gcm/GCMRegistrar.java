/*
 * Stand-in for Google's old GCM client library (no registry serves it, and the push service
 * behind it cannot be had here). Only the members the app calls. The registration id is kept on
 * the device as the real client keeps it; register() finds no push service and reports that
 * to the app's GCMIntentService as a registration error.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private GCMRegistrar() {
	}

	/** Push needs Android 2.2 or newer. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	/** The app must declare its GCMIntentService, which receives the pushes. */
	public static void checkManifest(Context context) {
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			String wanted = context.getPackageName() + ".GCMIntentService";
			for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
				if (wanted.equals(service.name)) {
					return;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// fall through
		}
		throw new IllegalStateException("No GCMIntentService declared in the manifest");
	}

	/** The registration id kept on this device, "" while there is none. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(PROPERTY_REG_ID, "");
	}

	/** No push service answers here: the app's service is told so. */
	public static void register(Context context, String... senderIds) {
		Intent result = new Intent(ACTION_REGISTRATION);
		result.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		result.putExtra("error", "SERVICE_NOT_AVAILABLE");
		context.startService(result);
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, regId).apply();
	}
}
