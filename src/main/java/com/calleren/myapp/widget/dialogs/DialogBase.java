/*
 * Base dialog that all dialogs here extend: each constructor keeps the caller's context and caches
 * the dialog's window, so subclasses can adjust window attributes through setProperty straight
 * from their own constructors, before the dialog is shown.
 */
package com.calleren.myapp.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.calleren.myapp.R;

/**
 * Dialog基类
 *
 */
public class DialogBase extends Dialog
{
	public boolean m_showDialogIco = true;

	public DialogBase(Context c_s)
	{
		super(c_s, R.style.dialogbase);
		this.m_context_s = c_s;
		// The window is cached here so setProperty works before onCreate runs.
		this.m_window = this.getWindow();
	}

	public DialogBase(Context c_s, int style)
	{
		super(c_s, style);
		this.m_context_s = c_s;
		this.m_window = this.getWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	protected Window m_window = null;
	/** 外部对象Tag1 */
	protected Object m_Tag = null;
	/** 外部对象Tag2 */
	protected Object m_Tag2 = null;

	// 传递过来的Activity上下文环境
	protected Context m_context_s;

	public Object getTag()
	{
		return m_Tag;
	}

	public Object getTag2()
	{
		return m_Tag2;
	}

	public DialogBase setTag(Object tag)
	{
		this.m_Tag = tag;
		return this;
	}

	public DialogBase setTag2(Object tagb)
	{
		this.m_Tag2 = tagb;
		return this;
	}

	public Context getSuperContext()
	{
		return m_context_s;
	}

	/**
	 * Replaces the window's whole attribute set; callers pass the params they read and changed
	 * from the same window.
	 */
	public void setProperty(WindowManager.LayoutParams property)
	{
		this.m_window.setAttributes(property);
	}

}
