/*
 * Formats an amount as money in US style with the given ISO currency, e.g. formatMoney(3.5, "USD")
 * gives $3.50.
 */
package com.versentbooks.util;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class Strings {

	public static String formatMoney(double amount, String currencyCode) {
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
		format.setCurrency(Currency.getInstance(currencyCode));
		return format.format(amount);
	}
}
