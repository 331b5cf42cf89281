/*
 * Store search screen that shows saved search history while the query box is empty and a list of
 * matching stores otherwise. initBindView finds the views and calls initBindData, which builds
 * both adapters and then either shows the history or, if there is none, runs a search with an
 * empty query. initEdittext then switches between history and results as the text changes and runs
 * a search on the keyboard search action. requestSearch posts the query through BBCApi on an IO
 * thread and handles the reply on the main thread, bound to the activity's DESTROY event. The
 * reply decides which of the history views, the result list and the no-result text is visible.
 * History strings come from HistoryPresenter.getSearchHistory and are added through
 * addSearchHistory.
 */
package com.rennemex.dianshua.activity.product;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.ListEntity;
import com.rennemex.dianshua.api.entity.bean.StoreBean;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.presenter.HistoryPresenter;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.view.CBProductView;
import com.trello.rxlifecycle.ActivityEvent;
import com.alreza.lib.base.AndAdapter;
import com.alreza.lib.utils.ControlUtils;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;
import com.alreza.lib.widget.CircleImageView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc 搜索
 */
public class ShopSearchActivity extends BaseActivity {
    private EditText mEditText;
    /**
     * mClear wipes the saved history when tapped; mNoSearch is shown only when a search with text
     * returns no stores.
     */
    private TextView mClear,mNoSearch;
    private TextView mHistoryLabel;
    private ListView mSearchLV;
    private ListView mHistoryLV;

    /**
     * Store results adapter. requestSearch empties it before each request and fills it with
     * setAll; it is also emptied when the query box is cleared.
     */
    private AndAdapter<StoreBean> mSearchAdapter;
    /**
     * History adapter. showHistory replaces it with a new instance each time it runs, so later
     * calls such as notifyDataSetChanged reach whichever instance is current.
     */
    private AndAdapter<String> mHistoryAdapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_shop_search;
    }

    @Override
    public void initBindView() {
        findViewById(R.id.action_search_function_tv).setOnClickListener(this);
        mHistoryLV = (ListView) findViewById(R.id.search_history_lv);//搜索记录
        mEditText = (EditText) findViewById(R.id.action_search_et);//搜索内容
        mSearchLV = (ListView) findViewById(R.id.search_lv);//搜索结果
        mHistoryLabel = (TextView) findViewById(R.id.search_history_label_tv);//搜索记录提示
        mClear = (TextView) findViewById(R.id.search_history_clear);//清除搜索记录
        mNoSearch = (TextView) findViewById(R.id.search_no_tv);//提示搜索结果

        // The results list starts hidden. It is shown by the keyboard search action or when a
        // search returns stores.
        mSearchLV.setVisibility(View.GONE);

        // initBindData creates mSearchAdapter and mHistoryAdapter, and may call requestSearch. The
        // text listeners set up by initEdittext use both adapters.
        initBindData();
        initEdittext();

        // Hides the soft keyboard so the screen opens on the history or result list rather than
        // with the keyboard up.
        ControlUtils.hideInputMethod(this);
    }

    private void initBindData() {
        // Each store row shows a round head image, the store name and up to three product
        // previews. The head image URL is built by MD5Util.getMD5Url from the store's mobile.
        mSearchAdapter = new AndAdapter<StoreBean>(this, R.layout.item_shop_search) {
            @Override
            protected void update(final StoreBean bean, View convertView, int position) {
                ImageUtil.loadHeadImg(ShopSearchActivity.this, MD5Util.getMD5Url(bean.mobile), (CircleImageView) convertView.findViewById(R.id.item_shop_search_head_civ));
                findText(convertView, R.id.item_quanzi_head_title_tv).setText(getItem(position).storeName);

                CBProductView product01 = (CBProductView) convertView.findViewById(R.id.item_shop_search_product_view_01_cbv);
                CBProductView product02 = (CBProductView) convertView.findViewById(R.id.item_shop_search_product_view_02_cbv);
                CBProductView product03 = (CBProductView) convertView.findViewById(R.id.item_shop_search_product_view_03_cbv);
                //商品信息
                if (null == bean.goodsInfos || bean.goodsInfos.size() == 0) {
                    product01.setVisibility(View.INVISIBLE);
                    product02.setVisibility(View.INVISIBLE);
                    product03.setVisibility(View.INVISIBLE);
                } else {
                    int num = bean.goodsInfos.size();
                    // Every slot is hidden first and shown again only if this store has a product
                    // for it, so a row never keeps a slot from an earlier bind.
                    product01.setVisibility(View.INVISIBLE);
                    product02.setVisibility(View.INVISIBLE);
                    product03.setVisibility(View.INVISIBLE);

                    // Example: with two products, num is 2, so slots one and two show an image and
                    // a price formatted by MoneyEncoder.getRMBStyle, and slot three stays
                    // invisible. Any products beyond the third are not shown.
                    if (num > 0) {//第一个商品
                        product01.setVisibility(View.VISIBLE);
                        MyApplication.imageProductImg(bean.goodsInfos.get(0).image, product01.getImage(), "!app.220");
                        product01.setText(MoneyEncoder.getRMBStyle(bean.goodsInfos.get(0).preferPrice));
                    }
                    if (num > 1) {//第二个商品
                        product02.setVisibility(View.VISIBLE);
                        MyApplication.imageProductImg(bean.goodsInfos.get(1).image, product02.getImage(), "!app.220");
                        product02.setText(MoneyEncoder.getRMBStyle(bean.goodsInfos.get(1).preferPrice));
                    }
                    if (num > 2) {//第三个商品
                        product03.setVisibility(View.VISIBLE);
                        MyApplication.imageProductImg(bean.goodsInfos.get(2).image, product03.getImage(), "!app.220");
                        product03.setText(MoneyEncoder.getRMBStyle(bean.goodsInfos.get(2).preferPrice));
                    }
                }

                // Ties the row container to this position. Taps on it are handled by the onClick
                // override below.
                clicked(position, R.id.item_shop_search_layout_rl, convertView);
            }

            @Override
            protected void onClick(int position, View view) {
                super.onClick(position, view);
                StoreBean bean = getItem(position);
                // A null item ends the tap without opening anything; otherwise the store detail
                // screen opens for its storeId.
                if (null == bean) {
                    return;
                }
                ShopDetailActivity.jumpActivity(ShopSearchActivity.this, bean.storeId);
            }
        };

        // Each history row shows one stored query string. Binding any row also shows the clear
        // button and sets its listener, so the button appears once at least one row is drawn.
        mHistoryAdapter = new AndAdapter<String>(this, android.R.layout.simple_list_item_1, HistoryPresenter.getSearchHistory()) {
            @Override
            protected void update(String json, View convertView, int position) {
                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                textView.setText(json);
                if (HistoryPresenter.getSearchHistory() != null) {
                    mClear.setVisibility(View.VISIBLE);
                    mClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //清空sp中的历史搜索记录
                            SharedPreferencesHelper.getInstance(MyApplication.app()).removeByKey(AppConstants.SP_SEARCH_HISTORY_JSON);
                            //清空历史记录
                            HistoryPresenter.getSearchHistory().clear();
                            // Both the SharedPreferences entry and the in-memory list are emptied,
                            // so the history stays empty after the screen is reopened. Here the
                            // views are hidden rather than refreshed.
                            mHistoryLV.setVisibility(View.GONE);
                            mClear.setVisibility(View.GONE);
                        }
                    });
                } else {
                    mClear.setVisibility(View.GONE);
                }
            }
        };

        mSearchLV.setAdapter(mSearchAdapter);
        mHistoryLV.setAdapter(mHistoryAdapter);
        // Tapping a history entry copies it into the query box and searches for it straight away.
        // Setting the text fires afterTextChanged, which hides the history views first. Unlike the
        // keyboard search action, this path does not add to the history or show progress.
        mHistoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //历史记录点击
                mEditText.setText(mHistoryAdapter.getItem(position));
                requestSearch(mHistoryAdapter.getItem(position));
            }
        });

        // With no saved history, the screen starts with an empty-query search instead of an empty
        // history list; otherwise it starts on the history list.
        if (HistoryPresenter.getSearchHistory().size() == 0) {
            hideHistory();
            requestSearch("");
        } else {
            showHistory();
        }

    }

    /**
     * Hides every history view and the no-result text, but leaves mSearchLV as it is. Callers show
     * the results list themselves.
     */
    private void hideHistory() {
        mHistoryLabel.setVisibility(View.GONE);
        mHistoryLV.setVisibility(View.GONE);
        mClear.setVisibility(View.GONE);
        mNoSearch.setVisibility(View.GONE);
    }

    /**
     * Shows the history and rebuilds its adapter from the current getSearchHistory list, so
     * entries added since the last call appear. The clear button's visibility is left to the row
     * binding, and mSearchLV is not hidden here.
     */
    private void showHistory(){
        mHistoryLabel.setVisibility(View.VISIBLE);
        mHistoryLV.setVisibility(View.VISIBLE);
        mNoSearch.setVisibility(View.GONE);
        mHistoryAdapter = new AndAdapter<String>(this, android.R.layout.simple_list_item_1, HistoryPresenter.getSearchHistory()) {
            @Override
            protected void update(String json, View convertView, int position) {
                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                textView.setText(json);
                if (HistoryPresenter.getSearchHistory() != null) {
                    mClear.setVisibility(View.VISIBLE);
                    mClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //清空sp中的历史搜索记录
                            SharedPreferencesHelper.getInstance(MyApplication.app()).removeByKey(AppConstants.SP_SEARCH_HISTORY_JSON);
                            //清空历史记录
                            HistoryPresenter.getSearchHistory().clear();
                            mHistoryLV.setVisibility(View.GONE);
                            mClear.setVisibility(View.GONE);
                        }
                    });
                } else {
                    mClear.setVisibility(View.GONE);
                }
            }
        };
        mHistoryLV.setAdapter(mHistoryAdapter);
    }

    private void initEdittext() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the field's whole text, not just the edit. An empty box returns to the
                // history and drops the old results. Any text hides the history views, but results
                // only appear after a search runs.
                if (TextUtils.isEmpty(mEditText.getText())) {
                    showHistory();
                    mSearchAdapter.clear();
                } else {
                    hideHistory();
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action with non-empty text runs a search, and returning
                // true consumes that action. Example: typing "tea" and pressing search adds "tea"
                // to the history, shows the result list, hides the keyboard, shows progress and
                // posts "tea".
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(mEditText.getText().toString())) {
                    HistoryPresenter.addSearchHistory(mEditText.getText().toString());
                    mHistoryAdapter.notifyDataSetChanged();
                    mSearchLV.setVisibility(View.VISIBLE);
                    ControlUtils.hideInputMethod(ShopSearchActivity.this);
                    showProgress();
                    requestSearch(mEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clears the old results first so they do not stay on screen while the request runs.
     * bindUntilEvent(DESTROY) stops the reply once the activity is destroyed, and
     * observeOn(mainThread) keeps the view updates on the UI thread.
     */
    public void requestSearch(String text) {
        mSearchAdapter.clear();
        BBCApi.getIntance().postStoreSearch(text, 0).compose(this.<ListEntity<StoreBean>>
                bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ListEntity<StoreBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and the progress is closed, and the result list stays empty.
                        LogUtils.e(e.toString());
                        dismissProgress();
                    }

                    @Override
                    public void onNext(ListEntity<StoreBean> listEntity) {
                        LogUtils.e(listEntity.toString());
                        if (listEntity != null) {
                            // Non-empty data hides the history and fills the result list. Empty
                            // data returns to the history when the query box is empty, and shows
                            // the no-result text otherwise. So an empty-query startup search that
                            // finds no stores falls back to the history screen.
                            if (listEntity.data.size() > 0) {
                                hideHistory();
                                mSearchLV.setVisibility(View.VISIBLE);
                                mSearchAdapter.setAll(listEntity.data);
                            } else {
                                if(TextUtils.isEmpty(mEditText.getText().toString())){
                                    showHistory();
                                }else {
                                    mNoSearch.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Called after every reply and on error, whether or not this request
                        // showed progress.
                        dismissProgress();
                    }
                });
    }

    @Override
    public void onViewClick(View v) {
        // The search bar's function text only closes the screen; any other click is ignored.
        if (v.getId() == R.id.action_search_function_tv) {
            finish();
        }
    }

}
