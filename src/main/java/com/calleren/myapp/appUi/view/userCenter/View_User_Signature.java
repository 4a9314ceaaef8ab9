/*
 * Edits the user's signature on top of the shared counted-input view. It preloads the "signature"
 * intent extra, limits input to at most 50 characters, and returns the edited text to the host
 * activity under the same key.
 */
package com.calleren.myapp.appUi.view.userCenter;

import android.content.Intent;
import android.view.View;

import com.calleren.myapp.appUi.activity.UiProperty;
import com.calleren.myapp.appUi.view.property.View_PublicInputTextCount;

public class View_User_Signature extends View_PublicInputTextCount
{
	public View_User_Signature(UiProperty paramUiProperty)
	{
		super(paramUiProperty);
		super.onCreate(null);
		initConView();
	}

	/**
	 * 初始化控件
	 */
	private void initConView() {

		m_str_inputText = m_bindEntityActivity.getIntent().getStringExtra("signature");
		setAllowNumLength(0, 50);
		
		setText(m_str_inputText);
		

	}

	/**
	 * 返回按钮点击事件监听对象
	 */
	public View.OnClickListener getCallBackListener()
	{
		return new View.OnClickListener()
		{
			public void onClick(View paramAnonymousView)
			{
				callBackListerCheckSave();
			}
		};
	}

	/**
	 * 保存状态按钮点击事件监听对象
	 */
	public View.OnClickListener getSaveListener()
	{
		return new View.OnClickListener()
		{
			public void onClick(View paramAnonymousView)
			{
				saveSignData();
			}
		};
	}

	/**
	 * 点击了返回按钮
	 */
	void callBackListerCheckSave()
	{
		// Back finishes without returning any text, and does nothing at all while m_postHttpServer
		// is true.
		if (!m_postHttpServer)
			m_bindEntityActivity.childCompleteNotify();
	}

	/**
	 * 点击了保存按钮
	 */
	void saveSignData()
	{
		m_str_inputText_Temp = m_et_input.getText().toString();
		Intent ToSendDataIntent = new Intent();
		ToSendDataIntent.putExtra("signature",m_str_inputText_Temp);
		// The result code -1 equals Activity.RESULT_OK, so the host receives the current field
		// text, not the preloaded value.
		m_bindEntityActivity.childCompleteNotify(-1, ToSendDataIntent);
	}
}
