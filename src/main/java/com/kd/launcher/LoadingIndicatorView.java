/*
 * Indeterminate spinner that starts hidden and keeps itself centred in the visible area of its
 * AbsoluteLayout parent whenever its size or visibility changes.
 */
package com.kd.launcher;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

final class LoadingIndicatorView extends ProgressBar 
{
    LoadingIndicatorView(Context context) 
    {
        super(context);
        setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
        setIndeterminate(true);
        setVisibility(INVISIBLE);
    }

    private void updateLayout() 
    {
        View popupContainer = (View)getParent();
        if (popupContainer != null) 
        {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)getLayoutParams();
            // For example, with a parent 480 wide, a spinner 80 wide and a scroll of 100: x = (480
            // - 80) / 2 + 100 = 300, centred on what is on screen.
            params.x = (popupContainer.getWidth() - getWidth()) / 2;
            params.y = (popupContainer.getHeight() - getHeight()) / 2;
            params.x += popupContainer.getScrollX();
            params.y += popupContainer.getScrollY();
        }
    }

    @Override protected void onDetachedFromWindow() 
    {
        // Calls super directly so the override's relayout, which needs the parent, is skipped
        // during detach.
        super.setVisibility(GONE);
        super.onDetachedFromWindow();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    @Override public void setVisibility(int visibility) 
    {
        super.setVisibility(visibility);
        updateLayout();
        // updateLayout only edits the params object in place, so a new layout pass is requested to
        // apply it.
        requestLayout();
    }
}
