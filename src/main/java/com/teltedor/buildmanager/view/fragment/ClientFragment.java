/*
 * Hosts the two-tab client list: a ViewPager whose FragmentStatePagerAdapter creates one
 * ClientViewPagerFragment per tab, bound to a DachshundTabLayout. Each child reports its two
 * counts back through callback. callback then rebuilds both tab titles and notifies the adapter,
 * so the titles are read again.
 */
package com.teltedor.buildmanager.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.teltedor.buildmanager.R;
import com.brasavik.common.callback.ObjectCallback;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.TitleFragment;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;

/**
 * 客户进度
 */

public class ClientFragment extends TitleFragment implements ObjectCallback {

    public static final short WHICH_UPDATE_TAB_TITLE = 1;

    private DachshundTabLayout tabLayoutClient;
    private ViewPager viewPager;
    private PagerAdapter mAdapter;
    private String[] tabTexts;

    @Override
    protected int setTitleView() {
        return R.layout.account_gp_title1;
    }

    @Override
    protected int getBody() {
        return R.layout.fm_client;
    }

    @Override
    public void onInit() {
        addTitleName(R.string.client_title);
        // Two entries, so getCount returns 2; both titles start with an empty count suffix.
        tabTexts = new String[2];
        tabTexts[0] = String.format(getResources().getString(R.string.client_tab_not_contact), "");
        tabTexts[1] = String.format(getResources().getString(R.string.client_tab_contact), "");
        tabLayoutClient = (DachshundTabLayout) root.findViewById(R.id.tablayout_client);

        viewPager = (ViewPager) root.findViewById(R.id.vp_client);
        mAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        tabLayoutClient.setupWithViewPager(viewPager);

        //两个Tab的动画indicator
        tabLayoutClient.setAnimatedIndicator(new com.kekstudio.dachshundtablayout.indicators.DachshundIndicator(tabLayoutClient));

        //Tab宽度设定
        tabLayoutClient.setTabChildWidth(getResources().getDimensionPixelOffset(R.dimen.client_tab_width));
    }

    /**
     * 展示红点号
     *
     * @param count
     */
    @Override
    public void callback(Object count) {
        // Expects an int[] of at least two values, first for the not-contacted tab and second for
        // the contacted tab, as sent by ClientViewPagerFragment.displayData. A zero count gives no
        // suffix; any other count appears in parentheses. For example, {3, 0} gives "(3)" on the
        // first tab and nothing on the second.
        int []values = (int[]) count;
        String countStr1 = (values[0] == 0) ? "" : "(" + values[0] + ")";
        String countStr2 = (values[1] == 0) ? "" : "(" + values[1] + ")";
        tabTexts[0] = String.format(getResources().getString(R.string.client_tab_not_contact), countStr1);
        tabTexts[1] = String.format(getResources().getString(R.string.client_tab_contact), countStr2);

        // notifyDataSetChanged makes the pager's observers, including the tab layout set up with
        // it, call getPageTitle again.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUIListener(ShortUpdateListener listener) {

    }

    @Override
    public void onClose() {

    }

    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page position becomes the child's status: 0 for the first tab, 1 for the second.
            ClientViewPagerFragment fm = new ClientViewPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ClientViewPagerFragment.EXTRA_STATUS, position);
            fm.setArguments(bundle);
            // Pages that the state adapter restores by itself never pass through this call; the
            // child then falls back to its parent fragment as the callback in onInit.
            fm.setOnCallbackListener(ClientFragment.this);
            return fm;
        }

        @Override
        public int getCount() {
            return tabTexts.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTexts[position];
        }
    }
}
