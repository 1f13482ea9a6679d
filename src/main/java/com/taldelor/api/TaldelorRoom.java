package com.taldelor.api;

public class TaldelorRoom extends TaldelorChatTarget {
}
