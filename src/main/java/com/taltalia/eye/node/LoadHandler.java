/*
 * Receives the replies to the node request issued by loadNodes and turns them into the flat shared
 * node list. Code 7 carries the raw device list: it is flattened through
 * NodeListManager.appendNodes and copied into NodeListManager.nodeList. The list is then either
 * reported at once or passed to LoadNetCheckHandler, which sends the final answer. Code 0 reports
 * whatever the shared list already holds.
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

 class LoadHandler extends Handler {
    private final boolean online;
    final ResultCallback resultCallback;

    LoadHandler(NodeListManager nodeListManager, boolean online, ResultCallback resultCallback) {
        this.online = online;
        this.resultCallback = resultCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // An empty shared list counts as failure, so onFailure receives null rather than
                // an empty list.
                if (NodeListManager.getNodeList().size() > 0) {
                    List<Device> nodeList = NodeListManager.getNodeList();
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
            ArrayList<Device> deviceList = (ArrayList<Device>) msg.obj;

            List<Device> allNodesExceptDirList = new ArrayList<>();
            for (int i = 0; i<deviceList.size(); i++) {
                Device node =  deviceList.get(i);
                // Devices already gathered through a parent directory are skipped, so they are not
                // walked again.
                if (!allNodesExceptDirList.contains(node)) {
                    NodeListManager.appendNodes(node,allNodesExceptDirList, deviceList);
                }
            }
            l.c("AllNodesExceptDirList.size == " + allNodesExceptDirList.size());

            // The shared list object is refilled in place, so lists handed earlier to callbacks
            // see the new contents.
            NodeListManager.nodeList.clear();
            NodeListManager.nodeList.addAll(allNodesExceptDirList);
            if (online  &&  m.b(NodeListManager.getAppContext()) ) {
                NetTool.isNetWorkAvailable(new LoadNetCheckHandler(this));
            } else {
                ResultCallback resultCallback = this.resultCallback;
                if (resultCallback != null) {
                    resultCallback.onSuccess(NodeListManager.getNodeList());
                }
            }
            break;
            default:
                break;
        }
    }
}
