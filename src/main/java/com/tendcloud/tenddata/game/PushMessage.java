package com.tendcloud.tenddata.game;

final class PushMessage {

    String id;
    int type;
    long sendTime;
    String content;
}
