package com.tendcloud.tenddata.game;

/**
 * Where one kind of request goes. ENV carries the environment events, GAME names the app id's
 * owner and PUSH the push server.
 */
public abstract class ServerConfig {

    static final ServerConfig ENV = new DefaultServerConfig("env", 0);
    static final ServerConfig GAME = new DefaultServerConfig("game", 1);
    static final ServerConfig PUSH = new DefaultServerConfig("push", 2);

    final String name;

    ServerConfig(String name, int type) {
        this.name = name;
    }

    public abstract String getPathPrefix();

    public abstract String getHost();

    public abstract String getPushUrl();

    public abstract String getAppKey();

    public abstract String getProtocol();
}
