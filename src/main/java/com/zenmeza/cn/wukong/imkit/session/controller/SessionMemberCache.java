/*
 * Loads a short list of member photos for a group conversation on a background thread and delivers
 * it back through a Handler. loadMembers queues a task for a session id, unless one for the same
 * id is already queued, and wakes the worker thread. The worker drains the queue and asks each
 * conversation for its members. From the result it looks up photos for at most nine openIds
 * through UserDao and posts the task back with message code 2016. The handler stores the list in
 * memberCache under the session id and calls the task's callback. The single instance is created
 * lazily, and creating it starts the worker thread.
 */
package com.zenmeza.cn.wukong.imkit.session.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Member;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.wukong.imkit.session.item.GroupConversationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SessionMemberCache {
	
	private Context context;
	private boolean running = false;
	
	private List<MemberLoadTask> taskQueue;
	private HashMap<String, List<String>> memberCache;
	
	/**
	 * One request. Equality compares only sessionId, so the contains check in loadMembers treats
	 * any queued task for the same session as a duplicate.
	 */
	private class MemberLoadTask {
		public String sessionId;
		public MemberListCallback callback;
		public List<String> members;
		public GroupConversationItem conversation;
		
		@Override
        public boolean equals(Object o) {
			MemberLoadTask v = (MemberLoadTask) o;
	        return v.sessionId.equals(sessionId);
        }
	}	
	
	public interface MemberListCallback {
		public void onMembersLoaded(List<String> avatars);
	}
    
	/**
	 * Runs on the looper of the thread that created this instance. For message 2016 it caches the
	 * members under the session id before calling the callback with the same list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2016) {
				MemberLoadTask task = (MemberLoadTask) msg.obj;
				memberCache.put(task.sessionId, task.members);
				task.callback.onMembersLoaded(task.members);
			}
		}
	};

	private static SessionMemberCache instance;

	/**
	 * Lazily creates the one instance with the application context rather than the caller's
	 * context.
	 */
	public static SessionMemberCache getInstance(Context context) {
		if (instance == null) {
			instance = new SessionMemberCache(
					context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Takes queued tasks oldest first until the queue is empty. It then waits on this runnable's
	 * own monitor, which is the object loadMembers notifies. The loop repeats while running is
	 * true.
	 */
	private Runnable workerRunnable = new Runnable() {

		@Override
		public void run() {
			while (running) {
				while (taskQueue.size() > 0) {
					final MemberLoadTask task = taskQueue.remove(0);
					task.conversation.getMembers(new Callback<List<Member>>() {
						@Override
						public void onSuccess(List<Member> list) {
							handleMembers(list);
						}

						@Override
						public void onException(String code, String reason) {
						}

						@Override
						public void onProgress(List<Member> list, int arg1) {
							onMembersProgress(list, arg1);
						}

						public void onMembersProgress(List<Member> list, int progress) {
							
						}
						
						// Takes only the first nine members. For example, 12 members give nine
						// openIds. These are joined with commas and split back into an array for
						// getMinPhotos.
						public void handleMembers(List<Member> list) {
							StringBuilder openIds = new StringBuilder();
							int max = 9;

							for (int i = 0; i < list.size() && i < max; i++) {
								openIds.append(list.get(i).user().openId()).append(",");
							}

							String[] uids = StringUtil.splitByComma(openIds.toString());
							
							// The result is stored on the shared task, which the handler reads
							// after the message arrives.
							task.members = UserDao.getInstance(context).getMinPhotos(uids);


							if (handler != null) {
								Message msg = handler.obtainMessage();
								msg.obj = task;
								msg.what = 2016;
								handler.sendMessage(msg);
							}
						}
					});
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
	
	private SessionMemberCache(Context context) {
		this.context = context;
		
		// Scanned by the UI thread while the worker removes from it.
		taskQueue = Collections.synchronizedList(new ArrayList<MemberLoadTask>());
		memberCache = new HashMap<String, List<String>>();
		
		running = true;
		new Thread(workerRunnable).start();
	}
	
	/**
	 * Builds a task and queues it only if no task for the same sessionId is still waiting. A
	 * request made after that task has been taken by the worker is queued again.
	 */
	public void loadMembers(String sessionId, GroupConversationItem conv, SessionMemberCache.MemberListCallback callback) {
		MemberLoadTask task = new MemberLoadTask();
		task.sessionId = sessionId;
		task.conversation = conv;
		task.callback = callback;
		if (!taskQueue.contains(task)) {
			taskQueue.add(task);
			// notify must hold the workerRunnable monitor, the same object the worker waits on;
			// without it notify throws IllegalMonitorStateException.
			synchronized (workerRunnable) {
				workerRunnable.notify();
			}
		}
	}
}
