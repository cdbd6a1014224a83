/*
 * Base for the app's services. On creation it stores the service itself as context and caches the
 * resource display metrics, so a subclass must call super.onCreate() before it reads either field.
 */
package com.pelvirix.flashlighttools.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.DisplayMetrics;

/**
 * 基础服务类，便于快速创建服务时缩减代码量。
 */
public class BaseService extends Service {

    // context在继承类中很多地方都要用到，所以这里已经获取到了，直接拿来用即可
    Context context;

    // 获取屏幕所有参数
    DisplayMetrics displayMetrics;

    @Override
    public void onCreate() {
        super.onCreate();
        //从父类中获取到context，继承类中对context便不必在于其他操作
        context = this;
        // 获取屏幕所有参数
        displayMetrics = getResources().getDisplayMetrics();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind request, so subclasses run only as started services.
        return null;
    }
}
