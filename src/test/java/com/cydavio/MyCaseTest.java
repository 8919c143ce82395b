/*
 * Robolectric tests for the patient's case list and case detail screens, run against the API
 * server replacement and Prosody that Env starts. Each test logs in a newly registered patient
 * through Env.login and opens MyCaseListActivity. It then waits on the main looper until the
 * RecyclerView has an adapter, and reads rows through MyOrderTest.row, which scrolls and lays out
 * the list so the wanted view holder exists. Screens a tap starts are taken from the shadow's next
 * started Intent and built by hand, so each follow-on screen runs with the extras the list
 * actually sent. The case indexes used throughout follow the list order given in the class
 * comment.
 */
package com.cydavio;

import static com.cydavio.MyOrderTest.chatJid;
import static com.cydavio.MyOrderTest.idle;
import static com.cydavio.MyOrderTest.next;
import static com.cydavio.MyOrderTest.start;
import static com.cydavio.MyOrderTest.swipeUp;
import static com.cydavio.MyOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.cydavio.manager.MediaPlayManager;
import com.cydavio.render.MyCaseAudioRender;
import com.cydavio.render.MyCaseImagesRender;
import com.cydavio.render.MyCaseSingleImageRender;
import com.cydavio.render.MyCaseVideoRender;
import com.cydavio.ui.activity.DocInfoActivity;
import com.cydavio.ui.activity.MyCaseDetailActivity;
import com.cydavio.ui.activity.MyCaseListActivity;
import com.cydavio.ui.activity.MyOrderCommentActivity;
import com.cydavio.ui.activity.PhotoPagerActivity;
import com.cydavio.ui.activity.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/**
 * My cases, from the left menu's list. Each new patient's cases (data.json), in list order: 0 audio,
 * 1 one image (commented), 2 three images, 3 video, 4 audio (commented).
 */
@RunWith(RobolectricTestRunner.class)
public class MyCaseTest {

    /**
     * Base of every expected photo, video and audio URL; ShadowMediaPlayer is also told about
     * clip.mp3 under it, so the player knows that clip's length.
     */
    private static final String FILES = "http://app.example/files/";

    /**
     * Set by openList, and read by row, detail and the server lookups, so every test must call
     * openList before touching them.
     */
    private String phone;
    private MyCaseListActivity list;
    private RecyclerView recycler;

    /** A new patient opens My cases from the left menu, whose badge shows 2. */
    private void openList() throws Exception {
        phone = Env.login();
        // The count extra stands in for the left menu's badge; the screen is built directly
        // instead of through the menu.
        list = Robolectric.buildActivity(MyCaseListActivity.class, new Intent().putExtra("count", "2")).setup().get();
        recycler = (RecyclerView) list.findViewById(R.id.mycase_activity_recycler);
        // The adapter stays null until the first page is answered, so rows can only be read after
        // this wait.
        Env.waitFor("cases", () -> recycler.getAdapter() != null);
    }

    @Test
    public void listPagesAndChoosesTheRenderPerResource() throws Exception {
        // The servers have to be up before page_size is sent to them; openList starts them again
        // through Env.login.
        Env.servers();
        // With a page size of 2, the five cases arrive as pages of 2, 2 and 1: item counts of 2,
        // then 4, then 5, and then only the last-page toast.
        apiserver.ApiServer.setting("page_size", "2");
        try {
            openList();
            assertEquals(2, recycler.getAdapter().getItemCount());
            // Opening the list is expected to clear every case's unread flag on the server; a case
            // without the key counts as read.
            Env.waitFor("badge reset", () -> apiserver.ApiServer.account(phone).cases.stream()
                    .noneMatch(c -> c.has("unread") && c.get("unread").getAsBoolean()));
            View layout = list.findViewById(R.id.mycase_activity_refresh_layout);
            swipeUp(recycler, layout);
            Env.waitFor("page 1", () -> recycler.getAdapter().getItemCount() == 4);
            swipeUp(recycler, layout);
            Env.waitFor("page 2", () -> recycler.getAdapter().getItemCount() == 5);
            swipeUp(recycler, layout);
            // A fourth pull finds nothing more, so only the toast appears and the count stays at
            // 5.
            Env.waitFor("last page", () -> "已经是最后一页啦".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(5, recycler.getAdapter().getItemCount());

            // Each row keeps its render object in a view tag; the expected classes follow the
            // resource kinds in the class comment.
            Class<?>[] renders = {MyCaseAudioRender.class, MyCaseSingleImageRender.class, MyCaseImagesRender.class,
                    MyCaseVideoRender.class, MyCaseAudioRender.class};
            for (int i = 0; i < renders.length; i++) {
                assertEquals(renders[i], row(i).getTag(R.id.adapter_item_type_render_tag_id).getClass());
            }
            assertEquals("王建国", text(row(0), R.id.mycase_list_item_doctor_name_text));
            assertEquals(View.VISIBLE, row(0).findViewById(R.id.mycase_list_item_comment_button).getVisibility());
            // Row 1 is already commented, so its comment button is hidden and its rating bar shows
            // the stored score of 5.
            assertEquals(View.GONE, row(1).findViewById(R.id.mycase_list_item_comment_button).getVisibility());
            assertEquals(5f, ((RatingBar) row(1).findViewById(R.id.mycase_list_item_ratingbar)).getRating(), 0);

            // Emptying the patient's cases on the server and refreshing must swap the refresh
            // layout for the empty view.
            apiserver.ApiServer.account(phone).cases.clear();
            list.onRefresh();
            Env.waitFor("empty view", () -> list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, layout.getVisibility());
        } finally {
            // Restored even when an assertion fails, so the other tests get pages of 10 and see
            // all five cases at once.
            apiserver.ApiServer.setting("page_size", "10");
        }
    }

    @Test
    public void rowsOpenPhotosVideoDoctorChatAndComment() throws Exception {
        openList();
        row(1).findViewById(R.id.mycase_list_item_single_image).performClick();
        Intent pager = next(list, PhotoPagerActivity.class);
        assertEquals(Arrays.asList(FILES + "img2.jpg"), pager.getStringArrayListExtra("photos"));
        // Tapping the second of the three images opens the pager on index 1, with all three
        // photos.
        tapImage((AdapterView<?>) row(2).findViewById(R.id.mycase_list_item_gridview), 1);
        pager = next(list, PhotoPagerActivity.class);
        assertEquals(3, pager.getStringArrayListExtra("photos").size());
        assertEquals(1, pager.getIntExtra("current_item", 0));
        row(3).findViewById(R.id.mycase_list_item_video).performClick();
        assertEquals(FILES + "clip.mp4", next(list, VideoPlayerActivity.class).getStringExtra("url"));
        // Both the doctor photo and the chat button reach the doctor of that row's case, here uids
        // 1003 and 1004.
        row(2).findViewById(R.id.mycase_list_item_doctor_photo).performClick();
        assertEquals("1003", next(list, DocInfoActivity.class).getStringExtra("uid"));
        row(3).findViewById(R.id.mycase_list_item_send_im_button).performClick();
        assertEquals("1004@localhost", chatJid(list));
        row(3).findViewById(R.id.mycase_list_item_comment_button).performClick();
        // The comment screen is started with MYCASE_ACTION, which marks the comment as belonging
        // to a case and not an order.
        assertEquals(MyOrderCommentActivity.MYCASE_ACTION, next(list, MyOrderCommentActivity.class).getAction());
    }

    @Test
    public void audioRowPlaysWithProgressAndStartsOverAfterStop() throws Exception {
        // A 5000 ms clip with no preparation delay, so the duration label reads 00:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "clip.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        openList();
        View row = row(0);
        View audio = row.findViewById(R.id.mycase_list_item_audio);
        audio.performClick();
        // Advances the main looper's clock by two seconds so the progress clock ticks past 00:00.
        idle(2);
        String played = text(row, R.id.mycase_list_item_audio_current_progress);
        // A plain string comparison works because the labels are zero-padded mm:ss.
        assertTrue(played, played.compareTo("00:00") > 0);
        assertEquals("00:05", text(row, R.id.mycase_list_item_audio_duration));
        // Stopping resets the label to 00:00; playing again starts at the beginning, so two
        // seconds later the label must equal the first reading.
        audio.performClick(); // stop
        assertEquals("00:00", text(row, R.id.mycase_list_item_audio_current_progress));
        audio.performClick();
        idle(2);
        assertEquals(played, text(row, R.id.mycase_list_item_audio_current_progress));
        assertTrue(row.findViewById(R.id.mycase_list_item_play).isSelected());
        // Five more seconds run past the 5 s clip end: progress stops at 00:05 and the play icon
        // is no longer selected.
        idle(5);
        assertEquals("00:05", text(row, R.id.mycase_list_item_audio_current_progress));
        assertFalse(row.findViewById(R.id.mycase_list_item_play).isSelected());
    }

    @Test
    public void anotherAudioRowStopsTheFirstsClockAndAnEmptyScoreShows() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "clip.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        openList();
        View first = row(0);
        first.findViewById(R.id.mycase_list_item_audio).performClick();
        idle(2);
        // Starting row 4's audio must stop row 0's clock; its label is read at once and must not
        // move during the next two seconds.
        row(4).findViewById(R.id.mycase_list_item_audio).performClick();
        String stopped = text(first, R.id.mycase_list_item_audio_current_progress);
        idle(2);
        assertEquals(stopped, text(first, R.id.mycase_list_item_audio_current_progress));

        // Row 4 has a comment, so even with an empty score on the server its rating bar must stay
        // visible after the refresh.
        apiserver.ApiServer.account(phone).cases.get(4).addProperty("score", "");
        // The refresh replaces the adapter, so a different adapter instance shows that the new
        // data is on screen.
        RecyclerView.Adapter<?> before = recycler.getAdapter();
        list.onRefresh();
        Env.waitFor("refreshed", () -> recycler.getAdapter() != before);
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.mycase_list_item_ratingbar).getVisibility());
    }

    @Test
    public void detailShowsTheCaseAndOpensItsResources() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "clip.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        openList();
        ActivityController<MyCaseDetailActivity> images = detail(2);
        MyCaseDetailActivity screen = images.get();
        assertEquals("膝关节轻度扭伤，见检查片。", text(screen, R.id.mycase_detail_content_text));
        assertEquals("张伟", text(screen, R.id.mycase_detail_doctor_name_text));
        assertEquals("运动损伤 , 膝关节", text(screen, R.id.mycase_detail_goods_text));
        // The three-image case has no comment, so the detail shows its no-comment layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mycase_detail_no_comment_layout).getVisibility());
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.mycase_detail_images_gridview);
        tapImage(grid, 2);
        assertEquals(2, next(screen, PhotoPagerActivity.class).getIntExtra("current_item", 0));
        // Takes the detail from pause back to resume, as when returning from the pager, and checks
        // that the grid still opens photos.
        images.pause().stop().restart().start().resume(); // back from the pager
        tapImage(grid, 0);
        assertEquals(3, next(screen, PhotoPagerActivity.class).getStringArrayListExtra("photos").size());

        screen = detail(3).get();
        screen.findViewById(R.id.mycase_detail_video_layout).performClick();
        assertEquals(FILES + "clip.mp4", next(screen, VideoPlayerActivity.class).getStringExtra("url"));

        ActivityController<MyCaseDetailActivity> audio = detail(4);
        screen = audio.get();
        assertEquals("复查很顺利", text(screen, R.id.mycase_detail_comment_text));
        assertEquals(4f, ((RatingBar) screen.findViewById(R.id.mycase_detail_ratingbar)).getRating(), 0);
        screen.findViewById(R.id.mycase_detail_audio_layout).performClick();
        idle(2);
        assertTrue(text(screen, R.id.mycase_detail_audio_current_progress).compareTo("00:00") > 0);
        assertEquals("00:05", text(screen, R.id.mycase_detail_audio_duration));
        // Destroying the detail while the clip plays must stop the shared player and freeze the
        // progress label.
        audio.pause().stop().destroy(); // left while playing: the clip and its progress stop
        String left = text(screen, R.id.mycase_detail_audio_current_progress);
        idle(2);
        assertEquals(left, text(screen, R.id.mycase_detail_audio_current_progress));
        assertFalse(MediaPlayManager.isPlaying());
    }

    @Test
    public void commentShowsOnRowAndDetail() throws Exception {
        openList();
        // The detail stays open behind the comment screen; once the comment succeeds, both it and
        // list row 0 must show the new rating and text without being rebuilt.
        final MyCaseDetailActivity detail = detail(0).get();
        detail.findViewById(R.id.mycase_detail_comment_button).performClick();
        MyOrderCommentActivity comment = start(detail, MyOrderCommentActivity.class);
        assertEquals("王建国", text(comment, R.id.myorder_comment_activity_doc_name));
        ((RatingBar) comment.findViewById(R.id.myorder_comment_activity_level)).setRating(3);
        ((EditText) comment.findViewById(R.id.myorder_comment_activity_input)).setText("按时服药后血压平稳");
        comment.findViewById(R.id.myorder_comment_activity_btn_submit).performClick();
        Env.waitFor("comment", () -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, row(0).findViewById(R.id.mycase_list_item_comment_button).getVisibility());
        assertEquals(3f, ((RatingBar) row(0).findViewById(R.id.mycase_list_item_ratingbar)).getRating(), 0);
        assertEquals("按时服药后血压平稳", text(detail, R.id.mycase_detail_comment_text));
        assertEquals(3f, ((RatingBar) detail.findViewById(R.id.mycase_detail_ratingbar)).getRating(), 0);
        // The comment must also be stored on the server with the case.
        assertEquals("按时服药后血压平稳", apiserver.ApiServer.account(phone).cases.get(0).get("comment").getAsString());
    }

    /** Taps the case's row and opens the detail it starts. */
    private ActivityController<MyCaseDetailActivity> detail(int i) {
        row(i).performClick();
        // The Intent has been through a Parcel in next, so the detail sees only what survives
        // Android's copy of the extras.
        return Robolectric.buildActivity(MyCaseDetailActivity.class, next(list, MyCaseDetailActivity.class)).setup();
    }

    private static void tapImage(AdapterView<?> grid, int i) {
        // Calls the item click listener with a null view, position i and id i; only the position
        // and id carry meaning.
        grid.performItemClick(null, i, i);
    }

    private View row(int i) {
        // Uses the same scroll-and-layout lookup as MyOrderTest, so rows off screen still get a
        // view holder.
        return MyOrderTest.row(recycler, i);
    }
}
