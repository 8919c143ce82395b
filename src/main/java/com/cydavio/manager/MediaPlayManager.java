/*
 * The static player is created on the first playSound and reset on later ones, so starting a clip
 * drops whatever was playing. start and getDuration call the player directly and need one that
 * exists and is prepared. pause, stop and isPlaying each check for a null player first. release
 * frees the player, and the next playSound builds a new one.
 */
package com.cydavio.manager;

import android.media.MediaPlayer;

import com.cydavio.utils.LogUtils;

import java.io.IOException;

/**
 * One shared player for the voice clips of the lists, remembering the list position it plays.
 * playSound prepares asynchronously; the caller's OnPreparedListener calls start().
 */
public class MediaPlayManager {

    private static MediaPlayer mPlayer;
    /**
     * Stays -1 until the first playSound; release does not clear it, so it can still name a
     * position after the player is gone.
     */
    private static int mCurrentPosition = -1;

    public static void playSound(String path, int position, MediaPlayer.OnCompletionListener onCompletionListener,
                                 MediaPlayer.OnPreparedListener onPreparedListener) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            // reset returns the player to the idle state, the only state in which setDataSource is
            // accepted.
            mPlayer.reset();
        }
        mCurrentPosition = position;
        mPlayer.setOnCompletionListener(onCompletionListener);
        mPlayer.setOnPreparedListener(onPreparedListener);
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            LogUtils.e("playSound: " + e);
        }
    }

    public static void start() {
        mPlayer.start();
    }

    public static void pause() {
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public static void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public static boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public static int getDuration() {
        return mPlayer.getDuration();
    }

    /** The list position given to the last playSound. */
    public static int getCurrentPosition() {
        return mCurrentPosition;
    }
}
