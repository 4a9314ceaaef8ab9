package com.calleren.myapp.appDb;

import java.io.Serializable;

/**
 * Holds serializable item types only; this class does no table access.
 */
public class DB_QuoraList {

	public static class QuoraItem implements Serializable
	{
		public long quoraId;  // 圈外求Id
		public long circleId; // 圈子Id
		public long creatorId;  // 创建者Id
		public String time;
		public String content; // 求详细内容
		public int status; // 状态
		public int reply;  // 回复数目
		public int giftId;
		public QuoraItem()
		{
			quoraId = 0;  // 圈外求Id
			circleId = 0; // 圈子Id
			creatorId = 0;  // 创建者Id
			status = 0; // 状态
			reply = 0;  // 回复数目
			giftId = 0;
		}

	}

	public static class QuoraReplyItem implements Serializable
	{
		public long circleId; // 圈子Id
		public long replyId; // 回复Id
		public long quoraId; // 圈外求Id
		public long userId; // 回复者Id
		public String time;
		public String content; // 回复内容
		public String userName; // 用户名
		public String userAvatar; // 头像
		public int adoption; // 采纳状态
		public int zan; // 赞数
		public int flower; // 献花数量
		public int lasting; // 时长
		public int giftId;
		public String privacy;
		public QuoraReplyItem()
		{
			circleId = 0; // 圈子Id
			replyId = 0; // 回复Id
			quoraId = 0; // 圈外求Id
			userId = 0; // 回复者Id
			// Adoption starts at 1, while every other counter starts at 0.
			adoption = 1; // 采纳状态
			zan = 0; // 赞数
			flower = 0; // 献花数量
			lasting = 0; // 时长
			giftId = 0;
		}


	}
}
