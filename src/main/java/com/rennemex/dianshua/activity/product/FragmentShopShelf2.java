/*
 * Shows a store's goods as a paged pull-to-refresh list split into an on-sale tab and an off-sale
 * tab, with keyword search and a per-row popup menu for editing a product or moving it to the
 * other tab. bindView wires every view and issues the first request. Tab clicks, search, pull
 * gestures, dialog confirmations and returning activities each adjust the shared paging state
 * (currentPage, isLoadMore, name, searchFlag, mIsOnSale) and then call requestOnline.
 * requestOnline reads that state when it is called, and its subscriber merges the returned page
 * into totalList, which MyAdapter renders. State must therefore be set before requestOnline is
 * called.
 */
package com.rennemex.dianshua.activity.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.ListEntity;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.UIUtils;
import com.alreza.lib.view.library.PullToRefreshBase;
import com.alreza.lib.view.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商品货架 混用
 */
public class FragmentShopShelf2 extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    private TextView backBtn, onSaleBtn, unSaleBtn, cancelSearch, editProduct, changeProduct, emptyText;
    private EditText searchEdit;
    private ImageView searchBtn, emptyImg;
    private View emptyView, emptyView2, emptyAddNew, addNewLayout;
    private PullToRefreshListView listView;
    private RelativeLayout actionLayout;
    private LinearLayout searchLayout;
    LayoutInflater inflater;

    /**
     * Picks which tab's goods are requested and which direction the toggle dialog moves an item;
     * starts on the on-sale tab.
     */
    private boolean mIsOnSale = true; //默认加载在售 商品
    /**
     * Keyword sent with every list request; clearStatus empties it only while searchFlag is false.
     */
    private String name = "";
    /**
     * Zero-based page index passed to the request; pull-up increments it, and a failed load-more
     * rolls it back.
     */
    private int currentPage = 0;

    private View popupView;
    private PopupWindow popupWindow;

    private MyAdapter adapter;
    /**
     * True only between a pull-up and its response; decides whether the response appends to
     * totalList or replaces it.
     */
    private boolean isLoadMore;
    /**
     * Backing data for MyAdapter and for item clicks; it is changed only in click handlers and in
     * main-thread subscriber callbacks.
     */
    private List<GoodsBean> totalList = new ArrayList<GoodsBean>();
    /**
     * Row whose menu icon was tapped last; the popup's edit and toggle actions act on it.
     */
    private GoodsBean currBean;

    /**
     * True while the search bar replaces the tab bar; it keeps the keyword through clearStatus and
     * keeps the add-goods bar hidden.
     */
    private boolean searchFlag = false;

    /**
     * Held so that a new request cancels the one in flight, and a slower older page cannot
     * overwrite a newer one.
     */
    private Subscription mListSubscription;

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_shop_shelf;
    }

    /**
     * 绑定控件 每页的控件都在此绑定
     */
    @Override
    public void bindView(View v) {
        super.bindView(v);

        actionLayout = (RelativeLayout) v.findViewById(R.id.shop_shelf_action_layout);
        backBtn = (TextView) v.findViewById(R.id.shop_shelf_back);
        backBtn.setOnClickListener(this);
        searchBtn = (ImageView) v.findViewById(R.id.shop_shelf_search);
        searchBtn.setOnClickListener(this);

        onSaleBtn = (TextView) v.findViewById(R.id.shop_shelf_left_tab_tv);
        onSaleBtn.setOnClickListener(this);
        unSaleBtn = (TextView) v.findViewById(R.id.shop_shelf_right_tab_tv);
        unSaleBtn.setOnClickListener(this);

        addNewLayout = v.findViewById(R.id.shop_shelf_add_good_layout_ll);/*添加商品布局*/
        addNewLayout.setOnClickListener(this);//跳转至添加商品页

        searchLayout = (LinearLayout) v.findViewById(R.id.shop_shelf_search_layout);
        searchEdit = (EditText) v.findViewById(R.id.shop_shelf_search_et);
        // Returning false lets the default IME handling also run. On submit, clearStatus resets to
        // page 0 before the keyword is read from the field, so a search always starts from the
        // first page.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { /*click search*/
                    clearStatus();
                    name = v.getText().toString();
                    requestOnline();
                }
                return false;
            }
        });
        cancelSearch = (TextView) v.findViewById(R.id.shop_shelf_search_function_tv);
        cancelSearch.setOnClickListener(this);

        inflater = LayoutInflater.from(getActivity());
        popupView = inflater.inflate(R.layout.popup_product_menu, null);
        editProduct = (TextView) popupView.findViewById(R.id.product_menu_edit_sale);
        editProduct.setOnClickListener(this);/*编辑*/
        changeProduct = (TextView) popupView.findViewById(R.id.product_menu_change_sale);
        changeProduct.setOnClickListener(this);/*上下架*/

        adapter = new MyAdapter();
        listView = (PullToRefreshListView) v.findViewById(R.id.shop_shelf_listview);
        // BOTH enables pull-down (reload from page 0) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle b = new Bundle();
                // The click position is treated as one past the totalList index, so position 1
                // opens totalList.get(0).
                b.putLong("type_goods_id", totalList.get(position - 1).id);//点击item，获取id
                startActivity(CommonActivity.getLaunchIntent(getActivity(),
                        CommonActivity.TYPE_PRODUCT_DETAIL, b));
            }
        });

        emptyView = getActivity().getLayoutInflater().inflate(R.layout.view_empty_shop_shelf, null);
        emptyImg = (ImageView) emptyView.findViewById(R.id.empty_img);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyAddNew = emptyView.findViewById(R.id.empty_add_good_layout_ll);
        emptyAddNew.setOnClickListener(this);/*添加商品fg 监听*/

        // Shown whenever the adapter is empty; search mode swaps in emptyView2 and cancelling
        // swaps this one back.
        listView.setEmptyView(emptyView);
        // First load: page 0 of on-sale goods with an empty keyword.
        requestOnline();


        // Used only once search mode is entered.
        emptyView2 = getActivity().getLayoutInflater().inflate(R.layout.view_empty_shop_shelf_search, null);

    }

    /**
     * Returns paging to the first page. While searching, it keeps the keyword and the field text
     * so a refresh repeats the same search. Otherwise it drops any keyword. Callers follow it with
     * requestOnline.
     */
    public void clearStatus() {
        currentPage = 0;
        isLoadMore = false;
        if (!searchFlag) {
            name = "";
            searchEdit.setText("");
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.shop_shelf_left_tab_tv:
                onSaleBtn.setTextColor(getActivity().getResources().getColor(R.color.color_cb_theme_red));
                onSaleBtn.setBackgroundResource(R.drawable.shape_on_sale_checked);

                unSaleBtn.setTextColor(getActivity().getResources().getColor(R.color.aliwx_white));
                unSaleBtn.setBackgroundResource(R.drawable.shape_un_sale_un_check);

                // Set before clearStatus and requestOnline so the request asks for the newly
                // chosen tab.
                mIsOnSale = true;
                clearStatus();
                requestOnline();

                // The on-sale empty view offers the add-goods shortcut; the off-sale one hides it
                // below.
                emptyImg.setImageResource(R.drawable.icon_sale_blank);
                emptyText.setText("暂无商品出售中");
                emptyAddNew.setVisibility(View.VISIBLE);
                break;
            case R.id.shop_shelf_right_tab_tv:
                onSaleBtn.setTextColor(getActivity().getResources().getColor(R.color.aliwx_white));
                onSaleBtn.setBackgroundResource(R.drawable.shape_on_sale_un_check);

                unSaleBtn.setTextColor(getActivity().getResources().getColor(R.color.color_cb_theme_red));
                unSaleBtn.setBackgroundResource(R.drawable.shape_un_sale_checked);

                mIsOnSale = false;
                clearStatus();
                requestOnline();

                emptyImg.setImageResource(R.drawable.icon_unsale_blank);
                emptyText.setText("暂无下架商品");
                emptyAddNew.setVisibility(View.GONE);
                break;
            case R.id.shop_shelf_add_good_layout_ll:/*跳转至添加商品页*/
            case R.id.empty_add_good_layout_ll:
                // Request code 1 pairs with onActivityResult, which reloads only when the result
                // code is 2.
                startActivityForResult(new Intent(getAndActivity(), AddProductActivity.class), 1);
                break;
            case R.id.shop_shelf_back:
                getActivity().finish();
                break;
            case R.id.shop_shelf_search:
                // Entering search only changes views and clears the list locally; no request is
                // sent, so the list stays blank until a keyword is submitted.
                actionLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                listView.setEmptyView(emptyView2);
                emptyView.setVisibility(View.GONE);
                addNewLayout.setVisibility(View.GONE);

                totalList.clear();//清空
                adapter.notifyDataSetChanged();

                searchFlag = true;
                break;
            case R.id.shop_shelf_search_function_tv:
                actionLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                listView.setEmptyView(emptyView);
                emptyView2.setVisibility(View.GONE);
                // Checked before the list is cleared below, so it reflects the search results on
                // screen; the response to the reload sets the bar again.
                if (totalList.size() <= 0) {
                    addNewLayout.setVisibility(View.VISIBLE);
                }

                // Paging is reset by hand rather than with clearStatus because searchFlag is still
                // true here, and clearStatus would keep the keyword.
                currentPage = 0;
                isLoadMore = false;
                name = "";

                totalList.clear();//清空
                adapter.notifyDataSetChanged();
                requestOnline();

                // Cleared after the request is issued; the response arrives later on the main
                // thread and sees false.
                searchFlag = false;
                break;
            case R.id.product_menu_edit_sale:/*编辑*/
                // These buttons live in the popup, so popupWindow was created by a menu tap before
                // either can be clicked.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (currBean != null) {
                    Intent intent = new Intent(getAndActivity(), AddProductActivity.class);
                    intent.putExtra("productId", currBean.id);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.product_menu_change_sale:/*上/下架*/
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (currBean != null) {
                    showDailog(currBean);
                }
                break;
        }
    }

    /**
     * Confirmation dialog whose button names the opposite of the current tab: 下架 on the on-sale
     * tab, 上架 otherwise. On confirm it sends the item's spuId with mIsOnSale to putGoodsAdd. On a
     * response it shows the server message and reloads page 0 of the current tab.
     */
    private void showDailog(final GoodsBean currBean) {
        String info = "下架";
        if (!mIsOnSale) {
            info = "上架";
        }
        new AlertDialog.Builder(getAndActivity()).setTitle("真的要做此操作吗?").setPositiveButton(info,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BBCApi.getIntance().putGoodsAdd(String.valueOf(currBean.spuId), mIsOnSale)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<BaseBean>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed call leaves the list as it was and shows only a
                                        // generic message.
                                        showToast("网络异常，请稍后重试");
                                    }

                                    @Override
                                    public void onNext(BaseBean baseBean) {

                                        showToast(baseBean.message);
                                        clearStatus();
                                        requestOnline();
                                    }
                                });
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Cancels any earlier list request and then asks for currentPage, mIsOnSale and name as they
     * are at this moment. The work runs on the io scheduler, results arrive on the main thread,
     * and nothing is delivered after the fragment's DESTROY event.
     */
    public void requestOnline() {
        showProgress();
        if (mListSubscription != null) {
            mListSubscription.unsubscribe();
        }
        mListSubscription = BBCApi.getIntance().postGoodsStoreList(currentPage, mIsOnSale, name)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ListEntity<GoodsBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load-more rolls the page back, so the next pull-up retries it;
                        // for example, if page 2 fails, currentPage returns to 1 and the next
                        // pull-up asks for 2 again.
                        dismissProgress();
                        listView.onRefreshComplete();
                        if (isLoadMore) {
                            currentPage -= 1;
                            isLoadMore = false;
                        }
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(ListEntity<GoodsBean> goodsBeanListEntity) {
                        listView.onRefreshComplete();
                        //判断服务器返回 数据是否完整
                        if (goodsBeanListEntity == null) {
                            showToast("请求失败");
                            addNewLayout.setVisibility(View.GONE);
                            isLoadMore = false;
                            dismissProgress();
                            return;
                        }

                        // Null data skips every list change and falls through to the flag reset at
                        // the end.
                        if (goodsBeanListEntity.data != null) {
                            if (goodsBeanListEntity.data.size() == 0) {
                                // An empty page during load-more means there is nothing further,
                                // so the rows already loaded stay.
                                if (isLoadMore) {
                                    if (totalList.size() <= 0) {//无数据
                                        addNewLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // An empty first page clears the list so the empty view
                                    // appears, as after switching to a tab that has no goods.
                                    totalList.clear(); //空数据,用来刷新上下架 没有商品时 list 为空
                                    adapter.notifyDataSetChanged();

                                    if (totalList.size() <= 0) {//无数据
                                        addNewLayout.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                /*底部区域 none search最新添加布局是否显现*/
                                if (searchFlag && "".equals(name)) {
                                    isLoadMore = false;
                                    dismissProgress();
                                    return;
                                }
                                // The add-goods bar shows only outside search mode and only when
                                // the page has data.
                                if (!searchFlag) {
                                    addNewLayout.setVisibility(View.VISIBLE);
                                }

                                // Load-more appends the page; any other request replaces the whole
                                // list with it.
                                if (isLoadMore) {
                                    totalList.addAll(goodsBeanListEntity.data);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    totalList.clear();
                                    totalList.addAll(goodsBeanListEntity.data);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // Reached on every non-null response, including one with null data, so the
                        // loading state and spinners always clear.
                        isLoadMore = false;
                        listView.onRefreshComplete();
                        dismissProgress();
                    }
                });
    }


    /**
     * Renders totalList as product rows; the item id is simply the position.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return totalList.size();
        }

        @Override
        public Object getItem(int position) {
            return totalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_product_list, null);
                holder.productImg = (ImageView) convertView.findViewById(R.id.item_product_list_iv);
                holder.productName = (TextView) convertView.findViewById(R.id.item_product_list_title_tv);
                holder.productDesc = (TextView) convertView.findViewById(R.id.item_product_list_content_tv);
                holder.productPrice = (TextView) convertView.findViewById(R.id.item_product_list_price_tv);
                holder.productMenu = (ImageView) convertView.findViewById(R.id.item_product_list_menu);
                holder.productGou = (ImageView) convertView.findViewById(R.id.item_product_list_gou_iv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row hides the check icon and shows the menu icon.
            holder.productGou.setVisibility(View.GONE);
            MyApplication.imageProductImg(totalList.get(position).image, holder.productImg, "!app.220");
            holder.productName.setText(totalList.get(position).name);
            // Price text comes from MoneyEncoder.getRMBStyle applied to preferPrice.
            holder.productPrice.setText(MoneyEncoder.getRMBStyle(totalList.get(position).preferPrice));
            holder.productMenu.setVisibility(View.VISIBLE);

            // A new listener is attached on every bind so the captured position matches the row a
            // recycled view now shows.
            holder.productMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped row is recorded, then a new 100dp-square popup is built around
                    // the shared popupView. Focusable, outside-touchable and given a non-null
                    // background, it dismisses when tapped outside.
                    currBean = totalList.get(position);
                    //点击菜单 展示编辑和 上下架功能
                    popupWindow = new PopupWindow(popupView, UIUtils.dip2Px(getActivity(), 100), UIUtils.dip2Px(getActivity(), 100));
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    // The toggle label follows the tab, like the dialog button in showDailog.
                    if (mIsOnSale) {
                        changeProduct.setText("下架商品");
                    } else {
                        changeProduct.setText("上架商品");
                    }

                    // The x offset is screen width minus popup width minus half the icon width,
                    // measured from the row's left edge; for example, 1080 − 300 − 60/2 = 750px.
                    // The y offset lifts the popup by half the row height less 30px; a 200px row
                    // gives −70.
                    int menuWidth = popupWindow.getWidth();
                    int offsetX = getResources().getDisplayMetrics().widthPixels - menuWidth - view.getWidth() / 2;

                    popupWindow.showAsDropDown((View) view.getParent(), offsetX, -(((View) view.getParent()).getHeight() / 2 - 30));
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView productImg, productGou, productMenu;
            TextView productName, productDesc, productPrice;
        }
    }


    @Override
    public String getPageName() {
        // The page name is the class's simple name.
        return FragmentShopShelf2.class.getSimpleName();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) { /*下拉刷新*/
        clearStatus();
        requestOnline();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) { /*上拉加载*/
        currentPage += 1;
        isLoadMore = true;
        requestOnline();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            clearStatus();
            requestOnline();
        }
    }
}
