package com.calleren.myapp.model.api;

import java.util.ArrayList;

/**
 * RechargeGoodsInfo
 * 
 */
public class RechargeGoodsInfo {

    /**
     * Holds one recharge product: id, price, info text, supported payment modes, image URL, title
     * text and color lists, tags, colors, a link, a card tip and full info text.
     */
    public long m_id;
	/**
	 * 商品价格
	 */
	public String m_money;
	public String m_info;
	/**
	 * 支持的付款类型
	 */
	public String m_paymodes;
	/**
	 * 图片地址
	 */
	public String m_ImagePathUrl;
	/**
	 * 标题内容色
	 */
	public ArrayList<String> m_titleNameColor;
	/**
	 * 标题内容
	 */
	public ArrayList<String> m_titleName;

    public boolean m_isNew = false;
    public String m_tags = null;
    public String m_hotColor = null;
    public String m_infoColor = null;
    /**
     * 跳转地址
     */
    public String m_infoUrl = null;
    /**
     * 充值卡提示
     */
    public String m_payCardTip = null;
    public String m_fullInfo;
}
