/*
 * Builds a log tag: a fixed prefix, the class's simple name left-aligned in 40 characters, then an
 * owner marker that defaults to "[F]".
 */
package com.misarel.mx.java;

public class LogTag {
	String tag;
	String owner;

	public LogTag(Class classToTag, String type) {
		this.tag = classToTag.getSimpleName();
		this.owner = type;
	}
	public LogTag(Class classToTag) {
		this(classToTag, "[F]");
	}

	@Override
	public String toString() {
		return String.format("Corvid %-40s" + owner, tag);
	}

	public static String create(Class classToTag) {
		return create(classToTag, "[F]");
	}

	public static String create(Class classToTag, String type) {
		return String.format("Corvid %-40s" + type, classToTag.getSimpleName());
	}
}
