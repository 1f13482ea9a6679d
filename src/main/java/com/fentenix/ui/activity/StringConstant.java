package com.fentenix.ui.activity;

public class StringConstant {
	public static final String SPLIT_CHAR = "|";
}
