/*
 * Helpers for signed order strings: buildQueryString joins alternating names and values, and sign
 * appends the key and hashes the result with MD5.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {
	/**
	 * Joins name/value pairs as "name1=value1&name2=value2"; a null value is left empty.
	 */
	public static String buildQueryString(Object[] pairs) {
		StringBuilder str = new StringBuilder();
		// An odd-length array drops its last element; for example {"a", 1, "b"} gives "a=1".
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (i > 0) {
				str.append("&");
			}
			// Names and values are appended with their toString and are not URL-encoded here.
			str.append(pairs[i]).append("=").append(pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
		return str.toString();
	}

	/**
	 * The MD5 hex digest of the pairs' query string followed by "&key=" and the key.
	 */
	public static String sign(String key, Object[] pairs) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(buildQueryString(pairs) + "&key=" + key).getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number positive, and %032x pads with zeros so a digest with
			// leading zero bytes still gives 32 lowercase hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
