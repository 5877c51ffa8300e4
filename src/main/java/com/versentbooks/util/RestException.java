/*
 * Carries the status and raw body. The body is also the message, so Spinner's default error dialog
 * shows it; unparseable 2xx replies arrive here as status 500.
 */
package com.versentbooks.util;

// A response from the server with a status other than 2xx.
public class RestException extends Exception {

	private final int statusCode;
	private final String body;

	public RestException(int statusCode, String body) {
		super(body);
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
