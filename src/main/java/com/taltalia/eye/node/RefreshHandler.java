/*
 * Does for refreshNodes what LoadHandler does for loadNodes, step for step, but chains to
 * RefreshNetCheckHandler. Code 7 carries the raw device list, which appendNodes flattens before it
 * replaces the contents of NodeListManager.nodeList. Code 0 reports the list as it already stands.
 */
package com.taltalia.eye.node;

import android.os.Handler;
import android.os.Message;

import com.Player.web.websocket.NetTool;
import com.velvelix.mvpart.util.l;
import com.velvelix.mvpart.util.m;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.device.Device;

import java.util.ArrayList;
import java.util.List;

 class RefreshHandler extends Handler {
    private final boolean online;
    final ResultCallback resultCallback;

     RefreshHandler(NodeListManager nodeListManager, boolean online, ResultCallback resultCallback) {
        this.online = online;
        this.resultCallback = resultCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // With nothing loaded yet, the caller gets onFailure(null) instead of an empty
                // list.
                if (NodeListManager.nodeList.size() > 0) {
                    List<Device> nodeList = NodeListManager.nodeList;
                    ResultCallback resultCallback = this.resultCallback;
                    if (resultCallback != null) {
                        resultCallback.onSuccess(nodeList);
                    }
                } else {
                    ResultCallback resultCallback = this.resultCallback;
                    if (resultCallback != null) {
                        resultCallback.onFailure(null);
                    }
                }
                break;
            case 7:
                // The payload must be an ArrayList of Device; any other object type fails this
                // cast with ClassCastException.
                ArrayList<Device> deviceList = (ArrayList<Device>) msg.obj;

                List<Device> allNodesExceptDirList = new ArrayList<>();
                for (int i = 0; i<deviceList.size(); i++) {
                    Device node =  deviceList.get(i);
                    if (!allNodesExceptDirList.contains(node)) {
                        NodeListManager.appendNodes(node,allNodesExceptDirList, deviceList);
                    }
                }
                l.c("AllNodesExceptDirList.size == " + allNodesExceptDirList.size());

                NodeListManager.nodeList.clear();
                NodeListManager.nodeList.addAll(allNodesExceptDirList);
                // Only when online was requested and m.b returns true for the application context
                // does the result wait for the network check; otherwise it is reported here.
                if (online  &&  m.b(NodeListManager.getAppContext()) ) {
                    NetTool.isNetWorkAvailable(new RefreshNetCheckHandler(this));
                } else {
                    ResultCallback resultCallback = this.resultCallback;
                    if (resultCallback != null) {
                        resultCallback.onSuccess(NodeListManager.nodeList);
                    }
                }
                break;
            default:
                break;
        }
    }
}
