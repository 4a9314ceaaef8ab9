/*
 * An Activity base class that hosts a list of SuperView objects and forwards its lifecycle
 * callbacks, key presses and activity results to each of them, while recording its own current
 * stage in ActivityIsRuning. Views join the list through addBaseView, which SuperView.bindActivity
 * calls. finish() sends onFinish to every view but keeps them in the list; onDestroy sends
 * onDestroy to each view and then empties the list.
 */
package com.platform.codes.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.platform.codes.enums.ActivityStatus;
import com.platform.codes.libs.Logs;

import java.util.ArrayList;

public class SuperActivity extends Activity {
    public static final int DestroyCode = -888;
    public static final String ViewCreateKey = "ViewType";
    /**
     * Views are kept in registration order, which is the order getBaseView indexes and the order
     * callbacks are delivered in; entries leave only through removeBaseView or a destroy.
     */
    ArrayList<SuperView> baseViews = new ArrayList<SuperView>(2);
    public Boolean firstActivity = false;
    /**
     * Guards finish() so that repeated calls notify the views only once.
     */
    boolean finishing = false;
    public ActivityStatus ActivityIsRuning = ActivityStatus.Create;

    public boolean addBaseView(SuperView base) {
        return baseViews.add(base);
    }


    @Override
    public void finish() {
        if (finishing) return;
        finishing = true;
        ActivityIsRuning = ActivityStatus.Finish;
        // false sends onFinish without clearing the list, so the later onDestroy pass can still
        // reach every view.
        finishAllBaseView(false);
        super.finish();
    }

    //finish all view in the activity
    public void finishAllBaseView(boolean isDestroy) {
        // If one view throws, the remaining views are skipped for this call and the exception is
        // only logged, not rethrown.
        try {
            for (SuperView v : baseViews) {
                if (isDestroy)
                    v.onDestroy();
                else
                    v.onFinish();
            }
            if (isDestroy)
                baseViews.clear();
        } catch (Exception e) {
            Logs.PrintException(e);
        }
    }

    public SuperView getBaseView(int index) {
        // An index outside the list yields null instead of throwing; with two views, index 2 or -1
        // returns null.
        return (index < 0 || index >= baseViews.size()) ? null : baseViews.get(index);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Every view whose checkStateOnRuning is true receives the result (the base version always
        // returns true), and the activity's own handler runs only when no view took it, e.g. when
        // the list is empty.
        Boolean back = true;
        for (SuperView v : baseViews)
            if (v.checkStateOnRuning()) {
                v.onActivityResult(arg0, arg1, arg2);
                back = false;
            }
        if (back) super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityIsRuning = ActivityStatus.Create;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityIsRuning = ActivityStatus.Killed;
        // Views are destroyed and the list is cleared before the platform teardown runs.
        removeAllBaseView();
        super.onDestroy();
    }

    //process views onkeydown event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every running view is offered the key even after an earlier view consumed it; the key
        // counts as handled if any view returned true, and only otherwise does default handling
        // such as Back finishing the activity run.
        Boolean back = false;
        for (SuperView v : baseViews) {
            if (v.checkStateOnRuning()) {
                if (v.onKeyDown(keyCode, event)) back = true;
            }
        }
        if (!back) {
            return super.onKeyDown(keyCode, event);
        } else
            return true;
    }

    @Override
    protected void onPause() {
        ActivityIsRuning = ActivityStatus.Paused;
        // Views are paused after the platform pause, whereas onResume notifies them before the
        // platform resume.
        super.onPause();
        try {
            for (SuperView v : baseViews) {
                v.onPause();
            }
        } catch (Exception e) {
            Logs.PrintException(e);
        }
    }

    @Override
    protected void onRestart() {
        ActivityIsRuning = ActivityStatus.Runing;
        super.onRestart();
        try {
            for (SuperView v : baseViews)
                v.onRestart();
        } catch (Exception e) {
            Logs.PrintException(e);
        }
    }

    @Override
    protected void onResume() {
        ActivityIsRuning = ActivityStatus.Runing;
        try {
            // Views are resumed before super.onResume, so they are already marked running when the
            // activity becomes visible.
            for (SuperView v : baseViews)
                v.onResume();
        } catch (Exception e) {
            Logs.PrintException(e);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        ActivityIsRuning = ActivityStatus.Stoped;
        try {
            for (SuperView v : baseViews)
                v.onStop();
        } catch (Exception e) {
            Logs.PrintException(e);
        }
        super.onStop();
    }

    //destroy all baseViews
    public void removeAllBaseView() {
        finishAllBaseView(true);
    }

    public boolean removeBaseView(SuperView base) {
        // Only drops the view from the list; it does not call onDestroy on that view.
        return baseViews.remove(base);
    }

    public void setActivityType(boolean firstActivity) {
        this.firstActivity = firstActivity;
    }
}
