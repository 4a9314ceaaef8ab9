/*
 * Shows a full-screen introduction of PageSize pages that scrolls sideways and snaps to a page
 * after each swipe. A touch release or a fling calls setPageX. It picks the target page from the
 * scroll offset and PageIndex, updates the page indicator and starts SetAnimation. A Timer task
 * then posts step messages to myhander, which moves the scroll view on the UI thread toward the
 * target offset. The "appGoTo" extra read at creation decides which buttons show, and where the
 * buttons and the back key lead through chooseBack.
 */
package com.calleren.myapp.appUi.activity.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drake.statusbar.StatusBarKt;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appUi.MainTab;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.tools.StatisticsManager;

import java.util.Timer;
import java.util.TimerTask;

public class AppPreview extends Activity {

	LinearLayout pgae_content;
	HorizontalScrollView pgae_scroll;
	int pageSpeet = 5;
	int PageSize = 4;
	int PageIndex = 1;
	/**
	 * Computed once during field initialisation, so ViewConfig.screenWidth must already be set
	 * when the activity is created; for example a width of 1080 gives 4320.
	 */
	int ContentWidth = ViewConfig.screenWidth * PageSize;
	@Override
	public void onCreate(Bundle icicle) {
		// Requesting a window feature has to happen before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(icicle);
		m_to = getIntent().getStringExtra("appGoTo");	
		// Built before any view exists; the touch listener installed in initConView forwards every
		// event except ACTION_UP to it.
		gestureDetector =  new GestureDetector(new MySimpleGesture());
		setContentView(R.layout.ui_activity_app_preview);
		StatusBarKt.immersive(this, getResources().getColor(R.color.orangeLighten), false);
		AppData.UpdateShowIntroduce();
	}
	
	Button m_login;
	Button m_reg;
	Button m_go;
	
	Timer animationTimer = null;
	MyTimerTask animationTask = null;
	
	/** 设置动画 **/
	private void SetAnimation(final int x_1, final int x_2) {
		// Cancelling the previous timer stops its task from posting more steps, so only one
		// animation drives the scroll view at a time.
		if(animationTimer != null) { 
			animationTimer.cancel(); 
			animationTimer = null;
        }
		animationTask = new MyTimerTask(); 
		animationTask.setX(x_1, x_2);
        animationTimer = new Timer();
        animationTask.timer = animationTimer;
        // First run after 2 ms, then every 1 ms; each run posts at most one step message.
        animationTimer.schedule(animationTask, 2, 1);
	}
	
	/**
	 * Created during field initialisation, so it uses the main looper; scrollTo runs on the UI
	 * thread. A step moves pageSpeet px (never past des) while more than one pixel from des, otherwise 1 px.
	 */
	private Handler myhander = new Handler() {
        public void handleMessage(Message msg) {
        	if (msg.what==1) { 
        		int des = (Integer)msg.obj;
        		int this_speed = 1;
        		// For example, with scrollX 1073 and des 1080 the step is min(5, 7) = 5, giving
        		// 1078, and then min(5, 2) = 2, giving 1080.
        		if(pgae_scroll.getScrollX()+1 < des)
        			this_speed = Math.min(pageSpeet, des - pgae_scroll.getScrollX());
        		pgae_scroll.scrollTo(pgae_scroll.getScrollX()+this_speed, pgae_scroll.getScrollY());
        	}//结束if(msg.what==1) 
        	//第2种情况：代表左移动 
        	if (msg.what==0) { 
        		int des = (Integer)msg.obj;
        		int this_speed = 1;
        		if(pgae_scroll.getScrollX()-1 > des)
        			this_speed = Math.min(pageSpeet, pgae_scroll.getScrollX() - des);
        		pgae_scroll.scrollTo(pgae_scroll.getScrollX()-this_speed, pgae_scroll.getScrollY());
        	} //结束if(msg.what==0) 
        	super.handleMessage(msg); 
        } 
    };
	
	/**
	 * Runs on the timer thread and only counts how many step messages to send, moving its own
	 * counter by pageSpeet per run. The handler reads the real scroll position itself, and the
	 * task cancels its own Timer once the counter reaches the end.
	 */
	private class MyTimerTask extends TimerTask { 
        private int startX; 
        private int endX;
        private int endx_sub;
        private boolean IsAdd = false;
        private Timer timer;

        public void setX(int x_1,int x_2) {
        	endX = x_2;
        	startX = x_1;
        	// Equal start and end count as a right move; the first run then cancels the timer
        	// without posting a message.
        	if (endX >= startX)
        		IsAdd = true; 
        	else 
        	{ 
        		IsAdd = false;
        		// The target is kept apart because the left branch of run reuses endX as its
        		// counter.
        		endx_sub = endX;
        	} 
        }
        
        @Override 
        public void run() {
        	//如果IsAdd为true代表是右移动的 
        	if (IsAdd==true) {
        		if (startX >= endX) { 
        			//每次加pageSpeet像素之后,有可能会使startX>endX;为了防止这种状况发生,此时,这里进行二次修正. 
        			startX=endX;
        			// Cancels the timer running this task.
        			timer.cancel(); 
        		} else { 
        			// For example, 0 to 1080 takes 216 runs, and each run posts a message carrying
        			// 1080.
        			startX = startX + pageSpeet; 
        			Message message = myhander.obtainMessage();
        			message.what=1;//标记为1的时候,代表着要通知handler处理器进行右移动 
        			message.obj = endX;
        			myhander.sendMessage(message);
        		} 
        	} else  
        	{ 
        		//此时是进行左移动
        		if (endX >= startX) { 
        			//同理再次进行安全判断 
        			endX = startX; 
        			timer.cancel();
        		} else {
        			// A left move counts endX up toward startX; for example, 2160 to 1080 posts
        			// 216 messages, each carrying the original target 1080.
        			endX = endX + pageSpeet;
        			Message message = myhander.obtainMessage(); 
        			message.what=0;//标记为0的时候,代表着要通知handler处理器进行左移动 
        			message.obj = endx_sub;
        			myhander.sendMessage(message);
        		} 
        	}//结束IsAdd的判断 
        } 
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so views are looked up again, resized and given fresh listeners
		// each time.
		initConView();
		StatisticsManager.operateStart(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatisticsManager.operateEnd(this);
	}
	
	private void initConView()
	{
		m_login = (Button) findViewById(R.id.app_preivew_button_login);
		m_reg = (Button) findViewById(R.id.app_preivew_button_reg);
		m_go = (Button) findViewById(R.id.app_preivew_button_go);
		setButtonUi();
		pgae_scroll = (HorizontalScrollView) findViewById(R.id.app_preivew_page_scroll);
		pgae_content = (LinearLayout) findViewById(R.id.app_preivew_pgae_content);
		// The cast requires the content's parent to give FrameLayout params; the width is set to
		// PageSize screens so that each page is one screen wide.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pgae_content.getLayoutParams();
		lp.width = ContentWidth;
		pgae_content.setLayoutParams(lp);
	    //设置控件滚动范围
		RelativeLayout.LayoutParams vc2 = (RelativeLayout.LayoutParams)pgae_scroll.getLayoutParams();
		vc2.width = ViewConfig.screenWidth;
		vc2.height = ViewConfig.screenHeight;
		pgae_scroll.setLayoutParams(vc2);
		pgae_scroll.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
            	
        		int ea = event.getAction();
        		// Releasing the finger is consumed here and triggers the snap. All other events go
        		// to gestureDetector, whose onFling also calls setPageX.
        		if(ea ==MotionEvent.ACTION_UP)
        		{
        			setPageX();
        			return true;
        		}
        		return gestureDetector.onTouchEvent(event);  
        	}  
        });
		setRealtive_View(findViewById(R.id.app_preivew_r1)); 
		setRealtive_View(findViewById(R.id.app_preivew_r2)); 
		setRealtive_View(findViewById(R.id.app_preivew_r3)); 
		setRealtive_View(findViewById(R.id.app_preivew_r4)); 
		setGoOnClick();
		pgae_scroll.setLongClickable(true);
	}
	
	/**
	 * Set in onCreate from the "appGoTo" extra, which replaces this default.
	 */
	String m_to = ""; //go to 哪个页面
	
	private void setButtonUi()
	{
		// Only a "main" or empty target shows the single go button; any other target leaves the
		// login and register buttons as the layout sets them.
		if(!("main".equals(m_to)) && !StringUtil.StringEmpty(m_to))
			return;
		m_go.setVisibility(View.VISIBLE);
		m_login.setVisibility(View.GONE);
		m_reg.setVisibility(View.GONE);
	}
	
	private void setGoOnClick()
	{
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.app_preivew_button_login:
					//已有帐号
					chooseBack(2);
					break;
				case R.id.app_preivew_button_reg:
					//注册
					chooseBack(0);
					break;
				case R.id.app_preivew_button_go:
					//返回首页
					chooseBack(-1);
					break;
				}
			}
		};
		
		m_login.setOnClickListener(listener);
		m_reg.setOnClickListener(listener);
		m_go.setOnClickListener(listener);
	}
	
	//-1为直接关闭当前页  0为注册  2为登录
	private void chooseBack(int main_type)
	{
		// -1 closes at once; 0 and 2 are passed to MainTab.openMainUi, and any other value is
		// passed as -1.
		if(main_type == -1)
		{
			AppPreview.this.finish();
			return;
		}
		if(main_type == 0 || main_type == 2)
			MainTab.openMainUi(AppPreview.this, 
				AppPreview.this.getIntent(), main_type);
		else
			MainTab.openMainUi(AppPreview.this, 
					AppPreview.this.getIntent(), -1);
		
		// The screen is finished 700 ms after the main UI is opened rather than right away.
		waitCloseUI();
	}
	
	private void waitCloseUI()
	{
		// The Handler is bound to the calling UI thread, so finish runs there.
		new Handler().postDelayed(new Runnable(){    
		    public void run() {    
		    	 AppPreview.this.finish();
		    }    
		 }, 700); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no target the back key just closes; otherwise it opens the main UI in register
			// mode 0. Returning true keeps the default back handling from running.
			chooseBack(StringUtil.StringEmpty(m_to) ? -1 : 0);
			System.gc();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void SetView(int v,boolean t)
	{		
		// v is the 1-based page number, the same as PageIndex; any other value changes nothing.
		switch(v)
		{
		case 1:
			findViewById(R.id.app_preivew_page_1).setBackgroundResource(t?R.drawable.app_preview_index_yes:R.drawable.app_preview_index_no);
			break;
		case 2:
			findViewById(R.id.app_preivew_page_2).setBackgroundResource(t?R.drawable.app_preview_index_yes:R.drawable.app_preview_index_no);
			break;
		case 3:
			findViewById(R.id.app_preivew_page_3).setBackgroundResource(t?R.drawable.app_preview_index_yes:R.drawable.app_preview_index_no);
			break;
		case 4:

			findViewById(R.id.app_preivew_page_4).setBackgroundResource(t?R.drawable.app_preview_index_yes:R.drawable.app_preview_index_no);
			break;
		}
	}
	 
	public LinearLayout layoutcharge;
	private GestureDetector gestureDetector;
	
	//重新设置view的宽度 让其充满全屏
	public void setRealtive_View(View v)
	{
		// The cast requires a LinearLayout parent. Making every page exactly one screen wide
		// places page n at offset (n-1) * screenWidth.
		LinearLayout.LayoutParams vc = (LinearLayout.LayoutParams)v.getLayoutParams();
		vc.width = ViewConfig.screenWidth;
		v.setLayoutParams(vc);
	}
	
	public void setPageX()
	{
		// The indicator of the old page is cleared first, and the new PageIndex is highlighted at
		// the end.
		int sx = pgae_scroll.getScrollX();
		//更换页码指示器
		SetView(PageIndex, false);
		 
		// An offset of 0 while on page 1, such as after a release without dragging, advances to
		// page 2.
		if(sx == 0 && PageIndex == 1)
		{
			//滚动第二页
			SetAnimation(sx, ViewConfig.screenWidth);
			PageIndex = 2;
		}else if(sx < 1)
		{
			//滚动第一页
			SetAnimation(sx, 0);
			PageIndex = 1;
		}else if(sx > ContentWidth-ViewConfig.screenWidth || sx == ContentWidth-ViewConfig.screenWidth)
		{
			//最后一页 滚动至最后一页
			SetAnimation(sx, ContentWidth-ViewConfig.screenWidth);
			PageIndex = PageSize;
		}else
		{
			// The offset is split into whole pages s and the remainder t; with width 1080 and sx
			// 1500, s is 1 and t is 420.
			int s = sx/ViewConfig.screenWidth;
			int t = sx%ViewConfig.screenWidth;
			// Resting exactly on a page boundary advances one page.
			if(t == 0)
			{
				SetAnimation(sx, (s+1)*ViewConfig.screenWidth);
				PageIndex ++;
			}
			else if(t<0)
			{
				if(s+1 == PageIndex)
				{
					//滚动后  再次滚动前一页
					SetAnimation(sx, s*ViewConfig.screenWidth);
				}else
				{
					//已进入下一页
					SetAnimation(sx, s*ViewConfig.screenWidth);
					PageIndex --;
				}
			}else 
			{
				// Dragging back from page 2 (PageIndex 2) to sx 700 gives s = 0 = PageIndex - 2,
				// so the scroll snaps to 0 and PageIndex becomes 1. From page 2 at sx 1500, s is
				// 1, so the scroll snaps forward to 2160 and PageIndex becomes 3.
				if(s == PageIndex - 2)
				{
					//滑动后  再次滑动回当前页
					if(t>=0)
					{
						SetAnimation(sx, (PageIndex - 2)*ViewConfig.screenWidth);
						PageIndex --;
					}
					else
						SetAnimation(sx, (PageIndex - 1)*ViewConfig.screenWidth);
				}else
				{
					//滚动后 进入下一页
					SetAnimation(sx, (s+1)*ViewConfig.screenWidth);
					PageIndex++;
					// If PageIndex has moved more than two past the target page s+1, it is reset
					// to that page.
					if(PageIndex - (s+1)>2)
						PageIndex = s+1;
				}
			}
		} 
		SetView(PageIndex, true);	
	}
	
	/**
	 * Only onFling acts, by snapping the page; scroll and tap callbacks return false, and the rest
	 * keep the default behaviour.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		//按下  
        @Override  
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);  
        }
        
        //抛掷
        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) { 
        	setPageX();
        	return false;  
        }  
  
        //长按  
        @Override  
        public void onLongPress(MotionEvent e) {  
            super.onLongPress(e);  
        }  
  
        //滚动  
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {  
        	return false;  
        }  
  
        //按住  
        @Override  
        public void onShowPress(MotionEvent e) {  
            super.onShowPress(e);  
        }  
  
        //点击一下  
        @Override  
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;  
        }  
  
        //单击抬起  
        @Override  
        public boolean onSingleTapUp(MotionEvent e) {  
            return false;  
        }  
	}

	public void setTextViewColor(TextView v,int c)
	{
	}
}
