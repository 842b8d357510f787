/*
 * Callback for loadNodeFiles after a zero-channel change. Success only logs. Failure logs and
 * removes the device's parent id from pendingDevIds, so a later poll can check the device again.
 */
package com.taltalia.eye.preview.presenter;

import android.util.Log;

import com.velvelix.mvpart.util.l;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

class DevParamLoadListener extends LoadListenerImpl {
    final DevParamObserver observer;

    DevParamLoadListener(DevParamObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onSuccess(Object data) {
        super.onSuccess(data);
        Log.i("checkDevParam", "更新服务器设备能力集参数成功");
    }

    @Override
    public void onFailure(Object data) {
        super.onFailure(data);
        l.b("checkDevParam", new Object[]{"更新服务器设备能力集参数失败"});
        PreviewPresenter.pendingDevIds.remove(observer.device.getParentDevId());
    }
}
