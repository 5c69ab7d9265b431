/*
 * Activity that hosts one fragment in a FrameLayout built in code, choosing it by passing the
 * Intent's short extra "KEY" (0 when absent) to loadFragment.
 */
package com.brasavik.common.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.brasavik.common.R;

/**
 * 承载单个页面片段的页面，片段类型由 Intent 的 "KEY" 决定
 */
public abstract class BaseFragmentActivity extends TrackedActivity {

    protected abstract Fragment loadFragment(short type);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout body = new FrameLayout(this);
        // The container needs this id so the fragment transaction and state restore can find it.
        body.setId(R.id.gp_body);
        setContentView(body);
        // On recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gp_body, loadFragment(getIntent().getShortExtra("KEY", (short) 0)))
                    .commit();
        }
    }
}
