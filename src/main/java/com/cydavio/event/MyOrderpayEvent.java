/*
 * Carries the list position of an order and whether paying for it succeeded; both fields start as
 * 0 and false.
 */
package com.cydavio.event;

public class MyOrderpayEvent {
    private int position;
    private boolean paySuccess;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPaySuccess(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }
}
