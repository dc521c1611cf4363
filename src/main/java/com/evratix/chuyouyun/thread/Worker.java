/*
 * A named HandlerThread that starts itself in its constructor and keeps the ChuYouApp it was
 * given. The one-argument form names it "Worker".
 */
package com.evratix.chuyouyun.thread;

import android.os.HandlerThread;

import com.evratix.chuyouyun.global.ChuYouApp;

/**
 * 带消息循环的工作线程，创建后即运行
 */
public class Worker extends HandlerThread {
	private ChuYouApp app;

	public Worker(ChuYouApp app) {
		this(app, "Worker");
	}

	public Worker(ChuYouApp app, String name) {
		super(name);
		this.app = app;
		start();
	}

	public ChuYouApp getApp() {
		return app;
	}
}
