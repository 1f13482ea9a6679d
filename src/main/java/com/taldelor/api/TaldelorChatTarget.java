package com.taldelor.api;

public abstract class TaldelorChatTarget {
	public long Id;
	public String name;
}
