package com.cydavio.bean;

import java.util.List;

/**
 * data is null when absent, so check before joining any room.
 */
public class RoomList extends BaseInfo {
    private List<String> data; // jids of the chat rooms to join

    public List<String> getData() {
        return data;
    }
}
