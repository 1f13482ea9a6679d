package com.taldelor.api;

public class TaldelorUser extends TaldelorChatTarget {
}
