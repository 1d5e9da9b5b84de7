/*
 * Service whose callbacks only log: its start, its destruction and removal of the app's task.
 * onBind returns null, so clients cannot bind to it, and it runs only when started.
 */
package com.jalberio.im.component.application;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class AppLifeService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ak.a_2.d("Service Destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ak.a_2.d("Service Started");
        // START_NOT_STICKY：service 在关闭后不会被重启
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ak.a_2.f("App was killed");
    }
}
