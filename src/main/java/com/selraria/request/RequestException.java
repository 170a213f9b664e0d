/*
 * An exception with an optional code beside its message.
 */
package com.selraria.request;

public class RequestException extends Exception {

	private String code = null;

	RequestException(String code, String message) {
		super(message);
		this.code = code;
	}

	public RequestException(String code, String message, Throwable cause)
	{
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		// A null code is reported as an empty string.
		return this.code == null ? "" : this.code;
	}
}
