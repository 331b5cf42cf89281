package com.rennemex.dianshua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.rennemex.dianshua.activity.common.CommonActivity;
import com.alreza.lib.view.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop: shelf, products, store, cart, checkout, addresses, orders, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Store store;

    @Before
    public void setUp() {
        store = Host.server().store;
        store.users.clear();
        store.clearShop();
    }

    private Store.User seller() {
        Store.User user = store.addUser("13900000001", "pwd1");
        store.openShop(user, "小王的店");
        return user;
    }

    private static void logIn(Store.User user) {
        Host.awaitStarted(Host.logIn(user.mobile, user.password));
    }

    private static CommonActivity open(int type, Bundle bundle) {
        return Robolectric.buildActivity(CommonActivity.class,
                CommonActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), type, bundle)).setup().get();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void search(EditText edit, String text) {
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** Rows of a pull-to-refresh list (its header row left out). */
    private static int rows(View root, int id) {
        ListView list = (ListView) ((PullToRefreshBase<?>) root.findViewById(id)).getRefreshableView();
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void shelfListsSearchesAndDelistsTheStoresGoods() {
        Store.User seller = seller();
        Store.Goods tea = store.addGoods(seller.id, "绿茶", 12.5, 10);
        store.addGoods(seller.id, "红茶", 20, 10);
        store.addGoods(seller.id, "旧茶", 8, 10).onSale = false;
        logIn(seller);

        CommonActivity shelf = open(CommonActivity.TYPE_SHOP_MANAGER, null);
        View root = root(shelf);
        Host.await(() -> rows(root, R.id.shop_shelf_listview) == 2);

        root.findViewById(R.id.shop_shelf_search).performClick();
        search((EditText) root.findViewById(R.id.shop_shelf_search_et), "绿");
        Host.await(() -> rows(root, R.id.shop_shelf_listview) == 1);
        root.findViewById(R.id.shop_shelf_search_function_tv).performClick();
        Host.await(() -> rows(root, R.id.shop_shelf_listview) == 2);

        ListView list = (ListView) ((PullToRefreshBase<?>) root.findViewById(R.id.shop_shelf_listview)).getRefreshableView();
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(R.id.item_product_list_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.product_menu_change_sale).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> !tea.onSale && rows(root, R.id.shop_shelf_listview) == 1);

        root.findViewById(R.id.shop_shelf_right_tab_tv).performClick();
        Host.await(() -> rows(root, R.id.shop_shelf_listview) == 2);
    }
}
