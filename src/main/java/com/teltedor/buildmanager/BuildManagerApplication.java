package com.teltedor.buildmanager;

import com.brasavik.common.framework.AppApplication;
import com.mob.MobSDK;

public class BuildManagerApplication extends AppApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        MobSDK.init(this);
    }
}
