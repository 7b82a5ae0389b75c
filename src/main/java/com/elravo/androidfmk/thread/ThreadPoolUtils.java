/*
 * Runs tasks on one shared cached pool that starts threads on demand and reuses idle ones, so
 * tasks never wait in a queue.
 */
package com.elravo.androidfmk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池：网络调用在这里运行，结果由调用者自己通过Handler送回界面线程
 */
public class ThreadPoolUtils {
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable r) {
		pool.execute(r);
	}
}
