/*
 * Shows the shopping cart as a pull-to-refresh list with one row per store, each row listing that
 * store's products with check marks. onRequestOnline fetches the cart over HTTP on an IO thread,
 * wraps every product in a CheckBean and hands the list to the list base class with all products
 * checked. The adapter draws each store, recomputes the settle button colour, store check icon and
 * total from those CheckBeans, and handles taps on the store header, check icon and settle button.
 * Settling opens an order screen for result, and a result code of 2 reloads the cart.
 */
package com.rennemex.dianshua.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.product.ShopDetailActivity;
import com.rennemex.dianshua.activity.shopcart.ShopCartModel;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.bean.ShopCart;
import com.rennemex.dianshua.api.entity.bean.ShopCartProduct;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.CheckBean;
import com.rennemex.dianshua.base.ListFragment;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.base.AndAdapter;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.UIUtils;
import com.alreza.lib.view.library.PullToRefreshBase;
import com.alreza.lib.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 购物车页面
 *
 */
public class FragmentShopCart extends ListFragment<ShopCart> {

	@Override
	public String getPageName() {
		return FragmentShopCart.class.getSimpleName();
	}

	@Override
	public boolean canCacheFgRootView() {
		// Lets the base class keep the root view between showings, which is why onResume triggers
		// the refresh instead of a fresh view.
		return true;
	}

	@Override
	public boolean isDisplayDefaultActionTV() {
		return true;
	}

	@Override
	public void initRefreshList(){
		setActionTVTitle(getString(R.string.shop_cart));
		hideActionTVRight();
		// Only pull-down refresh is enabled, matching the empty pull-up handler.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.getRefreshableView().setDivider(null);
		// The default divider is removed and replaced by an 8 dp gap between store rows.
		mListView.getRefreshableView().setDividerHeight(UIUtils.dip2Px(getActivity(), 8));
		View emptyView = getActivity().getLayoutInflater().inflate(getListViewEmptyLayout(), null);
		mListView.setEmptyView(emptyView);
	}

	@Override
	protected int getListViewEmptyLayout() {
		return R.layout.view_empty_shopcart;
	}
	//首次onResume后置为true，之后每次恢复页面时刷新
	boolean flag = false ;

	@Override
	public AndAdapter<ShopCart> getAdapter() {
		return new AndAdapter<ShopCart>(getActivity(), R.layout.item_shopcart) {
			Button btn;

			@Override
			protected void update(ShopCart item, View v, int position) {
				ImageUtil.loadHeadImg(FragmentShopCart.this.getActivity(),item.logoUrl,(CircleImageView)v.findViewById(R.id.item_shopcart_head_civ));
				findText(v, R.id.item_shopcart_head_title_tv).setText(item.storeName);
				btn=(Button)v.findViewById(R.id.item_shopcat_root_btn);
				LinearLayout ll_content = (LinearLayout) v.findViewById(R.id.item_shopcart_content_layout);
				// The callback redraws the whole list after a product-level change, so this row's
				// button colour, check icon and total are recomputed.
				ShopCartModel.dealCarts(FragmentShopCart.this,item,ll_content,true,new ShopCartModel.IRefreshCallback() {
					@Override
					public void onRefreshChange() {
						//刷新界面全局数据
						notifyDataSetChanged();
					}
				});
				//判断是否是否有选择的
				if(checkIsNullSelect(getItem(position))){
					// Grey when no product in this store is checked, red when at least one is.
					btn.setBackgroundResource(R.drawable.shape_corners_gray);
				}else{
					btn.setBackgroundResource(R.drawable.shape_corners_red);
				}

				item.isCheckedLocal = true;
				// Because isCheckedLocal is set true just above, this test depends only on whether
				// at least one product is checked. For example, 1 of 3 checked shows the ticked
				// icon, and 0 of 3 shows the unticked one.
				if (item.isCheckedLocal && !checkIsNullSelect(getItem(position))){
					item.isCheckedLocal = true;
					findImage(v, R.id.item_shopcart_head_gou_iv).setImageResource(R.drawable.icon_gou);
				}else {
					item.isCheckedLocal = false;
					findImage(v, R.id.item_shopcart_head_gou_iv).setImageResource(R.drawable.icon_gou_unselected);
				}
				//设置结算信息
				findText(v, R.id.item_shopcat_root_sum_content_tv).setText(MoneyEncoder.getRMBStyle(ShopCartModel.dealShopCartSpendMoney(item,true)));
				//点击店家处理
				clicked(position, R.id.item_shopcart_head_title_tv, v);
				//点击结算处理
				clicked(position, R.id.item_shopcat_root_btn, v);
				//全选处理
				clicked(position, R.id.item_shopcart_head_gou_iv, v);
				//商店详情
				clicked(position, R.id.item_shopcart_head_title_tv, v);
				clicked(position, R.id.item_shopcart_head_civ, v);
			}

			@Override
			protected void onClick(int position, View v) {
				super.onClick(position, v);
				ShopCart shopCart = getItem(position);
				if (v.getId() == R.id.item_shopcat_root_btn){
					//判断是否选择了商品
					if (checkIsNullSelect(shopCart)){
						//什么都不做 按钮是灰色 不能访问
					}else {
						//跳转并将选中的商品传递过去
						Bundle bundle = new Bundle();
						// Writes the checked products into copyCBList of the same ShopCart object,
						// which is then sent as a Serializable extra.
						ShopCart temp = dealChoiceProduct(shopCart);
						bundle.putSerializable("type_shop_cart",temp);
						Intent intent = CommonActivity.getLaunchIntent(FragmentShopCart.this.getActivity(),CommonActivity.TYPE_SHOPCART_ORDER,bundle);
						//有返回值的跳转，返回后按结果刷新购物车
						FragmentShopCart.this.startActivityForResult(intent,1);
					}
				}else if (v.getId() == R.id.item_shopcart_head_gou_iv){
					// Tapping the store icon inverts the store-level state. If any product is
					// checked, all are unchecked; if none are, all are checked.
					boolean is = !shopCart.isCheckedLocal;
					//判断是否是否有选择的
					if(checkIsNullSelect(getItem(position))){
						btn.setBackgroundResource(R.drawable.shape_corners_gray);
					}else{
						btn.setBackgroundResource(R.drawable.shape_corners_red);
					}

					//店家的全选处理
					ShopCartModel.dealShopCartAllChecked(shopCart,is);
					// Redrawing runs update again, which derives the icon, button colour and total
					// from the new product states.
					notifyDataSetChanged();
				}else if (v.getId() == R.id.item_shopcart_head_title_tv || v.getId() == R.id.item_shopcart_head_civ){
					//店家详情
					ShopDetailActivity.jumpActivity(FragmentShopCart.this.getAndActivity(),shopCart.storeId);
				}

			}

			/**
			 * 处理选择的商品
			 */
			private ShopCart dealChoiceProduct(ShopCart shopCart){
				// Only beans whose isChecked is true are kept. A null cbList yields an empty list.
				ArrayList<CheckBean<ShopCartProduct>> checkList = new ArrayList<>();
				if (shopCart.cbList != null){
					for (CheckBean<ShopCartProduct> checkBean:shopCart.cbList){
						if (checkBean.isChecked()){
							checkList.add(checkBean);
						}
					}
				}
				shopCart.copyCBList = checkList;
				return shopCart;
			}

			/**
			 * 判断购物车中有无选择的商品
			 */
			private boolean checkIsNullSelect(ShopCart shopCart){
				// Returns true when nothing is selected. A null cbList counts as nothing selected.
				boolean flag = true;
				if (shopCart.cbList != null){
					for (CheckBean<ShopCartProduct> checkBean:shopCart.cbList){
						if (checkBean.isChecked()){
							flag = false;
							break;
						}
					}
				}
				return flag;
			}
		};
	}

	@Override
	public void onViewClick(View view) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The first onResume only sets the flag, since the initial load comes from the base class.
		// Each later resume shows progress and pulls a fresh cart.
		if(flag){
			isInitNeedLoad();
			onPullDownToRefresh(null);
		}

		flag = true ;
	}

	@Override
	protected boolean isInitNeedLoad() {
		// Besides answering true, this call shows the progress indicator, which is why onResume
		// calls it for its side effect.
		showProgress();
		return true;
	}

	@Override
	public void initPullDownData() {

	}

	@Override
	public void initPullUpData() {

	}

	@Override
	public void onRequestOnline(int p, int state) {
		HashMap headers = new HashMap<>();
		// The cart request is authorised with a bearer token read from the application context,
		// and the query carries districtId 1.
		headers.put("Authorization","Bearer "+CBAPIHelper.getBBCToken(MyApplication.app()));
		HashMap paramsMap = new HashMap<>();
		paramsMap.put("districtId", "1");
		// The blocking GET runs on an IO thread and results arrive on the main thread.
		// bindUntilEvent(DESTROY) unsubscribes when the fragment is destroyed, so callbacks do not
		// touch destroyed views.
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				HashMap<String, String> params = new HashMap<>();
				try {
					params.put("requestXml", ApiLoginHelper.getRenneMexAcctEnquiry(getActivity()));
					String requestXML = HttpUtil.getMethodHttp("https://bbc.shop.example:8443/cart/list",paramsMap,headers);
					LogUtils.e("请求服务器数据..................requestXML:" + requestXML);
					subscriber.onNext(requestXML);
					subscriber.onCompleted();
				}catch (Exception e){
					// Any exception from the request goes to onError, which hides progress, ends
					// the refresh animation and shows a toast.
					subscriber.onError(e);
				}
			}
		}).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<String>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						LogUtils.e(" onError:" + e.toString());
						dismissProgress();
						mListView.onRefreshComplete();
						showToast(R.string.fragment_shop_car);
					}

					@Override
					public void onNext(String response) {
						dismissProgress();
						List<ShopCart> list =  JSON.parseArray(response, ShopCart.class);
						// A null parse result skips both the wrapping and the refresh, leaving the
						// list as it was.
						if (list!=null){
							if (list.size()>0){
								for (ShopCart cart:list){
									// Each product gets its own CheckBean. A store with no
									// productResponseList still gets an empty cbList, so later
									// loops need no null check.
									ArrayList<CheckBean<ShopCartProduct>> productList = new ArrayList<>();
									if (cart.productResponseList!=null){
										for (ShopCartProduct product : cart.productResponseList){
											CheckBean<ShopCartProduct> productBean = new CheckBean<>(product);
											productList.add(productBean);
										}
									}
									cart.cbList = productList;
								}
							}
						}
						if (list!=null){
							// The list is handed over first, and then every product of every store
							// is marked checked, so a freshly loaded cart starts fully selected.
							onRefreshComplete(list);
							for (ShopCart cart:list){
								//默认选择全部商品
								ShopCartModel.dealShopCartAllChecked(cart,true);
							}
						}

					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 from the settle button with result code 2 clears the adapter and
		// refetches; any other result leaves the cart unchanged.
		if (requestCode == 1){
			if (resultCode == 2 ){
				//返回结果码为2时重新加载购物车
				mAdapter.clear();
				onRequestOnline(0,10);
			}
		}
	}

}
