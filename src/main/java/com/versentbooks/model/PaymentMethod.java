/*
 * Card fields sent when creating a payment method; server replies fill only id and ccNumber.
 */
package com.versentbooks.model;

public class PaymentMethod {
	public long id;
	public String ccNumber;
	public String expireMm;
	public String expireYy;
	public String cardCode;
	public String billingZip;
}
