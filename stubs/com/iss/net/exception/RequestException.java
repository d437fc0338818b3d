// Stands in for the maker's in-house library com.iss: a request that failed.
package com.iss.net.exception;

public class RequestException extends Exception {

	public RequestException(String message) {
		super(message);
	}

	public RequestException(Throwable cause) {
		super(cause);
	}
}
