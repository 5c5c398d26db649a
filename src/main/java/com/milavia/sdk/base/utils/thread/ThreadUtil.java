/*
 * Provides one process-wide pair of helpers: an unbounded cached thread pool for background work,
 * and a lazily created main-looper Handler for running code on the UI thread. Both live on the
 * single private INSTANCE and are reached only through static methods. CatchRunnable wraps a task
 * so that any Throwable goes to overridable logging hooks instead of escaping the thread.
 */
package com.milavia.sdk.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工具 ThreadUtil
 * <ol>
 * <li>Thread pool</li>
 * <li>Handler for UI</li>
 * <li>CatchRunnable: Wrapper for Runnable</li>
 * </ol>
 */
public final class ThreadUtil {
	
	private static final ThreadUtil INSTANCE = new ThreadUtil();
	
	private final AtomicInteger mThreadNumber = new AtomicInteger(0);
	
	/**
	 * With zero core threads and a SynchronousQueue, each task is handed to an idle thread or a
	 * new thread is started at once. Idle threads end after 30 seconds.
	 */
	private final ExecutorService mExecutor = new ThreadPoolExecutor(
			0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<>(),
			r -> {
				// Names run Fun-Thread-0, Fun-Thread-1 and so on over the pool's lifetime.
				String name = "Fun-Thread-" + mThreadNumber.getAndIncrement();
				FunLog.v("[ThreadUtil|newThread] name: {0}", new Object[]{name});
				return new Thread(r, name);
			});

	private ThreadUtil () { }
	
	///////////////// Handler :: UI ///////////////
	// for UI
	private Handler mainHandler() {
		if (null == mHandler) {
			synchronized (ThreadUtil.class) {
				if (null == mHandler) mHandler = new Handler(Looper.getMainLooper());				
			}
		}
		return mHandler;
	}
	private Handler mHandler;
	
	///////////////// Thread pool ///////////////////
	
	public static ExecutorService executor() {
		return INSTANCE.mExecutor;
	}
	
	public static void exec(Runnable runnable) {
		INSTANCE.mExecutor.execute(runnable);
	}
	
	///////////////// Handler :: UI ///////////////
	
	public static void runOnUI(Runnable r) {
		// On the main thread the runnable runs synchronously before this returns, so removeOnUI
		// cannot cancel it.
		if (isUIThread()) r.run();
		else INSTANCE.mainHandler().post(r);
	}
	
	public static void runOnUI(Runnable r, boolean isDelay1ms) {
		// A 1 ms delay forces posting even when the caller is already on the UI thread, so this
		// call always returns before r runs.
		if (isDelay1ms) runOnUI(r, 1);
		else runOnUI(r);
	}
	
	public static void runOnUI(Runnable r, long delay) {
		INSTANCE.mainHandler().postDelayed(r, delay);
	}
	
	public static void runOnUI(long delay, Runnable r) {
		INSTANCE.mainHandler().postDelayed(r, delay);
	}
	
	public static void removeOnUI(Runnable r) {
		if (r != null) INSTANCE.mainHandler().removeCallbacks(r);
	}
	
	public static boolean isUIThread(){
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	/**
	 * 捕获 Runnable 内可能出现的异常(包括 Throwable)
	 */
	public static abstract class CatchRunnable implements Runnable {
		
		@Override
		public void run() {
			try {
				catchRun();
			} catch (Throwable e) {
				// An Exception reaches both hooks, onException first. An Error reaches only
				// onThrowable.
				if (e instanceof Exception) onException((Exception) e);
				onThrowable(e);
			}
		}
		
		public abstract void catchRun();
		
		public void onException(Exception e) {
			FunLog.e("ThreadUtil::CatchRunnable > onException", e);
		}
		
		public void onThrowable(Throwable e) {
			FunLog.e("ThreadUtil::CatchRunnable > onThrowable", e);
		}
	}
}
