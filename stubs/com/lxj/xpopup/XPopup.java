// 替身：代替 XPopup 库（com.lxj.xpopup）的入口：Builder 收集依附视图、居中、偏移、动画，再建出各种弹窗。
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.impl.CenterListPopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {
	public static class Builder {
		private final Context m_Context;
		private final PopupInfo m_Info = new PopupInfo();

		public Builder(Context context) {
			m_Context = context;
		}

		public Builder atView(View view) {
			m_Info.atView = view;
			return this;
		}

		public Builder isCenterHorizontal(boolean center) {
			m_Info.isCenterHorizontal = center;
			return this;
		}

		public Builder offsetY(int offsetY) {
			m_Info.offsetY = offsetY;
			return this;
		}

		public Builder popupAnimation(PopupAnimation animation) {
			m_Info.popupAnimation = animation;
			return this;
		}

		public CenterListPopupView asCenterList(CharSequence title, String[] data, OnSelectListener listener) {
			CenterListPopupView view = new CenterListPopupView(m_Context, title, data, null, listener);
			// 居中列表不依附视图
			m_Info.atView = null;
			view.popupInfo = m_Info;
			return view;
		}

		public AttachListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener) {
			AttachListPopupView view = new AttachListPopupView(m_Context, data, iconIds, listener);
			view.popupInfo = m_Info;
			return view;
		}

		public InputConfirmPopupView asInputConfirm(CharSequence title, CharSequence content, OnInputConfirmListener listener) {
			InputConfirmPopupView view = new InputConfirmPopupView(m_Context, title, content, listener);
			m_Info.atView = null;
			view.popupInfo = m_Info;
			return view;
		}

		/**
		 * Whether a custom view is attached or centred depends here only on atView; the library
		 * decides by the popup's own class.
		 */
		public BasePopupView asCustom(BasePopupView view) {
			view.popupInfo = m_Info;
			return view;
		}
	}
}
