/*
 * Receives the packet from checkDevParam on the main thread and brings the stored device into line
 * with it. A zero-channel flag read from the packet data replaces the device's value and reloads
 * its node files. A channel count taken from the packet type is sent to the server through
 * modifyDevNum. The DevParam callbacks, and this class's own failure paths, remove the parent id
 * from pendingDevIds. When nothing changes, the id stays listed.
 */
package com.taltalia.eye.preview.presenter;

import com.Player.web.websocket.ClientCore;
import com.velvelix.mvpart.util.l;
import com.taltalia.eye.App;
import com.taltalia.eye.playback.device.DeviceManager;
import com.taltalia.eye.packet.Packet;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.node.NodeListManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

//查询设备参数
class DevParamObserver implements Observer<Packet> {
    /**
     * The device whose check was started; its parent id is the key in pendingDevIds.
     */
    final Device device;

    DevParamObserver(PreviewPresenter presenter, Device device) {
        this.device = device;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Packet packet) {
        if (packet != null) {
            //这里获取到新的设备能力集参数，对设备进行参数刷新
            Device dev = DeviceManager.getInstance().findDeviceById(NodeListManager.nodeList, device.getParentDevId());
            if (dev == null) {
                return;
            }
            int oldZeroChan = dev.getHasZeroChannel();
            int newZeroChan = DeviceManager.getInstance().checkFlagBit(packet.getData(), 16);
            // Only flag values 1 and 2 are applied, and only when they differ from the current
            // value. For example, an old value of 1 and a new value of 2 updates zeroChan,
            // re-inits the params and reloads the node files.
            if (newZeroChan == 1
                    || newZeroChan == 2) {
                if (newZeroChan != oldZeroChan) { //覆盖能力集中的0通道
                    dev.updateCustomParam("zeroChan", newZeroChan);
                    dev.initDevParam();
                    DeviceManager.getInstance().loadNodeFiles(dev, new DevParamLoadListener(this));
                }
            }
            // The session count is compared against packet.getType(). Zero or a negative value
            // leaves the session untouched.
            int oldChannels = App.sessionMap.get(device.getParentDevId()).getChannels();
            int newChannels = packet.getType();
            if (newChannels > 0 && newChannels != oldChannels) { //覆盖SessionID中的通道数
                int nodeId = device.getPlaynode().node.dwParentNodeId;
                String devId = device.getParentDevId();
                ClientCore.getInstance().modifyDevNum(String.valueOf(nodeId), devId,
                        newChannels, new DevParamHandler(this));
            }
        } else {
            l.b("checkDevParam", new Object[]{"query device param fail!"});
            // A null packet counts as a failed query and frees the id for another attempt.
            PreviewPresenter.pendingDevIds.remove(device.getParentDevId());
        }
    }

    @Override
    public void onError(Throwable e) {
        // Any error in the stream frees the id, so the next poll may start a new check.
        PreviewPresenter.pendingDevIds.remove(device.getParentDevId());

    }

    @Override
    public void onComplete() {

    }
}
