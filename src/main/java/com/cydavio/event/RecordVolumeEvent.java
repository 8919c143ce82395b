package com.cydavio.event;

/** Voice level while recording, for the recording dialog. */
public class RecordVolumeEvent {
    private int volume;

    /**
     * Set only here. Its range is whatever the poster reports.
     */
    public RecordVolumeEvent(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }
}
