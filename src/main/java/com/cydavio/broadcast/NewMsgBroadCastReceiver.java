package com.cydavio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydavio.bean.Badge;
import com.cydavio.ui.activity.PaymentActivity;
import com.cydavio.utils.BroadcastConst;

import de.greenrobot.event.EventBus;

/**
 * The main screen's receiver. A pay request opens PaymentActivity with the broadcast's extras
 * (service_sn...); a push of type 10101 (case) or 10201 (order) posts a Badge of one. New messages
 * reach the screen as NewMsgEvent from the chat service.
 */
public class NewMsgBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant comes first, so a null action matches neither branch instead of throwing.
        if (BroadcastConst.ACTION_SHOW_PAY_WINDOW.equals(action)) {
            Intent payIntent = new Intent(context, PaymentActivity.class);
            // Copies every extra of the broadcast, so PaymentActivity reads the keys the sender
            // set.
            payIntent.putExtras(intent);
            // A receiver's context is not an activity, and starting one from it without NEW_TASK
            // throws.
            payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(payIntent);
        } else if (BroadcastConst.PUSH_MESSAGE_ACTION.equals(action)) {
            String type = intent.getStringExtra("type");
            Badge badge = new Badge();
            if ("10101".equals(type)) {
                badge.setCase_count(1);
            } else if ("10201".equals(type)) {
                badge.setOrder_count(1);
            }
            // Posted for every push, so any other type posts a Badge with both counts left at
            // their defaults.
            EventBus.getDefault().post(badge);
        }
    }
}
