/*
 * Robolectric tests for the patient's order list, order detail, comment, complaint and payment
 * screens, run against the servers that Env starts. Each test logs in a new patient and opens
 * MyOrderListActivity. Rows are reached through row, which scrolls the RecyclerView and lays it
 * out again so the holder exists, and the server's orders for the account are looked up by the
 * same index. Screens a tap starts are read from the shadow's started Intent, sent through a
 * Parcel and built with Robolectric, so they get their extras as Android would copy them. The
 * static helpers row, text, next, start, idle, swipeUp and chatJid are also used by MyCaseTest.
 */
package com.cydavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cydavio.bean.Roster;
import com.cydavio.ui.activity.FeedBackActivity;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.MyOrderCommentActivity;
import com.cydavio.ui.activity.MyOrderDetailActivity;
import com.cydavio.ui.activity.MyOrderListActivity;
import com.cydavio.ui.activity.PaymentActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * My orders, from the left menu's list. Each new patient's orders (data.json), in list order: 0 in
 * service, 1 awaiting the end, 2 ended and appealable, 3 ended and commented, 4 to pay, 5 expired,
 * 6 in appeal, 7 difficult.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

    private String phone;
    private MyOrderListActivity list;
    private RecyclerView recycler;

    /** A new patient opens My orders from the left menu, whose badge shows 4. */
    private void openList() throws Exception {
        phone = Env.login();
        // The count extra plays the left menu's badge of 4.
        list = Robolectric.buildActivity(MyOrderListActivity.class, new Intent().putExtra("count", "4")).setup().get();
        recycler = (RecyclerView) list.findViewById(R.id.myorder_activity_recycler);
        Env.waitFor("orders", () -> recycler.getAdapter() != null);
    }

    @Test
    public void listFiltersByStyleAndPages() throws Exception {
        Env.servers();
        // A page size of 5 splits the eight orders into pages of 5 and 3: counts of 5, then 8,
        // then only the last-page toast.
        apiserver.ApiServer.setting("page_size", "5");
        try {
            openList();
            assertEquals(5, recycler.getAdapter().getItemCount());
            assertEquals("服务中", text(row(0), R.id.myorder_list_item_state));
            assertEquals("王建国", text(row(0), R.id.myorder_list_item_doc_name));
            assertEquals("￥30.00", text(row(0), R.id.myorder_list_item_money));
            // Opening the list is expected to clear the unread flag of every order on the server.
            Env.waitFor("badge reset", () -> unread() == 0);

            View layout = list.findViewById(R.id.myorder_activity_refresh_layout);
            swipeUp(recycler, layout);
            Env.waitFor("page 1", () -> recycler.getAdapter().getItemCount() == 8);
            assertEquals("申诉中", text(row(6), R.id.myorder_list_item_state));
            swipeUp(recycler, layout);
            Env.waitFor("last page", () -> "已经是最后一页啦".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(8, recycler.getAdapter().getItemCount());
            // A refresh goes back to the first page alone, so the count drops from 8 to 5.
            list.onRefresh();
            Env.waitFor("refresh", () -> recycler.getAdapter().getItemCount() == 5);
            // a load-more still unanswered when a refresh is asked for: its page 1 is dropped
            list.onLoad();
            Thread.sleep(1000); // its reply waits on the main looper
            RecyclerView.Adapter<?> before = recycler.getAdapter();
            list.onRefresh();
            // Runs the queued main-looper tasks one at a time instead of idling, so the stale
            // load-more reply is handled before the refresh reply. The loop ends when the adapter
            // is replaced or after 1000 rounds, and the count of 5 shows that the stale page was
            // not appended.
            for (int i = 0; recycler.getAdapter() == before && i < 1000; i++) { // replies one by one, in order
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    Thread.sleep(20);
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            assertEquals(5, recycler.getAdapter().getItemCount());

            // Each of these filters should leave exactly one order; filter answers that row's
            // state text.
            assertEquals("已过期", filter(R.id.myorder_list_pop_expired));
            assertEquals("申诉中", filter(R.id.myorder_list_pop_complain));
            filter(R.id.myorder_list_pop_uncertainty);
            assertEquals("疑难会诊", text(row(0), R.id.myorder_list_item_type));
            assertEquals("待付款", filter(R.id.myorder_list_pop_pay));
            // Once the server is told order 4 is paid, the to-pay filter has no orders, so the
            // empty view replaces the list.
            apiserver.ApiServer.alipayNotify(sn(4));
            filter(R.id.myorder_list_pop_pay);
            assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
            assertEquals(View.GONE, layout.getVisibility());
        } finally {
            apiserver.ApiServer.setting("page_size", "10");
        }
    }

    private String sn(int order) {
        // The order number the server holds, which the detail shows after its label.
        return order(order).get("service_sn").getAsString();
    }

    @Test
    public void detailCountsDownAndClosesTheService() throws Exception {
        openList();
        final MyOrderDetailActivity detail = detail(1); // awaiting the end, a day left
        View countdown = detail.findViewById(R.id.myorder_detail_activity_countdown_layout);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("待确认结束", text(detail, R.id.myorder_detail_activity_service_state));
        assertEquals("电话咨询", text(detail, R.id.myorder_detail_activity_order_title));
        // texts joins the child TextViews without separators, which is why labels and values run
        // together in the expected strings.
        assertEquals("服务金额￥50.00实付金额￥50.00", texts(detail.findViewById(R.id.myorder_detail_pay_money_parent)));
        assertTrue(texts(detail.findViewById(R.id.myorder_detail_pay_time_parent)).startsWith("开始时间"));
        assertEquals("订单编号" + sn(1), texts(detail.findViewById(R.id.myorder_detail_order_num_parent)));
        String left = texts(countdown);
        // The countdown's digit views join into a single string; equal-width digit strings order
        // like numbers, so one second later it must compare lower.
        assertTrue(left, left.startsWith("002359"));
        idle(1);
        assertTrue(texts(countdown).compareTo(left) < 0);

        detail.findViewById(R.id.myorder_detail_activity_btn_sure).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Env.waitFor("closed", () -> "已结束".equals(text(detail, R.id.myorder_detail_activity_service_state)));
        assertEquals("已结束", text(row(1), R.id.myorder_list_item_state));
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.myorder_detail_activity_btn_comment).getVisibility());
        // The server records the closed service as status 2.
        assertEquals("2", order(1).get("service_status").getAsString());
        detail.findViewById(R.id.myorder_detail_activity_btn_comment).performClick();
        // Commenting from an order starts the comment screen with MYORDER_ACTION.
        assertEquals(MyOrderCommentActivity.MYORDER_ACTION, start(detail, MyOrderCommentActivity.class).getIntent().getAction());
    }

    @Test
    public void complainMarksTheComplainedOrder() throws Exception {
        openList();
        MyOrderDetailActivity detail = detail(2); // ended, may be appealed
        detail.findViewById(R.id.myorder_detail_activity_btn_complain).performClick();
        final FeedBackActivity complain = start(detail, FeedBackActivity.class);
        ((EditText) complain.findViewById(R.id.feedback_activity_content)).setText("医生一直没有回复");
        complain.findViewById(R.id.myorder_activity_title_send).performClick();
        // Sending finishes the feedback screen, so waiting on isFinishing marks the complaint as
        // sent.
        Env.waitFor("complaint", () -> complain.isFinishing());
        assertEquals("申诉中", text(row(2), R.id.myorder_list_item_state));
        // Only the complained order changes; row 0 stays in service, and the server now holds
        // status 4 for order 2.
        assertEquals("服务中", text(row(0), R.id.myorder_list_item_state));
        assertEquals("4", order(2).get("service_status").getAsString());
        final View proof = detail.findViewById(R.id.myorder_detail_complain_parent);
        Env.waitFor("complaint shown", () -> texts(proof).contains("医生一直没有回复"));
    }

    @Test
    public void commentNeedsARatingAndShowsOnRowAndDetail() throws Exception {
        openList();
        final MyOrderDetailActivity detail = detail(2);
        // The comment is started from the list row while the detail opened above stays open, so
        // both screens are checked afterwards.
        row(2).findViewById(R.id.myorder_list_item_btn_comment).performClick();
        MyOrderCommentActivity comment = start(list, MyOrderCommentActivity.class);
        View submit = comment.findViewById(R.id.myorder_comment_activity_btn_submit);
        // Submit stays disabled until a rating is set; a rating with no text is then refused with
        // a toast.
        assertFalse(submit.isEnabled());
        ((RatingBar) comment.findViewById(R.id.myorder_comment_activity_level)).setRating(4);
        assertTrue(submit.isEnabled());
        submit.performClick();
        Env.waitFor("refused", () -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) comment.findViewById(R.id.myorder_comment_activity_input)).setText("解答很耐心");
        submit.performClick();
        Env.waitFor("comment", () -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, row(2).findViewById(R.id.myorder_list_item_btn_comment).getVisibility());
        assertEquals("解答很耐心", text(detail, R.id.myorder_detail_activity_comment_detail));
        assertEquals(4f, ((RatingBar) detail.findViewById(R.id.myorder_detail_activity_comment_ratingbar)).getRating(), 0);
        // The server stores the rating as the comment's score.
        assertEquals(4, order(2).getAsJsonObject("comment").get("score").getAsInt());
    }

    @Test
    public void payLeavesTheOrderUnpaidUnlessAlipayAnswersPaid() throws Exception {
        openList();
        row(4).findViewById(R.id.myorder_list_item_rootview).performClick();
        final PaymentActivity pay = start(list, PaymentActivity.class);
        Env.waitFor("order", () -> "陈静".equals(text(pay, R.id.payment_doctor_name_text)));
        assertEquals("图文咨询", text(pay, R.id.payment_server_type_text));
        assertEquals("￥30.00", text(pay, R.id.payment_server_money_text));
        View button = pay.findViewById(R.id.payment_pay_button);
        button.performClick();
        // Without a canned PayTask result the payment does not succeed; the sleep and idle give
        // the pay call time to answer, and the order must stay unpaid.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pay.isFinishing());
        assertEquals("待付款", text(row(4), R.id.myorder_list_item_state));
        assertEquals("0", order(4).get("service_status").getAsString());

        // With resultStatus 9000 as the next pay answer, the screen finishes, toasts success and
        // the row turns to in service; the answer is cleared in finally so no later test gets it.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={success=\"true\"}");
        try {
            button.performClick();
            Env.waitFor("paid", () -> pay.isFinishing());
        } finally {
            PayTask.setResultForTest(null);
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("服务中", text(row(4), R.id.myorder_list_item_state));

        row(5).findViewById(R.id.myorder_list_item_rootview).performClick(); // expired
        final PaymentActivity expired = start(list, PaymentActivity.class);
        Env.waitFor("order", () -> "刘洋".equals(text(expired, R.id.payment_doctor_name_text)));
        // An expired order's payment screen loads its doctor but keeps the pay button disabled.
        assertFalse(expired.findViewById(R.id.payment_pay_button).isEnabled());
    }

    @Test
    public void talkOpensTheChatWithTheOrdersDoctor() throws Exception {
        openList();
        row(6).findViewById(R.id.myorder_list_item_talk).performClick();
        assertEquals("1002@localhost", chatJid(list));
        MyOrderDetailActivity detail = detail(0);
        detail.findViewById(R.id.myorder_detail_activity_talk).performClick();
        assertEquals("1001@localhost", chatJid(detail));
    }

    /** The doctor of the chat started from this screen. */
    static String chatJid(Activity from) {
        // Reads the doctor's JID from the Roster extra of the chat screen that the tap started.
        return ((Roster) next(from, MainActivity1.class).getSerializableExtra("roster")).getDoctor().getDocJid();
    }

    /** Taps the order's row and opens the detail it starts. */
    private MyOrderDetailActivity detail(int order) throws Exception {
        row(order).findViewById(R.id.myorder_list_item_rootview).performClick();
        final MyOrderDetailActivity detail = start(list, MyOrderDetailActivity.class);
        // The success layout is shown only after the order's details are answered, so its
        // visibility marks a loaded detail.
        Env.waitFor("detail", () -> detail.findViewById(R.id.myorder_detail_activity_success_layout).getVisibility() == View.VISIBLE);
        return detail;
    }

    static <T extends Activity> T start(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    /** The screen started from this one, its extras copied as Android hands them over. */
    static Intent next(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the Intent it returns, so each started screen can be read
        // only once; the class check catches a tap that opened the wrong screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Writing the Intent to a Parcel and reading it back gives the new screen copies of the
        // extras, as a real hand-over does, and not the sender's objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    static void idle(int seconds) {
        // idleFor moves the looper's clock forward and runs every task due in that time, which
        // drives countdowns and play progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private JsonObject order(int i) {
        // The account's orders in list order, as the class comment numbers them.
        return apiserver.ApiServer.account(phone).orders.get(i);
    }

    /**
     * A TextView gives its text; a ViewGroup gives its children's texts joined depth-first; any
     * other view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Picks a filter of the title's menu; answers the state of its only order, or null when it has none. */
    private String filter(int menuItem) throws Exception {
        // Tapping the title's menu text shows the filter popup, which a choice must close.
        list.findViewById(R.id.myorder_activity_title_menu_text).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // A filter with orders replaces the adapter and one with none shows the empty view, so
        // either ends the wait.
        final RecyclerView.Adapter before = recycler.getAdapter();
        final View empty = list.findViewById(R.id.empty_view);
        pop.getContentView().findViewById(menuItem).performClick();
        assertFalse(pop.isShowing());
        Env.waitFor("filter", () -> recycler.getAdapter() != before || empty.getVisibility() == View.VISIBLE);
        if (empty.getVisibility() == View.VISIBLE) {
            return null;
        }
        assertEquals(1, recycler.getAdapter().getItemCount());
        return text(row(0), R.id.myorder_list_item_state);
    }

    private long unread() {
        // Orders without the unread key count as read.
        return apiserver.ApiServer.account(phone).orders.stream()
                .filter(o -> o.has("unread") && o.get("unread").getAsBoolean()).count();
    }

    private View row(int i) {
        return row(recycler, i);
    }

    /** The list's row i, scrolled into view. */
    static View row(RecyclerView recycler, int i) {
        // scrollToPosition alone only asks for a layout; measuring and laying out at the current
        // size makes the holder for i exist at once, where findViewHolderForAdapterPosition would
        // otherwise return null for a row off screen.
        recycler.scrollToPosition(i);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.EXACTLY));
        recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getRight(), recycler.getBottom());
        return recycler.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger pulling the list up past its last row (load more). */
    static void swipeUp(RecyclerView recycler, View layout) {
        // Brings the last row into view first, so the pull starts at the bottom of the list.
        row(recycler, recycler.getAdapter().getItemCount() - 1);
        // Down at y 400, a move to y 100 and an up: a 300 px upward drag over 20 ms of event time.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
