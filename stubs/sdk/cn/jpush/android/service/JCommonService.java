// Stand-in for JPush's cn.jpush.android.service.JCommonService (the push service's own Service,
// not to be had here): a plain Service that does nothing and cannot be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
