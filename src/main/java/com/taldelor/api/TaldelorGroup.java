package com.taldelor.api;

public class TaldelorGroup extends TaldelorChatTarget {
}
