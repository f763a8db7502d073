/*
 * Reads tokens off the front of a string, one per call, using a regex delimiter that defaults to a
 * single space; each read shortens the stored string.
 */
package com.velteno.beetlebreaker.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomScanner {
	private String parsingString;
	private String delimiter;
	
	public CustomScanner(String parsingString) {
		this.delimiter = " ";
		this.parsingString = parsingString;
	}
	
	/**
	 * Only sets the delimiter and previews the remaining tokens; it consumes nothing.
	 */
	public String[] useDelimiter(String delimiter) {
		this.delimiter = delimiter;
		return parsingString.split(delimiter);
	}
	
	public boolean hasNext() {
		return parsingString.length() > 0;
	}
	
	public String next() {
		return getSubStr();
	}
	
	public int nextInt() {
		return Integer.valueOf(getSubStr());
	}
	
	public float nextFloat() {
		return Float.valueOf(getSubStr());
	}
	
	/**
	 * The delimiter is skipped only if it directly follows the token; without it the last token
	 * consumes the rest of the string.
	 */
	private String getSubStr() {
		// For example, "3 4.5" yields "3" and leaves "4.5"; a leading delimiter yields an empty
		// token first.
		String res = useDelimiter(delimiter)[0];
		if (parsingString.length() >= res.length()) {
			String rest = parsingString.substring(res.length());
			Matcher matcher = Pattern.compile(delimiter).matcher(rest);
			if (matcher.lookingAt()) {
				parsingString = rest.substring(matcher.end());
			} else {
				parsingString = rest;
			}
		}
		return res;
	}
}
