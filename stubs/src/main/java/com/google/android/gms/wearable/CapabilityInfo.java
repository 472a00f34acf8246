package com.google.android.gms.wearable;

import java.util.Set;

/**
 * Stand-in for the Data Layer's CapabilityInfo (see Wearable): the nodes found for a capability.
 */
public class CapabilityInfo {

    private final Set<Node> nodes;

    CapabilityInfo(Set<Node> nodes) {
        this.nodes = nodes;
    }

    public Set<Node> getNodes() {
        return nodes;
    }
}
