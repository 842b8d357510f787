package com.taltalia.eye.cache;

public class ServerConfig {
    public static String serverHost = "p2p-server.example";
    /**
     * Default server address and port, which can be changed at runtime because the fields are not
     * final.
     */
    public static int serverPort = 8888;
    public static int initialChannel = 1;
    /** Address of the update server (version file and apk), also changeable at runtime. */
    public static String updateServer = "https://updates.example";

    /**
     * Cloud codes kept in a fixed order; entries can still be reassigned because arrays are
     * mutable.
     */
    public static final String[] cloudCodes = {
            "C0005",
            "C0030",
            "C0082"
    };
}
