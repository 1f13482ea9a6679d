/*
 * Holds the game-server lookup result as four strings with plain accessors, and toString renders
 * them after the parent's text as &-joined key=value pairs built through MessageFormatter.
 */
package com.mh.client.result;

import com.mh.client.util.MessageFormatter;

/* 获取游戏地址 */
public class GetGameServerResult extends Result{

	private String checkLoginGameUrl;// 验证登录游戏的地址
	private String gameServerIds;// 该用户对应的游戏服务器id
	private String gameServerNames;// 该用户对应的游戏服务器名字
	private String gameLoginUrls;// 从平台到游戏相应的登录地址

	public String getCheckLoginGameUrl() {
		return checkLoginGameUrl;
	}

	public String getGameLoginUrls() {
		return gameLoginUrls;
	}

	public String getGameServerIds() {
		return gameServerIds;
	}

	public String getGameServerNames() {
		return gameServerNames;
	}

	public void setCheckLoginGameUrl(String checkLoginGameUrl) {
		this.checkLoginGameUrl = checkLoginGameUrl;
	}

	public void setGameLoginUrls(String gameLoginUrl) {
		this.gameLoginUrls = gameLoginUrl;
	}

	public void setGameServerIds(String gameServerIds) {
		this.gameServerIds = gameServerIds;
	}

	public void setGameServerNames(String gameServerNames) {
		this.gameServerNames = gameServerNames;
	}

	@Override
	public String toString() {
		// Each {n} is filled with the argument at position n, so the order of arguments must match
		// the keys. A field that is still null appears as the text "null".
		return MessageFormatter.format(
				"{0}&checkLoginGameUrl={1}&gameServerIds={2}&gameServerNames={3}&gameLoginUrls={4}",
				super.toString(), checkLoginGameUrl, gameServerIds, gameServerNames,gameLoginUrls);
	}
}
