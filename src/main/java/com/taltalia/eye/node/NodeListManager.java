/*
 * Holds the app-wide device node list in static fields and starts node requests to CloudApi.
 * loadNodes and refreshNodes each fire requestAllNodes with a fresh handler. Those handlers call
 * appendNodes on the reply, refill nodeList and notify the caller's ResultCallback, possibly after
 * a network check.
 */
package com.taltalia.eye.node;

import android.annotation.SuppressLint;
import android.content.Context;

import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.context.AppContextHolder;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.cloud.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

public class NodeListManager extends AppContextHolder {
    public static boolean loaded;
    /**
     * Shared across threads and handed straight to callbacks, so its contents change whenever a
     * load or refresh reply arrives.
     */
    public static volatile List<Device> nodeList = new ArrayList<Device>();
    public static List<Device> spareList = new ArrayList<Device>();

    private NodeListManager() {
    }

    /**
     * The nested holder class builds the instance lazily on the first getInstance call, relying on
     * class initialisation for thread safety.
     */
    private static class InstanceHolder{
        private static final NodeListManager INSTANCE = new NodeListManager();
    }

    public static synchronized NodeListManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public static List<Device> ensureNodeList() {
        if (nodeList == null) {
            nodeList = new ArrayList<Device>();
        }
        return nodeList;
    }

    public static List<Device> getNodeList() {
        return nodeList;
    }

    /**
     * Gives the handlers of this package access to the application context.
     */
    static Context getAppContext() {
        return getContext();
    }

    /**
     * Walks one device and adds playable nodes to nodeList, matching children in list whose
     * dwParentNodeId equals the parent's dwNodeId. Example: a DVR with dwNodeId 9 and parent 0 is
     * added; cameras with parent id 9 become its children and take its device id, but they are not
     * added themselves, since the camera branch adds only cameras with parent 0. Directories are
     * never added, but their non-directory children are, recursively and once each.
     */
    static void appendNodes(Device capNode, List<Device> nodeList, List<Device> list) {
        if (capNode == null)
            return;
        if(capNode.isDirectory()){
            for (int i = 0; i < list.size(); i++) {
                Device child = list.get(i);
                if (child != null) {
                    if (child.getPlaynode().node.dwParentNodeId == capNode.getPlaynode().node.dwNodeId) {
                        if (child.isDirectory()) {
                            appendNodes(child, nodeList, list);
                        } else {
                            if (!nodeList.contains(child)) {
                                nodeList.add(child);
                            }
                        }
                    }
                }
            }
        }else if (capNode.isDvr()) {
            if (capNode.getPlaynode().node.dwParentNodeId == 0) {
                nodeList.add(capNode);
            }
            ArrayList<Device> cameraDevices = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Device child = list.get(i);
                if (child != null) {
                    if (child.getPlaynode().node.dwParentNodeId == capNode.getPlaynode().node.dwNodeId) {
                        cameraDevices.add(child) ;
                        child.setParentDevId(capNode.getDeviceId());
                    }
                }
            }
            capNode.setChild(cameraDevices);
        } else if (capNode.isCamera()) {
            if (capNode.getPlaynode().node.dwParentNodeId == 0) {
                nodeList.add(capNode);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public synchronized void loadNodes(boolean openWs, boolean online, ResultCallback resultCallback) {
        // With a cached list and openWs set, the caller gets onSuccess at once, yet the request
        // below still runs, so onSuccess can arrive a second time.
        if (openWs && loaded && ensureNodeList().size() > 0) {
            if (resultCallback != null) {
                resultCallback.onSuccess(ensureNodeList());
            }
        } else {
            if (resultCallback != null) {
                resultCallback.onStart();
            }
        }
        CloudApi.requestAllNodes(0,0,0,new LoadHandler(NodeListManager.this,online, resultCallback));
    }

    /**
     * Reloads the node list.
     */
    @SuppressLint("HandlerLeak")
    public synchronized void refreshNodes(boolean online,ResultCallback resultCallback) {
        if (resultCallback != null) {
            resultCallback.onStart();
        }
        CloudApi.requestAllNodes(0,0,0,new RefreshHandler(NodeListManager.this, online, resultCallback));
    }
}
