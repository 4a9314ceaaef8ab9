package com.calleren.myapp.model;

import com.calleren.myapp.R;
import com.calleren.myapp.tools.Function;

/**
 * Maps a payment type id to its display name and icon. The id is set by the constructor or
 * directly on m_Itemid. Both getters switch over the same ids 2 to 5 and return an empty string or
 * 0 for any other id.
 */
public class PayModelInfo{
	
	public PayModelInfo(){
		
	}
	
	/**
	 * @param itemid money_paytype
	 */
	public PayModelInfo(int itemid){
		m_Itemid = itemid;
	}
	
	public int m_Itemid;
	
	public String getModelName(){
		String outString = "";
		switch(m_Itemid){
		case 2:
			outString = Function.GetResourcesString(R.string.money_paytype_alipay);
			break;
		case 4:
			outString = Function.GetResourcesString(R.string.money_paytype_blandcom);
			break;
		case 5:
			outString = Function.GetResourcesString(R.string.money_paytype_huawei);
			break;
		case 3:
			outString = Function.GetResourcesString(R.string.money_paytype_weixin);
			break;
		}
		return outString;
	}
	public int getModelIco(){
		int outid = 0;
		switch(m_Itemid){
		case 2:
			outid = R.drawable.money_paytype_ico_alipay;
			break;
		case 4:
			outid = R.drawable.money_paytype_ico_blandcom;
			break;
		case 5:
			// Id 5 has a name but no icon, so callers get 0 here, the same as for an unknown id.
			outid = 0;
			break;
		case 3:
			outid = R.drawable.money_paytype_ico_weixin;
			break;
		}
		return outid;
	}
	
}
