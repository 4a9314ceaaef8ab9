/*
 * Builds Android colors, color state lists and state-list drawables from resource ids or color
 * strings, reading resources through PlatformManager.getApplication(). Every selector here uses
 * one state layout: pressed, then focused, then a default entry. Android takes the first entry
 * whose states match, so the default must stay last. The three- and four-argument string overloads
 * fall back to resource-based selectors when either string is empty, and the resource helpers fall
 * back to fixed colors when a lookup fails.
 */
package com.platform.codes.style;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.platform.codes.PlatformManager;
import com.platform.codes.libs.StringUtil;

public class SkillControlTool {
    /**
     * Parses a color state list XML resource. Any failure, including a missing resource or bad
     * XML, gives a plain black list, and the parser is closed on every path.
     */
    public static ColorStateList GetResourceColorStateList(int resId) {
        XmlResourceParser xrp = null;
        try {
            xrp = PlatformManager.getApplication().getResources().getXml(resId);
            return ColorStateList.createFromXml(PlatformManager.getApplication().getResources(), xrp);
        } catch (Exception e) {
            return ColorStateList.valueOf(Color.BLACK);
        } finally {
            if (xrp != null) {
                xrp.close();
            }
        }
    }

    /**
     * Defaults to opaque white.
     */
    public static int GetResourcesColor(int resId) {
        return GetResourcesColor(resId, 0xffffffff);
    }

    /**
     * An id of -1 or no application returns defaultColor without touching resources. Only
     * Resources.NotFoundException is caught, so other errors propagate.
     */
    public static int GetResourcesColor(int resId, int defaultColor) {
        if (resId == -1 || PlatformManager.getApplication() == null) {
            return defaultColor;
        }
        try {
            return PlatformManager.getApplication().getResources().getColor(resId);
        } catch (Resources.NotFoundException e) {
            return defaultColor;
        }
    }

    /**
     * pd is shown while pressed or focused and cd otherwise. The empty state set matches every
     * state, so it is added last as the fallback.
     */
    public static StateListDrawable createImageSelector(Drawable cd, Drawable pd) {
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[]{android.R.attr.state_pressed}, pd);
        sd.addState(new int[]{android.R.attr.state_focused}, pd);
        sd.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_window_focused}, pd);
        sd.addState(new int[]{}, cd);
        return sd;
    }

    /**
     * Defaults to opaque black.
     */
    public static int getColor(String colorString) {
        return getColor(colorString, 0xff000000);
    }

    /**
     * Any parse failure, such as null, an unknown name or a malformed hex string, returns
     * defaultColor.
     */
    public static int getColor(String colorString, int defaultColor) {
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
        }
        return defaultColor;
    }

    public static ColorStateList getColorSelector(int normalResId, int pressedResId) {
        // The parameters are reused to hold the resolved colors; an unresolvable id becomes opaque
        // white.
        normalResId = GetResourcesColor(normalResId);
        pressedResId = GetResourcesColor(pressedResId);
        return getColorSelectorValue(normalResId, pressedResId);
    }


    public static ColorStateList getColorSelector(String normalColor, String pressedColor) {
        // Unlike getColor, parse errors here are not caught, so an invalid string throws
        // IllegalArgumentException.
        int pressed = Color.parseColor(pressedColor);
        int[] colors = new int[3];
        colors[0] = pressed;
        colors[1] = pressed;
        colors[2] = Color.parseColor(normalColor) ;
        int[][] states = new int[3][];

        states[0] = new int[]{ android.R.attr.state_pressed };
        states[1] = new int[]{ android.R.attr.state_focused };
        // A spec holding only 0 matches every state, so this last entry supplies the normal color.
        states[2] = new int[1];


        return new ColorStateList(states, colors);

    }

    public static ColorStateList getColorSelector(String normalColor, String pressedColor, int defaultResId) {
        // An empty color string switches to the XML state list in defaultResId.
        if (StringUtil.StringEmpty(normalColor) || StringUtil.StringEmpty(pressedColor)) {
            return GetResourceColorStateList(defaultResId);
        }
        int pressed = Color.parseColor(pressedColor);
        int[] colors = new int[3];
        colors[0] = pressed;
        colors[1] = pressed;
        colors[2] = Color.parseColor(normalColor) ;
        int[][] states = new int[3][];

        states[0] = new int[]{ android.R.attr.state_pressed };
        states[1] = new int[]{ android.R.attr.state_focused };
        states[2] = new int[1];


        return new ColorStateList(states, colors);
    }

    public static ColorStateList getColorSelector(String normalColor, String pressedColor, int normalResId, int pressedResId) {
        // An empty color string switches to the colors of the two resource ids.
        if (StringUtil.StringEmpty(normalColor) || StringUtil.StringEmpty(pressedColor)) {
            return getColorSelector(normalResId, pressedResId);
        }
        int pressed = Color.parseColor(pressedColor);
        int[] colors = new int[3];
        colors[0] = pressed;
        colors[1] = pressed;
        colors[2] = Color.parseColor(normalColor) ;
        int[][] states = new int[3][];

        states[0] = new int[]{ android.R.attr.state_pressed };
        states[1] = new int[]{ android.R.attr.state_focused };
        states[2] = new int[1];


        return new ColorStateList(states, colors);

    }

    /**
     * Same pressed, focused and default layout as the string overloads, built from ready color
     * ints.
     */
    public static ColorStateList getColorSelectorValue(int normal, int pressed) {

        return new ColorStateList(new int[][]{
                {android.R.attr.state_pressed},
                {android.R.attr.state_focused},
                new int[1]
        }, new int[]{
                pressed,
                pressed,
                normal
        });
    }

    /**
     * The focused argument colors both the pressed and focused states; normal colors every other
     * state through the last spec.
     */
    public static StateListDrawable getColorToStateListDrawable(int normal, int focused) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[1]
        };
        StateListDrawable pBgStateDrawable = new StateListDrawable();
        pBgStateDrawable.addState(states[0], new ColorDrawable(focused));
        pBgStateDrawable.addState(states[1], new ColorDrawable(focused));
        pBgStateDrawable.addState(states[2], new ColorDrawable(normal));

        return pBgStateDrawable;
    }
}
