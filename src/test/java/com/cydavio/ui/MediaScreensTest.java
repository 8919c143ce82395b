/*
 * Robolectric tests of VideoPlayerActivity and PhotoPagerActivity, started with the intent extras
 * their callers put in. playClip registers media info for a clip URL with ShadowMediaPlayer,
 * builds the player and fires the surface callbacks by hand. The tests then advance the main
 * looper so preparation and playback run. The player test reads the activity's private mediaPlayer
 * field by reflection to follow each MediaPlayer it creates and check that each one reaches the
 * END state.
 */
package com.cydavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cydavio.Env;
import com.cydavio.R;
import com.cydavio.ui.activity.PhotoPagerActivity;
import com.cydavio.ui.activity.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Playing a video and viewing photos, with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /**
     * 200 ms covers the 100 ms preparation delay, after which the duration label and the hidden
     * thumbnail are checked. Five more seconds play the 5000 ms clip to its end, which must finish
     * the screen.
     */
    @Test
    public void aVideoPlaysToItsEndAndCloses() throws Exception {
        VideoPlayerActivity player = playClip().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("00:05", ((TextView) player.findViewById(R.id.play_videos_maxtime_text)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.play_videos_thumb_image).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(player.isFinishing());
    }

    /**
     * A portrait video is as tall as the width shows it; a new surface and an error each replace the
     * player, releasing the old one, and the error does not close the screen; a paused video left is
     * released.
     */
    @Test
    public void playersAreReleasedAndPortraitFitsTheWidth() throws Exception {
        ActivityController<VideoPlayerActivity> screen = playClip();
        VideoPlayerActivity player = screen.get();
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.play_videos_SurfaceView);
        // The callbacks are copied, so the calls below iterate a fixed list even if the callbacks
        // add or remove holder callbacks.
        List<SurfaceHolder.Callback> callbacks = new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The size callback is called directly with a null player, so the test relies on the
        // method using only the width and height.
        player.onVideoSizeChanged(null, 720, 1280);
        DisplayMetrics dm = new DisplayMetrics();
        player.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A portrait 720x1280 video fills the screen width. For example, on a 480 px wide display
        // the height is 480 * 1280 / 720 = 853 in integer division.
        assertEquals(dm.widthPixels * 1280 / 720, surface.getLayoutParams().height);

        // The field name must match the activity's private field, or ReflectionHelpers fails.
        MediaPlayer first = ReflectionHelpers.getField(player, "mediaPlayer");
        callbacks.forEach(c -> c.surfaceDestroyed(surface.getHolder()));
        callbacks.forEach(c -> c.surfaceCreated(surface.getHolder()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // END is the state a released MediaPlayer is in, so a surface destroyed and then recreated
        // must release the first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = ReflectionHelpers.getField(player, "mediaPlayer");
        // The shadow runs the error listener the activity set, as if playback had failed with
        // MEDIA_ERROR_UNKNOWN and extra 0.
        shadowOf(second).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(player.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        MediaPlayer third = ReflectionHelpers.getField(player, "mediaPlayer");
        // The player made after the error must already be playing, without any click.
        assertTrue(third.isPlaying());
        player.findViewById(R.id.play_videos_start_or_stop_button).performClick();
        assertFalse(third.isPlaying());
        // Destroying the screen while the third player is paused must still release it.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(third).getState());
    }

    /** The video player on a 5 s clip, as a chat card opens it, its surface made. */
    private static ActivityController<VideoPlayerActivity> playClip() throws Exception {
        Env.servers();
        String url = "http://app.example/files/clip.mp4";
        // The URL is never fetched. The media info is looked up by the DataSource built from the
        // same Uri, giving a 5000 ms duration and a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(5000, 100));
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("url", url).putExtra("thumb", "http://app.example/files/video_thumb.jpg")).setup();
        SurfaceView surface = (SurfaceView) screen.get().findViewById(R.id.play_videos_SurfaceView);
        // The holder's callbacks are copied and then each is told the surface was created, because
        // Robolectric creates no surface itself.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        return screen;
    }

    /**
     * current_item is a 0-based index, and the indicator shows position / count counting from 1. A
     * tap on a page must finish the screen.
     */
    @Test
    public void photosOpenAtTheGivenOneAndATapCloses() throws Exception {
        Env.servers();
        Intent intent = new Intent().putExtra("current_item", 1).putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList(
                "http://app.example/files/img1.jpg", "http://app.example/files/img2.jpg", "http://app.example/files/img3.jpg")));
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
        ViewPager pages = (ViewPager) pager.findViewById(R.id.photo_pager_viewpager);
        TextView indicator = (TextView) pager.findViewById(R.id.photo_pager_indicator);
        assertEquals(1, pages.getCurrentItem());
        // Item 1 of 3 is shown as "2/3".
        assertEquals("2/3", indicator.getText().toString());
        pages.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
        // getChildAt(0) is whichever page view the pager added first, and the test expects a tap
        // on it to close the screen.
        pages.getChildAt(0).performClick();
        assertTrue(pager.isFinishing());
    }
}
