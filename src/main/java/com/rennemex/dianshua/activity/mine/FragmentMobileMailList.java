/*
 * Reads every phone row from the device contacts on a background thread and passes the collected
 * list to a Handler. The Handler adds the rows to a ListView. Tapping a row returns its number to
 * the calling activity and closes it. initData builds a fresh list off the main thread, so the
 * shared list field changes only inside handleMessage, which then tells the adapter to redraw.
 * MyAdapter reads that same list for its count and rows.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.entity.bean.PhoneInfo;
import com.rennemex.dianshua.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录联系人（姓名、电话），在后台线程查询后通过Handler交给列表显示。
 * 点击联系人后将其电话号码作为结果返回。
 */
public class FragmentMobileMailList extends BaseFragment {
    /**
     * Backing list for MyAdapter; filled only in handleMessage, so positions from the list view
     * index straight into it.
     */
    private List<PhoneInfo> list = new ArrayList<>();   //通讯录联系人列表
    private ListView listView;
    private MyAdapter adapter;

    @Override
    public String getPageName() {
        return FragmentMobileMailList.class.getSimpleName();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("手机通讯录");
        hideActionTVRight();

        listView = (ListView) view.findViewById(R.id.mobile_mail_list);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen number is put under the key "phoneBean" with result code 2; the
                // activity then finishes so the caller receives it.
                Intent intent = new Intent();
                intent.putExtra("phoneBean", list.get(position).mobile);
                getActivity().setResult(2, intent);
                getActivity().finish();
            }
        });

        /**在子线程中读取通讯录*/
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        ArrayList<PhoneInfo> PhoneInfoList = new ArrayList<PhoneInfo>();    //存储通讯录所有数据，即联系人的姓名,电话

        ContentResolver cr = getActivity().getContentResolver();
        // Queries the phone-number table, so each row is one number: a contact with two numbers
        // gives two entries, and one with no number gives none.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        // A null cursor skips the loop and sends an empty list, which handleMessage ignores.
        while (cursor != null && cursor.moveToNext()) {
            //1,电话号码
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            //2,联系人姓名
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            PhoneInfo p = new PhoneInfo(name, number);
            PhoneInfoList.add(p);
        }
        if (cursor != null) {
            cursor.close();
        }

        Message me = new Message();
        Bundle b = new Bundle();
        b.putSerializable("PhoneInfoList", PhoneInfoList);
        me.setData(b);
        me.what = 0;

        // Posting to han hands the list from the background thread to the thread of han's Looper;
        // the 10 ms delay only defers delivery.
        han.sendMessageDelayed(me, 10);

    }

    /**
     * Built with no explicit Looper, so it uses the Looper of the thread that constructed the
     * fragment. Messages whose what is not 0 are ignored.
     */
    Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ArrayList<PhoneInfo> thread_PhoneList = (ArrayList<PhoneInfo>) msg.getData().getSerializable("PhoneInfoList");
                // An empty or missing list leaves the screen unchanged; otherwise the rows are
                // appended and the adapter redraws.
                if (thread_PhoneList != null && thread_PhoneList.size() > 0) {
                    list.addAll(thread_PhoneList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_mobile_mail_list;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void onViewClick(View v) {

    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //容器类封装控件
        class ViewHolder {
            TextView name;
            TextView mobile;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;  //item文件
            ViewHolder holder;
            // A row is inflated, and its two TextViews are cached in a ViewHolder tag, only when
            // no recycled view is offered. Recycled rows reuse their tag and are just refilled.
            if (convertView == null) {
                //初始化
                holder = new ViewHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.item_phone_mail, null);
                holder.name = (TextView) view.findViewById(R.id.phone_mail_name);
                holder.mobile = (TextView) view.findViewById(R.id.phone_mail_mobile);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            //设置
            holder.name.setText(list.get(position).name);
            holder.mobile.setText(list.get(position).mobile);

            return view;
        }
    }
}
