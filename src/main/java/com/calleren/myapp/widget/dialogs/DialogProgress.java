/*
 * Centred dialog that shows a single message line, inflated in the constructor and set as content
 * in onCreate. setTitle writes into the layout's text view rather than the window title, and the
 * window is kept opaque with centre gravity.
 */
package com.calleren.myapp.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleren.myapp.R;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.lib.AppLogs;

public class DialogProgress extends Dialog
{

	private Window m_window = null;

	// 附着对象
	private Object Tag = null;
	// 主消息文本提示控件
	private TextView MessageView = null;
	/**
	 * 主面板
	 */
	private LinearLayout m_layoutPanel = null;
	private Context context_s;

	public DialogProgress(Context context)
	{
		super(context, R.style.dialogbase);

		this.context_s = context;
		m_window = getWindow();

		// The panel and text view are created only for a non-null context, and both setTitle
		// overloads do nothing without the panel.
		if (m_layoutPanel == null && context_s != null)
		{
			// 主面板
			m_layoutPanel = (LinearLayout) LayoutInflater.from(context_s).inflate(
					R.layout.widgetview_dialogs_progress, null);
			MessageView = (TextView) m_layoutPanel
					.findViewById(R.id.widgetiew_dialogs_progress_text);
		}
		setProperty();
	}

	@Override
	public void cancel()
	{
		// Makes the dialog cancelable first, then cancels it.
		setCancelable(true);
		super.cancel();
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	@Override
	public void hide()
	{
		super.hide();
	}

	@Override
	public void show()
	{
		try
		{
			// Errors raised while showing are logged, not passed to the caller.
			super.show();
		} catch (Exception e)
		{
			AppLogs.PrintException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// No-title must be requested ahead of setContentView.
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(m_layoutPanel);
	}

	public void setTag(Object obj)
	{
		Tag = obj;
	}

	public Object getTag()
	{
		return Tag;
	}

	/**
	 * 添加消息提示
	 */
	@Override
	public void setTitle(CharSequence text)
	{
		if (m_layoutPanel != null)
		{
			// Null clears the message text.
			if (text != null)
			{
				String strTitle = text.toString();
				// 写入消息提示
				MessageView.setText(strTitle);
			}
			else
			{
				MessageView.setText("");
			}
		}
	}

	/**
	 * 添加消息提示
	 */
	@Override
	public void setTitle(int iTitleTextId)
	{
		if (m_layoutPanel != null)
		{
			// Looks up the resource text and passes it to the CharSequence overload.
			String sText = Function.GetResourcesString(iTitleTextId);
			this.setTitle(sText);
		}
	}

	// 设置窗口的属性
	public void setProperty()
	{
		// Sets full opacity and centre gravity on the window captured in the constructor.
		WindowManager.LayoutParams attributes = m_window.getAttributes();
		attributes.alpha = 1;
		// 居中
		attributes.gravity = Gravity.CENTER;
		this.setProperty(attributes);
	}

	public void setProperty(WindowManager.LayoutParams attributes)
	{
		m_window.setAttributes(attributes);
	}

}
