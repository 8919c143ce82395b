/*
 * Binds a list of Roster entries to rows that show a doctor's photo, name, profession and
 * hospital, split into a full-width left area and a right panel of fixed width. getView inflates a
 * row only once, keeps its child views in a ViewHolder set as the view tag, and refills them on
 * every reuse. Taps on the right panel are passed, with the row position, to the listener set
 * through setOnRightItemClickListener. setRosters only swaps the list reference, so callers must
 * call notifyDataSetChanged themselves.
 */
package com.cydavio.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.bean.Roster;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MyContactsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Roster> rosters;
    private int mRightWidth = 0;
    private LayoutInflater mInflater;
    /**
     * Read at click time; while it is null, taps on the right panel do nothing.
     */
    private onRightItemClickListener mListener = null;

    public MyContactsAdapter(Context context, List<Roster> rosters, int rightWidth) {
        this.mContext = context;
        this.rosters = rosters;
        this.mRightWidth = rightWidth;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setRosters(List<Roster> rosters) {
        this.rosters = rosters;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return rosters == null ? 0 : rosters.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside 0..size-1 makes List.get throw.
        return rosters == null ? null : rosters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so removing a row shifts the ids of every later row down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;
        Roster roster = (Roster) getItem(position);
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mycontacts_list_item,
                    null);
            mHolder.leftView = (LinearLayout) convertView
                    .findViewById(R.id.mycontacts_list_item_left_layout);
            mHolder.rightView = (RelativeLayout) convertView
                    .findViewById(R.id.mycontacts_list_item_right_layout);
            mHolder.docHeadView = (SimpleDraweeView) convertView
                    .findViewById(R.id.mycontacts_list_item_photo);
            mHolder.docNameView = (TextView) convertView
                    .findViewById(R.id.mycontacts_list_item_doctor_name_text);
            mHolder.docMajorView = (TextView) convertView
                    .findViewById(R.id.mycontacts_list_item_doctor_major_text);
            mHolder.hospitalView = (TextView) convertView
                    .findViewById(R.id.mycontacts_list_item_hospital_text);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        Uri uri;
        if (TextUtils.isEmpty(roster.getDoctor().getDocHeaderUrl()))
            uri = Uri.parse("res://"+ UIUtils.getPackageName()+"/"+R.drawable.default_doctor_photo);
        else
            uri = Uri.parse(roster.getDoctor().getDocHeaderUrl());
        mHolder.docHeadView.setImageURI(uri);
        mHolder.docNameView.setText(roster.getDoctor().getDocName());
        mHolder.docMajorView.setText(roster.getDoctor().getDocProfession());
        mHolder.hospitalView.setText(roster.getDoctor().getDocFromHospital());
        // Layout params are reset on every bind so a recycled row's left area always fills the
        // row.
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) mHolder.leftView
                .getLayoutParams();
        if (leftParams == null) {
            leftParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
        } else {
            leftParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            leftParams.height = LinearLayout.LayoutParams.FILL_PARENT;
        }
        mHolder.leftView.setLayoutParams(leftParams);
        // The right panel is exactly mRightWidth wide, for example 200 pixels if the constructor
        // got 200, and as tall as the row.
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) mHolder.rightView
                .getLayoutParams();
        if (rightParams == null) {
            rightParams = new LinearLayout.LayoutParams(mRightWidth,
                    LinearLayout.LayoutParams.FILL_PARENT);
        } else {
            rightParams.width = mRightWidth;
            rightParams.height = LinearLayout.LayoutParams.FILL_PARENT;
        }
        mHolder.rightView.setLayoutParams(rightParams);
        // A fresh listener is attached on each bind so a recycled row reports the position it now
        // shows, not the one it was inflated for.
        mHolder.rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private LinearLayout leftView;
        private RelativeLayout rightView;
        private SimpleDraweeView docHeadView;
        private TextView docNameView;
        private TextView docMajorView;
        private TextView hospitalView;

    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Gets the tapped right panel and its row's position in the adapter's list.
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }
}
