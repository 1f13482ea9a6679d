/*
 * Enumerates message content kinds: plain text, image, audio and user data.
 */
package com.taldelor.api;

public enum TaldelorMessageType {
	/** 纯文本*/
	TaldelorMessageTypeText,
	
	/** 图片消息*/
	TaldelorMessageTypeImage,
	
	/** 音频消息*/
	TaldelorMessageTypeAudio,
	
	TaldelorMessageTypeUserData,
}
