/*
 * A vertical drag switch: the image moves inside its parent as it is dragged, and counts as closed
 * at the parent's bottom and open at its top. offset tracks the position from 0 at the bottom to
 * -maxMoveDistance at the top, and crossing half of that range reports a state change. On release
 * the image snaps to the nearer end and the position is stored as layout margins.
 * setMaxMoveDistance and setParentHeight must be called before any touch, since both are 0 until
 * then.
 */
package com.pelvirix.flashlighttools.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class SwitchImageView extends ImageView {
    /**
     * 最大移动距离
     */
    private int maxMoveDistance;
    /**
     * 父容器的高度
     */
    private int parentHeight;
    /**
     * 手指点下去时的Y轴坐标
     */
    private int downY;

    private int downTop;
    /**
     * 手指移动的距离
     */
    private int dragDelta;

    private OnSwitchListener toggleListener;

    /**
     * Last reported state; starts false (closed) and only changes while a listener is set.
     */
    private boolean isOpen;

    private int offset;

    public void setMaxMoveDistance(int maxMoveDistance) {
        this.maxMoveDistance = maxMoveDistance;
    }

    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    public SwitchImageView(Context context) {
        this(context, null);
    }

    public SwitchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /**手指点击到控件上的时候**/
                //记录当前按下的Y的坐标
                downY = (int) event.getY();
                // downY is in the view's own coordinates; downTop is the top in the parent,
                // compared on release to see which way the gesture went.
                downTop = getTop();
                break;
            case MotionEvent.ACTION_MOVE:
                /**手指触动屏幕并移动的时候**/
                dragDelta = (int) (event.getY() - downY);
                offset = offset + dragDelta;
                if (dragDelta > 0) {
                    if (offset >= 0) {
                        //return保证控件始终不越过父控件的下边界
                        offset = 0;
                        // Moving by parentHeight - getBottom lines the bottom edge up with the
                        // parent's bottom.
                        this.offsetTopAndBottom(parentHeight - getBottom());
                        return true;
                    }
                    this.offsetTopAndBottom(dragDelta);
                    // Half the range, integer-divided: with max 300 the line is 150, so offset
                    // -149 still reports closed and -150 reports opened.
                    if (Math.abs(offset) < maxMoveDistance / 2) {
                        notifyClosed();
                    } else {
                        notifyOpened();
                    }
                } else if (dragDelta < 0) {
                    // Clamp at the top: moving by -getTop puts the top edge at 0.
                    if (Math.abs(offset) >= maxMoveDistance) {
                        offset = -maxMoveDistance;
                        this.offsetTopAndBottom(-getTop());
                        return true;
                    }
                    this.offsetTopAndBottom(dragDelta);

                    if (Math.abs(offset) >= maxMoveDistance / 2) {
                        notifyOpened();
                    } else {
                        notifyClosed();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                /**手指松开控件回弹的时候**/
                if (getTop() - downTop > 0) {
                    if (Math.abs(offset) < maxMoveDistance / 2) {
                        offset = 0;
                        this.offsetTopAndBottom(parentHeight - getBottom());
                        notifyClosed();
                    } else {
                        offset = -maxMoveDistance;
                        this.offsetTopAndBottom(-getTop());
                        notifyOpened();
                    }
                } else {
                    if (Math.abs(offset) >= maxMoveDistance / 2) {
                        offset = -maxMoveDistance;
                        this.offsetTopAndBottom(-getTop());
                        notifyOpened();
                    } else {
                        offset = 0;
                        this.offsetTopAndBottom(parentHeight - getBottom());
                        notifyClosed();
                    }
                }

                //按当前位置重新设置外边距，使重新布局后位置不变
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.setMargins(0, getTop(), 0, parentHeight - getBottom());
                setLayoutParams(layoutParams);
                break;
        }

        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }


    private void notifyOpened() {
        // With no listener the state is not updated; while one is set, repeated crossings in the
        // same direction fire only once.
        if (toggleListener != null && !isOpen) {
            isOpen = true;
            toggleListener.onSwitchChanged(isOpen);
        }
    }

    private void notifyClosed() {
        if (toggleListener != null && isOpen) {
            isOpen = false;
            toggleListener.onSwitchChanged(isOpen);
        }
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        toggleListener = listener;
    }

    public interface OnSwitchListener {
        void onSwitchChanged(boolean isOpen);
    }
}
