package com.tendcloud.tenddata.game;

final class DefaultServerConfig extends ServerConfig {

    DefaultServerConfig(String name, int type) {
        super(name, type);
    }

    @Override
    public String getPathPrefix() {
        return "";
    }

    @Override
    public String getHost() {
        return "push.sdkhost.example";
    }

    @Override
    public String getPushUrl() {
        return "https://" + getHost() + "/push";
    }

    @Override
    public String getAppKey() {
        return PushConstants.APP_KEY;
    }

    @Override
    public String getProtocol() {
        return "PB";
    }
}
