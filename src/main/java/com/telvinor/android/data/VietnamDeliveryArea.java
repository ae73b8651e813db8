package com.telvinor.android.data;

import java.io.Serializable;

/**
 * A city or district of Vietnam's delivery-area tree, which an address there names in place of a
 * plain city.
 */
public class VietnamDeliveryArea implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String nodeId;
    private final String nodeName;

    public VietnamDeliveryArea(String nodeId, String nodeName) {
        this.nodeId = nodeId;
        this.nodeName = nodeName;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }
}
