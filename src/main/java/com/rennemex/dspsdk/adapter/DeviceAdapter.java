package com.rennemex.dspsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rennemex.dspsdk.swipecard.view.SwiperItemView;
import com.rennemex.dsscsdk.controller.DeviceModel;

import java.util.ArrayList;

/**
 * Card readers found by the scan, one SwiperItemView per device: its icon, its name and, for a
 * reader connected before, the date of the last connection. Rows are built anew, since each
 * device has its own icon.
 */
public class DeviceAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DeviceModel> devices;

    public DeviceAdapter(Context context, ArrayList<DeviceModel> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceModel device = devices.get(position);
        SwiperItemView itemView = new SwiperItemView(context, device.getImage());
        itemView.messageView.setText(device.getDeviceName());
        itemView.setText(device.getDate());
        return itemView;
    }
}
