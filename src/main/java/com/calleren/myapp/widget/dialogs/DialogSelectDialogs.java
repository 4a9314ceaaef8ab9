/*
 * Builds a dialog from an inflated layout with a title row, an optional icon, a content area and
 * an ok/cancel button row. The content area holds either a caller's view or a message TextView
 * that is created on demand. setButtonProperty picks the visible buttons and the callback. A
 * button click reports a DialogPick to that callback, then by default closes the dialog and resets
 * title, icon and callback through dispose. When setCancelListenerIsButtonCancelListener is on, a
 * back-press or outside-touch cancel is routed to the same callback. m_isOnClickListener keeps the
 * cancel that follows a button click from reporting cancel a second time.
 */
package com.calleren.myapp.widget.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleren.myapp.R;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.lib.AppLogs;

/**
 * 对话框 --- 选择按钮
 */
public class DialogSelectDialogs extends DialogBase {

	/**
	 * Root of the inflated layout. It stays null only when the context is null, and several
	 * setters then return without doing anything.
	 */
	private LinearLayout m_layoutPanel = null;
	private LinearLayout m_buttonView = null;
	/**
	 * Content area. setContentView and setMessageViewInfo each remove all children before adding
	 * one, so getContentView can read child 0.
	 */
	private LinearLayout m_switchView = null;
	private Button m_button_ok = null;
	private Button m_button_cancel = null;
	private LinearLayout m_button_ok_layout = null;
	private LinearLayout m_button_cancel_layout = null;
	/**
	 * Receives ok/cancel picks. dispose clears it unless cancel routing is on, because
	 * m_myCancelListener still needs it then.
	 */
	private IDialogsCallBack m_listener = null;

	private TextView m_title_view = null;
	private ImageView m_image_view = null;
	
	/**
	 * When false, show leaves the button row's visibility exactly as it was.
	 */
	private boolean m_isShowButtonView = true;
	/**
	 * When false, the ok button reports its pick but leaves the dialog open; the cancel button
	 * always closes it.
	 */
	private boolean m_callBackCanCloseDialog = true;
	/**
	 * Reset to null whenever setContentView replaces the content, so the next setMessage builds a
	 * fresh TextView.
	 */
	private TextView m_messageView = null;
	
	private boolean m_cancelListenerIsButtonCancelListener = false;
	/**
	 * Caller's own cancel listener. m_myCancelListener calls it only when the cancel is not routed
	 * to m_listener.
	 */
	private OnCancelListener m_cancelListener = null;
	
    /**
     * Window attributes are read in setProperty, so m_window must be assigned before that call.
     */
    public DialogSelectDialogs(Context context) {
		super(context, R.style.dialogbase);
		this.m_context_s = context;
        m_window = this.getWindow();
        
		if (this.m_layoutPanel == null && this.m_context_s != null) {
			m_layoutPanel = (LinearLayout) LayoutInflater.from(this.m_context_s)
					.inflate(R.layout.widgetview_dialogs_dialogs, null);

			m_button_ok = (Button) m_layoutPanel.findViewById(R.id.widgetiew_dialogs_dialogs_button_ok);
			m_button_cancel = (Button) m_layoutPanel.findViewById(R.id.widgetiew_dialogs_dialogs_button_cancel);
			m_button_ok_layout = (LinearLayout) m_layoutPanel.findViewById(R.id.widgetiew_dialogs_dialogs_button_ok_layout);
			m_button_cancel_layout = (LinearLayout) m_layoutPanel.findViewById(R.id.widgetiew_dialogs_dialogs_button_cancel_layout);
			m_buttonView = (LinearLayout) m_layoutPanel.findViewById(R.id.widgetiew_dialogs_dialogs_button);
			m_switchView = (LinearLayout) m_layoutPanel.findViewById(R.id.widgetiew_dialogs_dialogs_switch);
			m_title_view = (TextView) m_layoutPanel.findViewById(R.id.widgetiew_dialogs_dialogs_title);
			m_image_view = (ImageView) m_layoutPanel.findViewById(R.id.widgetiew_dialogs_dialogs_imgage);
			
			// Loading the Logo icon and then hiding it leaves a drawable ready while the title
			// sits without an icon anchor.
			setTitle(R.string.diao_title_string);
			setDialogIco(SystemEnum.DialogsIco.Logo);
			setShowDialogIco(false);
		}
		
		this.setProperty();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the base setContentView because this class's overrides place views into the
        // content area, not the window.
        super.setContentView(m_layoutPanel, new ViewGroup.LayoutParams(this.getDialogWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

	@Override
	public void cancel() {
		// A plain cancel always resets title, icon and cancelable state through dispose.
		this.cancel(true);
	}
	
	public void cancel(boolean clearControl) {
		if (clearControl) {
			this.dispose();
		}
		
		super.cancel();
	}

	/**
	 * 释放对象
	 */
	public void dispose() {
		// With routing on, the callback is kept so a later back-press can still report cancel.
		if (!this.m_cancelListenerIsButtonCancelListener) {
			this.m_listener = null;
		}
		this.setCancelable(true);
		this.setTitle(null);
		this.setDialogIco(SystemEnum.DialogsIco.None);
	}

	@Override
	public void show() {
		// The icon is hidden on every show, so calling setShowDialogIco(true) before show has no
		// lasting effect.
		this.setShowDialogIco(false);
		if (this.m_isShowButtonView == true) {
			if (this.m_button_ok_layout != null && this.m_button_cancel_layout != null && this.m_buttonView != null) {
				// The row is shown when either button layout is visible. Otherwise it becomes
				// INVISIBLE and keeps its space; for example, after setButtonProperty(None) both
				// layouts are GONE and the row turns INVISIBLE.
				if (this.m_button_ok_layout.getVisibility() == View.VISIBLE || this.m_button_cancel_layout.getVisibility() == View.VISIBLE) {
					this.m_buttonView.setVisibility(View.VISIBLE);
				} else {
					this.m_buttonView.setVisibility(View.INVISIBLE);
				}
			} else {
				this.m_buttonView.setVisibility(View.INVISIBLE);
			}
		}
		// Any exception from the base show is logged rather than rethrown, so the dialog simply
		// stays hidden.
		try {
			super.show();
		} catch (Exception e) {
			AppLogs.PrintException(e);
		}
	}
	
	public void setSowButton(boolean isShowButton) {
		this.m_isShowButtonView = isShowButton;
	}
	
	public void setCallBackCanCloseDialog(boolean canCloseDialog) {
		this.m_callBackCanCloseDialog = canCloseDialog;
	}

	/**
	 * 设置Dialog图标
	 */
	public void setDialogIco(SystemEnum.DialogsIco para) {
		if (this.m_image_view != null) {
			// All four named icons map to the same drawable. None, and any other value, hides the
			// image.
			switch(para) {
				case Error:
					this.setCustomizeDialogIco(R.drawable.icon);
					break;
				case Warning:
					this.setCustomizeDialogIco(R.drawable.icon);
					break;
				case General:
					this.setCustomizeDialogIco(R.drawable.icon);
					break;
				case Logo:
					this.setCustomizeDialogIco(R.drawable.icon);
					break;
				default:
					this.m_image_view.setVisibility(View.GONE);
					break;
			}
		}
	}


	/**
	 * 设置Dialog图标
	 */
	public void setCustomizeDialogIco(Object widgetviewObject) {
		if (this.m_image_view != null) {
			// The image is shown only when the object is non-null and
			// DialogToast.GetInitSetImageView returns true.
			if (widgetviewObject == null || !(DialogToast.GetInitSetImageView(this.m_image_view, widgetviewObject))) {
				this.m_image_view.setVisibility(View.GONE);
			} else {
				this.m_image_view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		this.setContentView(layoutResID, null);
	}
	
	public void setContentView(int layoutResID, ViewGroup.LayoutParams params) {
		View v = LayoutInflater.from(this.m_context_s).inflate(layoutResID, null);
		this.setContentView(v, params);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (this.m_switchView == null) {
			return;
		}
		// Removes any earlier content, including a message view, before the new view is added.
		if (this.m_switchView.getChildCount() > 0) {
			this.m_switchView.removeAllViews();
		}
		this.m_messageView = null;
		if (view == null) {
			return;
		}
		// Null params fall back to addView's own default layout parameters.
		if (params == null) {
			this.m_switchView.addView(view);
		} else {
			this.m_switchView.addView(view, params);
		}
	}
	
	@Override
	public void setContentView(View view) {
		// Without explicit params, the view gets the shared fill parameters from ViewConfig.
		this.setContentView(view, ViewConfig.g_publicFillLayoutParms);
	}
	
	public void setMessage(int messageID) {
		String msg = Function.GetResourcesString(messageID);
		this.setMessage(msg);
	}
	
	public void setMessage(String msg) {
		if (this.setMessageViewInfo() == false) {
			return;
		}	
		m_messageView.setText(msg);
		// Sets the character threshold for left alignment: 18, or 14 on screens under 800 wide.
		// For example, a 16-character message is left-aligned on a 720-wide screen and centered on
		// a 1080-wide one.
		int wString = 18;
		if (ViewConfig.screenWidth < 800) {
			wString = 14;
		}
		if (msg != null && msg.length() > wString) {
			m_messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			m_messageView.setGravity(Gravity.CENTER);
		}
	}

	public void setMessage(SpannableString msg) {
		if (this.setMessageViewInfo() == false) {
			return;
		}
		m_messageView.setText(msg);
	}
	
	private boolean setMessageViewInfo() {
		if (this.m_switchView == null) {
			return false;
		}
		// A message view is built only when none exists. An existing one is reused, and only its
		// color and visibility are reset below.
		if (this.m_messageView == null || this.m_messageView.getClass() != TextView.class) {
			if (this.m_switchView.getChildCount() > 0) {
				this.m_switchView.removeAllViews();
			}
			
			m_messageView = new TextView(m_context_s);
			// Web URLs become links, and the scrolling movement method lets long text scroll
			// inside the view.
			m_messageView.setAutoLinkMask(Linkify.WEB_URLS);
			m_messageView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			m_messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
			m_messageView.setGravity(Gravity.CENTER);
			m_messageView.setTextSize(17);
	        m_messageView.setMaxEms(10);
			// Extra line spacing shrinks in steps as screen width drops below 800 and then below
			// 480.
			if (ViewConfig.screenWidth >= 800) {
	    		m_messageView.setLineSpacing(2.5f, 1.2f);
	        } else if (ViewConfig.screenWidth >= 480) {
	        	m_messageView.setLineSpacing(1.5f, 1.2f);
	        } else {
	        	m_messageView.setLineSpacing(1.2f, 1.2f);
	        }
			m_messageView.setPadding(1, 0, 1, 0);
			this.m_switchView.addView(m_messageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Runs on every call, so text color and visibility are restored even when the view is
		// reused.
		m_messageView.setTextColor(Function.GetResourcesColor(R.color.dialog_message_default_color));
		m_messageView.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * 获取显示的View
	 */
	public View getContentView() {
		if (this.m_switchView == null) {
			return null;
		}
		if (this.m_switchView.getChildCount() > 0) {
			return this.m_switchView.getChildAt(0);
		}
		
		return null;
	}
	
	/**
	 * 设置内容区域的内边距和外边距为 0
	 */
	public void setContentViewPaddingToZero() {
		this.m_switchView.setPadding(0, 0, 0, 0);
		((LinearLayout.LayoutParams)m_switchView.getLayoutParams()).setMargins(0, 0, 0, 0);
	}
	
	/**
	 * 设置是否显示Dialog图标
	 */
	public void setShowDialogIco(boolean isShowIco) {
		this.m_showDialogIco = isShowIco;
		if (this.m_showDialogIco == true) {
			// The title sits in a RelativeLayout. An anchor of 0 removes the RIGHT_OF rule so the
			// title no longer sits beside the icon.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.m_title_view.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.widgetiew_dialogs_dialogs_imgage);
			this.m_image_view.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.m_title_view.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, 0);
			this.m_image_view.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		if (this.m_layoutPanel != null) {
			if (title != null) {
				this.m_title_view.setText(title.toString());
			} else {
				// A null title shows empty text rather than leaving the previous title.
				this.m_title_view.setText("");
			}
		}
	}

	@Override
	public void setTitle(int title) {
		if (this.m_layoutPanel != null) {
			this.m_title_view.setText(Function.GetResourcesString(title));
		}
	}
	
	public String getTitle() {
		return this.m_title_view.getText().toString();
	}
	
	public void setCancelListenerIsButtonCancelListener(boolean bool) {
		this.m_cancelListenerIsButtonCancelListener = bool;
		// Turning routing on installs the wrapping cancel listener if it is not there yet.
		if (this.m_cancelListenerIsButtonCancelListener == true && this.m_myCancelListener == null) {
			this.setCancelListenerDefault();
		}
	}
	
	/**
	 * Installed at most once on the base dialog. It decides whether a cancel goes to m_listener or
	 * to m_cancelListener.
	 */
	private OnCancelListener m_myCancelListener = null;
	void setCancelListenerDefault() {
		if (this.m_myCancelListener == null) {
			this.m_myCancelListener = new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// The callback gets cancel only when routing is on, a callback exists and the
					// cancel did not come from a button click; otherwise the caller's listener
					// runs.
					if (m_cancelListenerIsButtonCancelListener && m_listener != null && m_isOnClickListener == false) {
						m_listener.EventActivated(SystemEnum.DialogPick.cancel, DialogSelectDialogs.this, null, null);
					} else if (m_cancelListener != null) {
						m_cancelListener.onCancel(dialog);
					}
				}
			};
			// Goes to the base class, because this class's override would store the wrapper as
			// m_cancelListener and call back into this method.
			super.setOnCancelListener(this.m_myCancelListener);
		}
	}
	
	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		this.m_cancelListener = listener;
		this.setCancelListenerDefault();
	}
	
	public void setOnCancelListener(OnCancelListener listener, boolean currenCoding) {
	}
    
    public void setButtonText(int oku, int cancelu) {
    	this.m_button_ok.setText(oku);
    	this.m_button_cancel.setText(cancelu);
    }

    public void setButtonText(String oks, String cancels) {
    	// A null argument keeps that button's current text.
    	if (oks != null) {
        	this.m_button_ok.setText(oks);
    	}
    	if (cancels != null) {
        	this.m_button_cancel.setText(cancels);
    	}
    }

    public void setButtonProperty(SystemEnum.DialogType type) {
    	this.setButtonProperty(type, null);
    }

    /**
     * Set by a button click before the dialog closes, so the routed cancel listener skips
     * reporting cancel again.
     */
    boolean m_isOnClickListener = false;
    public void setButtonProperty(SystemEnum.DialogType type, IDialogsCallBack listener) {
    	if (this.m_layoutPanel == null) {
    		return;
    	}
    	// Cleared on every configuration, so routing of a back-press cancel starts enabled.
    	this.m_isOnClickListener = false;
    	m_listener = listener;
    	int textButton = 0;
    	// Both buttons are hidden first. ok_cancel then falls into both switches, ok only into the
    	// first and cancel only into the second, so textButton ends at 0, 1 or 2.
    	this.m_button_ok_layout.setVisibility(View.GONE);
    	this.m_button_cancel_layout.setVisibility(View.GONE);
    	if (type != SystemEnum.DialogType.None) {
	    	switch(type) {
	    		case None:
	    			break;
	    		case ok_cancel:
	    		case ok:
	       			this.m_button_ok_layout.setVisibility(View.VISIBLE);
					this.m_button_ok.setOnClickListener(m_buttonOnClick);
					textButton++;
					break;
				default:
					break;
	    	}
	    	
	    	switch(type) {
	    		case None:
	    			break;
	    		case ok_cancel:
				case cancel:
					this.m_button_cancel_layout.setVisibility(View.VISIBLE);
					this.m_button_cancel.setOnClickListener(m_buttonOnClick);
					textButton++;
					break;
				default:
					break;
	    	}
	    	// With no visible button, the existing layout parameters are left unchanged.
	    	if (textButton > 0) {
		    	this.setButtonLayout(textButton);
	    	}
    	}
    }
    
    void setButtonLayoutParmesDefault(LinearLayout.LayoutParams lp) {
		lp.leftMargin = 0;
		lp.rightMargin = 0;
		lp.weight = 1;
    }
    void setButtonLayout(int textButton) {
		LinearLayout.LayoutParams lpOk = null, lpCancel = null;
		LinearLayout.LayoutParams lpTextButton = null;
		switch (textButton) {
			case 1:
				// Only one layout is visible here, so lpTextButton ends up as that button's
				// params; it gets weight 0 and a scaled width of 100.
				if (this.m_button_ok_layout.getVisibility() == View.VISIBLE) {
					lpOk = (LinearLayout.LayoutParams)this.m_button_ok.getLayoutParams();
				}
				if (this.m_button_cancel_layout.getVisibility() == View.VISIBLE) {
					lpCancel = (LinearLayout.LayoutParams)this.m_button_cancel.getLayoutParams();
				}
				if (lpOk != null) {
					lpTextButton = lpOk;
				}
				if (lpCancel != null) {
					lpTextButton = lpCancel;
				}
				if (lpTextButton != null) {
					this.setButtonLayoutParmesDefault(lpTextButton);
					lpTextButton.weight = 0;
					lpTextButton.width = ViewConfig.GetScreenScaleSize(100);
				}
				break;
			case 2:
				int iBoolean = 0;
				// Both buttons are 100 scaled units wide. The ok button's right margin and the
				// cancel button's left margin each add 5, giving a gap of 10 scaled units.
				if (this.m_button_ok.getVisibility() == View.VISIBLE) {
					lpOk = (LinearLayout.LayoutParams)this.m_button_ok.getLayoutParams();
					this.setButtonLayoutParmesDefault(lpOk);
					lpOk.weight = 0;
					lpOk.width = ViewConfig.GetScreenScaleSize(100);
					lpOk.rightMargin = ViewConfig.GetScreenScaleSize(5);
					iBoolean++;
				}
				if (this.m_button_cancel.getVisibility() == View.VISIBLE) {
					lpCancel = (LinearLayout.LayoutParams)this.m_button_cancel.getLayoutParams();
					this.setButtonLayoutParmesDefault(lpCancel);
					lpCancel.weight = 0;
					lpCancel.width = ViewConfig.GetScreenScaleSize(100);
					if (iBoolean != 0) {
						lpCancel.leftMargin = ViewConfig.GetScreenScaleSize(5);
						lpCancel.rightMargin = 0;
					} else {
						// When ok is not visible, cancel takes a right margin instead of a left
						// one.
						lpCancel.rightMargin = ViewConfig.GetScreenScaleSize(5);
					}
				}
				break;
			default:
				break;
		}
    }
    
    /**
     * Shared by both buttons. It tells them apart by view id and does nothing for other ids.
     */
    private android.view.View.OnClickListener m_buttonOnClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (m_listener != null) {
				int clickID = v.getId();
				switch(clickID) {
					case R.id.widgetiew_dialogs_dialogs_button_ok:
						m_isOnClickListener = true;
						m_listener.EventActivated(SystemEnum.DialogPick.ok, DialogSelectDialogs.this, null, null);
						break;
					case R.id.widgetiew_dialogs_dialogs_button_cancel:
						m_isOnClickListener = true;
						m_listener.EventActivated(SystemEnum.DialogPick.cancel, DialogSelectDialogs.this, null, null);
						break;
					default:
						break;
				}
			}
			// The cancel button always closes. The ok button closes only when
			// m_callBackCanCloseDialog is true; closing skips dispose inside cancel and calls it
			// afterwards.
			if (m_callBackCanCloseDialog == true || v.getId() == R.id.widgetiew_dialogs_dialogs_button_cancel) {
				DialogSelectDialogs.this.cancel(false);
				DialogSelectDialogs.this.dispose();
			} else {
				// The dialog stays open, so the flag is cleared and a later back-press can report
				// cancel again.
				m_isOnClickListener = false;
			}
		}
    };
    
    int getDialogWidth() {
    	// Dialog width is the shared dialog width minus 36 scaled units.
    	return ViewConfig.getDialogPublicWidth() - ViewConfig.GetScreenScaleSize(36);
    }

    /**
     * 设置当前Dialog的属性
     */
    public void setProperty(){ 
        WindowManager.LayoutParams lp = m_window.getAttributes(); 
        lp.alpha = 1.0f;
        lp.gravity = Gravity.CENTER;
        this.setProperty(lp); 
    }

    /**
     * 倒计时结束前禁用确定按钮，按钮上显示剩余秒数
     */
     public void setDownTimer(long millisInFuture) {
      	// Ticks every 1000 ms, and ok stays disabled until onFinish runs.
      	new WaitTimer(millisInFuture, 1000L).start();
      	this.m_button_ok.setEnabled(false);
     }
    
     class WaitTimer extends CountDownTimer {
   	  public WaitTimer(long millisInFuture, long countDownInterval) {
   	     super(millisInFuture, countDownInterval);
   	  }
   
   	  @Override
   	  public void onFinish() {
   		  // Restores the plain ok label once the countdown ends.
   		  DialogSelectDialogs.this.m_button_ok.setEnabled(true);
   		  DialogSelectDialogs.this.m_button_ok.setText(DialogSelectDialogs.this.m_context_s.getResources().getString(R.string.dialog_ok));
   	  }
   
   	  @Override
   	  public void onTick(long millisUntilFinished) {
   		  // Seconds are truncated by integer division, so 4999 ms left shows "(4)" after the ok
   		  // label.
   		  DialogSelectDialogs.this.m_button_ok.setText(DialogSelectDialogs.this.m_context_s.getResources().getString(R.string.dialog_ok) + "("+ (millisUntilFinished/1000) +")");
   	  }
     }

    /**
     * IDialogsCallBack 返回事件
     */
    public interface IDialogsCallBack {
    	/**
    	 * 点击回调返回事件
    	 * @param dialog 对应的Dialog
    	 */
    	void EventActivated(SystemEnum.DialogPick pick, DialogSelectDialogs dialog, Object summer, Object system);
    }
}
