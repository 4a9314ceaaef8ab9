/*
 * Abstract base for a screen piece that lives inside a SuperActivity rather than being its own
 * Activity. Each instance wraps its content in a FrameLayout container that a host adds to its
 * layout through getView. When it is built with a SuperActivity, it registers itself in that
 * activity's list and then receives that activity's lifecycle, key and result callbacks. Calls
 * such as getIntent, getResources, getSystemService, registerReceiver and startActivity are routed
 * to the bound activity, falling back to the plain Context, or to false or null when neither is
 * available.
 */
package com.platform.codes.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.platform.codes.enums.ActivityStatus;

public abstract class SuperView {
    protected View contentView;
    protected Context context;
    /**
     * Created once in the constructor and never replaced; all content is placed inside it.
     */
    FrameLayout container = null;
    /**
     * Set by setIntent or onNewIntent; when non-null it takes precedence over the bound activity's
     * intent.
     */
    private Intent baseIntent = null;
    private SuperActivity activity = null;
    /**
     * Updated only by the base lifecycle methods below; an override that skips super leaves it
     * unchanged.
     */
    public ActivityStatus m_stateState = ActivityStatus.Create;


    /**
     * A view made this way is not bound, so startActivity returns false and no activity callbacks
     * arrive unless bindActivity is called later.
     */
    public SuperView(Context context) {
        this.context = context;
        container = new FrameLayout(context);
    }


    //set from activity view
    public SuperView(SuperActivity activity) {
        this.context = activity;
        container = new FrameLayout(context);
        bindActivity(activity);
    }

    public void bindActivity(SuperActivity activity) {
        this.activity = activity;
        // Calling this twice adds the view to the list twice, and it would then receive each
        // forwarded callback twice.
        activity.addBaseView(this);
    }

    public Boolean checkStateOnRuning() {
        // Returning true makes the activity forward results and key presses to this view; a
        // subclass can override this to opt out.
        return true;
    }

    // 与 Activity.findViewById 一样按接收的类型返回（视图里直接赋给 TextView 等）
    public <T extends View> T findViewById(int viewId) {
        // Returns null until a content view has been set.
        if (contentView != null)
            return contentView.findViewById(viewId);
        else return null;
    }

    public SuperActivity getActivity() {
        if (activity != null) {
            return activity;
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

    public Intent getIntent() {
        // The activity's own intent is used only while no intent was set here; once setIntent or
        // onNewIntent has run, that intent wins.
        if (baseIntent == null && activity != null)
            return activity.getIntent();
        else return baseIntent;
    }

    public Resources getResources() {
        if (getContext() != null) {
            if (activity != null)
                return activity.getResources();
            else
                return getContext().getResources();
        } else
            return null;
    }

    public Object getSystemService(String name) {
        if (getContext() == null)
            throw new IllegalStateException("System services not available to Activities before onCreate()");
        if (activity != null) {
            return activity.getSystemService(name);
        } else
            return getContext().getSystemService(name);
    }

    public FrameLayout getView() {
        return container;
    }

    /**
     * SuperViewHost calls this with null, after setIntent and right after construction.
     */
    public abstract void onCreate(Object extraData);

    /**
     * Reached from the activity's destroy path through finishAllBaseView(true).
     */
    public abstract void onDestroy();

    public void onFinish() {
        m_stateState = ActivityStatus.Finish;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onNewIntent(Intent intent) {
        baseIntent = intent;
    }

    public void onPause() {
        m_stateState = ActivityStatus.Paused;
    }

    public void onRestart() {
        m_stateState = ActivityStatus.Runing;
    }

    public void onResume() {
        m_stateState = ActivityStatus.Runing;
    }

    public void onStop() {
        m_stateState = ActivityStatus.Stoped;
    }

    // 应用内广播：targetSdk 34 起动态注册须声明导出标志，这里只收本应用的广播
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (getContext() != null) {
            if (activity != null) {
                return activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else
                return getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else
            return null;
    }


    public Boolean setContentView(int layoutRes) {
        // Yields false with no context, null when no inflater service is returned, and true after
        // inflation.
        if (context == null) return false;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return null;
        else {
            // Because container is passed as root with attachToRoot true, inflate returns the
            // container itself, so contentView becomes the container and earlier children are
            // kept.
            contentView = inflater.inflate(layoutRes, container, true);
            if (contentView != null)
                return true;
            else return false;
        }
    }

    public Boolean setContentView(View view) {
        contentView = view;
        if (contentView != null) {
            // Unlike the layout-id overload, this replaces any earlier children and stretches the
            // view to fill the container.
            container.removeAllViews();
            container.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return true;
        } else return false;
    }



    public void setFocus(View view) {
        // A null argument means "focus the whole content view"; nothing happens if no content view
        // is set.
        if(view==null){
            if(contentView!=null){
                contentView.setFocusableInTouchMode(true);
                contentView.setFocusable(true);
                contentView.requestFocus();
            }
        }else{
            view.setFocusableInTouchMode(true);
            view.setFocusable(true);
            view.requestFocus();
        }
    }


    public void setIntent(Intent intent) {
        baseIntent = intent;
    }

    public void setVisibility(int visibility) {
        // Applies to the container, so the whole piece is shown or hidden at once.
        container.setVisibility(visibility);
    }

    public Boolean startActivity(Intent intent) {
        if (activity == null)
            return false;
        activity.startActivity(intent);
        return true;
    }

    //第一个参数为要启动的Activity
    //第二个参数为请求码，可以根据业务需求自己编号
    public Boolean startActivityForResult(Intent intent, int requestCode) {
        if (activity == null)
            return false;
        else
            activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Chooses the same context as registerReceiver, so a receiver is unregistered from the
        // context that registered it.
        if (getContext() != null) {
            if (activity != null) {
                activity.unregisterReceiver(receiver);
            } else
                getContext().unregisterReceiver(receiver);
        }
    }
}
