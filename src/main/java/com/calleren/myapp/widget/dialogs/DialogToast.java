/*
 * Keeps a toast on screen for a chosen time by reshowing it on a timer, built either from a custom
 * layout or from a platform text toast. Setters store text, icon and placement. Show builds or
 * reuses the Toast, then posts a runnable on a main-thread Handler every m_minMilue ms. Each tick
 * applies text or icon changes flagged since the last tick and reshows the toast. It then advances
 * RuntTime through UpdateTime, which calls Cancel once the next step would pass ShowTimeSencond. A
 * total of 0 keeps reshowing until Cancel or StopToast. Static helpers show one-off system toasts
 * with an optional image.
 */
package com.calleren.myapp.widget.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.platform.codes.libs.MediaManagerBase;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.SystemEnum;

public class DialogToast {

    Context SuperContent;
    boolean IsRunSystemToast;

    boolean isRunning = false;
    Toast toast = null;

    int TotalViewId;

    Object ImageIcoResource = null;// Integer / Drawable / Bitmap / 文件路径

    Handler handler = null;
    /**
     * Total display time in ms, where 0 means repeat until stopped; set by Show, and by
     * UpdateShowTimer only while it is 0.
     */
    long ShowTimeSencond = 2000;
    int m_minMilue = 200;//最小响应时间200

    /**
     * Milliseconds counted by ticks since Show, compared with ShowTimeSencond in UpdateTime.
     */
    long RuntTime = 0;

    private String ShowText = null;

    private boolean IsLoadIco = false;//是否开启载入Toast

    boolean m_fullShowState = false;

    private ImageView IcoImageView = null;

    private boolean ShowButtom = false;//是否显示在底部

    private boolean BGAlphaZero = false;//背景的透明度为0

    /**
     * Created on the first Show and reused, so removeCallbacks in Cancel and StopToast targets the
     * pending tick.
     */
    private Runnable AlertToastShow = null;

    /**
     * Set by the setters and cleared by the next tick once it redraws the text or icon.
     */
    private boolean IsUpdateText = false;
    private boolean IsUpdateIco = false;

    /**
     * IsRunSystemToast picks the platform text toast instead of inflating TotalViewId.
     */
    public DialogToast(Context context, boolean IsRunSystemToast) {
        SuperContent = context;
        TotalViewId = R.layout.widgetview_dialogs_toast;

        this.IsRunSystemToast = IsRunSystemToast;

    }

    public boolean IsRunning() {
        return isRunning;
    }

    public boolean CheckToastRunSystem() {
        return IsRunSystemToast;
    }

    /**
     * 如果指定了自定义视图，请在调用本类方法前设定
     *
     * @param viewId
     */
    public DialogToast SetCustomView(int viewId) {
        TotalViewId = viewId;
        return this;
    }

    int getDialogWidth() {
        return ViewConfig.getDialogPublicWidth()
                - ViewConfig.GetScreenScaleSize(36);// 减去边框
    }

	/**
     * 设置显示的文本
     *
     * @param text
     */

    public DialogToast SetShowText(int text) {
        // Non-positive ids mean no text and become an empty string, which later hides the text
        // view.
        if (text <= 0)
        {
            SetShowText("");
        } else {
            SetShowText(Function.GetResourcesString(text));
        }
        return this;
    }

    /**
     * 设置显示的文本
     *
     * @param text
     */
    public DialogToast SetShowText(String text) {
        // Unchanged non-null text raises no update flag, so the next tick skips the relayout; null
        // is always stored and flagged.
        if (null != text && text.equals(ShowText)) {
            return this;
        }
        ShowText = text;
        IsUpdateText = true;

        return this;
    }

    public DialogToast setToastIco(SystemEnum.DialogsIco ico) {
        switch (ico) {
            case Error:
                ImageIcoResource = null;
                break;
            case Warning:
                ImageIcoResource = null;
                break;
            case General:
                ImageIcoResource = null;
                break;
            case LoadIng:
                ImageIcoResource = null;
                break;
            default:
                ImageIcoResource = null;
                break;
        }

        // Only LoadIng turns on the loading indicator. IsUpdateIco asks the next tick to recheck
        // the icon.
        if (ico == SystemEnum.DialogsIco.LoadIng) {
            IsLoadIco = true;
        } else {
            IsLoadIco = false;
        }

        IsUpdateIco = true;
        return this;
    }

    /**
     * 是否显示在底部
     *
     * @param isOnButtom 是否在底部
     */
    public void SetShowLocationOnButtom(boolean isOnButtom) {
        ShowButtom = isOnButtom;
    }

    /**
     * 是否去掉默认背景（背景透明）
     *
     * @param state
     */
    public void SetBackgroundAlphaZero(boolean state) {
        BGAlphaZero = state;
    }

    /**
     * 显示时间（秒）
     *
     * @param second
     */
    public void UpdateShowTimer(int second) {
        // Multiplied as a long, so large second counts do not overflow int.
        UpdateShowTimer(second * 1000l);
    }

    /**
     * 显示时间（毫秒）
     *
     * @param millisecond
     */
    public void UpdateShowTimer(long millisecond) {
        // Only replaces a total of 0, an indefinite toast, with a positive time; a timed toast
        // keeps its length.
        if (ShowTimeSencond == 0 && millisecond > 0) {
            if (millisecond < 0) {
                millisecond = 1000;
            }
            ShowTimeSencond = millisecond;
        }
    }

    /**
     * 停止显示。
     */
    public void StopToast() {
        // Unlike Cancel, this keeps the Toast object, so the next Show reuses its view.
        // Exceptions, such as when no toast was built yet, are swallowed.
        isRunning = false;

        try {
            if (handler != null && AlertToastShow != null)
                handler.removeCallbacks(AlertToastShow);

            toast.cancel();
        } catch (Exception e) {
        }
    }


    /**
     * 显示 Toast 默认2秒
     */
    public void Show() {
        Show(2000L);
    }


    /**
     * 显示 Toast
     *
     * @param second
     */
    public void Show(int second) {
        Show(((long) second) * 1000);
    }


	/**
     * 显示 Toast
     *
     * @param millisecond
     */
    public void Show(long millisecond) {
        // An indefinite toast that is already running is left alone rather than restarted.
        if (isRunning && millisecond == 0 && ShowTimeSencond == millisecond) {
            return;
        }
        // The view built below reads the current text and icon, so pending flags are dropped.
        IsUpdateIco = false;
        IsUpdateText = false;

        // Zero stays indefinite and negative times become 1000 ms.
        if (millisecond == 0) {
            millisecond = 0;
        } else if (millisecond < 0) {
            millisecond = 1000;
        }

        ShowTimeSencond = millisecond;
        RuntTime = 0;

        // Cancel also drops the Toast, so a restart rebuilds the view.
        if (isRunning) {
            Cancel();
        }
        isRunning = true;

        // toast can only be non-null here after StopToast, in which case the old view is shown
        // again as is.
        if (toast == null) {

            if (!IsRunSystemToast) {

                toast = new Toast(SuperContent);
                View view = getLayoutInflaterView(TotalViewId);

				/* load */
                if (IsLoadIco) {
                    // While the loading indicator is shown, no icon is set.
                    view.findViewById(R.id.widgetview_dialogs_toast_load)
                            .setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.widgetview_dialogs_toast_load)
                            .setVisibility(View.GONE);

                    if (ImageIcoResource != null) {
                        IcoImageView = (ImageView) view
                                .findViewById(R.id.widgetview_dialogs_toast_ico);
                        // A failed icon leaves IcoImageView null, so a later tick looks it up
                        // again.
                        if (!GetInitSetImageView(IcoImageView, ImageIcoResource)) {
                            IcoImageView = null;
                        }
                    } else {
                        IcoImageView = null;
                    }
                }
                setTextLayout(view);

                toast.setView(view);

            } else {
                // The platform toast's view is cast to LinearLayout so an icon can be inserted
                // before its text at index 0.
                toast = GetSystemToast(SuperContent, ShowText, Toast.LENGTH_SHORT);

                LinearLayout view = (LinearLayout) toast.getView();
                if (BGAlphaZero) {
                    view.setBackgroundDrawable(null);
                }
                if (!IsLoadIco && ImageIcoResource != null) {
                    view.setOrientation(LinearLayout.HORIZONTAL);
                    IcoImageView = new ImageView(SuperContent);

                    if (GetInitSetImageView(IcoImageView, ImageIcoResource)) {
                        view.addView(IcoImageView, 0);
                    } else {
                        IcoImageView = null;
                    }
                }
            }

            // Both placements use offsets of 2 px on x and y.
            if (ShowButtom) {
                toast.setGravity(Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 2, 2);
            } else {
                toast.setGravity(Gravity.CENTER_VERTICAL,
                        2, 2);
            }
        }

        // Each show lasts only LENGTH_SHORT, so the repeating tick keeps the toast visible for
        // longer totals.
        toast.setDuration(Toast.LENGTH_SHORT);

        if (handler == null) {
            // The main looper makes ticks run on the UI thread whatever thread calls Show.
            handler = new Handler(Looper.getMainLooper());
        }
        if (AlertToastShow == null) {
            AlertToastShow = new Runnable() {
                @Override
                public void run() {
                    if (isRunning) {
                        if (IsUpdateText) {
                            IsUpdateText = false;
                            if (IsRunSystemToast) {
                                toast.setText(ShowText);
                            } else {
                                setTextLayout(toast.getView());
                            }
                        }

                        if (IsUpdateIco && !IsLoadIco) {
                            IsUpdateIco = false;
                            if (ImageIcoResource != null) {
                                if (IcoImageView == null) {
                                    IcoImageView = (ImageView) toast
                                            .getView()
                                            .findViewById(
                                                    R.id.widgetview_dialogs_toast_ico);
                                }
                                if (!GetInitSetImageView(
                                        IcoImageView, ImageIcoResource)) {
                                    IcoImageView = null;
                                }
                            }
                        }

                        // The toast is reshown before the time check, so the last tick shows it
                        // once more just before Cancel hides it.
                        toast.show();
                        if (UpdateTime()) {
                            handler.postDelayed(AlertToastShow, m_minMilue);
                        }
                    }
                }
            };
        }

        // The toast appears at once, and the first tick follows m_minMilue ms later.
        handler.postDelayed(AlertToastShow, m_minMilue);
        toast.show();
    }

    void setTextLayout(View View) {
        // Empty or null text hides the text view entirely.
        if (StringUtil.StringEmpty(ShowText)) {
            View.findViewById(R.id.widgetview_dialogs_toast_text).setVisibility(
                    View.GONE);
        } else {
            View.findViewById(R.id.widgetview_dialogs_toast_text).setVisibility(
                    View.VISIBLE);
            TextView t = (TextView) View
                    .findViewById(R.id.widgetview_dialogs_toast_text);
            t.setText(ShowText);
            // With the background removed, the text is drawn white.
            if (BGAlphaZero) {
                View.setBackgroundDrawable(null);
                t.setTextColor(Function.GetResourcesColor(R.color.white));
            }
            // 文本过长时限制宽度以便换行
            LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) t
                    .getLayoutParams();
            // Missing layout params are created as wrap content; the width below is then set on
            // that same object.
            if (l == null) {
                l = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                try {
                    t.setLayoutParams(l);
                } catch (Exception e) {

                }
            }
            // Text whose measured width reaches the dialog width, the public width minus a scaled
            // 36-unit border, gets that fixed width so it wraps; shorter text keeps its natural
            // width.
            if (ViewConfig.checkStringWidth(ShowText, t.getPaint()) >= getDialogWidth()) {
                l.width = getDialogWidth();
            } else {
                l.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * 手动停止toast
     */
    public void Cancel() {
        // Nulls the Toast so the next Show builds a fresh view from the latest settings.
        isRunning = false;
        RuntTime = 0;
        if (handler != null && AlertToastShow != null)
            handler.removeCallbacks(AlertToastShow);
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Returns false and cancels when another m_minMilue step would exceed ShowTimeSencond, while a
     * total of 0 never ends. With 2000 ms, ticks from 200 to 2000 ms raise RuntTime to 2000, and
     * the tick at 2200 ms finds 2000 + 200 > 2000 and cancels.
     */
    private boolean UpdateTime() {
        if (ShowTimeSencond != 0) {
            if ((RuntTime + m_minMilue) > ShowTimeSencond) {
                Cancel();
                return false;
            } else {
                RuntTime += m_minMilue;
            }
        }
        return true;
    }

    /**
     * Types other than Drawable are compared by exact class; any Drawable is accepted. A String is
     * read as a file path and decoded only if the file exists.
     */
    public static boolean GetInitSetImageView(ImageView View, Object object) {
        // object must be non-null, and the callers check this first. Returns false when nothing
        // was set, so callers can discard the ImageView.
        if (object.getClass() == Integer.class) {
            View.setImageResource((Integer) object);
        } else if (object instanceof Drawable) {
            View.setImageDrawable((Drawable) object);
        } else if (object.getClass() == Bitmap.class) {
            View.setImageBitmap((Bitmap) object);
        } else if (object.getClass() == String.class) {
            String str = (String) object;
            if (MediaManagerBase.GetCheckFileExistsObject(str) != null) {
                View.setImageBitmap(BitmapFactory.decodeFile(str));
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public View getLayoutInflaterView(int resId) {
        LayoutInflater inflater = (LayoutInflater) SuperContent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Returns null if the context provides no inflater service.
        if (inflater == null) {
            return null;
        } else {
            return inflater.inflate(resId, null);
        }

    }

    public static void SystemToast(Context context, String info,
                                   int showTimer) {
        SystemImageToast(context, null, info, showTimer);
    }

    public static void SystemImageToast(Context context, Object object,
                                        String info, int showTimer) {
        // Any duration other than LENGTH_SHORT is replaced by it, so these toasts are always
        // short.
        if (showTimer == Toast.LENGTH_SHORT || showTimer == Toast.LENGTH_SHORT) {

        } else {
            showTimer = Toast.LENGTH_SHORT;
        }

        Toast toast = GetSystemToast(context, info, showTimer);

        if (object != null) {

            ImageView image = new ImageView(context);
            // The image is added before the text only if it could be set; the toast is then
            // centered with no offset.
            if (GetInitSetImageView(image, object))
                ((LinearLayout) toast.getView()).addView(image, 0);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Wrapper around Toast.makeText used by Show and by the static helpers.
     */
    private static Toast GetSystemToast(Context context, String info,
                                        int showTimer) {
        return Toast.makeText(context, info, showTimer);
    }
}
