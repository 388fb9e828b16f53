package com.selmevia.insight.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * String helpers for parsing search terms, names and paths. The "Trim" methods trim the string
 * examined (not the prefix or suffix) before comparing, and comparisons ignore case.
 */
public class ParsingUtils {

	public static boolean startsWithIgnoreCaseTrim(String s, String prefix) {
		return s != null && prefix != null && StringUtils.startsWithIgnoreCase(s.trim(), prefix);
	}

	/**
	 * True if s starts with any of the prefixes. A null array gives false.
	 */
	public static boolean startsWithIgnoreCaseTrim(String s, String[] prefixes) {
		if (prefixes != null) {
			for (String prefix : prefixes) {
				if (startsWithIgnoreCaseTrim(s, prefix)) return true;
			}
		}
		return false;
	}

	public static boolean endsWithIgnoreCaseTrim(String s, String suffix) {
		return s != null && suffix != null && StringUtils.endsWithIgnoreCase(s.trim(), suffix);
	}

	/**
	 * True if s ends with any of the suffixes. A null array gives false.
	 */
	public static boolean endsWithIgnoreCaseTrim(String s, String[] suffixes) {
		if (suffixes != null) {
			for (String suffix : suffixes) {
				if (endsWithIgnoreCaseTrim(s, suffix)) return true;
			}
		}
		return false;
	}

	/**
	 * Trims s, removes the prefix if s starts with it, and trims again: ("  Limit: a", "limit:") gives "a".
	 */
	public static String removePrefixIgnoreCaseTrim(String s, String prefix) {
		if (s == null) return null;
		s = s.trim();
		if (startsWithIgnoreCaseTrim(s, prefix)) {
			s = s.substring(prefix.length());
		}
		return s.trim();
	}

	public static String removeSuffixIgnoreCaseTrim(String s, String suffix) {
		if (s == null) return null;
		s = s.trim();
		if (endsWithIgnoreCaseTrim(s, suffix)) {
			s = s.substring(0, s.length() - suffix.length());
		}
		return s.trim();
	}

	/**
	 * Removes the suffix if s ends with it, ignoring case; nothing is trimmed.
	 */
	public static String removeSuffixIgnoreCase(String s, String suffix) {
		if (s != null && suffix != null && StringUtils.endsWithIgnoreCase(s, suffix)) {
			return s.substring(0, s.length() - suffix.length());
		}
		return s;
	}

	/**
	 * Splits s around the matches of regex, but keeps each matched delimiter at the end of the piece
	 * before it, so the pieces joined give s back: (" OR | AND ", "a OR b AND c") gives
	 * ["a OR ", "b AND ", "c"]. A null s gives an empty list.
	 */
	public static List<String> unalteredSplit(String regex, String s) {
		List<String> toReturn = new ArrayList<String>();
		if (s != null) {
			Matcher matcher = Pattern.compile(regex).matcher(s);
			int start = 0;
			while (matcher.find()) {
				if (matcher.end() > start) {
					toReturn.add(s.substring(start, matcher.end()));
					start = matcher.end();
				}
			}
			if (start < s.length()) {
				toReturn.add(s.substring(start));
			}
		}
		return toReturn;
	}

	/**
	 * Returns the value of the first of keys (in the order given) that the map holds under any case,
	 * skipping null values; null when none is found.
	 */
	public static Object getIgnoreCase(Map<String, ?> map, List<String> keys) {
		if (map != null && keys != null) {
			for (String key : keys) {
				for (Map.Entry<String, ?> entry : map.entrySet()) {
					if (entry.getValue() != null && StringUtils.equalsIgnoreCase(entry.getKey(), key)) {
						return entry.getValue();
					}
				}
			}
		}
		return null;
	}

	/**
	 * True if every value is in the array. An empty or null list gives true.
	 */
	public static boolean containsAll(int[] array, List<Integer> values) {
		if (values != null) {
			for (Integer value : values) {
				if (value == null || !ArrayUtils.contains(array, value.intValue())) return false;
			}
		}
		return true;
	}

	/**
	 * Splits s at any of the delimiters (ignoring case), trims the pieces and drops empty ones:
	 * ("Oil; Canvas AND wood", [";", " and "]) gives ["Oil", "Canvas", "wood"].
	 */
	public static String[] splitIgnoreCaseTrim(String s, List<String> delimiters) {
		List<String> toReturn = new ArrayList<String>();
		if (s != null) {
			String[] pieces = new String[] { s };
			if (delimiters != null && !delimiters.isEmpty()) {
				StringBuilder regex = new StringBuilder();
				for (String delimiter : delimiters) {
					if (StringUtils.isNotEmpty(delimiter)) {
						if (regex.length() > 0) regex.append('|');
						regex.append(Pattern.quote(delimiter));
					}
				}
				if (regex.length() > 0) {
					pieces = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).split(s);
				}
			}
			for (String piece : pieces) {
				if (StringUtils.isNotBlank(piece)) toReturn.add(piece.trim());
			}
		}
		return toReturn.toArray(new String[toReturn.size()]);
	}

	/**
	 * Joins the values, each wrapped in quote, with the delimiter between them: (["a", "b"], "", " ")
	 * gives "a b". A null list gives "".
	 */
	public static String toDelimitedString(List<String> values, String quote, String delimiter) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (String value : values) {
				if (sb.length() > 0) sb.append(delimiter);
				sb.append(quote).append(value).append(quote);
			}
		}
		return sb.toString();
	}

	/**
	 * Two lists linked by position: values.get(i) belongs to keys.get(i). Sets the value of key,
	 * adding key at the end when it is not there yet. Nothing happens when either list is null.
	 */
	@SuppressWarnings("unchecked")
	public static void setValueOnLinkedArrays(List keys, List values, Object key, Object value) {
		if (keys != null && values != null) {
			int index = indexOfKey(keys, key);
			if (index < 0) {
				keys.add(key);
				index = keys.size() - 1;
			}
			while (values.size() <= index) {
				values.add(null);
			}
			values.set(index, value);
		}
	}

	/**
	 * The value linked to key, or null when the key or its value is absent.
	 */
	public static Object getValueFromLinkedArrays(List keys, List values, Object key) {
		if (keys != null && values != null) {
			int index = indexOfKey(keys, key);
			if (index >= 0 && index < values.size()) {
				return values.get(index);
			}
		}
		return null;
	}

	/**
	 * Keys match when their text is equal, so "12" also finds 12.
	 */
	private static int indexOfKey(List keys, Object key) {
		for (int i = 0; i < keys.size(); i++) {
			if (String.valueOf(keys.get(i)).equals(String.valueOf(key))) return i;
		}
		return -1;
	}
}
