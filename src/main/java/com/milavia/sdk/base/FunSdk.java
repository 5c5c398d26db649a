/*
 * Holds process-wide static state for the base library: the application context, a weak reference
 * to the current game activity, a foreground flag and the BI event sink. The host activity
 * forwards its lifecycle calls here. onCreated records the activity and fills in the app context
 * if none was set, while every other on* method walks a snapshot of the registered callbacks in
 * registration order. onResumed and onPaused also flip the foreground flag before notifying. init
 * reads sAppContext, so setAppContext or onCreated has to run before it.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.daldalia.sdk.SdkInfo;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * fun-base 入口: app context, the game activity, and the hub that fans the game activity's
 * lifecycle out to the registered callbacks.
 */
public final class FunSdk {

	/**
	 * BI 事件出口 (BiProxy.track2)
	 */
	public interface BiInterface {
		void onEvent(String event, String param);
	}

	/**
	 * The application context when one is available, otherwise the context passed in; null until
	 * setAppContext or onCreated runs.
	 */
	private static Context sAppContext;
	/**
	 * Weak, so a destroyed activity can still be collected; it starts as an empty reference so
	 * getActivity returns null instead of throwing before onCreated.
	 */
	private static WeakReference<Activity> sActivity = new WeakReference<>(null);
	/**
	 * Only onResumed and onPaused change it, so it stays false until the first resume.
	 */
	private static boolean sForeground;
	private static BiInterface sBiInterface;
	/**
	 * Keyed by an object the caller chooses; LinkedHashMap keeps insertion order, and putting an
	 * existing key again replaces the callback but keeps its original position. Every access locks
	 * on the map itself.
	 */
	private static final Map<Object, FunLifecycle.ILifecycleCallback> sCallbacks = new LinkedHashMap<>();

	private FunSdk() { }

	public static void setAppContext(Context context) {
		// Prefers the application context so the static field does not hold an activity; falls
		// back to the given context when getApplicationContext returns null, and a null argument
		// clears the field.
		Context app = context == null ? null : context.getApplicationContext();
		sAppContext = app != null ? app : context;
	}

	public static Context getAppContext() {
		return sAppContext;
	}

	public static Activity getActivity() {
		return sActivity.get();
	}

	public static ViewGroup getActivityContentView(Activity activity) {
		return activity == null ? null : activity.findViewById(android.R.id.content);
	}

	public static void setLogEnable(boolean enable) {
		FunLog.setLogEnable(enable);
	}

	public static void init(JSONObject config) {
		SdkInfo.print();
		// Passes whatever sAppContext holds right now, which is null if neither setAppContext nor
		// onCreated ran first.
		DeviceUtils.init(sAppContext);
	}

	public static boolean isAppInForeground() {
		return sForeground;
	}

	public static void setBiInterface(BiInterface biInterface) {
		sBiInterface = biInterface;
	}

	public static BiInterface getBiInterface() {
		return sBiInterface;
	}

	/**
	 * The same key replaces the callback registered before.
	 */
	public static void registerLifecycleCallback(Object key, FunLifecycle.ILifecycleCallback callback) {
		synchronized (sCallbacks) {
			sCallbacks.put(key, callback);
		}
	}

	public static void unregisterLifecycleCallback(Object key) {
		synchronized (sCallbacks) {
			sCallbacks.remove(key);
		}
	}

	// a copy: callbacks may unregister themselves while they are called
	private static List<FunLifecycle.ILifecycleCallback> callbacks() {
		synchronized (sCallbacks) {
			return new ArrayList<>(sCallbacks.values());
		}
	}

	/**
	 * Records the game activity. FPXInternal hands onCreated to the FPX modules itself.
	 */
	public static void onCreated(Activity activity, Bundle savedInstanceState) {
		sActivity = new WeakReference<>(activity);
		// Fills the app context only when none is set yet, so an earlier setAppContext call wins.
		if (sAppContext == null && activity != null) setAppContext(activity);
	}

	public static void onStarted() {
		for (FunLifecycle.ILifecycleCallback cb : callbacks()) cb.onStarted();
	}

	public static void onResumed() {
		// Set before the callbacks run, so a callback that calls isAppInForeground during
		// onResumed already sees true.
		sForeground = true;
		for (FunLifecycle.ILifecycleCallback cb : callbacks()) cb.onResumed();
	}

	public static void onPaused() {
		// Cleared before the callbacks run, so they already see false during onPaused.
		sForeground = false;
		for (FunLifecycle.ILifecycleCallback cb : callbacks()) cb.onPaused();
	}

	public static void onStopped() {
		for (FunLifecycle.ILifecycleCallback cb : callbacks()) cb.onStopped();
	}

	public static void onRestarted() {
		for (FunLifecycle.ILifecycleCallback cb : callbacks()) cb.onRestarted();
	}

	public static void onDestroyed() {
		for (FunLifecycle.ILifecycleCallback cb : callbacks()) cb.onDestroyed();
	}

	public static void onNewIntent(Intent intent) {
		for (FunLifecycle.ILifecycleCallback cb : callbacks()) cb.onNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (FunLifecycle.ILifecycleCallback cb : callbacks()) cb.onActivityResult(requestCode, resultCode, data);
	}

	public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		for (FunLifecycle.ILifecycleCallback cb : callbacks()) cb.onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		for (FunLifecycle.ILifecycleCallback cb : callbacks()) cb.onConfigurationChanged(newConfig);
	}
}
