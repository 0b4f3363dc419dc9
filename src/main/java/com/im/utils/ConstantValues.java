/*
 * Shared constants: string keys for Intent extras and integer what codes for Handler messages,
 * grouped by screen; fields in an interface are implicitly public static final.
 */
package com.im.utils;

public interface ConstantValues {

	String BaseIp = "http://api.example/";

	//通信服务
	int SS_IMSERVICE_PROCESSID = 65433;
	String FLAG_IMSERVICE_TOKEN = "FLAG_IMSERVICE_TOKEN";
	
	//通知相关
	String FLAG_PUSH_INDEX = "FLAG_PUSH_INDEX";
	String FLAG_PUSH_TYPE = "FLAG_PUSH_TYPE";
	String FLAG_NOTI_PUSH = "FLAG_NOTI_PUSH";
	String FLAG_NOTI_MESSAGE = "FLAG_NOTI_MESSAGE";
	String FLAG_NOTI_CLEAR = "FLAG_NOTI_CLEAR";
	String FLAG_NOTI_TYPE = "FLAG_NOTI_TYPE";
	String FLAG_NOTI_CANCEL = "FLAG_NOTI_CANCEL";
	String FLAG_NOTI_SHOW = "FLAG_NOTI_SHOW";

	//会话列表
	String FLAG_CONVERSATION = "FLAG_CONVERSATION";
	/**
	 * Conversation list codes occupy 1001-1008, comment codes 1011-1014 and apply codes 1021-1027,
	 * so these three ranges do not overlap.
	 */
	int FLAG_CONVERSATION_GET = 1001; 		//读取会话列表
	int FLAG_CONVERSATION_UPDATE = 1002;	//会话数据有更新
	int FLAG_CONVERSATION_REMOVE = 1003;	//移除该条会话
	int FLAG_CONVERSATION_NEWDRAFT = 1004;	//加载聊天页面时新草稿
	int FLAG_CONVERSATION_MSGSEND = 1005;	//发送消息时刷新草稿为空
	int FLAG_CONVERSATION_OPEN = 1006;		//打开聊天页面将未读数减少,所有未读数刷新广播
	int FLAG_CONVERSATION_TOP_SET = 1007;
	int FLAG_CONVERSATION_NEW_INFO = 1008;
	String FLAG_CHATTYPE = "FLAG_CHATTYPE";
	
	int FLAG_APPLY_GET = 1021; 		//读取申请列表
	int FLAG_APPLY_UPDATE = 1022;	//申请数据有更新
	int FLAG_APPLY_DELETE = 1023;	//移除该条申请
	int FLAG_APPLY_END = 1024;		//加载申请至末尾
	int FLAG_APPLY_SET_OK = 1025;		//已被同意
	int FLAG_APPLY_SET_REJECT = 1026;		//已被拒绝
	int FLAG_APPLY_SET_FAIL = 1027;		//请求不通过
	
	
	//评论页面
	String FLAG_FEED_ID = "FLAG_FEED_ID";
	String FLAG_FEED_COMMENT_ID = "FLAG_FEED_COMMENT_ID";
	
	int FLAG_COMMENT_GET = 1011;
	int FLAG_COMMENT_UPDATE = 1012;
	int FLAG_COMMENT_DELETE = 1013;
	int FLAG_COMMENT_END = 1014;
	
	//消息详情页
	int FLAG_CHAT_MESSAGE_GET = 2001; 		//读取消息初次加载
	int FLAG_CHAT_MESSAGE_OLD = 2002;	//第一次加载进来的数据,下拉再次加载,插入到list顶部
	int FLAG_CHAT_MESSAGE_NEW = 2003;	//消息有更新
	int FLAG_CHAT_MESSAGE_END = 2004;		//加载至末尾
	int FLAG_CHAT_MESSAGE_WEB = 2005;		//刷新网络上的消息
	int FLAG_CHAT_MESSAGE_ERR = 2006;		//消息发送失败
	int FLAG_CHAT_MESSAGE_IMAGE = 2007;		//表情及图片消息更新
	int FLAG_CHAT_MESSAGE_REFRESH = 2008;	//刷新界面
	int FLAG_CHAT_MESSAGE_RECALL = 2009;	//消息撤回
	int FLAG_CHAT_MESSAGE_MENTION = 2010;	//消息@变化
	int FLAG_CHAT_MESSAGE_UPDATE = 2011;	//消息被更新
	
	int KEY_SWIPEITEM_TARGETID = 43673;		//swipelayout

	//群
	String FLAG_GROUP_TYPE = "FLAG_GROUP_TYPE";
	String FLAG_GROUP_CREATOR = "FLAG_GROUP_CREATOR";
	String FLAG_GROUP_TITLE = "FLAG_GROUP_TITLE"; 
	String FLAG_GROUP_DRAMAID = "FLAG_GROUP_DRAMAID";
	String FLAG_GROUP_BEMEMBER = "FLAG_GROUP_BEMEMBER";
	String FLAG_GROUP_CHAT = "FLAG_GROUP_CHAT";
	String FLAG_GROUP_MAIN = "FLAG_GROUP_MAIN";
	
	/**
	 * The explicit modifiers change nothing inside an interface; ActLauncher puts the apply id and
	 * type under these keys.
	 */
	public static final String FLAG_APPLY_ID = "FLAG_APPLY_ID";
	public static final String FLAG_APPLY_TYPE = "FLAG_APPLY_TYPE";
	
	//官方业务
	int FLAG_OFFICIAL_CHANGE_OK = 2010;
	int FLAG_OFFICIAL_CHANGE_FAIL = 2011;
}
