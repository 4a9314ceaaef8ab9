/*
 * An XPopup bubble popup that points at an anchor view and uses widget_bubble_attach_popup as its
 * content. onCreate sets the bubble colour and the arrow size. It also wires the text view so that
 * a tap dismisses the popup and then calls ViewCallBack with code 0 and null.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.platform.codes.events.SimpleCallBack;
import com.calleren.myapp.R;

public class YLBubbleAttachPopup  extends BubbleAttachPopupView {
    public SimpleCallBack ViewCallBack=null;
    public YLBubbleAttachPopup(Context context) {
        super(context);
    }
    @Override
    protected void onCreate() {
        super.onCreate();
        setBubbleBgColor(getResources().getColor(R.color.listitemselect));
        // dp2px turns the dp sizes into pixels, so the arrow looks the same size on screens of
        // different density.
        setArrowWidth(XPopupUtils.dp2px(getContext(), 8));
        setArrowHeight(XPopupUtils.dp2px(getContext(), 9));
        setArrowRadius(XPopupUtils.dp2px(getContext(), 2));
        TextView tv_delete = (TextView)findViewById(R.id.tv_text);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback runs. ViewCallBack is read at tap
                // time, so it can be set after the popup is created.
                dismiss();
                if(ViewCallBack!=null){
                    ViewCallBack.callback(0,null);
                }
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.widget_bubble_attach_popup;
    }
}
