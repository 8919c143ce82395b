/*
 * Immutable: the connectivity flag is fixed at construction and read back only through isHasNet.
 */
package com.cydavio.event;

/** Connectivity changed. */
public class NetWorkStateEvent {
    private boolean hasNet;

    public NetWorkStateEvent(boolean hasNet) {
        this.hasNet = hasNet;
    }

    public boolean isHasNet() {
        return hasNet;
    }
}
