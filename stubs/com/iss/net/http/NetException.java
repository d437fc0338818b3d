// Stands in for the maker's in-house library com.iss: a request that failed on the network.
package com.iss.net.http;

import com.iss.net.exception.RequestException;

public class NetException extends RequestException {

	public NetException(String message) {
		super(message);
	}

	public NetException(Throwable cause) {
		super(cause);
	}
}
