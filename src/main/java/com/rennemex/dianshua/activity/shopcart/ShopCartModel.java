/*
 * Renders the shopping-cart rows into a LinearLayout and computes cart totals. dealCarts inflates
 * one row per CheckBean, taken from cbList in editable mode (isRefresh true) or copyCBList in
 * read-only mode. Editable rows get a check toggle, +/- quantity buttons, a quantity dialog,
 * long-press delete and a tap through to product detail. Quantity edits change goodsNum on the
 * shared ShopCartProduct first, then call requestCartUpdate, then fire IRefreshCallback so the
 * host can recompute totals with dealShopCartSpendMoney. Deletes go through
 * showDeteleProductDialog, which reloads the host by calling fragment.onResume() once the server
 * confirms.
 */
package com.rennemex.dianshua.activity.shopcart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.api.entity.bean.ShopCart;
import com.rennemex.dianshua.api.entity.bean.ShopCartProduct;
import com.rennemex.dianshua.base.CheckBean;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.alreza.lib.utils.UIUtils;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShopCartModel {
	
	/**
	 * Upper quantity bound: the + button clamps to it and the quantity dialog rejects values above
	 * it. NUM_MIN is checked only in the dialog, where anything smaller opens the delete prompt.
	 */
	private static final int NUM_MAX = 9999;
	private static final int NUM_MIN = 1;

	//处理购物车列表的数据
	public static void dealCarts(final Fragment fragment, final ShopCart bean, final LinearLayout ll, final boolean isRefresh, final IRefreshCallback callback) {
	
		// Rows are rebuilt from scratch on each call, so calling again does not append duplicates.
		ll.removeAllViews();
		List<CheckBean<ShopCartProduct>> carts;
		// Editable mode reads cbList, whose CheckBean flags the toggles mutate. Read-only mode
		// reads copyCBList.
		if(isRefresh) {
			carts = bean.cbList;
		} else {
			carts = bean.copyCBList;
		}
		
		
		// With a null list the layout is simply left empty.
		if(carts != null) {
			for (final CheckBean checkBean : carts) {
				// Inflated without a parent. Row size comes from the LayoutParams given at addView
				// below.
				final View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_shopcart_adapter, null);
				final ImageView gouIV = findImage(view, R.id.item_shopcart_adapter_gou_iv);
				View layoutView = view.findViewById(R.id.item_shopcart_adapter_layout);
				// Only editable rows show the check icon and get click, toggle, quantity and
				// long-press handlers. Read-only rows just hide the icon.
				if(isRefresh) {
					gouIV.setVisibility(View.VISIBLE);
					if(checkBean.isChecked()) {
						gouIV.setImageResource(R.drawable.icon_gou);
					} else {
						gouIV.setImageResource(R.drawable.icon_gou_unselected);
					}
					layoutView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//跳转到商品详情
							Bundle bundle = new Bundle();
							bundle.putLong("type_goods_id", ((ShopCartProduct)checkBean.getObject()).goodsInfoId);
							fragment.startActivity(CommonActivity.getLaunchIntent(fragment.getActivity(), CommonActivity.TYPE_PRODUCT_DETAIL, bundle));
						}
					});
					
					gouIV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Flips the flag on the shared CheckBean, so a later
							// dealShopCartSpendMoney(bean, true) includes or excludes this item.
							checkBean.setChecked(!checkBean.isChecked());
							if(checkBean.isChecked()) {
								gouIV.setImageResource(R.drawable.icon_gou);
							} else {
								gouIV.setImageResource(R.drawable.icon_gou_unselected);
							}
							if(null != callback) {
								callback.onRefreshChange();
							}
						}
					});
					
					view.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							//删除
							showDeteleProductDialog(fragment, (ShopCartProduct) checkBean.getObject());
							// Returning false leaves the long click unconsumed.
							return false;
						}
					});
					
				} else {
					gouIV.setVisibility(View.GONE);
				}
				
				
				MyApplication.imageProductImg(((ShopCartProduct)checkBean.getObject()).goodsImg, findImage(view, R.id.item_shopcart_adapter_icon_iv), "!app.220");
				findText(view, R.id.item_shopcart_adapter_title_tv).setText(((ShopCartProduct)checkBean.getObject()).goodsName);
				findText(view, R.id.item_shopcart_adapter_content_tv).setText(((ShopCartProduct)checkBean.getObject()).subtitle);
				findText(view, R.id.item_shopcart_adapter_price_tv).setText(MoneyEncoder.getRMBStyle(((ShopCartProduct)checkBean.getObject()).warePrice));
				findText(view, R.id.item_shopcart_adapter_weight_tv).setText(((ShopCartProduct)checkBean.getObject()).subtitle);
				if(isRefresh) {
					view.findViewById(R.id.item_shopcart_number_layout_ll).setVisibility(View.VISIBLE);
					view.findViewById(R.id.item_shopcart_adapter_number_tv).setVisibility(View.GONE);
					findText(view, R.id.item_shopcart_number_layout_title_tv).setText(String.valueOf(((ShopCartProduct)checkBean.getObject()).goodsNum));
					view.findViewById(R.id.item_shopcart_number_layout_sub_tv).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Trace: goodsNum 5 gives 4, which is stored, sent and shown. goodsNum
							// 1 gives 0, which only opens the delete prompt and leaves the count
							// at 1.
							long num = ((ShopCartProduct)checkBean.getObject()).goodsNum - 1;
							if(num < 1) {
								//删除
								showDeteleProductDialog(fragment, (ShopCartProduct) checkBean.getObject());
							} else {
								((ShopCartProduct)checkBean.getObject()).goodsNum = num;
								
								//通知服务器
								requestCartUpdate(fragment, String.valueOf(((ShopCartProduct)checkBean.getObject()).shoppingCartId), String.valueOf(((ShopCartProduct)checkBean.getObject()).goodsNum));
								
								//刷新最新
								findText(view, R.id.item_shopcart_number_layout_title_tv).setText(String.valueOf(((ShopCartProduct)checkBean.getObject()).goodsNum));
								if(null != callback) {
									callback.onRefreshChange();
								}
							}
						}
					});
					
					view.findViewById(R.id.item_shopcart_number_layout_add_tv).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Trace: goodsNum 9999 gives 10000, so a toast is shown and num is
							// clamped to 9999. The update request and callback still run with the
							// unchanged value.
							long num = ((ShopCartProduct)checkBean.getObject()).goodsNum + 1;
							if(num > NUM_MAX) {
								Toast.makeText(fragment.getActivity(), "最多只能购买" + NUM_MAX + "件", Toast.LENGTH_SHORT).show();
								num = NUM_MAX;
							}

							((ShopCartProduct)checkBean.getObject()).goodsNum = num;
							
							//刷新最新
							findText(view, R.id.item_shopcart_number_layout_title_tv).setText(String.valueOf(((ShopCartProduct)checkBean.getObject()).goodsNum));
							
							//通知服务器
							requestCartUpdate(fragment, String.valueOf(((ShopCartProduct)checkBean.getObject()).shoppingCartId), String.valueOf(((ShopCartProduct)checkBean.getObject()).goodsNum));
							
							if(null != callback) {
								callback.onRefreshChange();
							}
						}
					});
					
					findText(view, R.id.item_shopcart_number_layout_title_tv).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opens a numeric-only input prefilled with the current count and
							// applies the value on "修改".
							final EditText et = new EditText(fragment.getActivity());
							et.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
							et.setText(String.valueOf(((ShopCartProduct)checkBean.getObject()).goodsNum));
							new AlertDialog.Builder(fragment.getActivity()).setTitle("数量").setView(et)
							.setPositiveButton("修改", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String value = et.getText().toString();
									if(!TextUtils.isEmpty(value)) {
										try {
											// Input too large for an int (e.g. "99999999999")
											// throws NumberFormatException. The catch below
											// swallows it, so the count stays unchanged.
											int newValue = Integer.valueOf(value);
											
											// Re-entering the current count sends nothing.
											if(((ShopCartProduct)checkBean.getObject()).goodsNum == newValue) {
												return;
											}
											
											// Entering 0 opens the delete prompt instead of
											// setting the count.
											if(newValue < NUM_MIN) {
												//删除
												showDeteleProductDialog(fragment, (ShopCartProduct) checkBean.getObject());
												return;
											}
											
											// Entering 10000 shows a toast and changes nothing.
											if(newValue > NUM_MAX) {
												Toast.makeText(fragment.getActivity(), "数量输入错误,不能大于" + NUM_MAX, Toast.LENGTH_SHORT).show();
												return;
											}
											
											((ShopCartProduct)checkBean.getObject()).goodsNum = newValue;
											
											
											requestCartUpdate(fragment, String.valueOf(((ShopCartProduct)checkBean.getObject()).shoppingCartId), String.valueOf(((ShopCartProduct)checkBean.getObject()).goodsNum));
											if(null != callback) {
												callback.onRefreshChange();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}).setNegativeButton("取消", null).show();
						}
					});
					
					
				} else {
					view.findViewById(R.id.item_shopcart_number_layout_ll).setVisibility(View.GONE);
					view.findViewById(R.id.item_shopcart_adapter_number_tv).setVisibility(View.VISIBLE);
					// Read-only rows show the count as plain text, e.g. "x3".
					findText(view, R.id.item_shopcart_adapter_number_tv).setText("x" + ((ShopCartProduct)checkBean.getObject()).goodsNum);
				}
				
				// Every row gets a fixed height of 100dp converted to pixels.
				ll.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2Px(fragment.getActivity(), 100)));
			}
		}
	}

	
	/**
	 * Sets the cart-level flag and every CheckBean in cbList to the same value. copyCBList is not
	 * touched. A null bean is ignored.
	 */
	public static void dealShopCartAllChecked(ShopCart bean, boolean isCheckedLocaol) {
		if(bean == null) {
			return;
		}
		bean.isCheckedLocal = isCheckedLocaol;
		for (CheckBean<ShopCartProduct> checkBean : bean.cbList) {
			checkBean.setChecked(isCheckedLocaol);
		}
	}
	
	
	/**
	 * In editable mode only checked items count. In read-only mode every item in copyCBList
	 * counts. Example: a checked item with goodsNum 2 at warePrice 12.5 adds 25.0, while an
	 * unchecked one adds nothing.
	 */
	public static double dealShopCartSpendMoney(ShopCart bean, boolean isRefresh) {
		
		double money = 0;
		List<CheckBean<ShopCartProduct>> carts;
		if(isRefresh) {
			carts = bean.cbList;
		} else {
			carts = bean.copyCBList;
		}
		
		if(carts != null) {
			for (CheckBean<ShopCartProduct> checkBean : carts) {
				if(isRefresh) {
					if(checkBean.isChecked()) {
						money += checkBean.getObject().goodsNum * checkBean.getObject().warePrice;
					}
				} else {
					money += checkBean.getObject().goodsNum * checkBean.getObject().warePrice;
				}
			}
		}
		
		return money;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// 辅助方法
	///////////////////////////////////////////////////////////////////////////
	/**
	 * 根据id获取控件
	 */
	public static TextView findText(View view, int id) {
		// Unchecked cast: id must name a TextView (or subclass) inside view, otherwise a
		// ClassCastException is thrown. The two helpers below follow the same rule for ImageView
		// and EditText.
		return (TextView) view.findViewById(id);
	}
	
	public static ImageView findImage(View view, int id) {
		return (ImageView) view.findViewById(id);
	}
	
	public static EditText findET(View view, int id) {
		return (EditText) view.findViewById(id);
	}
	
	/**
	 * Success is ignored, and the local goodsNum has already been changed before this call. When a
	 * fragment is given, a failed request shows a toast and reloads the cart via fragment.onResume().
	 */
	public static void requestCartUpdate(String shoppingCartId, String goodsNum) {
		// With a null fragment, a failed update is silent: no toast and no reload.
		requestCartUpdate(null, shoppingCartId, goodsNum);
	}

	/**
	 * Sends the request on the io scheduler and handles the result on the main thread. The result
	 * body is not read.
	 */
	private static void requestCartUpdate(final Fragment fragment, String shoppingCartId, String goodsNum) {
		BBCApi.getIntance().putCartUpdate(shoppingCartId, goodsNum)
		.subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
		.observeOn(AndroidSchedulers.mainThread())//结果在主线程回调
		.subscribe(new Subscriber<BaseBean>() {

			@Override
			public void onCompleted() {
				
			}

			@Override
			public void onError(Throwable e) {
				// isAdded guards against a fragment detached while the request was in flight.
				// Calling onResume lets the host reload the cart, replacing the locally changed
				// count with server data.
				if(fragment != null && fragment.isAdded()) {
					MyApplication.app().showToast("网络异常，请稍后重试");
					fragment.onResume();
				}
				
			}

			@Override
			public void onNext(BaseBean bean) {
				
			}
		});
	}
	
	
	/**
	 * Requires a fragment with an attached activity for the dialog. Confirming deletes the single
	 * shoppingCartId through deleteCartBatch. On success it shows a toast and calls
	 * fragment.onResume() to reload. On failure it only shows a toast.
	 */
	public static void showDeteleProductDialog(final Fragment fragment, final ShopCartProduct product) {
		new AlertDialog.Builder(fragment.getActivity()).setTitle("真的要删除这个商品吗?")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BBCApi.getIntance().deleteCartBatch(String.valueOf(product.shoppingCartId))
				.subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
				.observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更新UI
				.subscribe(new Subscriber<BaseBean>() {

					@Override
					public void onError(Throwable e) {
						MyApplication.app().showToast("网络异常，请稍后重试");
					}

					@Override
					public void onNext(BaseBean bean) {
						MyApplication.app().showToast("删除成功");
						fragment.onResume();
					}

					@Override
					public void onCompleted() {
						
					}
				});
			}
		}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Fired after each local check toggle or quantity change, so the host can refresh totals or
	 * the select-all state.
	 */
	public interface IRefreshCallback {
		void onRefreshChange();
	}
}
