package com.taldelor.api;

/**
 * Notification kinds for group invites, join requests and their replies.
 */
public enum TaldelorNotifyType {
	/** 邀请加入群  */
	GroupInvite,
	
	/** 有用户请求加入当前群 */
	JoinGroupRequest,
	
	/** 群结果通知，包括邀请 上述GroupInvite加入群成功回应， 以及 入群申请结果  */
	JoinGroupReply,
}
