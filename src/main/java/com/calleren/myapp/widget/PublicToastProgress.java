/*
 * Shows a progress spinner and a tip inside a layout passed to setRootLayout, which must be called
 * before any other method. Show makes the root visible and posts a tick to the main looper every
 * 200 ms. The overlay hides once the elapsed time would exceed the duration, and a duration of 0
 * keeps it until Cancel.
 */
package com.calleren.myapp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calleren.myapp.R;
import com.calleren.myapp.tools.Function;

public class PublicToastProgress {

	Context m_context;
	ViewGroup m_rootLayout;
	ProgressBar m_pro;
	TextView m_tip;

	public PublicToastProgress(Context context) {
		m_context = context;
	}

	public void setRootLayout(ViewGroup layout)
	{
		m_rootLayout = layout;
		m_pro = (ProgressBar)m_rootLayout.findViewById(R.id.widgetview_public_progress_pro);
		m_tip = (TextView)m_rootLayout.findViewById(R.id.widgetview_public_progress_text);

	}

	public static int getRootDefaultLayoutId()
	{
		return R.id.widgetview_public_progress_layout;
	}

	private String ShowText = null;
	public void SetShowText(int resId)
	{
		// A resId of zero or less is taken as no text and clears the tip.
		if( resId > 0 )
			SetShowText(Function.GetResourcesString(resId));
		else
			SetShowText("");
	}

	public void SetShowText(String text)
	{
		ShowText = text;
		m_tip.setText(text);
	}
	Handler handler = null;
	boolean isRunning = false;
	public boolean IsRuning()
	{
		return isRunning;
	}
	long ShowTimeSencond = 2000; //默认显示时间为2秒 另 0 为一直显示...
	int 	m_minMilue = 200;		//每步  200毫秒
	long	RuntTime = 0;
	private boolean IsLoadIco = true; 	//是否显示加载图标
	public void Show()
	{
		Show(2000L);
	}

	public void Show( int Second )
	{
		// The long multiply keeps large second counts from overflowing int; 3 becomes 3000 ms.
		Show(Second*1000L);
	}

	public void Show( long MileSecond )
	{
		// Show(0) while already showing with no time limit is ignored.
		if( isRunning && MileSecond == 0 && ShowTimeSencond == MileSecond )
			return;


		if(MileSecond==0)
			ShowTimeSencond = 0;//一直显示
		else
		{
			// A negative duration becomes 1000 ms.
			if( MileSecond < 0 )
				ShowTimeSencond = 1000;
			else
				ShowTimeSencond = MileSecond;
		}

		RuntTime = 0;

		// Restarting removes the pending tick, so only one tick chain runs; the root hidden by
		// Cancel is shown again below.
		if( isRunning )
			Cancel();
		isRunning = true;

		if( IsLoadIco )
			m_pro.setVisibility(View.VISIBLE);
		else
			m_pro.setVisibility(View.GONE);

		if( handler == null )
			handler = new Handler(Looper.getMainLooper());

		if( AlertToastShow == null )
		{
			// One Runnable is created and reused, so removeCallbacks in Cancel finds the posted
			// tick.
			AlertToastShow = new Runnable() {

				@Override
				public void run() {
					if(isRunning)
					{
						if( UpdateTime() )
						{
							handler.postDelayed(AlertToastShow, m_minMilue);
						}
					}

				}
			};
		}

		handler.postDelayed(AlertToastShow, m_minMilue);

		m_rootLayout.setVisibility(View.VISIBLE);
	}

	private Runnable AlertToastShow = null;
	public void Cancel()
	{
		isRunning = false;
		RuntTime = 0;

		if( handler != null && AlertToastShow != null )
			handler.removeCallbacks(AlertToastShow);

		m_rootLayout.setVisibility(View.GONE);

		m_pro.animate().cancel();//停止旋转动画
	}

	/**
	 * true 为继续显示
	 * false 为已取消显示
	 */
	private boolean UpdateTime()
	{
		if( ShowTimeSencond != 0 )
		{
			// Example with 2000 ms: the ticks at 200 to 2000 ms add 200 each. At 2200 ms, 2000+200
			// exceeds 2000, so Cancel hides the overlay.
			if( RuntTime+m_minMilue > ShowTimeSencond )
			{
				Cancel();
				return false;
			}else
				RuntTime += m_minMilue;
		}

		return true;
	}

}
