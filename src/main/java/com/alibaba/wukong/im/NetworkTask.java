/*
 * Runs one HTTP request on the calling thread. It tries the request's CacheClient first, then
 * CacheHelper with the shared cache. A read-cache-only request stops with an error if neither
 * source hits. Otherwise it performs the request over the HttpStack, parses the result, and posts
 * it through the delivery. Every exception becomes a posted error.
 */
package com.alibaba.wukong.im;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;

import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.Response;

import java.io.IOException;

public class NetworkTask implements Runnable {

	private final InternalRequest<?> request;
	private final AbstractRequest baseRequest;
	private final HttpStack network;
	private final ResponseDelivery delivery;
	private final Cache2 cache;

	public NetworkTask(InternalRequest<?> request, AbstractRequest baseRequest, HttpStack network, Cache2 cache,
	        ResponseDelivery delivery) {
		this.request = request;
		this.baseRequest = baseRequest;
		this.network = network;
		this.delivery = delivery;
		this.cache = cache;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void tagTraffic(InternalRequest<?> request) {
		// Thread traffic tagging only exists from API level 14 onward.
		if (Build.VERSION.SDK_INT >= 14) {
			TrafficStats.setThreadStatsTag(request.getTrafficTag());
		}
	}

	public void run() {
		if (tryReadFromCache()) {
			return;
		} else if (request.getRequestConfig().isReadCacheOnly()) {
			delivery.postError(request, new RequestException(new Exception(
			        "no hit cache!")));
			return;
		}

		final InternalRequest<?> request = this.request;
		try {
			request.addMarker("network-queue-take");
			// A cancellation that arrived after the cache checks is honoured here, before any
			// network I/O.
			if (request.isCanceled()) {
				request.finish("network-discard-cancelled");
				return;
			}

			tagTraffic(request);

			final NetworkResponse mNetworkResponse = network
			        .performRequest(request);

			request.addMarker("network-http-complete");

			ParseResult<?> response = request
			        .parseNetworkResponse(mNetworkResponse);
			request.addMarker("network-parse-complete");

			// Marked as delivered before posting, so the request knows a response has been handed
			// over.
			request.markDelivered();
			delivery.postResponse(request, response);
		} catch (final RequestException e) {
			deliverError(request, e);
		} catch (Exception ex) {
			LogUtil.logError(ex, "Unhandled exception %s", ex.toString());
			delivery.postError(request, new RequestException(ex));
		}

	}

	private boolean tryReadFromCache() {

		CacheClient client = request.getCacheClient();
		if (null != client) {
			Response response = client.onReadData(baseRequest);
			if (null != response) {
				// The cached entry is used only when its body is complete. A declared length of
				// 1000 with 800 readable bytes, or a declared length of -1, falls through to
				// CacheHelper.
				long length = response.getResponseBody().length();
				long dataLength = response.dataLength();
				if (dataLength != -1 && length == dataLength) {
					// The request parses a NetworkResponse with status 200 built here, not data
					// fetched from the network.
					ParseResult<?> result = request
					        .parseNetworkResponse(new NetworkResponse(
					                200, true, null, 0, null));
					if (null != result) {
						if (result.isSuccess()) {
							delivery.postResponse(request, result);
							return true;
						} else if (null != response.getResponseBody()) {
							try {
								response.getResponseBody().close();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
		}
		// Returns true when CacheHelper reports it handled the request from the shared cache.
		return CacheHelper.handle(request, cache, delivery);

	}

	private void deliverError(InternalRequest<?> request, RequestException error) {
		// Let the request do its own parsing.
		error = request.parseNetworkError(error);
		delivery.postError(request, error);
	}
}
