package com.cyvovex.carrier;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.cyvovex.carrier.tools.DataInitTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * The app's start: sets up what the screens take for granted (preferences, image loader,
 * xUtils for uploads, the map SDK).
 */
public class CarrierApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DataInitTool.initialize(this);
        DataInitTool.getInstance().initSharePreference();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        x.Ext.init(this);
        SDKInitializer.initialize(this);
    }
}
