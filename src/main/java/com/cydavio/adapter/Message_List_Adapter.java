/*
 * Binds conversation rows for a message list. Each Roster becomes a row showing an avatar, a name,
 * the last message, a relative time and an unread badge, plus a right-hand area of fixed width
 * that a swipe reveals. Group rosters (type 2) take the avatar and name from the group, and all
 * other rosters take them from the doctor. Taps on the right-hand area go, with the row position,
 * to the listener set through setOnRightItemClickListener. setRosters only swaps the list, so the
 * view redraws after the caller calls notifyDataSetChanged.
 */
package com.cydavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.bean.Roster;
import com.cydavio.utils.TimeUtils;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 消息列表: 每行是一个会话(医生或群组), 显示头像、名字、最后一条消息、时间和未读数;
 * 右侧宽 rightWidth 的删除按钮在左滑后露出.
 */
public class Message_List_Adapter extends BaseAdapter {

    private Context mContext;
    private List<Roster> rosters;
    /**
     * Width in pixels given to the right-hand area of every row. It is fixed at construction.
     */
    private int mRightWidth;
    /**
     * Stays null until setOnRightItemClickListener is called, and right-hand taps are ignored
     * while it is null.
     */
    private onRightItemClickListener mListener;

    public Message_List_Adapter(Context context, List<Roster> rosters, int rightWidth) {
        this.mContext = context;
        this.rosters = rosters;
        this.mRightWidth = rightWidth;
    }

    public void setRosters(List<Roster> rosters) {
        this.rosters = rosters;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before the data arrives and
        // filled later through setRosters.
        return rosters == null ? 0 : rosters.size();
    }

    @Override
    public Object getItem(int position) {
        return rosters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item, parent, false);
        }
        Roster roster = rosters.get(position);
        // Child views are looked up by id on every bind, because no holder is kept on the recycled
        // row.
        SimpleDraweeView photo = (SimpleDraweeView) convertView.findViewById(R.id.message_list_item_photo);
        TextView name = (TextView) convertView.findViewById(R.id.message_list_item_name);
        TextView unread = (TextView) convertView.findViewById(R.id.message_list_item_unread);
        // 2: 群组, 其余为医生
        if (roster.getRosterType() == 2) {
            photo.setImageURI(UIUtils.getDocPhotoUri(roster.getGroup().getGroupHeader()));
            name.setText(roster.getGroup().getGroupName());
        } else {
            photo.setImageURI(UIUtils.getDocPhotoUri(roster.getDoctor().getDocHeaderUrl()));
            name.setText(roster.getDoctor().getDocName());
        }
        ((TextView) convertView.findViewById(R.id.message_list_item_msg)).setText(roster.getLastMsg());
        ((TextView) convertView.findViewById(R.id.message_list_item_time))
                .setText(TimeUtils.friendly_time(TimeUtils.convert(roster.getLastTime())));
        // 未读(isRead 为 0)时显示未读条数
        unread.setVisibility(roster.getIsRead() == 0 ? View.VISIBLE : View.GONE);
        // Concatenation turns the count into text, because setText with a bare int would treat the
        // number as a string resource id. The count is written even when the badge is hidden.
        unread.setText("" + roster.getUnReadCount());

        // The left part fills the row and the right part takes exactly mRightWidth, off-screen
        // until the row is swiped.
        View leftView = convertView.findViewById(R.id.message_list_item_left_layout);
        // Both LayoutParams are LinearLayout params, so the two parts must sit directly inside a
        // LinearLayout in message_list_item. They are set again on every bind, including on
        // recycled rows.
        leftView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        View rightView = convertView.findViewById(R.id.message_list_item_right_layout);
        rightView.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        // A new listener is attached on each bind. This way a recycled row reports the final
        // position it was bound for now, not the one it first showed.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Callback for taps on a row's right-hand area. The position is the adapter position of that
     * row.
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }
}
