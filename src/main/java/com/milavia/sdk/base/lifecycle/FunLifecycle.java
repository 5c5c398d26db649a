/*
 * Declares the Activity lifecycle events a game module can receive, as the ILifecycleCallback
 * interface. It also provides LifecycleCallback, an abstract adapter whose methods do nothing, so
 * a subclass overrides only what it needs.
 */
package com.milavia.sdk.base.lifecycle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 游戏 Activity 生命周期回调 (dispatched by FunSdk to every registered callback)
 */
public final class FunLifecycle {

	private FunLifecycle() { }

	/**
	 * Every method except onFoldStateChange is abstract, so a class implementing this interface
	 * directly must supply all eleven.
	 */
	public interface ILifecycleCallback {
		void onCreated(Bundle savedInstanceState);

		void onStarted();

		void onStopped();

		void onResumed();

		void onRestarted();

		void onDestroyed();

		void onPaused();

		void onActivityResult(int requestCode, int resultCode, Intent data);

		void onConfigurationChanged(Configuration newConfig);

		void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

		void onNewIntent(Intent intent);

		/**
		 * Has a default body, so implementations need not handle fold changes; LifecycleCallback
		 * does not override it either.
		 */
		default void onFoldStateChange(boolean isOpen) { }
	}

	/**
	 * Empty implementation: override only the events needed.
	 */
	public abstract static class LifecycleCallback implements ILifecycleCallback {
		public LifecycleCallback() { }

		@Override public void onCreated(Bundle savedInstanceState) { }

		@Override public void onStarted() { }

		@Override public void onStopped() { }

		@Override public void onResumed() { }

		@Override public void onRestarted() { }

		@Override public void onDestroyed() { }

		@Override public void onPaused() { }

		@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }

		@Override public void onConfigurationChanged(Configuration newConfig) { }

		@Override public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) { }

		@Override public void onNewIntent(Intent intent) { }
	}
}
