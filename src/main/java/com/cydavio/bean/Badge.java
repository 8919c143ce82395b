/*
 * Holds two counts, case_count and order_count, as plain int fields with getters and setters. Both
 * start at zero until set.
 */
package com.cydavio.bean;

public class Badge {
    private int case_count;
    private int order_count;

    public int getCase_count() {
        return case_count;
    }

    public void setCase_count(int case_count) {
        this.case_count = case_count;
    }

    public int getOrder_count() {
        return order_count;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }
}
