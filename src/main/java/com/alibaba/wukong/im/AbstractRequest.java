/*
 * Holds the shared base for requests: it stores the request's settings in a RequestConfig, tracks
 * its lifecycle state, and moves it through the request queue. start() enqueues it. The queue then
 * calls dispatchTrigger, dispatchStart and, after a result arrives, finishWith or
 * dispatchComplete, and each one runs its work on the Thread it is given. The success and error
 * listeners set in the constructor turn every outcome into a Response and pass it to
 * onRequestFinished, which hands the request back to the queue. Pausing, cancelling and group
 * membership all act on the same Thread fields, so a paused step can be replayed later by
 * resume().
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.RequestStatisticsListener;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.request.ResponseReceiver;
import com.alibaba.doraemon.request.RetryPolicy;
import com.alibaba.doraemon.request.UrlRewriter;
import com.alibaba.doraemon.threadpool.Thread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请求的抽象基类,主要功能包括请求的配置,以及请求状态的管理
 */
public abstract class AbstractRequest implements Request {

	/**
	 * Static, so it is shared by every request; each access locks on the list itself.
	 */
	static List<RequestStatisticsListener> statsListeners = new ArrayList<RequestStatisticsListener>();

	/**
	 * States advance in declaration order. resume() uses the current state to decide which
	 * dispatch step to replay.
	 */
	enum RequestState {
		/**
		 * 该状态表示正在构建request
		 */
		Composing,
		/**
		 * 该状态表示request正在队列中等待
		 */
		Waiting,
		/**
		 * 该状态表示request已被队列触发，但是线程资源还未分配
		 */
		Triggered,
		/**
		 * 该状态表示request已经开始进行
		 */
		Started,
		/**
		 * 该状态表示request已经得到响应结果
		 */
		RequestFinsh,
		/**
		 * 该状态表示request已经完成
		 */
		Completed
	}

	/**
	 * 请求的优先级
	 */
	private Priority priority;

	/**
	 * 标志该请求是否被取消
	 */
	private boolean canceled;

	/**
	 * 开始请求时的线程，disaptchStart中赋值。
	 */
	private Thread startThread;

	/**
	 * 触发完成后的线程，dispatchTrigger中赋值。
	 */
	private Thread triggerThread;

	/**
	 * 完成请求时的线程，dispatchComplete中赋值。
	 */
	private Thread completeThread;

	/**
	 * 请求等待时的线程,waiting中赋值
	 */
	private Thread waitThread;

	/**
	 * 该request所在的组名
	 */
	private List<String> groupNames = new ArrayList<String>();

	/**
	 * 标注哪些在该request所在的组已经被停止
	 */
	private List<String> pausedGroupNames;

	/**
	 * 请求的标签
	 */
	private final SparseArray<Object> tags = new SparseArray<Object>();

	/**
	 * 请求的状态
	 */
	private RequestState state = RequestState.Composing;

	/**
	 * Set by onRequestFinished or finishWith, and read when the receiver is notified in
	 * dispatchComplete.
	 */
	protected Response response = null;

	/**
	 * 请求的配置,关于请求地址，请求参数，请求策略等都在该类中管理
	 */
	private RequestConfig requestConfig = null;

	/**
	 * 该对象接受请求过程中的事件
	 */
	private ResponseReceiver responseReceiver = null;

	/**
	 * 标志请求是否暂停
	 */
	private boolean paused = false;

	/**
	 * 标志请求是否可强制执行,若为true，如果处于暂停状态，则执行请求时，不经过暂停，直接触发。
	 */
	private boolean forceResume = false;

	/**
	 * 是否下载是大文件
	 */
	private boolean hugeDownload = false;

	/**
	 * 是否是read only cache
	 */
	private boolean readCacheOnly = false;

	/**
	 * Links the config back to this request and installs listeners, so every parse outcome reaches
	 * onRequestFinished as a Response.
	 */
	public AbstractRequest() {
		requestConfig = new RequestConfig();
		requestConfig.setRequest(this);
		// Failures are wrapped in a Response with no headers or body. It reports isSuccess false
		// and carries the exception's message.
		requestConfig.setErrorListener(new ParseResult.ErrorListener() {
			public void onError(final RequestException exception) {
				final Response response = new Response() {
					public boolean isSuccess() {
						return false;
					}

					public String getErrorDescription() {
						return exception.getLocalizedMessage();
					}

					// The status code is 0 when the exception has no NetworkResponse attached.
					public int getStatusCode() {
						return exception.response == null ? 0
						        : exception.response.statusCode;
					}

					public Map<String, String> getResponseHeaders() {
						return null;
					}

					public String getResponseHeader(String name) {
						return null;
					}

					public RequestInputStream getResponseBody() {
						return null;
					}

					@Override
					public long dataLength() {
						return 0;
					}

				};
				onRequestFinished(response);
			}

		});

		// Success keeps the status, body stream, length and headers exactly as parsed. Progress is
		// forwarded only when a receiver is set.
		requestConfig
		        .setSuccessListener(new ParseResult.SuccessListener<RequestInputStream>() {

			        public void onSuccess(final int statusCode,
			                final RequestInputStream body,
			                final long contentLength,
			                final Map<String, String> headers) {

				        final Response response = new Response() {

					        public boolean isSuccess() {
						        return true;
					        }

					        public String getErrorDescription() {
						        return null;
					        }

					        public int getStatusCode() {
						        return statusCode;
					        }

					        public Map<String, String> getResponseHeaders() {
						        return headers;
					        }

					        public String getResponseHeader(final String name) {
						        // Returns null both when there are no headers and when the name is
						        // absent.
						        return headers != null
						                && headers.containsKey(name) ? headers
						                .get(name) : null;
					        }

					        public RequestInputStream getResponseBody() {
						        return body;
					        }

					        @Override
					        public long dataLength() {
						        return contentLength;
					        }

				        };

				        onRequestFinished(response);
			        }

			        public void onProgress(final long currentSize,
			                final long totalSize) {

				        if (responseReceiver != null) {
					        responseReceiver.onProgressChange(AbstractRequest.this,
					                currentSize,
					                totalSize);
				        }
			        }

		        });
	}

	public synchronized void start() {
		// Only a Composing request is queued. With an empty URL an error is posted, nothing is
		// queued and the state stays Composing. Otherwise it is queued, the receiver is told and
		// the state moves to Waiting.
		if (state == RequestState.Composing) {
			if (TextUtils.isEmpty(requestConfig.getUrl())) {
				RequestContext
				        .getInstance(null)
				        .getDelivery()
				        .postError(requestConfig,
				                new RequestException("request url is null !"));

			} else {
				RequestContext.getInstance(null).getRequestQueue()
				        .enqueue(this);
				if (responseReceiver != null) {
					this.responseReceiver.onRequestStarted(this);
				}
				state = RequestState.Waiting;
			}
		}
	}

	protected synchronized void setWaitThread(Thread thread) {
		waitThread = thread;
	}

	/**
	 * The thread is stored before any check, so a canceled or paused request can still be
	 * restarted through resume() on the same thread.
	 */
	protected synchronized void dispatchStart(Thread thread) {
		startThread = thread;
		if (canceled) {
			return;
		}

		// With forceResume set, a paused request runs anyway. Otherwise, while paused, nothing
		// starts and the state stays where it was.
		if (!paused || forceResume) {
			thread.start(new Runnable() {
				public void run() {
					RequestContext requestContext = RequestContext
					        .getInstance(null);

					String url = requestConfig.getUrl();
					if (!TextUtils.isEmpty(url)) {
						String urlLowerCase = url.toLowerCase();
						if (urlLowerCase.startsWith("http://")
						        || urlLowerCase.startsWith("https://")) {
							Runnable runnable = new NetworkTask(
							        requestConfig,
							        AbstractRequest.this,
							        requestContext
							                .getHttpStack(),
							        requestContext.getCache(),
							        requestContext.getDelivery());
							runnable.run();
						} else if (urlLowerCase.startsWith("file://")
						        || urlLowerCase.startsWith("/")) {
							Runnable runnable = new FileRequestTask(
							        requestConfig,
							        requestContext.getDelivery());
							runnable.run();
						} else {
							requestContext.getDelivery().postError(
							        requestConfig,
							        new RequestException(
							                "scheme is not support !"));
						}
					} else {
						requestContext.getDelivery().postError(
						        requestConfig,
						        new RequestException(
						                "request url is null !"));

					}
				}
			});
			// Set right after handing the Runnable to the thread, not when it actually runs.
			state = RequestState.Started;
		}
	}

	/**
	 * Follows the same pause and cancel rules as dispatchStart. The actual work is handing the
	 * request back to the queue's trigger().
	 */
	protected synchronized void dispatchTrigger(Thread thread) {
		triggerThread = thread;
		if (canceled) {
			return;
		}

		if (!paused || forceResume) {
			triggerThread.start(new Runnable() {
				public void run() {
					RequestContext.getInstance(null)
					        .getRequestQueue().trigger(AbstractRequest.this);
				}
			});
			state = RequestState.Triggered;
		}
	}

	/**
	 * Not synchronized itself. The response is stored first so that dispatchComplete, once it
	 * runs, delivers it.
	 */
	protected void finishWith(Thread thread, Response response) {
		this.response = response;
		dispatchComplete(thread);
	}

	protected synchronized void dispatchComplete(final Thread thread) {
		completeThread = thread;
		// The thread is kept so that resume() can replay completion after a pause. Here
		// forceResume does not override a pause.
		if (paused || canceled) {
			return;
		}

		completeThread.start(new Runnable() {
			public void run() {
				final RequestContext requestContext = RequestContext
				        .getInstance(null);

				requestContext.getDelivery().post(requestConfig,
				        new Runnable() {

					        // Runs through the delivery. The body stream is closed right after
					        // onRequestFinsh returns, so a receiver must read the body inside that
					        // callback.
					        public void run() {
						        if (responseReceiver != null
						                && !isCanceled()) {
							        responseReceiver.onRequestFinsh(
							                AbstractRequest.this,
							                response);
						        }
						        if (response != null) {
							        RequestInputStream stream = response
							                .getResponseBody();
							        try {
								        if (stream != null) {
									        stream.close();
								        }
							        } catch (IOException e) {
								        e.printStackTrace();
							        }
						        }

					        }
				        });
				// Tells the queue the request is done without waiting for the posted delivery to
				// run.
				requestContext.getRequestQueue().complete(
				        AbstractRequest.this);
			}
		});
		state = RequestState.Completed;
	}

	/**
	 * Turning it on also replays any held step at once. Turning it off only clears the flag.
	 */
	protected void setForceResume(boolean force) {
		forceResume = force;
		if (forceResume) {
			resume();
		}
	}

	/**
	 * Runs on whatever thread the parse listener calls from, without taking this object's lock.
	 */
	private void onRequestFinished(Response response) {
		state = RequestState.RequestFinsh;
		this.response = response;
		RequestContext.getInstance(null).getRequestQueue()
		        .finish(this);
	}

	/**
	 * Always returns true, and a second call does nothing. Each recorded thread is canceled and
	 * the request is dropped from the queue.
	 */
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		if (canceled) {
			return true;
		}
		canceled = true;

		if (waitThread != null) {
			waitThread.cancel(mayInterruptIfRunning);
		}

		if (triggerThread != null) {
			triggerThread.cancel(mayInterruptIfRunning);
		}

		if (completeThread != null) {
			completeThread.cancel(mayInterruptIfRunning);
		}

		if (startThread != null) {
			startThread.cancel(mayInterruptIfRunning);
		}

		RequestContext.getInstance(null).getRequestQueue()
		        .cancelRequest(this);
		// Only an interrupting cancel also tells the config to stop work in flight.
		if (mayInterruptIfRunning) {
			requestConfig.cancel();
		}
		return true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public Request setRequestUrl(String url) {
		requestConfig.setUrl(url);
		return this;
	}

	public Request setRequestParam(String param, String value) {
		requestConfig.addParam(param, value);
		return this;
	}

	public Request setRequestParams(Map<String, String> params) {
		requestConfig.setParams(params);
		return this;
	}

	public Request setRequestBody(byte[] body) {
		requestConfig.setBody(body);
		return this;
	}

	public Request setRequestPolicy(RetryPolicy policy) {
		requestConfig.setRetryPolicy(policy);
		return this;
	}

	public boolean isCacheable() {
		return requestConfig.isCacheable();
	}

	public Request setCacheable(boolean cacheable) {
		requestConfig.setCacheable(cacheable);
		return this;
	}

	public Request setPriority(Priority priority) {
		this.priority = priority;
		return this;
	}

	/**
	 * Tags are keyed by int. Setting the same key again replaces the earlier value.
	 */
	public Request setTag(int tag, Object object) {
		tags.put(tag, object);
		return this;
	}

	public Object getTag(int tag) {
		return tags.get(tag, null);
	}

	/**
	 * Ignored once the request is canceled or has a result, and duplicates are skipped. While
	 * Composing the name is only recorded, and queue registration happens only after start().
	 */
	public void addReqest2Group(String name) {
		if (canceled) {
			return;
		}

		if (state != RequestState.Completed
		        && state != RequestState.RequestFinsh) {
			if (!groupNames.contains(name)) {
				groupNames.add(name);
				if (state != RequestState.Composing) {
					RequestContext.getInstance(null)
					        .getRequestQueue()
					        .addToGroup(this, name);
				}
			}
		}
	}

	protected List<String> getGroupNames() {
		return groupNames;
	}

	/**
	 * Unlike the add path, this also clears the name from the paused-groups list.
	 */
	public void removeReqFromGroup(String name) {
		if (canceled) {
			return;
		}

		if (state != RequestState.Completed
		        && state != RequestState.RequestFinsh) {

			if (groupNames.remove(name)) {
				if (state != RequestState.Composing) {
					RequestContext.getInstance(null)
					        .getRequestQueue()
					        .removeFromGroup(this, name);
				}
			}
			if (pausedGroupNames != null) {
				pausedGroupNames.remove(name);
			}
		}
	}

	/**
	 * 停止该组
	 */
	protected void pauseOnGroup(String name) {
		// The request itself pauses only when every group it belongs to is paused. For groups [a,
		// b], pausing a leaves it running, and then pausing b pauses it.
		if (groupNames.contains(name)) {
			if (pausedGroupNames == null) {
				pausedGroupNames = new ArrayList<String>();
			}
			if (!pausedGroupNames.contains(name)) {
				pausedGroupNames.add(name);
				if (groupNames.size() == pausedGroupNames.size()) {
					pauseRequset();
				}
			}
		}
	}

	/**
	 * Returns true and cancels only when removing this name leaves no groups at all.
	 */
	protected boolean removeGroupAndCancel(String name,
	        boolean mayInterruptIfRunning) {
		if (groupNames.remove(name)) {
			if (groupNames.size() == 0) {
				cancel(mayInterruptIfRunning);
				return true;
			}
		}
		return false;

	}

	/**
	 * 恢复该组
	 */
	protected void resumeOnGroup(String name) {
		// Resuming any one of its groups resumes the request, even if other groups stay paused.
		if (groupNames.contains(name) && pausedGroupNames != null) {
			pausedGroupNames.remove(name);
			resumeRequest();
		}
	}

	/**
	 * Acts on the most recently added group only, and needs at least one group: on an empty list
	 * get(-1) throws.
	 */
	public void cancelGroupRequest(boolean mayInterruptIfRunning) {
		RequestContext
		        .getInstance(null)
		        .getRequestQueue()
		        .cancelGroup(
		                groupNames.get(groupNames.size() - 1),
		                mayInterruptIfRunning);

	}

	public void pauseGroupRequset() {
		RequestContext
		        .getInstance(null)
		        .getRequestQueue()
		        .pauseGroup(groupNames.get(groupNames.size() - 1));
	}

	public void resumeGroupRequest() {
		RequestContext
		        .getInstance(null)
		        .getRequestQueue()
		        .resumeGroup(groupNames.get(groupNames.size() - 1));
	}

	/**
	 * The rewriter is stored on the RequestContext instance, not on this request.
	 */
	public void setUrlRewriter(UrlRewriter rewriter) {
		RequestContext.getInstance(null).setUrlRewriter(rewriter);
	}

	public synchronized void pauseRequset() {
		paused = true;
	}

	public synchronized void resumeRequest() {
		if (canceled) {
			return;
		}
		if (paused) {
			paused = false;
			resume();
		}
	}

	/**
	 * Replays the step that a pause held back: Triggered runs dispatchStart, Waiting runs
	 * dispatchTrigger, RequestFinsh runs dispatchComplete. Other states do nothing.
	 */
	public void resume() {
		switch (state) {
		case Triggered: {
			if (startThread != null) {
				dispatchStart(startThread);
			}
			break;
		}
		case Waiting: {
			// If triggerThread is null there is no break, so control continues into the
			// RequestFinsh case.
			if (triggerThread != null) {
				dispatchTrigger(triggerThread);
				break;
			}
		}
		case RequestFinsh: {
			if (completeThread != null) {
				dispatchComplete(completeThread);
			}
			break;
		}
		default:
			break;
		}
	}

	public Request markHugeDownload() {
		hugeDownload = true;
		return this;
	}

	public boolean isHugeDownload() {
		return hugeDownload;
	}

	public String getCacheKey() {
		return requestConfig.getCacheKey();
	}

	/**
	 * Takes effect only while Composing. Later calls return this without changing anything.
	 */
	public Request setReadCacheOnly(boolean readCacheOnly) {
		if (state == RequestState.Composing) {
			this.readCacheOnly = readCacheOnly;
		}
		return this;
	}

	public boolean isReadCacheOnly() {
		return readCacheOnly;
	}

	public Request setCacheKey(String key) {
		requestConfig.setCacheKey(key);
		return this;
	}

	public Request setResponseReceiver(ResponseReceiver responseReceiver) {
		this.responseReceiver = responseReceiver;
		return this;
	}

	public String getRequestUrl() {
		return requestConfig.getUrl();
	}

	public Request setCacheClient(CacheClient client) {
		requestConfig.setCacheClient(client);
		return this;
	}

	public Priority getPriority() {
		return priority;
	}

	/**
	 * Adds to the static list, so the listener hears about traffic from every request. A null
	 * listener is ignored.
	 */
	public void registerStatisticsListener(RequestStatisticsListener listener) {
		if (null != listener) {
			synchronized (statsListeners) {
				statsListeners.add(listener);
			}
		}
	}

	public void unregisterStatisticsListener(RequestStatisticsListener listener) {
		synchronized (statsListeners) {
			statsListeners.remove(listener);
		}
	}

	/**
	 * Called statically and fans out to every registered listener while holding the list's lock.
	 */
	public static void notifyTraffic(long send, long recv, String tag) {
		synchronized (statsListeners) {
			if (statsListeners.size() > 0) {
				for (RequestStatisticsListener listener : statsListeners) {
					listener.onRequestTraffic(send, recv, tag);
				}
			}
		}
	}

	public static void notifySuccess(long send, long recv, String url) {
		synchronized (statsListeners) {
			if (statsListeners.size() > 0) {
				for (RequestStatisticsListener listener : statsListeners) {
					listener.onRequestSuccess(send, recv, url);
				}
			}
		}
	}

	public static void notifyFailed(long send, long recv, String url) {
		synchronized (statsListeners) {
			if (statsListeners.size() > 0) {
				for (RequestStatisticsListener listener : statsListeners) {
					listener.onRequestFailed(send, recv, url);
				}
			}
		}
	}

}
