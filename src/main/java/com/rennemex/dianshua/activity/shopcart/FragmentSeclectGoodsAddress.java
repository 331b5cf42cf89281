/*
 * Keeps the customer's addresses in totalList, which AddressAdapter reads for every row. The list
 * is reloaded from BBCApi when the page binds, after a delete succeeds, and when the address form
 * reports a change. Taps and long presses index totalList by list position, so its contents are
 * replaced only in the main-thread onNext, followed by notifyDataSetChanged. Adding and editing
 * both open the same form through CommonActivity with request code 1. They differ by the fromPage
 * value and by whether an address is passed.
 */
package com.rennemex.dianshua.activity.shopcart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.AddressBean;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.base.BaseFragment;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Delivery address picker. Lists the customer's addresses; a tap returns the address to the
 * caller as "address" with result code 2. The right action adds an address (page 1, fromPage 1),
 * a long press edits (page 1, fromPage 2) or deletes one. The list reloads after each change.
 */
public class FragmentSeclectGoodsAddress extends BaseFragment {
    /**
     * Result code sent to the caller together with the picked address.
     */
    public static final int RESULT_ADDRESS_SELECTED = 2;
    /**
     * Shared by the add and edit launches, so one branch in onActivityResult reloads after either.
     */
    private static final int REQUEST_EDIT_ADDRESS = 1;

    private ListView addressList;
    private TextView emptyText;
    /**
     * Owned by this fragment; the adapter and both item listeners read it by list position.
     */
    private List<AddressBean> totalList = new ArrayList<>();
    /**
     * Being an inner class, the adapter reads this fragment's totalList directly.
     */
    private AddressAdapter adapter = new AddressAdapter();

    @Override
    public String getPageName() {
        return FragmentSeclectGoodsAddress.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_news;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        setActionTVTitle("选择收货地址");
        setActionRightTVHideIcon("新增");
        addressList = (ListView) rootView.findViewById(R.id.lv_news);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        emptyText.setText("暂无收货地址，请点击右上角新增");
        // The empty view shows while totalList is empty: before the first load returns, after a
        // failed load, or when the server returns no addresses.
        addressList.setEmptyView(emptyText);
        addressList.setAdapter(adapter);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // AddressBean is Serializable (the edit bundle stores it with putSerializable), so
                // it can travel as an extra.
                data.putExtra("address", totalList.get(position));
                getActivity().setResult(RESULT_ADDRESS_SELECTED, data);
                getActivity().finish();
            }
        });
        addressList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showEditDialog(totalList.get(position));
                // Returning true consumes the long press, so the normal item click does not also
                // fire and pick the address.
                return true;
            }
        });
        // The first load starts as soon as the views are bound.
        requestAddress();
    }

    @Override
    public void onClickActionRight() {
        Bundle bundle = new Bundle();
        // fromPage 1 opens the form for a new address; no address is passed.
        bundle.putInt("fromPage", 1);
        startActivityForResult(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOPCART_ADDGOODSADDRESS, bundle), REQUEST_EDIT_ADDRESS);
    }

    private void showEditDialog(final AddressBean address) {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"修改", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Bundle bundle = new Bundle();
                            // fromPage 2 opens the form for editing, with the address to fill it.
                            bundle.putInt("fromPage", 2);
                            bundle.putSerializable("address", address);
                            startActivityForResult(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOPCART_ADDGOODSADDRESS, bundle),
                                    REQUEST_EDIT_ADDRESS);
                        } else {
                            deleteAddress(address);
                        }
                    }
                }).show();
    }

    private void deleteAddress(AddressBean address) {
        // Deletes by the address id. The list reloads only after the server answers in onNext, so
        // a failed delete leaves it unchanged.
        BBCApi.getIntance().deleteCustomersAddresse(address.id)
                .compose(this.<BaseBean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are shown as a toast and the list stays as it was.
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        showToast("删除成功");
                        requestAddress();
                    }
                });
    }

    /**
     * Fetches the full address list again; only onNext touches totalList and the adapter.
     */
    public void requestAddress() {
        BBCApi.getIntance().getCustomersAddresses()
                .compose(this.<List<AddressBean>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AddressBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(List<AddressBean> addressBeans) {
                        // Cleared before refilling so a reload never duplicates rows. A null
                        // answer leaves the list empty and shows the empty view.
                        totalList.clear();
                        if (addressBeans != null) {
                            totalList.addAll(addressBeans);
                        }
                        // Tells the ListView the count and rows changed, so it redraws from
                        // totalList.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address form answers with result code 2 after an add or an edit.
        if (requestCode == REQUEST_EDIT_ADDRESS && resultCode == 2) {
            requestAddress();
        }
    }

    @Override
    public void onViewClick(View view) {
    }

    /**
     * Adapter over totalList. Each row's id is its position.
     */
    class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return totalList.size();
        }

        @Override
        public Object getItem(int i) {
            return totalList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; the listeners above index by position, not by this
            // id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Reuses a recycled row when the ListView offers one, and inflates the two-line system
            // layout only when it does not.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
            }
            // The first line shows name, mobile and a [默认] tag for the default address; the second
            // line shows the address detail.
            AddressBean address = totalList.get(i);
            ((TextView) convertView.findViewById(android.R.id.text1))
                    .setText(address.name + " " + address.mobile + (address.defaultAddress ? "  [默认]" : ""));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(address.addressDetail);
            return convertView;
        }
    }
}
