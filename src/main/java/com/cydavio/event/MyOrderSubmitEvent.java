/*
 * A mutable carrier for updating one order row: position picks the row, serviceStatus and
 * serviceTitle give its new values, and isComplain tells a complaint from a close. The int status
 * is passed through as given, with no check here on its range.
 */
package com.cydavio.event;

/** An order was closed or complained about: its new status for the list row at position. */
public class MyOrderSubmitEvent {
    private int position;
    private boolean isComplain;
    private int serviceStatus;
    private String serviceTitle;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isComplain() {
        return isComplain;
    }

    /**
     * Named setIsComplain while the getter is isComplain(), so tools that pair accessors by name
     * may not link the two.
     */
    public void setIsComplain(boolean isComplain) {
        this.isComplain = isComplain;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }
}
