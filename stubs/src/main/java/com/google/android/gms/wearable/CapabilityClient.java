package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Data Layer's CapabilityClient (see Wearable): the one peer node, reachable and
 * nearby, advertises the comma-separated capabilities of the system property
 * wearable.peer.capabilities; without it there is no peer.
 */
public class CapabilityClient {

    public static final int FILTER_REACHABLE = 1;
    static final String PEER_NODE_ID = "peer";

    public Task<CapabilityInfo> getCapability(String name, int filter) {
        Set<Node> nodes = new HashSet<>();
        if (Arrays.asList(System.getProperty("wearable.peer.capabilities", "").split(",")).contains(name)) {
            nodes.add(new Node(PEER_NODE_ID, true));
        }
        return new Task<>(new CapabilityInfo(Collections.unmodifiableSet(nodes)));
    }
}
