/*
 * Switches between tab pages inside a SuperActivity, showing one SuperView at a time inside a
 * FrameLayout supplied by setTabContent, which must be set before switching or clearing tabs.
 * Callers make entries with newTabSpec, give each one a SuperView subclass (and optionally an
 * Intent) with setContent, and add them with addTab. On first selection, setCurrentTab builds the
 * tab's view by reflection through a one-argument SuperActivity constructor, which also registers
 * the view with the activity. It then pauses the previous view and swaps the two containers.
 */
package com.platform.codes.ui;

import android.content.Intent;
import android.widget.FrameLayout;

import com.platform.codes.libs.Logs;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class SuperViewHost {
    private FrameLayout tabContent;
    /**
     * -1 means no tab is selected; otherwise it is an index into tabs.
     */
    int currentTab = -1;
    private List<TabSpec> tabs = new ArrayList<TabSpec>(2);
    private SuperActivity activity;

    public SuperViewHost(SuperActivity activity) {
        this.activity = activity;
    }

    //add one tab view
    public void addTab(TabSpec spec) {
        tabs.add(spec);
    }

    //clear tabs view
    public void clearAllTabs() {
        // Destroys every view registered with the activity, including any that this host did not
        // create.
        activity.removeAllBaseView();
        tabs.clear();
        tabContent.removeAllViews();
        currentTab = -1;
    }

    //get current tab
    public int getCurrentTab() {
        return currentTab;
    }

    //get current  tag
    public String getCurrentTabTag() {
        // Returns null while no tab is selected.
        if (currentTab < 0 || currentTab >= tabs.size()) return null;
        return tabs.get(currentTab).getTag();
    }

    public TabSpec newTabSpec(String tag) {
        return new TabSpec(tag);
    }

    public void setCurrentTab(int index) {
        SuperView lview = null;
        // Out-of-range indexes and the already-selected tab are ignored; with three tabs, index 3
        // does nothing.
        if (index < 0 || index >= tabs.size())
            return;
        else if (index == this.currentTab)
            return;
        else if (index == -1)
            return;
        Boolean lastviewloaded = false;

        // Remembers the outgoing view so it can be paused and removed once the new one is in
        // place.
        if (currentTab >= 0 && currentTab < tabs.size()) {
            TabSpec lastspec = tabs.get(currentTab);
            lview = lastspec.view;
            lastviewloaded = lastspec.loaded;
        }

        // The index moves before construction, so if creation fails the host still reports the new
        // tab as current.
        this.currentTab = index;
        TabSpec spec = tabs.get(index);
        SuperView view = null;
        if (!spec.loaded) {
            //start class
            try {
                Class cs = spec.contentClass;
                Constructor[] cons = cs.getDeclaredConstructors();
                if (cons != null && cons.length > 0) {
                    for (Constructor con : cons) {
                        Class[] parmaType = con.getParameterTypes();
                        // Takes the first declared constructor whose only parameter is
                        // SuperActivity or a subclass of it.
                        if (parmaType != null && parmaType.length == 1 && SuperActivity.class.isAssignableFrom(parmaType[0])) {
                            spec.view = null;
                            Constructor cons1 = spec.contentClass.getDeclaredConstructor(parmaType[0]);
                            // Allows private constructors to be used as well.
                            cons1.setAccessible(true);
                            spec.view = (SuperView) cons1.newInstance(activity);
                            view = spec.view;
                            // The intent is set before onCreate so the view can read it during
                            // creation.
                            view.setIntent(spec.contentIntent);
                            view.onCreate(null);
                            // Marked loaded only after onCreate returns, so a tab whose creation
                            // threw is built again on the next selection.
                            spec.loaded = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logs.PrintException(e);
            }
            if (view == null) {//no constructor taking a SuperActivity was found
                Logs.PrintLog(6, "There is no way to implement the SuperActivity.clss parameter in your view.");
            }
        } else
            view = tabs.get(index).view;
        // The previous view is only paused, not destroyed, so it keeps its state for when it is
        // selected again.
        if (lview != null && lastviewloaded)
            lview.onPause();
        if (view != null) {
            // The new view is added before the old one is removed, so the content area is never
            // empty during the switch.
            tabContent.addView(view.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            view.getView().requestFocus();
            if (lview != null)
                tabContent.removeView(lview.getView());
        } else
            tabContent.removeAllViews();
        tabContent.postInvalidate();
    }

    public void setCurrentTabByTag(String tag) {
        // The first tab with a matching tag is selected; an unknown tag leaves the selection
        // unchanged.
        for (int i = 0; i < tabs.size(); i++)
            if (tabs.get(i).getTag().equals(tag)) {
                setCurrentTab(i);
                return;
            }
    }

    public void setTabContent(FrameLayout tabContent) {
        this.tabContent = tabContent;
    }

    // class item description
    public class TabSpec {
        private Class<?> contentClass;
        private Intent contentIntent = null;
        private Boolean loaded = false;
        private String tag;
        /**
         * Built on first selection and reused on every later selection.
         */
        private SuperView view = null;

        /**
         * A private constructor, so specs come only from newTabSpec.
         */
        private TabSpec(String tag) {
            this.tag = tag;

        }

        public String getTag() {
            return tag;
        }

        public TabSpec setContent(Class<?> cls) {
            this.contentClass = cls;
            return this;
        }

        /**
         * The intent reaches the view through setIntent before its onCreate runs.
         */
        public TabSpec setContent(Class<?> cls, Intent intent) {
            this.contentClass = cls;
            this.contentIntent = intent;
            return this;
        }
    }
}
