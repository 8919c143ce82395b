/*
 * Binds a list of rosters to rows showing an avatar and a name. Group rosters (type 2) take both
 * from the group, and all others take both from the doctor. A null list shows no rows. setRosters
 * only swaps the reference, so the list redraws after notifyDataSetChanged.
 */
package com.cydavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.bean.Roster;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 多签图层里横向排列的联系人(医生): 头像和名字.
 */
public class RosterAdapter extends BaseAdapter {

    private Context mContext;
    private List<Roster> rosters;

    public RosterAdapter(Context context, List<Roster> rosters) {
        this.mContext = context;
        this.rosters = rosters;
    }

    public void setRosters(List<Roster> rosters) {
        this.rosters = rosters;
    }

    @Override
    public int getCount() {
        // Returning zero for null lets the adapter be created before any rosters are loaded.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.roster_list_item, parent, false);
        }
        Roster roster = rosters.get(position);
        // Any type other than 2 reads getDoctor(), so every non-group roster needs a doctor
        // object. Both the avatar and the name follow this one flag.
        boolean group = roster.getRosterType() == 2;// 群组
        ((SimpleDraweeView) convertView.findViewById(R.id.roster_list_item_photo)).setImageURI(UIUtils.getDocPhotoUri(
                group ? roster.getGroup().getGroupHeader() : roster.getDoctor().getDocHeaderUrl()));
        ((TextView) convertView.findViewById(R.id.roster_list_item_name))
                .setText(group ? roster.getGroup().getGroupName() : roster.getDoctor().getDocName());
        return convertView;
    }
}
