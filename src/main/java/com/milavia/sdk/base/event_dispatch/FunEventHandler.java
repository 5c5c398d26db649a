/*
 * An in-process publish/subscribe hub: listeners register either for every event or under a string
 * tag. Events are built with buildEvent, given a tag and key/value data, then sent with post or
 * postByTag. At send time the handler snapshots the matching listeners under its lock, and
 * delivery then runs outside the lock, either on the caller's thread or through ThreadUtil.runOnUI
 * after backToUIThread. A listener that throws is logged and skipped, so the rest still get the
 * event.
 */
package com.milavia.sdk.base.event_dispatch;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 进程内事件分发: listeners for every event, and listeners for one tag.
 */
public class FunEventHandler {

	public interface FunEventListener {
		void onFunEventReceive(FunEvent event);
	}

	private final Set<FunEventListener> mGlobalListeners = new LinkedHashSet<>();
	private final Map<String, Set<FunEventListener>> mTagListeners = new HashMap<>();

	public FunEventHandler() { }

	public synchronized void register(FunEventListener listener) {
		if (listener != null) mGlobalListeners.add(listener);
	}

	public synchronized void register(String tag, FunEventListener listener) {
		if (tag == null || listener == null) return;
		Set<FunEventListener> set = mTagListeners.get(tag);
		// Creates the tag's set on first use; the LinkedHashSet ignores a listener added twice and
		// keeps registration order.
		if (set == null) mTagListeners.put(tag, set = new LinkedHashSet<>());
		set.add(listener);
	}

	public synchronized void unregister(FunEventListener listener) {
		mGlobalListeners.remove(listener);
		// Removes the listener from the global set and from every tag; tag sets left empty stay in
		// the map.
		for (Set<FunEventListener> set : mTagListeners.values()) set.remove(listener);
	}

	public synchronized void unregister(String tag, FunEventListener listener) {
		Set<FunEventListener> set = mTagListeners.get(tag);
		if (set != null) set.remove(listener);
	}

	public FunEvent buildEvent() {
		return new FunEvent(this);
	}

	private synchronized List<FunEventListener> listeners(String tag, boolean withGlobal) {
		// Merging into one set means a listener registered both globally and for the tag is called
		// once, global ones first. For example, global {A} and tag "x" {A, B} give [A, B].
		Set<FunEventListener> result = new LinkedHashSet<>();
		if (withGlobal) result.addAll(mGlobalListeners);
		// register ignores null tags, so an event without a tag finds no tag listeners here, and
		// postByTag with no tag reaches nobody.
		Set<FunEventListener> set = mTagListeners.get(tag);
		if (set != null) result.addAll(set);
		// Returns a copy so dispatch can run without the lock, and listeners may register or
		// unregister while being called.
		return new ArrayList<>(result);
	}

	public static class FunEvent {
		private final FunEventHandler mHandler;
		private final Map<String, Object> mData = new HashMap<>();
		private String mTag;
		private boolean mToUIThread;

		private FunEvent(FunEventHandler handler) {
			mHandler = handler;
		}

		public FunEvent setTag(String tag) {
			mTag = tag;
			return this;
		}

		public FunEvent put(String key, Object val) {
			mData.put(key, val);
			return this;
		}

		/**
		 * 在主线程分发
		 */
		public FunEvent backToUIThread() {
			mToUIThread = true;
			return this;
		}

		public String tag() {
			return mTag;
		}

		public Object getVal(String key) {
			return mData.get(key);
		}

		public Map<String, Object> data() {
			return mData;
		}

		/**
		 * To the listeners of every event and to those of this tag.
		 */
		public void post() {
			// The listener list is fixed when post is called, even when delivery happens later on
			// the main thread.
			dispatch(mHandler.listeners(mTag, true));
		}

		/**
		 * Only to the listeners of this tag.
		 */
		public void postByTag() {
			dispatch(mHandler.listeners(mTag, false));
		}

		private void dispatch(List<FunEventListener> listeners) {
			Runnable r = () -> {
				for (FunEventListener listener : listeners) {
					try {
						listener.onFunEventReceive(this);
					} catch (Exception e) {
						FunLog.w("[FunEventHandler] listener failed, tag: {0}", mTag, e);
					}
				}
			};
			// Without backToUIThread the listeners run synchronously, so post returns only after
			// all of them have been called.
			if (mToUIThread) ThreadUtil.runOnUI(r);
			else r.run();
		}
	}
}
