package com.cydavio.smack.service;

/**
 * Told by XXService when the XMPP connection changes; connectedState 0 means logged in.
 */
public interface IConnectionStatusCallback {
    /**
     * Called on the main thread. -1 means login failed, with the error message as reason.
     */
    void connectionStatusChanged(int connectedState, String reason);
}
