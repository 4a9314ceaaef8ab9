/*
 * Shows a modal tip dialog with a title, body text, confirm button and close icon, filled from a
 * SystemTipInfo. The constructors inflate the layout once, onCreate installs it as content, and
 * setInfo or setTitle write into its views afterward. SetListener binds both buttons to one
 * callback, which is told the pick before the dialog cancels. The view fields are only set when a
 * non-null context was given, so the setters and SetListener depend on it.
 */
package com.calleren.myapp.widget.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.model.overt.SystemTipInfo;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.lib.AppLogs;

/**
 * 系统提示
 */
public class DialogSystemTip extends DialogBase {
	SystemTipInfo m_info = null;
	TextView m_tv_title = null;
	TextView m_tv_body = null;
	Button m_bt_OK = null;
	ImageView m_bt_Cancel = null;
	RelativeLayout mRootView = null;
	Context m_context_s = null;

	/**
	 * True between show() and cancel(); this class never reads it.
	 */
	boolean m_show = false;

	private ISystemTipShowDialogs m_iViewCallBack = null;

	public DialogSystemTip(Context context) {
		super(context);
		initDialogs(context, 0);
	}

	public DialogSystemTip(Context context, int theme) {
		super(context, theme);
		initDialogs(context, theme);
	}

	/**
	 * Runs from both constructors. The mRootView check prevents a second inflation, and with a
	 * null context every view field stays null.
	 */
	private void initDialogs(Context context, int theme) {
		m_context_s = context;

		if (mRootView == null) {
			if (context != null) {

				mRootView = (RelativeLayout) LayoutInflater
						.from(context)
						.inflate(
								R.layout.widgetview_dialogs_systemtip,
								null);

				m_tv_title = (TextView) mRootView
						.findViewById(R.id.widgetview_dialogs_systemtip_title);
				m_tv_body = (TextView) mRootView
						.findViewById(R.id.widgetview_dialogs_systemtip_body);
				m_bt_OK = (Button) mRootView
						.findViewById(R.id.widgetview_dialogs_systemtip_ok);
				m_bt_Cancel = (ImageView) mRootView
						.findViewById(R.id.widgetview_dialogs_systemtip_cancel);
			}
		}

		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On screens wider than 1000 px the content is fixed at 1000 px wide with wrapped height.
		if (ViewConfig.screenWidth > 1000) {
			super.setContentView(mRootView,
					new ViewGroup.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			super.setContentView(mRootView);
		}

	}

	public void SetListener(ISystemTipShowDialogs iViewCallBack) {
		m_iViewCallBack = iViewCallBack;

		// The buttons exist only when a context was given, so handlers are bound only then.
		if (m_context_s != null) {
			SetListener();
		}
	}

	void SetListener() {
		// With no callback stored, no handlers are attached and the buttons do nothing.
		if (m_iViewCallBack == null) {
			return;
		}

		m_bt_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is read at click time, so a later SetListener call changes the
				// receiver.
				if (m_iViewCallBack != null) {
					m_iViewCallBack.EventActivated(SystemEnum.DialogPick.ok,
							DialogSystemTip.this);
				}
				cancel();
			}
		});

		m_bt_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_iViewCallBack != null) {
					m_iViewCallBack.EventActivated(SystemEnum.DialogPick.cancel,
							DialogSystemTip.this);
				}
				cancel();
			}
		});
	}

	public void show() {
		m_show = true;

		// Exceptions from showing the window are logged instead of reaching the caller.
		try {
			super.show();
		} catch (Exception e) {
			AppLogs.PrintException(e);
		}
	}

	public void cancel() {
		m_show = false;

		super.cancel();
	}

	public void setTitle(CharSequence title) {
		m_tv_title.setText(title);
	}

	public void setTitle(int resId) {
		m_tv_title.setText(resId);
	}

	public void setInfo(SystemTipInfo info) {
		m_info = info;

		initData();
	}

	public SystemTipInfo getInfo() {
		return m_info;
	}

	void initData() {
		if (m_info != null) {

			m_tv_title.setText(m_info.m_title);

			// A null info leaves the views unchanged. A null description becomes an empty body,
			// and an empty action name falls back to the default OK text.
			m_tv_body.setText(m_info.m_describe == null ? "" : m_info.m_describe);

			if (StringUtil.StringEmpty(m_info.m_actionName)) {
				m_bt_OK.setText(R.string.dialog_ok);
			} else {
				m_bt_OK.setText(m_info.m_actionName);
			}
		}
	}

	public interface ISystemTipShowDialogs {
		void EventActivated(SystemEnum.DialogPick type,
                            DialogSystemTip mDialogs);
	}
}
