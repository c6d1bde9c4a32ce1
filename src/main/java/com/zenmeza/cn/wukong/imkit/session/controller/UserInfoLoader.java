/*
 * Loads one User by id on a background thread and returns it through a Handler, following the same
 * queue-and-worker pattern as the member cache. loadUser logs the request, then queues a task for
 * the id unless one for that id is already waiting, and wakes the worker. The worker reads each
 * user synchronously from UserDao and posts the task back with code 2016. The handler caches the
 * user under its id and calls the callback, but only when a user was found.
 */
package com.zenmeza.cn.wukong.imkit.session.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class UserInfoLoader {
	
	private Context context;
	private boolean running = false;
	
	private List<UserLoadTask> taskQueue;
	private HashMap<String, User> userCache;
	
	/**
	 * Equality compares only userId, so duplicate requests for a queued id are dropped.
	 */
	private class UserLoadTask {
		public String userId;
		public UserCallback callback;
		public User user;
		
		@Override
        public boolean equals(Object o) {
			UserLoadTask v = (UserLoadTask) o;
	        return v.userId.equals(userId);
        }
	}	
	
	public interface UserCallback {
		public void onUserLoaded(User user);
	}
    
	/**
	 * A null user (none found) creates no cache entry, and the callback is never called for that
	 * request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2016) {
				UserLoadTask task = (UserLoadTask) msg.obj;
				if (task.user != null) {
					userCache.put(task.userId, task.user);
					task.callback.onUserLoaded(task.user);
				}
			}
		}
	};

	private static UserInfoLoader instance;

	/**
	 * Lazily creates the one instance with the application context, which starts the worker
	 * thread.
	 */
	public static UserInfoLoader getInstance(Context context) {
		if (instance == null) {
			instance = new UserInfoLoader(
					context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Processes tasks one at a time, oldest first, doing the database read on this thread. When
	 * the queue is empty it waits on its own monitor until loadUser notifies it.
	 */
	private Runnable workerRunnable = new Runnable() {

		@Override
		public void run() {
			while (running) {
				while (taskQueue.size() > 0) {
					UserLoadTask task = taskQueue.remove(0);
					task.user = UserDao.getInstance(context).getByUserId(task.userId);
					
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.obj = task;
						msg.what = 2016;
						handler.sendMessage(msg);
					}
				}
				
				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	private UserInfoLoader(Context context) {
		this.context = context;
		
		taskQueue = Collections.synchronizedList(new ArrayList<UserLoadTask>());
		userCache = new HashMap<String, User>();
		
		running = true;
		new Thread(workerRunnable).start();
	}
	
	public void loadUser(String userId, UserInfoLoader.UserCallback callback) {
		UserLoadTask task = new UserLoadTask();
		task.userId = userId;
		task.callback = callback;
        // Logged for every call, including duplicates that are not queued.
        Logger.logInfo("SessionSyscGetUser", "new Task ,"+userId);
		if (!taskQueue.contains(task)) {
			taskQueue.add(task);
			// Holds the monitor that the worker waits on, as notify requires.
			synchronized (workerRunnable) {
				workerRunnable.notify();
			}
		}
	}
}
