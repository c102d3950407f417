package com.Albelio.hakhu.items;

import java.io.Serializable;

/**
 * Common answer of the server: success is 1 when the request worked, message tells why not.
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 4829101556213820417L;

	private int success;
	private String message;

	public int getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
