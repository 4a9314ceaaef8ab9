/*
 * Refresh bar that inflates its layout in both constructors, so its views are ready as soon as it
 * is built. setLoadState switches between a loading panel with a text line and an error panel with
 * a message and a retry button. The retry button calls the callback set through setTryCallBack.
 */
package com.calleren.myapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.platform.codes.events.SimpleCallBack;
import com.calleren.myapp.R;

public class ProcessBarExt extends LinearLayout
{
    public ProcessBarExt(Context context)
	{
		super(context);

		// Must be set before bindLinearLayout, which gets its LayoutInflater from this context.
		m_context = context;
		bindLinearLayout();
	}

	public ProcessBarExt(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		m_context = context;
		bindLinearLayout();
	}

	public Context m_context;
	private LinearLayout m_barMainLayout;
	void bindLinearLayout()
	{
		LayoutInflater li = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the refresh bar layout becomes a child of this view.
		li.inflate(R.layout.widgetview_refreshbar, this, true);

		m_barMainLayout = (LinearLayout) findViewById(R.id.widgetview_refreshbar_main);

		// The text, progress and error views are found under the main layout, while the two panels
		// are found from this view.
		m_tv_missNumText = (TextView) m_barMainLayout
				.findViewById(R.id.widgetview_refreshbar_text);
		m_pb_loadTimer = (ProgressBar) m_barMainLayout
				.findViewById(R.id.widgetview_refreshbar_load);

		m_loadLayout = (LinearLayout) findViewById(R.id.widgetview_refreshbar_load_layout);
		m_errorLoadLayout = (LinearLayout) findViewById(R.id.widgetview_refreshbar_load_error_layout);
		m_tv_error_tip = (TextView) m_barMainLayout
				.findViewById(R.id.widgetview_refreshbar_load_error_text);
		m_btn_errorGo = (Button) m_barMainLayout.findViewById(R.id.widgetview_refreshbar_load_error_try);
	}

	private SimpleCallBack m_viewCallBack;
	public void setTryCallBack(SimpleCallBack cb)
	{
		// The click handler reads m_viewCallBack when clicked, so a later non-null callback takes
		// effect without a new listener. Passing null removes the click listener.
		m_viewCallBack = cb;
		if(cb!=null)
		{
			m_btn_errorGo.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					if(m_viewCallBack!=null)
						m_viewCallBack.callback(1, ProcessBarExt.this);
				}
			});
		}else{
			m_btn_errorGo.setOnClickListener(null);
		}
	}

	public void setErrorButtonText(int strId)
	{
		m_btn_errorGo.setText(strId);
	}


	public void setErrorButtonText(CharSequence text)
	{
		m_btn_errorGo.setText(text);
	}

	public void setErrorText(int strId)
	{
		m_tv_error_tip.setText(strId);
	}

	public void setErrorText(CharSequence text)
	{
		m_tv_error_tip.setText(text);
	}


	public void setText(int strId)
	{
		m_tv_missNumText.setText(strId);

		updateLoadTimerHere();
	}

	public void setText(CharSequence text)
	{
		m_tv_missNumText.setText(text);
		updateLoadTimerHere();
	}

	TextView m_tv_error_tip;
	Button m_btn_errorGo;
	private LinearLayout m_loadLayout;
	private LinearLayout m_errorLoadLayout;
	public void setLoadState(boolean bload)
	{
		// Exactly one panel is shown: true shows the loading panel, false shows the error panel.
		if(bload)
		{
			m_loadLayout.setVisibility(View.VISIBLE);
			m_errorLoadLayout.setVisibility(View.GONE);
		}else{
			m_loadLayout.setVisibility(View.GONE);
			m_errorLoadLayout.setVisibility(View.VISIBLE);
		}
	}
	public void setMainVisibility(int vis)
	{
		// Hides or shows the whole bar, both panels included.
		m_barMainLayout.setVisibility(vis);
	}

	private TextView m_tv_missNumText;
	private ProgressBar m_pb_loadTimer;
	void updateLoadTimerHere()
	{
	}


}
