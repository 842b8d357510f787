// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): the node list of a getNodeList reply.
package com.Player.web.response;

import java.util.List;

public class ResponseDevListBody {
    public List<DevItemInfo> nodes;
}
