/*
 * A RequestException subtype for network failures; each constructor passes its argument to the
 * matching parent constructor.
 */
package com.alibaba.wukong.im;

@SuppressWarnings("serial")
public class NetworkException extends RequestException {
	public NetworkException() {
	}

	public NetworkException(Throwable cause) {
		super(cause);
	}

	public NetworkException(NetworkResponse response) {
		super(response);
	}
}
