/*
 * Builds the main menu entries locally by pairing each localized name from a string array with an
 * icon resource, and hands the list to the view. There is no network work and nothing to cancel,
 * so clear() does nothing.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.MainContract;
import com.teltedor.buildmanager.model.CountLabelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单
 */

public class MenuPresenter implements MainContract.Presenter {

    private Context context;
    private MainContract.View view;

    public MenuPresenter(Context context, MainContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void clear() {

    }

    /**
     * Entry i uses resids[i] and names[i]. The names array must follow the icon order and hold at
     * most four entries, or resids[i] throws ArrayIndexOutOfBoundsException.
     */
    public void loadMenu() {
        List<CountLabelModel> list = new ArrayList<CountLabelModel>();
        int[] resids = {R.mipmap.main_icon_my_site, R.mipmap.main_icon_complete,
                R.mipmap.main_icon_setting, R.mipmap.main_icon_recommend};
        String[] names = context.getResources().getStringArray(R.array.array_menu_names);
        for (int i = 0; i < names.length; i++) {
            CountLabelModel model = new CountLabelModel();
            // The icon's resource id is stored through setCount.
            model.setCount(resids[i]);
            model.setLabel(names[i]);
            list.add( model );
        }
        view.setMenuView( list );
    }
}
