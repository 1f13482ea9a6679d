/*
 * Fills numbered {n} placeholders in a pattern with arguments by position. Each distinct pattern
 * string is parsed once into its literal text, the offsets where placeholders sit, and their
 * argument indexes. The parsed result is cached in a static map for reuse.
 */
package com.mh.client.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 类似java的 MessageFormat，直接解析{n}参数
 */
public class MessageFormatter {
	/**
	 * Shared by all threads. The lock only guards creation, so one pattern is not parsed twice at
	 * the same time.
	 */
	private static Map<String, MessageFormatter> cacheMap = new ConcurrentHashMap<String, MessageFormatter>();
	private static Object lock = new Object();
	private String pattern;
	/**
	 * Parallel to offsetList: entry k holds the argument index for the k-th placeholder.
	 */
	private List<TextPattern> patternList = new ArrayList<TextPattern>();
	/**
	 * Entry k is the position in the stripped pattern where placeholder k is inserted.
	 */
	private List<Integer> offsetList = new ArrayList<Integer>(10);

	private class TextPattern {
		public int index;

		public TextPattern(int index) {
			this.index = index;
		}
	}

	public MessageFormatter(String pattern) {
		parsePattern(pattern);
	}

	public static String format(String pattern, Object... args) {
		MessageFormatter formatter = cacheMap.get(pattern);
		if (formatter == null) {
			synchronized (lock) {
				// Checked again inside the lock because another thread may have added the pattern
				// after the first lookup.
				formatter = cacheMap.get(pattern);
				if (formatter == null) {
					formatter = new MessageFormatter(pattern);
					cacheMap.put(pattern, formatter);
				}
			}
		}
		return formatter.format(args);
	}

	private String format(Object... args) {
		int len = pattern.length();
		StringBuilder sb = new StringBuilder(len);
		int patternIndex = 0;
		int pos = 0;
		// For pattern "a{0}b{1}" (stored "ab", offsets [1,2]) with one argument "x", this produces
		// "a", "x", "b", "{1}", then "", giving "axb{1}".
		for (int offset : offsetList) {
			sb.append(pattern.substring(pos, offset));
			int index = patternList.get(patternIndex).index;
			if (index < args.length) {
				sb.append(args[index]);
			} else {
				sb.append("{").append(index).append("}");
			}
			patternIndex++;
			pos = offset;
		}
		sb.append(pattern.substring(pos, len));
		return sb.toString();
	}

	/*
	 * 解析pattern，找到参数所在位置offset
	 */
	private void parsePattern(String pattern) {
		StringBuilder sb = new StringBuilder();
		StringBuilder parameterSb = new StringBuilder();
		int i = 0;
		int status = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			if (c == '{' && status == 0) {
				status++;
			} else if (status != 0) {
				switch (c) {
				case '{':
					status++;
					sb.append(c);
					break;
				case '}':
					if (status == 1) {
						offsetList.add(sb.length());
						// The offset is the stripped text's length so far. Non-integer content
						// throws NumberFormatException.
						patternList.add(new TextPattern(Integer.parseInt(parameterSb.toString())));
						parameterSb.setLength(0);
						status--;
					} else {
						status--;
						sb.append(c);
					}
					break;
				default:
					parameterSb.append(c);
					break;
				}
			} else {
				sb.append(c);
			}
			i++;
		}
		this.pattern = sb.toString();
	}
}
