/*
 * Coupon value, as parsed by BrunoApi.login from an offered coupon's amount.
 */
package com.versentbooks.model;

public class Coupon {
	public double amount;
}
