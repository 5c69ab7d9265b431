/*
 * Lists cities, lets the user pick one, and returns the choice to the caller as an activity
 * result. startMe launches the screen for a result with REQUEST_CODE_SELECT_CITY. initData sets up
 * the list and asks the presenter to load cities, which arrive in displayLayout. Tapping a city
 * puts its name and id into the result intent under RESULT_CODE_SELECT_CITY and finishes.
 */
package com.teltedor.buildmanager.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.CityLayoutContract;
import com.teltedor.buildmanager.model.CityModel;
import com.teltedor.buildmanager.presenter.CityLayoutPresenter;
import com.teltedor.buildmanager.view.adapter.SelectCityAdapter;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.view.BaseAdapter;

import java.util.List;

public class SelectCityActivity extends TitleActivity implements View.OnClickListener,
        CityLayoutContract.CityLayoutView, BaseAdapter.OnItemClickListener<CityModel> {

    public static final String EXTRA_SELECT_CITY_NAME = "city_name";
    public static final String EXTRA_SELECT_CITY_ID = "city_id";
    /**
     * Callers match these two codes in their onActivityResult to read the EXTRA_SELECT_CITY_*
     * extras.
     */
    public static final int REQUEST_CODE_SELECT_CITY = 10;
    public static final int RESULT_CODE_SELECT_CITY = 11;

    public static void startMe(Activity activity) {
        Intent intent = new Intent(activity, SelectCityActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
    }

    private CityLayoutContract.CityLayoutPresenter mPresenter;
    private RecyclerView recyclerView;
    private SelectCityAdapter adapter;

    @Override
    protected int setContentView() {
        return R.layout.act_select_city;
    }

    @Override
    protected int setTitleView() {
        return R.layout.account_gp_title1;
    }

    @Override
    protected void initData() {
        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.select_city_title);
        mPresenter = new CityLayoutPresenter(this, this);
        setPresenterLifecycle(mPresenter);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager
                .VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.divider_drawable);
        decoration.setDrawable(drawable);
        recyclerView.addItemDecoration(decoration);
        mPresenter.loadCities();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, CityModel item) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECT_CITY_NAME, item.getCityName());
        // The id is sent as a string, so callers must read it with getStringExtra, not
        // getIntExtra.
        intent.putExtra(EXTRA_SELECT_CITY_ID, "" + item.getCityId());
        // Leaving by the back button sets no result, so callers receive RESULT_CODE_SELECT_CITY
        // only after an actual tap.
        setResult(RESULT_CODE_SELECT_CITY, intent);
        finishActivity();
    }

    @Override
    public void displayLayout(List<CityModel> lists) {
        // Only the first list delivered builds the adapter; later calls leave the existing adapter
        // and its list in place.
        if (adapter == null) {
            adapter = new SelectCityAdapter(lists);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        }
    }
}
