/*
 * Hooks the application lifecycle: configuration is initialized from the base context before the
 * superclass attaches it, and in onCreate an adapter factory is obtained and told of application
 * init before the superclass's own onCreate runs.
 */
package com.belrivo;

import android.content.Context;

import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.bamen.ChannelApplication;
import com.quicksdk.utility.AppConfig;
import com.quicksdk.utility.a;

public class TestApplication extends ChannelApplication {

    private IAdapterFactory api = null;

    @Override
    public void attachBaseContext(Context base) {
        AppConfig.getInstance().init(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {

        api = a.a();
        api.adtActivity().onApplicationInit(this);

        super.onCreate();
    }
}
