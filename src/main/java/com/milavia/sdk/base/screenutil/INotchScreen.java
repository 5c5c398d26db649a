package com.milavia.sdk.base.screenutil;

import android.graphics.Rect;

import java.util.List;

/**
 * Types of the notch (display cutout) query, see NotchScreenManager.
 */
public interface INotchScreen {

	interface NotchScreenCallback {
		void onResult(NotchScreenInfo info);
	}

	class NotchScreenInfo {
		public boolean hasNotch;
		/**
		 * The cutout rectangles in window coordinates; not empty when hasNotch.
		 */
		public List<Rect> notchRects;
	}
}
