package com.cydavio.event;

/** Called when the user confirms closing an order's service. */
public interface ICloseService {
    /**
     * DialogManager.clseServiceDialog calls this from its confirm button, never from cancel.
     */
    void closeService();
}
