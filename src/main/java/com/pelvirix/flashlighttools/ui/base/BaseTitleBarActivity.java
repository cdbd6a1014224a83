/*
 * Adds a title bar to BaseActivity. initView looks up the app_title_bar view, sets its text from
 * getTitleText and routes its back button to onBackClick, which finishes the activity by default.
 * A subclass that overrides initView must call super to keep this setup.
 */
package com.pelvirix.flashlighttools.ui.base;

import android.os.Bundle;

import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.view.AppTitleBar;

public abstract class BaseTitleBarActivity extends BaseActivity {
    protected AppTitleBar titleBar;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.app_title_bar);
        // Layouts without the title bar view are allowed; setup is then skipped.
        if (titleBar != null) {
            titleBar.setTitle(getTitleText());
            titleBar.setOnBackListener(new AppTitleBar.BackClickListener() {
                @Override
                public void onBack() {
                    onBackClick();
                }
            });
        }
    }

    protected void onBackClick() {
        finish();
    }

    /**
     * 子类实现这个方法，返回相应标题
     * @return 标题
     */
    protected abstract String getTitleText();
}
