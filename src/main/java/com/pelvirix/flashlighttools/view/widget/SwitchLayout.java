/*
 * A frame that inflates a background and a SwitchImageView, binds them with ButterKnife, and after
 * layout tells the button how far it may travel. On each state change it swaps the button's image
 * between open and closed drawables and passes the change on to its own listener.
 */
package com.pelvirix.flashlighttools.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvirix.flashlighttools.R;

public class SwitchLayout extends FrameLayout {
    /**
     * btn
     */
    @BindView(R.id.iv_btn)
    SwitchImageView ivBtn;

    /**
     * bg
     */
    @BindView(R.id.fl_bg_view)
    FrameLayout flBgView;

    private SwitchListener toggleListener;


    public SwitchLayout(Context context) {
        this(context, null);
    }

    public SwitchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.view_switch_layout, this);
        // Binding fills ivBtn and flBgView through SwitchLayout_ViewBinding and throws if either
        // id is missing.
        ButterKnife.bind(this, view);
        //得到父布局的高度
        post(new Runnable() {
            @Override
            public void run() {
                // Travel is frame height minus button height: a 400 px frame and a 100 px button
                // give 300, so crossing 150 switches.
                ivBtn.setMaxMoveDistance(getHeight() - ivBtn.getHeight());
                ivBtn.setParentHeight(getHeight());
            }
        });

        ivBtn.setOnSwitchListener(new SwitchImageView.OnSwitchListener() {
            @Override
            public void onSwitchChanged(boolean isOpen) {
                if (isOpen) {
                    ivBtn.setImageDrawable(getResources().getDrawable(R.drawable.track_button_open));
                } else {
                    ivBtn.setImageDrawable(getResources().getDrawable(R.drawable.track_button_close));
                }
                // The image changes even when no outer listener is set.
                if (toggleListener != null) {
                    toggleListener.onSwitchChanged(isOpen);
                }
            }
        });
    }

    public void setSwitchListener(SwitchListener listener) {
        toggleListener = listener;
    }

    public static interface SwitchListener {
        void onSwitchChanged(boolean isOpen);
    }
}
