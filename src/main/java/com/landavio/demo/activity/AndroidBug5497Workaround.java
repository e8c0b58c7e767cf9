/*
 * Shrinks the first child of the content view to the visible window height while the soft keyboard
 * is up. It restores MATCH_PARENT when the keyboard is gone, and re-checks on every global layout
 * pass. The instance is reachable only through the layout listener it registers.
 */
package com.landavio.demo.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * 软键盘弹出时把页面高度缩到可见区域，使获得焦点的输入框不被遮挡
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    /**
     * Bottom of the visible frame at the last resize; it starts at 0, so the first layout pass
     * always resizes.
     */
    private int usableHeightPrevious;

    /**
     * Does nothing unless content is a ViewGroup with at least one child.
     */
    public static void assistActivity(View content) {
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            new AndroidBug5497Workaround(((ViewGroup) content).getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View child) {
        mChildOfContent = child;
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChildOfContent);
    }

    private void resizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // Skipping unchanged heights stops requestLayout from setting off endless layout passes.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        int fullHeight = mChildOfContent.getRootView().getHeight();
        // Example: root height 2000 and visible bottom 1200 give 800 > 500, so the height becomes
        // 1200; a bottom of 1900 gives 100, so the height goes back to MATCH_PARENT.
        int keyboardHeight = fullHeight - usableHeightNow;
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        //高度差超过四分之一屏时认为软键盘弹出
        params.height = keyboardHeight > fullHeight / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
        mChildOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
