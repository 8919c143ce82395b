package com.cydavio.event;

/** The four buttons of CircleMenu. */
public interface ICircleMenuEvent {
    /**
     * Every implementer handles all four buttons; an empty body leaves that button doing nothing.
     */
    void sendTextOnClick();

    void sendPhotoOnClick();

    void recordVideoOnClick();

    void unReadChatOnClick();
}
