// 替身：代替 XPopup 库（com.lxj.xpopup）的弹窗基类。
// 依附视图的弹窗用 PopupWindow 显示在视图下方（下方放不下时在上方），其余的放在对话框里居中显示。
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lxj.xpopup.enums.PopupAnimation;

public class BasePopupView extends FrameLayout {
	public PopupInfo popupInfo = new PopupInfo();

	private boolean m_Created = false;
	private Dialog m_Dialog = null;
	private PopupWindow m_Window = null;

	public BasePopupView(Context context) {
		super(context);
	}

	/** 子类的内容布局；0 表示子类自己在 addInnerContent 里建内容 */
	protected int getImplLayoutId() {
		return 0;
	}

	/** 把内容布局放进弹窗 */
	protected void addInnerContent() {
		if (getImplLayoutId() != 0) {
			LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
		}
	}

	/** 内容建好后调用一次，子类在这里找控件、设监听 */
	protected void onCreate() {
	}

	/** 依附显示后告诉子类弹窗在视图上方还是下方 */
	protected void onAttachShown(boolean above) {
	}

	/**
	 * 显示弹窗。创建放到主线程的下一轮：调用方在 show() 之后才设的字段（如 InputConfirmPopupView.inputContent）
	 * 也在创建时生效。
	 */
	public BasePopupView show() {
		new Handler(Looper.getMainLooper()).post(this::doShow);
		return this;
	}

	private boolean isShow() {
		return m_Dialog != null || m_Window != null;
	}

	/**
	 * Closes at once with no exit animation, unlike the library, which animates the popup out
	 * before removing it.
	 */
	public void dismiss() {
		if (m_Dialog != null) {
			m_Dialog.dismiss();
		}
		if (m_Window != null) {
			m_Window.dismiss();
		}
	}

	private void doShow() {
		if (isShow()) {
			return;
		}
		if (!m_Created) {
			m_Created = true;
			addInnerContent();
			onCreate();
		}
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		View anchor = popupInfo.atView;
		if (anchor != null) {
			m_Window = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			m_Window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			m_Window.setOutsideTouchable(true);
			m_Window.setOnDismissListener(() -> m_Window = null);
			measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int x = popupInfo.isCenterHorizontal ? (anchor.getWidth() - getMeasuredWidth()) / 2 : 0;
			m_Window.showAsDropDown(anchor, x, popupInfo.offsetY);
			onAttachShown(m_Window.isAboveAnchor());
		} else {
			m_Dialog = new Dialog(getContext());
			m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_Dialog.setContentView(this);
			m_Dialog.setCanceledOnTouchOutside(true);
			m_Dialog.setOnDismissListener(d -> m_Dialog = null);
			m_Dialog.show();
		}
		// Only ScrollAlphaFromBottom is animated: the popup fades in over 250 ms while sliding up
		// from 24 dp below. A null or other value shows with no animation, while the library falls
		// back to a default animation for each popup type.
		if (popupInfo.popupAnimation == PopupAnimation.ScrollAlphaFromBottom) {
			setAlpha(0f);
			setTranslationY(getResources().getDisplayMetrics().density * 24);
			animate().alpha(1f).translationY(0f).setDuration(250).start();
		}
	}
}
