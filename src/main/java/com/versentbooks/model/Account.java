/*
 * Logged-in account as parsed by BrunoApi.login; offeredCoupons starts empty, never null.
 */
package com.versentbooks.model;

import java.util.ArrayList;
import java.util.List;

public class Account {
	public String email;
	public PaymentMethod paymentMethod;
	public List<OfferedCoupon> offeredCoupons = new ArrayList<OfferedCoupon>();

	public static class OfferedCoupon {
		public Coupon coupon;
	}
}
