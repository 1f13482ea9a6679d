package com.taldelor.api;

/**
 * 一条消息接收和发送的状态信息
 */
public enum TaldelorMessageStatus {    
	/** 消息已建立    	*/ 
	TaldelorMessageStatusCreated,
	
	/** 消息未读    	*/ 
	TaldelorMessageStatusUnread,
	
	/** 消息已读  	*/ 
	TaldelorMessageStatusRead,
		
	/** 消息发送中 	*/ 
	TaldelorMessageStatusSending,
	
	/** 消息已发送 	*/ 
	TaldelorMessageStatusSent,
	
	/** 消息发送失败 	*/ 
	TaldelorMessageStatusSendingFailed,
}
