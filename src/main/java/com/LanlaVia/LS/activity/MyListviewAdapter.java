/*
 * Backs a ListView of hardware check results. Each HardwareStatus row shows its hardware name and
 * an ok or fail string chosen by isStatus. setList replaces the whole list and triggers a redraw,
 * and a null list counts as empty.
 */
package com.LanlaVia.LS.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LanlaVia.LS.R;

import java.util.ArrayList;

/**
 * 硬件自检列表：一行一个检测项（名称 + 正常/异常）
 */
public class MyListviewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HardwareStatus> list;

    public MyListviewAdapter(Context context, ArrayList<HardwareStatus> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The list is stored as given and the ListView is told to rebuild its rows.
     */
    public void setList(ArrayList<HardwareStatus> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView shows nothing instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows skip inflation; attachToRoot is false because the ListView adds the
            // row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hardware, parent, false);
        }
        HardwareStatus status = list.get(position);
        TextView hardware_TV = (TextView) convertView.findViewById(R.id.hardware_TV);
        TextView status_TV = (TextView) convertView.findViewById(R.id.status_TV);
        hardware_TV.setText(status.getHardware());
        // true maps to R.string.hardware_ok, false to R.string.hardware_fail.
        status_TV.setText(status.isStatus() ? R.string.hardware_ok : R.string.hardware_fail);
        return convertView;
    }
}
