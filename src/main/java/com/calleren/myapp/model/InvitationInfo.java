package com.calleren.myapp.model;

/**
 * 邀约信息
 *
 */
public class InvitationInfo {
	/**
	 * Plain holder for an invitation: subject, invitee, minimum time, gift, message and audio with
	 * its length.
	 */
	public String mSubject = "";
	public String mInviteeId = "";
	public long mMinTime = 0;
	public long mGiftId = 0;
	public String mMessage = "";
	public String mAudio = "";
	public long mAudioLasting = 0;
}
