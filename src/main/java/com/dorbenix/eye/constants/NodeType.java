/*
 * Integer codes that mark a tree node as a folder, a recorder device or a camera.
 */
package com.dorbenix.eye.constants;

public class NodeType {

    /**
     * 文件夹类型
     */
    public static final int DIRECTORY = 0;

    /**
     * NVR设备类型
     */
    public static final int DVR = 1;

    /**
     * IPC设备类型
     */
    public static final int CAMERA = 2;
}
