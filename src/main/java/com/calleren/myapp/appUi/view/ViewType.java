/*
 * Enumerates screen identifiers. valueOfDefault turns a name into a constant by exact,
 * case-sensitive match and returns NONE for null or unknown names instead of throwing.
 */
package com.calleren.myapp.appUi.view;

public enum ViewType {
	 NONE

	, VGetPwd
	, VShowUserDetail
	, VUserCard
	, VReadData
	, VShowImageList
	, VUserAlbumManager

	, VPayTypeSelect
	, AMoneyRecharge

	, AMatchIng
	, AProperty
	, ACitySelect
	, Calling
	, CallRecord
	, ABlackList
	, AInvitationList
	, VCreateInvitation
	, AGifList
	, VUploadGif
	, AShouxinList
	, AConsumptionList
	, VShare
	, VRoom
    , VSubmitQuora
    , VQuoraDetail
    , ACloudStorage
    , AShareScreenLogList
    , AShareScreen
	;
	
	
	public static ViewType valueOfDefault(String string) {
		if (string != null) {
			try {
				ViewType type = valueOf(string);
				if (type != null)
					return type;
			} 
			catch (IllegalArgumentException e) {
				// 未知名称时返回 NONE
			}
		}
		// Reached both for a null string and for names that valueOf rejects.
		return ViewType.NONE;
	}
}
