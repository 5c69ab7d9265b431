/*
 * Hosts a single web fragment chosen by a short type code. A type of FRAGMENT_COMMON builds a
 * WebViewFragment from the launch intent's url and title, and FRAGMENT_TEXT builds a
 * TextWebViewFragment from its content, title and url. Each fragment reports back through update,
 * where WHICH_BACK finishes the activity; back also finishes directly.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltedor.buildmanager.view.fragment.TextWebViewFragment;
import com.teltedor.buildmanager.view.fragment.WebViewFragment;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragmentActivity;

public class WebViewActivity extends BaseFragmentActivity implements ShortUpdateListener {


    /**
     * Type codes matched in loadFragment; any other value produces no fragment.
     */
    public static final short        FRAGMENT_COMMON  = 10;
    public static final short        FRAGMENT_TEXT    = 11;

    /**
     * Code a fragment passes to update to close this activity.
     */
    public static final short        WHICH_BACK       = 2;

    public static final String EXTRA_URL        = "url";
    public static final String EXTRA_TITLE      = "title";
    public static final String EXTRA_CONTENT    = "content";



    /**
     * This overload sets no content extra, so a text fragment started this way gets null content.
     */
    public static void startMe(Context context, short which, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The type is stored as a short under this key, apart from the named extras.
        intent.putExtra("KEY", which);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    public static void startMe(Context context, short which, String url, String content, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("KEY", which);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Back always finishes the activity and reports false so the base class does nothing more.
     */
    @Override
    protected boolean canBack() {
        finishActivity();
        return false;
    }

    @Override
    protected Fragment loadFragment(short type) {
        // Stays null for an unknown type.
        Fragment fragment = null;
        if (type == FRAGMENT_COMMON) {

            WebViewFragment webFragment = new WebViewFragment();
            Bundle         bundle  = new Bundle();
            Intent         intent  = getIntent();
            bundle.putString(EXTRA_URL, intent.getStringExtra(EXTRA_URL));
            bundle.putString(EXTRA_TITLE, intent.getStringExtra(EXTRA_TITLE));
            webFragment.setArguments(bundle);
            // The activity receives the fragment's callbacks through update.
            webFragment.setUIListener(this);
            fragment = webFragment;

        } else if (type == FRAGMENT_TEXT) {

            TextWebViewFragment textFragment = new TextWebViewFragment();
            Bundle         bundle  = new Bundle();
            Intent         intent  = getIntent();
            bundle.putString(EXTRA_CONTENT, intent.getStringExtra(EXTRA_CONTENT));
            bundle.putString(EXTRA_TITLE, intent.getStringExtra(EXTRA_TITLE));
            bundle.putString(EXTRA_URL, intent.getStringExtra(EXTRA_URL));
            textFragment.setArguments(bundle);
            textFragment.setUIListener(this);
            fragment = textFragment;
        }


        return fragment;
    }

    @Override
    public void update(short which) {
        // Only WHICH_BACK is acted on; every other code is ignored.
        switch (which) {
            case WHICH_BACK:
                finishActivity();
                break;
            default:
                break;
        }
    }
}
