/*
 * A title bar view that inflates its own layout into itself, pads its top by the status bar
 * height, and shows a back icon, a title, and an optional right-hand text and icon. The XML
 * attributes showRightText and showRightIcon set the starting visibility of the right-hand pair,
 * and setRightText and setIvRightRes later make them visible whatever XML said. Clicks on the back
 * icon, right text and right icon all reach this view's onClick, which forwards each to its own
 * listener interface if one has been set.
 */
package com.pelvirix.flashlighttools.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.util.AppUtils;

public class AppTitleBar extends RelativeLayout implements View.OnClickListener {
    /**
     * titleview
     */
    private TextView titleView;
    /**
     * backIcon
     */
    private ImageView backIcon;

    /**
     * right icon
     */
    private ImageView rightIconView;
    /**
     * right text
     */
    private TextView rightTextView;

    /**
     * Background image behind the bar; setBgColor and setBgAlpha change it.
     */
    private ImageView bgIcon;

    private View lineView;
    /**
     * Read once from XML in initView; the later setters change visibility directly and do not
     * update these flags.
     */
    private boolean showRightText;
    private boolean showRightIcon;

    public AppTitleBar(Context context) {
        this(context, null);
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // With this as root, the layout's children are attached to this RelativeLayout, so the
        // findViewById calls below search them.
        View view = View.inflate(context, R.layout.view_app_title_bar, this);
        View statusBarView = view.findViewById(R.id.view_status_bar_bg);
        // The cast requires the status bar spacer to sit directly inside a RelativeLayout in the
        // inflated layout.
        RelativeLayout.LayoutParams statusBarParams = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
        statusBarParams.height = AppUtils.getStatusBarHeight();
        // requestLayout makes the new height take effect on the next layout pass.
        statusBarView.requestLayout();
        backIcon = view.findViewById(R.id.iv_back);
        titleView = view.findViewById(R.id.tv_title);
        rightTextView = view.findViewById(R.id.tv_right);
        rightIconView = view.findViewById(R.id.iv_right);
        bgIcon = view.findViewById(R.id.iv_bg);
        lineView = view.findViewById(R.id.view_line);

        // With attrs null, as from the one-argument constructor, no attribute is set, so both
        // flags stay false and the right text and icon start hidden.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppTitleBar);
        if (ta != null) {
            // Both default to false when the attribute is absent.
            showRightText = ta.getBoolean(R.styleable.AppTitleBar_showRightText, false);
            showRightIcon = ta.getBoolean(R.styleable.AppTitleBar_showRightIcon, false);
            // The TypedArray goes back to the system pool here and must not be read after this.
            ta.recycle();
        }
        rightTextView.setVisibility(showRightText ? VISIBLE : GONE);
        rightIconView.setVisibility(showRightIcon ? VISIBLE : GONE);


        // All three clickable children share this view as their listener; onClick tells them apart
        // by id.
        backIcon.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        rightIconView.setOnClickListener(this);
    }

    /**
     * set title
     *
     * @param title title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * set title text color
     *
     * @param color color
     */
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * set backIcon
     *
     * @param picture icon
     */
    public void setLeftIconResourse(Drawable picture) {
        backIcon.setImageDrawable(picture);
    }


    /**
     * back
     */
    private BackClickListener backListener;

    /**
     * rightTv
     */
    private RightTextClickListener rightTextListener;

    /**
     * rightIv
     */
    private RightIconClickListener rightIconListener;


    @Override
    public void onClick(View view) {
        // Any view other than the back icon and right text falls to the right icon branch; only
        // these three views register this listener. A null listener means the click is ignored.
        if (view.getId() == R.id.iv_back) {
            if (backListener != null) {
                backListener.onBack();
            }
        } else if (view.getId() == R.id.tv_right) {
            if (rightTextListener != null) {
                rightTextListener.onRightTextClick();
            }
        } else {
            if (rightIconListener != null) {
                rightIconListener.onRightIconClick();
            }
        }
    }

    /**
     * set back  listener
     *
     * @param listener
     */
    public void setOnBackListener(BackClickListener listener) {
        backListener = listener;
    }


    /**
     * set rightText
     *
     * @param text
     */
    public void setRightText(String text) {
        // Showing the view here overrides a false showRightText from XML.
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
    }

    /**
     * set rightText click listener
     */
    public void setRightTvClickListener(RightTextClickListener listener) {
        rightTextListener = listener;
    }


    /**
     * rightText Color
     *
     * @param color color
     */
    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    /**
     * set ivRight image
     *
     * @param res
     */
    public void setIvRightRes(int res) {
        // Showing the view here overrides a false showRightIcon from XML.
        rightIconView.setVisibility(View.VISIBLE);
        rightIconView.setImageResource(res);
    }


    /**
     * set rightIv click listener
     */
    public void setRightIvClickListener(RightIconClickListener listener) {
        rightIconListener = listener;
    }

    /**
     * bg image resource
     *
     * @param color image resource id
     */
    public void setBgColor(int color) {
        // Takes a drawable resource id, as setImageResource does.
        bgIcon.setImageResource(color);
    }

    /**
     * bg alpha
     *
     * @param alpha alpha
     */
    public void setBgAlpha(float alpha) {
        // Only the background image fades; from 0 (transparent) to 1 (opaque), the title and icons
        // keep their own alpha.
        bgIcon.setAlpha(alpha);
    }

    /**
     * backListener
     */
    public interface BackClickListener {
        /**
         * back click
         */
        void onBack();
    }

    /**
     * rightTv click listener
     */
    public interface RightTextClickListener {
        /**
         * rightTv click
         */
        void onRightTextClick();
    }

    /**
     * rightIv click listener
     */
    public interface RightIconClickListener {
        /**
         * rightIv click
         */
        void onRightIconClick();
    }

}
