/*
 * Location and cookies from the printers-row reply; cookies may be null.
 */
package com.versentbooks.model;

public class RedirectData {
	public String location;
	public String cookies;
}
