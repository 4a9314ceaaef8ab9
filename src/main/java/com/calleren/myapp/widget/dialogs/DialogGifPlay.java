/*
 * Shows a full-screen, bottom-anchored dialog that plays an animated GIF from a URL. show starts a
 * Glide GIF load into the image view and opens the dialog straight away. When the image arrives,
 * it is limited to 12 loops and a message is queued to close the dialog 12 seconds later. The
 * constructor builds the layout and sets the window position, and onCreate sizes the content to
 * the full screen.
 */
package com.calleren.myapp.widget.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calleren.myapp.R;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.tools.lib.AppLogs;

/**
 * 礼物播放对话框
 */
public class DialogGifPlay extends DialogBase {
    /** 素材地址 */
    private String mUrl = "";
    /** 对话框布局 */
    private LinearLayout mLlMainPanel;
    /** gif控件 */
    ImageView mIvContainer;

    /**
     * 构造函数
     */
    public DialogGifPlay(final Context context, String url) {
        super(context, R.style.dialogbase);
        m_context_s = context;
        mUrl = url;

        // With a null context the panel and image view stay null.
        if (m_context_s != null) {
            LayoutInflater inflater = LayoutInflater.from(m_context_s);
            mLlMainPanel = (LinearLayout) inflater.inflate(R.layout.widgetview_dialogs_play_gif, null);
            mIvContainer = mLlMainPanel.findViewById(R.id.widgetview_dialogs_play_gif_iv_container);
        }

        m_window = this.getWindow();
        this.setProperty();
    }

    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The content takes the full screen width and height as reported by ViewConfig.
        super.setContentView(mLlMainPanel, new ViewGroup.LayoutParams(ViewConfig.GetScreenSize().Width, ViewConfig.GetScreenSize().Height));
    }


    /**
     * 设置对话框属性
     */
    public void setProperty() {

        final WindowManager.LayoutParams property = this.m_window.getAttributes();

        property.alpha = 1.0f;
        property.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        this.setProperty(property);
    }

    /**
     * 显示自己
     */
    public void show() {
        try {
            // The load starts before super.show, so the dialog opens at once and the GIF appears
            // whenever it finishes loading.
            Glide.with(m_context_s)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .load(mUrl)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e,
                                                    Object model,
                                                    Target target,
                                                    boolean isFirstResource) {
                            // Returning false lets Glide handle the failure as usual. No close
                            // timer is queued in this case, so the dialog stays open.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource,
                                                       Object model,
                                                       Target target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {

                            // The loop limit and the close timer apply only when the result is an
                            // animated GifDrawable.
                            if (resource instanceof GifDrawable) {
                                ((GifDrawable) resource).setLoopCount(12);
                                // Message 0 reaches m_handler after 12000 ms, and it then
                                // dismisses the dialog.
                                m_handler.sendEmptyMessageDelayed(0,12*1000);
                            }
                            // Returning false lets Glide still put the drawable into mIvContainer.
                            return false;
                        }
                    })
                    .into(mIvContainer);
            super.show();
        } catch (final Exception ee) {
            AppLogs.PrintException(ee);
        }
    }

    /**
     * 销毁资源
     */
    void onDestroy() {
        System.gc();
    }


    /**
     * 取消
     */
    public void cancel() {
        onDestroy();
        super.cancel();
    }

    /**
     *	取消
     */
    public void dismiss() {
        onDestroy();
        super.dismiss();
    }

    /**
     * Bound to the looper of the thread that creates the dialog, so the delayed dismiss runs on
     * that thread.
     */
    Handler m_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    dismiss();
                    break;
            }
        }
    };

}
