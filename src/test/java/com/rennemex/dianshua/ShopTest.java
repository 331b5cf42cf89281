/*
 * Drives the shop's screens and the BBCApi client end to end against the Store held by
 * Host.server(). setUp empties users and shop data, each test seeds a seller, goods or orders
 * straight into the Store, logs in, then clicks through real activities and waits for the Store or
 * the views to change. The helpers lay out views so lists build rows, find and click views, feed
 * results back to screens started for a result, and read the payment SDK's launch intent. Several
 * tests also call the API directly and read HTTP statuses to check server-side limits.
 */
package com.rennemex.dianshua;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ListView;

import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.mine.OrderManagerActivity;
import com.rennemex.dianshua.activity.common.ImagesActivity;
import com.rennemex.dianshua.activity.product.AddProductActivity;
import com.rennemex.dianshua.activity.product.FastReleaseActivity;
import com.rennemex.dianshua.activity.product.ProductDialogActivity;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.im.custom.CBCustomChattingOperation;
import com.rennemex.dianshua.activity.shopcart.Order4SingleActivity;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.AddressBean;
import com.rennemex.dianshua.view.CBCommonItemView;
import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dianshua.activity.product.ShopDetailActivity;
import com.rennemex.dianshua.activity.product.ShopSearchActivity;
import com.alreza.lib.view.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop: shelf, products, store, cart, checkout, addresses, orders, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Rule
    public final TestRule finishing = Host.finishing();

    /**
     * Taken from the server in setUp; tests seed it directly and read it to see what the app's
     * calls changed.
     */
    private Store store;

    @Before
    public void setUp() {
        // Clearing users and shop data lets checks such as store.orders.size() == 1 and
        // carts.isEmpty() count only this test's records.
        store = Host.server().store;
        store.users.clear();
        store.clearShop();
    }

    private Store.User seller() {
        // Every test's seller has this mobile and password; the shop name is what later title and
        // search checks expect.
        Store.User user = store.addUser("13900000001", "pwd1");
        store.openShop(user, "小王的店");
        return user;
    }

    private static void logIn(Store.User user) {
        // Waits for the login begun by Host.logIn, so calls made afterwards carry this user's
        // session.
        Host.awaitStarted(Host.logIn(user.mobile, user.password));
    }

    private static CommonActivity open(int type, Bundle bundle) {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(CommonActivity.class,
                CommonActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), type, bundle)).setup().get();
    }

    /** The screen's views, laid out (lists make their rows on layout). */
    private static View root(Activity activity) {
        // Rows of list and grid views exist only after layout, so the whole window is measured and
        // laid out at a fixed 1080x1920 before rows are counted or found.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    private static void search(EditText edit, String text) {
        edit.setText(text);
        // Firing the search action after setting the text mimics the keyboard's search key, which
        // the screen's editor listener reacts to.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private static View popup() {
        // The newest popup the application has shown; menus and the pay sheet are both read this
        // way.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Hands the screen the answer of the screen it started last. */
    private static void answer(Activity activity, int code, Intent data) {
        // Pops the intent of the next activity started for a result and delivers code and data as
        // its answer; a second call reads the next one, so calls must follow the order of starts.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, code, data);
    }

    /** Clicks the view of that id that listens for clicks (lists may hold idle copies). */
    private static boolean click(View view, int id) {
        // Both the id and a click listener must match, since lists may keep copies of a view that
        // ignore clicks; the search is depth-first and the first match wins.
        if (view.getId() == id && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (click(((android.view.ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        // False when nothing under this view has the id with a listener.
        return false;
    }

    private static String text(View root, int id) {
        // The view must be a TextView or a subclass such as EditText, otherwise the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static File photo() throws Exception {
        // A real 40x30 RGB JPEG on disk, so screens that read the picked path find an image file.
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return photo;
    }

    /** Where the payment SDK was started, with the order it was given. */
    private static OrderAuthInfo payment(String screen) {
        // Consumes the next started activity, so it must be read before anything else is started.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen, pay.getComponent().getClassName());
        // The order handed to the payment screen travels as a serializable extra under this key.
        return (OrderAuthInfo) pay.getSerializableExtra("OrderAuthInfo");
    }

    /** A known location (the payment needs one), and the pay popup's scan button. */
    private static void payByScan() {
        // The pay sheet shows once the order exists; the location is cached before the scan button
        // is pressed.
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ACache.get(RuntimeEnvironment.getApplication()).put("latitude", "31.23");
        ACache.get(RuntimeEnvironment.getApplication()).put("longitude", "121.47");
        popup().findViewById(R.id.btn_scan).performClick();
    }

    private static Store.Order onlyOrder(Store store) {
        // Returns the single order, relying on setUp having cleared earlier ones.
        Host.await(() -> store.orders.size() == 1);
        return store.orders.values().iterator().next();
    }

    /** The buyer orders n of the goods through the app's API. */
    private Store.Order order(Store.User buyer, Store.Goods goods, int n) {
        // Leaves the buyer logged in, so tests acting as the seller afterwards log in again.
        logIn(buyer);
        String cart = BBCApi.getIntance().postCartGoods(String.valueOf(goods.id), String.valueOf(n))
                .toBlocking().first().shoppingCartId;
        // The cart id comes back as a string and is parsed to int for submission; a non-numeric id
        // would throw here.
        long id = BBCApi.getIntance().postOrderSubmit(0, "", new int[]{Integer.parseInt(cart)}).toBlocking().first().orderId;
        // The returned record is the live Store object, so later checks on its price or status see
        // what the app changed.
        return store.orders.get(id);
    }

    private static OrderManagerActivity orders(int fromPage) {
        // Tests pass 1 for the seller's sales list and 2 for the buyer's purchases.
        return Robolectric.buildActivity(OrderManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderManagerActivity.class).putExtra("fromPage", fromPage)).setup().get();
    }

    /** The row of the first order listed, once there are n. */
    private static View orderRow(Activity orders, int n) {
        // Re-lays out the screen on each check until the list holds n orders.
        Host.await(() -> rows(root(orders), R.id.order_listview) == n);
        ListView list = (ListView) ((PullToRefreshBase<?>) root(orders).findViewById(R.id.order_listview)).getRefreshableView();
        // Position 1 reads the first order past the list's header row, which rows() leaves out of
        // its count.
        return list.getAdapter().getView(1, null, list);
    }

    private static CommonActivity build(Intent intent) {
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /** Rows of a pull-to-refresh list (its header row left out). */
    private static int rows(View root, int id) {
        View list = ((PullToRefreshBase<?>) root.findViewById(id)).getRefreshableView();
        android.widget.Adapter adapter = ((android.widget.AdapterView<?>) list).getAdapter();
        // An adapter that is not set yet counts as zero rows; only a ListView has header rows to
        // subtract, so grids count every item.
        return adapter == null ? 0 : adapter.getCount() - (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
    }

    @Test
    public void shelfListsSearchesAndDelistsTheStoresGoods() {
        Store.User seller = seller();
        // Three goods, one off sale, so the on-sale shelf should list two.
        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "绿茶", 12.5, 10);
        store.addGoods(store.merchant(seller).storeId, "红茶", 20, 10);
        store.addGoods(store.merchant(seller).storeId, "旧茶", 8, 10).onSale = false;
        logIn(seller);

        CommonActivity shelf = open(CommonActivity.TYPE_SHOP_MANAGER, null);
        View root = root(shelf);
        Host.await(() -> rows(root, R.id.shop_shelf_listview) == 2);

        // Opens the search bar before typing, as a user would.
        root.findViewById(R.id.shop_shelf_search).performClick();
        search((EditText) root.findViewById(R.id.shop_shelf_search_et), "绿");
        Host.await(() -> rows(root, R.id.shop_shelf_listview) == 1);
        // The bar's function button takes the shelf back to both on-sale goods.
        root.findViewById(R.id.shop_shelf_search_function_tv).performClick();
        Host.await(() -> rows(root, R.id.shop_shelf_listview) == 2);

        ListView list = (ListView) ((PullToRefreshBase<?>) root.findViewById(R.id.shop_shelf_listview)).getRefreshableView();
        // Position 2 is the row the awaited check expects to be 绿茶, after the header and one other
        // product.
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(R.id.item_product_list_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.product_menu_change_sale).performClick();
        // Delisting waits on this confirmation; without it tea stays on sale.
        confirm(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> !tea.onSale && rows(root, R.id.shop_shelf_listview) == 1);

        // The other tab now lists the two delisted goods, 旧茶 and 绿茶.
        root.findViewById(R.id.shop_shelf_right_tab_tv).performClick();
        Host.await(() -> rows(root, R.id.shop_shelf_listview) == 2);
    }

    @Test
    public void addProductWithAPhotoAndAScannedBarcode() throws Exception {
        Store.User seller = seller();
        // The barcode lookup resolves this code to a name, which the form fills in after the scan.
        store.barcodes.put("6901234567892", "矿泉水");
        logIn(seller);
        // Granted so the photo picker and scanner steps are not stopped by permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        GridView grid = (GridView) add.findViewById(R.id.add_product_gridview);

        // Cell 0 opens the photo sheet; the picked path comes back under data_key as a one-item
        // list.
        grid.performItemClick(null, 0, 0);
        popup().findViewById(R.id.photo).performClick();
        answer(add, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data_key",
                new ArrayList<>(Collections.singletonList(photo().getPath()))));

        // After one photo, cell 1 holds the sheet with the scan option; the scanned code comes
        // back as result_url.
        grid.performItemClick(null, 1, 1);
        popup().findViewById(R.id.qr_code).performClick();
        answer(add, Activity.RESULT_OK, new Intent().putExtra("result_url", "6901234567892"));
        Host.await(() -> "矿泉水".equals(text(root(add), R.id.fast_release_goods_name_et)));

        ((EditText) add.findViewById(R.id.fast_release_goods_price_et)).setText("3.5");
        add.findViewById(R.id.fast_release_ok_btn).performClick();
        Host.await(add::isFinishing);
        Store.Goods goods = store.goods.values().iterator().next();
        assertEquals(1, store.goods.size());
        assertEquals("矿泉水", goods.name);
        assertEquals(3.5, goods.price, 0);
        assertEquals(1, goods.images.size());
        // The saved image path must be one the server stored an upload for, so the photo was
        // uploaded, not only kept locally.
        assertTrue(store.uploads.containsKey(goods.images.get(0)));
    }

    @Test
    public void editAProductFromTheShelfKeepingItsPhoto() {
        Store.User seller = seller();
        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "绿茶", 12.5, 10);
        // An existing image path, to check that editing keeps it instead of dropping or
        // re-uploading it.
        tea.images.add("/img/tea.jpg");
        logIn(seller);
        CommonActivity shelf = open(CommonActivity.TYPE_SHOP_MANAGER, null);
        Host.await(() -> rows(root(shelf), R.id.shop_shelf_listview) == 1);
        ListView list = (ListView) ((PullToRefreshBase<?>) root(shelf).findViewById(R.id.shop_shelf_listview)).getRefreshableView();
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_product_list_menu).performClick();
        popup().findViewById(R.id.product_menu_edit_sale).performClick();

        // The edit screen is built from the intent the shelf started it with, so it loads this
        // product.
        AddProductActivity edit = Robolectric.buildActivity(AddProductActivity.class,
                shadowOf(shelf).getNextStartedActivityForResult().intent).setup().get();
        Host.await(() -> "绿茶".equals(text(root(edit), R.id.fast_release_goods_name_et)));
        ((EditText) edit.findViewById(R.id.fast_release_goods_price_et)).setText("13.8");
        edit.findViewById(R.id.fast_release_ok_btn).performClick();
        Host.await(edit::isFinishing);
        assertEquals(13.8, tea.price, 0);
        assertEquals(Collections.singletonList("/img/tea.jpg"), tea.images);
        // Still one product, so saving edited tea in place instead of adding a new one.
        assertEquals(1, store.goods.size());
    }

    @Test
    public void productDetailAddsToTheCartAndTheStorePageListsAndSearches() {
        Store.User seller = seller();
        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "绿茶", 12.5, 10);
        store.addGoods(store.merchant(seller).storeId, "红茶", 20, 10);
        Store.User buyer = store.addUser("13900000002", "pwd2");
        logIn(buyer);

        Bundle bundle = new Bundle();
        bundle.putLong("type_goods_id", tea.id);
        CommonActivity detail = open(CommonActivity.TYPE_PRODUCT_DETAIL, bundle);
        Host.await(() -> "绿茶".equals(text(root(detail), R.id.product_detail_title_tv)));
        // The price shows with two decimals, 12.5 as "12.50".
        assertEquals("12.50", text(root(detail), R.id.product_detail_price_tv));
        // The click helper is used because the footer ids may occur in more than one view.
        click(root(detail), R.id.foot_product_add_cart_tv);
        Host.await(() -> store.carts.size() == 1);
        assertEquals(tea.id, store.carts.values().iterator().next().goodsId);

        click(root(detail), R.id.foot_product_shop_tv);
        // The shop button starts the store page directly, not for a result.
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        Host.await(() -> "小王的店".equals(text(root(shop), R.id.shop_detail_title_tv))
                && rows(root(shop), R.id.shop_detail_gv) == 2);
        // Searching the store page narrows its grid from two goods to 红茶.
        search((EditText) shop.findViewById(R.id.action_search_et), "红");
        Host.await(() -> rows(root(shop), R.id.shop_detail_gv) == 1);

        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        search((EditText) search.findViewById(R.id.action_search_et), "小王");
        ListView found = (ListView) search.findViewById(R.id.search_lv);
        Host.await(() -> found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).findViewById(R.id.item_shop_search_layout_rl).performClick();
        // Tapping the found shop opens it by its store id.
        assertEquals(store.merchant(seller).storeId, shadowOf(search).getNextStartedActivity().getLongExtra("type_store_id", 0));
        ShopSearchActivity again = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        // A fresh search screen lists the earlier query first in its history.
        assertEquals("小王", ((ListView) again.findViewById(R.id.search_history_lv)).getAdapter().getItem(0));
    }

    @Test
    public void cartCheckoutMakesAnOrderAndStartsThePayment() {
        Store.User seller = seller();
        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "绿茶", 12.5, 10);
        logIn(store.addUser("13900000002", "pwd2"));
        // Two units go into the cart through the API, so the screen only has to show them.
        BBCApi.getIntance().postCartGoods(String.valueOf(tea.id), "2").toBlocking().first();

        CommonActivity cart = open(CommonActivity.TYPE_SHOPPING_CAR, null);
        Host.await(() -> rows(root(cart), R.id.fg_list) == 1);
        ListView list = (ListView) ((PullToRefreshBase<?>) root(cart).findViewById(R.id.fg_list)).getRefreshableView();
        View row = list.getAdapter().getView(1, null, list);
        // 2 × 12.50 gives the row's sum of 25.00.
        assertEquals("¥ 25.00", text(row, R.id.item_shopcat_root_sum_content_tv));
        row.findViewById(R.id.item_shopcat_root_btn).performClick();

        CommonActivity confirm = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(cart).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("¥ 25.00", text(root(confirm), R.id.order_total_num_tv));
        root(confirm).findViewById(R.id.comfirm_order_comfirm_btn).performClick();
        Store.Order order = onlyOrder(store);
        payByScan();
        OrderAuthInfo pay = payment("com.rennemex.dspsdk.act.NoCardPayActivity");
        // The amount is in cents: 25.00 becomes "2500".
        assertEquals("2500", pay.getAmount());
        // The order message ends with the order id padded to six digits, so id 7 would end in
        // "000007".
        assertTrue(pay.getOrderMsg().endsWith(String.format("%06d", order.id)));
        assertTrue(store.carts.isEmpty());
        // Submitting the order emptied the cart and took the 2 units from stock: 10 − 2 = 8.
        assertEquals(8, tea.stock);
    }

    @Test
    public void buyNowFromTheProductDetail() {
        Store.User seller = seller();
        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "绿茶", 12.5, 10);
        logIn(store.addUser("13900000002", "pwd2"));
        Bundle bundle = new Bundle();
        bundle.putLong("type_goods_id", tea.id);
        CommonActivity detail = open(CommonActivity.TYPE_PRODUCT_DETAIL, bundle);
        Host.await(() -> "绿茶".equals(text(root(detail), R.id.product_detail_title_tv)));
        click(root(detail), R.id.foot_product_im_buy_tv);

        Order4SingleActivity buy = Robolectric.buildActivity(Order4SingleActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The buy-now screen starts at one unit; one tap on add makes two, hence 25.00.
        buy.findViewById(R.id.item_shopcart_number_layout_add_tv).performClick();
        assertEquals("¥ 25.00", text(root(buy), R.id.order_total_num_tv));
        buy.findViewById(R.id.comfirm_order_comfirm_btn).performClick();
        Store.Order order = onlyOrder(store);
        payByScan();
        assertEquals("2500", payment("com.rennemex.dspsdk.act.NoCardPayActivity").getAmount());
        assertEquals(2, order.lines.get(0).count);
        assertEquals(8, tea.stock);
    }

    @Test
    public void addAnAddressAndSelectIt() {
        logIn(store.addUser("13900000002", "pwd2"));
        CommonActivity select = open(CommonActivity.TYPE_SHOPCART_SECLECTGOODSADDRESS, null);
        // The right action opens the add form for a result, whose intent is kept to answer the
        // list screen later.
        root(select).findViewById(R.id.view_action_right_tv).performClick();
        Intent addIntent = shadowOf(select).getNextStartedActivityForResult().intent;
        CommonActivity add = Robolectric.buildActivity(CommonActivity.class, addIntent).setup().get();
        View form = root(add);
        ((CBCommonItemView) form.findViewById(R.id.add_goods_address_name_cbiv)).setEditContent("李四");
        ((CBCommonItemView) form.findViewById(R.id.add_goods_address_phone_cbiv)).setEditContent("13900000009");
        ((CBCommonItemView) form.findViewById(R.id.add_goods_address_addr_cbiv)).setEditContent("科技园1号");
        // The region picker is a dialog with one list that shows province, city and district in
        // turn; each level is awaited because it loads after the previous pick.
        form.findViewById(R.id.add_goods_address_city_layout).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String area : new String[]{"广东省", "深圳市", "南山区"}) {
            ListView areas = (ListView) picker.findViewById(R.id.address_list);
            Host.await(() -> position(areas, area) >= 0);
            areas.performItemClick(null, position(areas, area), 0);
        }
        picker.findViewById(R.id.select_comfirm_btn).performClick();
        form.findViewById(R.id.view_action_right_tv).performClick();
        Host.await(add::isFinishing);

        // Result code 2 tells the list screen an address was added, so it reloads; no data is
        // needed.
        shadowOf(select).receiveResult(addIntent, 2, null);
        ListView list = (ListView) root(select).findViewById(R.id.lv_news);
        Host.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        AddressBean chosen = (AddressBean) shadowOf(select).getResultIntent().getSerializableExtra("address");
        // Picking a row returns it to the caller with result code 2 and the address extra.
        assertEquals(2, shadowOf(select).getResultCode());
        // The detail joins the picked region with the street typed in the form.
        assertEquals("广东省深圳市南山区科技园1号", chosen.addressDetail);
        // The only address is marked as the default one.
        assertTrue(chosen.defaultAddress);
    }

    /**
     * Index of the row whose text1 view shows the text, or −1 while the areas have not loaded yet.
     */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void salesOrderRepricedDelayedAndClosed() {
        Store.User seller = seller();
        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "绿茶", 12.5, 10);
        // 2 × 12.5 gives a 25.00 order, placed by the buyer through the API.
        Store.Order order = order(store.addUser("13900000002", "pwd2"), tea, 2);
        logIn(seller);
        OrderManagerActivity sales = orders(1);
        View row = orderRow(sales, 1);
        assertEquals("¥ 25.00", text(row, R.id.order_total_num));

        // On this unpaid row the third button opens the change-price screen for a result.
        row.findViewById(R.id.order_btn_3).performClick();
        CommonActivity price = build(shadowOf(sales).getNextStartedActivityForResult().intent);
        Host.await(() -> String.valueOf(order.id).equals(text(root(price), R.id.order_id)));
        ((EditText) root(price).findViewById(R.id.order_now_price)).setText("22");
        root(price).findViewById(R.id.change_price_comfirm_btn).performClick();
        Host.await(() -> order.price == 22.0);

        // The first button opens the delay screen; its intent is kept to pass its result back to
        // the list.
        row.findViewById(R.id.order_btn_1).performClick();
        Intent delayIntent = shadowOf(sales).getNextStartedActivityForResult().intent;
        CommonActivity delay = build(delayIntent);
        root(delay).findViewById(R.id.delay_select_time_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A date one day ahead is set on the picker before confirming.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the date choice posted, so the screen holds the new date before
        // confirming.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        root(delay).findViewById(R.id.delay_comfirm_btn).performClick();
        Host.await(() -> !order.delayTime.isEmpty());
        // %tF formats as year-month-day, so the stored delay must begin with tomorrow's date.
        assertTrue(order.delayTime.startsWith(String.format("%tF", tomorrow)));
        // A one-slot array lets the lambda record a view; the loop keeps the last showing dialog
        // that has the button.
        View[] know = new View[1];
        Host.await(() -> {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                know[0] = shown.isShowing() ? shown.findViewById(R.id.custom_dialog_btn) : know[0];
            }
            return know[0] != null;
        });
        know[0].performClick();
        // Passing the delay screen's result code back makes the sales list refresh the row.
        shadowOf(sales).receiveResult(delayIntent, shadowOf(delay).getResultCode(), null);

        Host.await(() -> "延期付款订单".equals(text(orderRow(sales, 1), R.id.order_status)));
        // On the delayed row the same button slot opens the close confirmation instead.
        orderRow(sales, 1).findViewById(R.id.order_btn_3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_order_comfirm_btn).performClick();
        // Closing removes the order from this tab, sets status "4" and returns its 2 units: stock
        // is back to 10.
        Host.await(() -> rows(root(sales), R.id.order_listview) == 0);
        assertEquals("4", order.status);
        assertEquals(10, tea.stock);
        sales.findViewById(R.id.order_radio_button_3).performClick();
        // The closed-orders tab keeps the repriced 22.00, not the original 25.00.
        assertEquals("¥ 22.00", text(orderRow(sales, 1), R.id.order_total_num));
    }

    @Test
    public void purchaseOrderDetailPayAndPaidTab() {
        Store.User seller = seller();
        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "绿茶", 12.5, 10);
        // The buyer stays logged in after order(), so this list is the buyer's purchases.
        Store.Order order = order(store.addUser("13900000002", "pwd2"), tea, 2);
        OrderManagerActivity purchases = orders(2);
        View row = orderRow(purchases, 1);
        assertEquals("小王的店", text(row, R.id.order_shop_name));

        // Tapping the shop area opens the order's detail screen for a result.
        row.findViewById(R.id.shop_layout).performClick();
        CommonActivity detail = build(shadowOf(purchases).getNextStartedActivityForResult().intent);
        Host.await(() -> String.valueOf(order.id).equals(text(root(detail), R.id.order_detail_code)));
        assertEquals("¥ 25.00", text(root(detail), R.id.order_detail_total_money));

        // On an unpaid purchase the third button starts payment, and the pay sheet follows.
        row.findViewById(R.id.order_btn_3).performClick();
        payByScan();
        OrderAuthInfo pay = payment("com.rennemex.dspsdk.act.NoCardPayActivity");
        assertEquals("2500", pay.getAmount());
        // The payment goes to the seller's mobile.
        assertEquals("13900000001", pay.getReceMobileNo());

        // The order is paid in the Store directly; the second tab then shows it without action
        // buttons.
        assertTrue(store.payOrder(order.id));
        purchases.findViewById(R.id.order_radio_button_2).performClick();
        Host.await(() -> orderRow(purchases, 1).findViewById(R.id.order_btn_layout).getVisibility() == View.GONE);
        assertEquals(0, BBCApi.getIntance().getNotPayOrderCount().toBlocking().first().costOrderCount);
    }

    @Test
    public void shopQrCodeShowsTheStoresCode() {
        Store.User seller = seller();
        logIn(seller);
        CommonActivity qr = open(CommonActivity.TYPE_SHOP_QR_CODE, null);
        android.widget.ImageView image = (android.widget.ImageView) root(qr).findViewById(R.id.shop_qr_image);
        Host.await(() -> image.getDrawable() != null && "小王的店".equals(text(root(qr), R.id.shop_qr_shop_name)));
        // The drawable is 200 pixels wide.
        assertEquals(200, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void publishFromTheChatAndSendShelfProductsIntoIt() throws Exception {
        Store.User seller = seller();
        store.addGoods(store.merchant(seller).storeId, "红茶", 20, 10);
        logIn(seller);
        List<GoodsBean> sent = new ArrayList<>();
        // The chat listeners are static, so the originals are saved and restored in finally,
        // leaving them as they were for later tests even when an assertion fails.
        com.rennemex.dianshua.im.custom.ICBFastReseaseListener chatRelease = CBCustomChattingOperation.mIFastReseaseListener;
        com.rennemex.dianshua.im.custom.ICBSendProductListener chatSend = CBCustomChattingOperation.mICBSendProductListener;
        CBCustomChattingOperation.mIFastReseaseListener = sent::add;
        CBCustomChattingOperation.mICBSendProductListener = sent::addAll;
        try {
            publishAndSend(sent);
        } finally {
            CBCustomChattingOperation.mIFastReseaseListener = chatRelease;
            CBCustomChattingOperation.mICBSendProductListener = chatSend;
        }
    }

    private void publishAndSend(List<GoodsBean> sent) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // false is passed to the launch intent; the released product is still handed to the
        // release listener.
        FastReleaseActivity release = Robolectric.buildActivity(FastReleaseActivity.class,
                FastReleaseActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        release.findViewById(R.id.fast_release_add_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        answer(release, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data_key",
                new ArrayList<>(java.util.Arrays.asList(photo().getPath(), photo().getPath()))));
        release.findViewById(R.id.fast_release_photo_iv).performClick();
        Intent viewer = shadowOf(release).getNextStartedActivityForResult().intent;
        ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class, viewer).setup().get();
        // The viewer's images_cha_iv action leaves one of the two photos, as the later count of 1
        // shows; its result is passed back to the release screen.
        images.findViewById(R.id.images_cha_iv).performClick();
        shadowOf(release).receiveResult(viewer, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        ((EditText) release.findViewById(R.id.fast_release_goods_name_et)).setText("绿茶");
        ((EditText) release.findViewById(R.id.fast_release_goods_price_et)).setText("12.5");
        ((EditText) release.findViewById(R.id.fast_release_goods_content_et)).setText("明前");
        release.findViewById(R.id.fast_release_ok_btn).performClick();
        // The release listener receives the published product once the server has saved it.
        Host.await(() -> sent.size() == 1);
        assertEquals("绿茶", sent.get(0).name);
        assertEquals(1, store.goods.get(sent.get(0).id).images.size());

        CommonActivity products = open(CommonActivity.TYPE_PRODUCT_LIST, null);
        Host.await(() -> rows(root(products), R.id.fg_list) == 2);
        ListView list = (ListView) ((PullToRefreshBase<?>) root(products).findViewById(R.id.fg_list)).getRefreshableView();
        // Header count plus 1 selects the second product row, 红茶, which the right action then
        // sends.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        root(products).findViewById(R.id.view_action_right_tv).performClick();
        assertEquals(2, sent.size());
        assertEquals("红茶", sent.get(1).name);
    }

    @Test
    public void productCardDelistsForItsHostAddsToCartAndCollectsMoney() {
        Store.User seller = seller();
        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "绿茶", 12.5, 10);
        GoodsBean card = new GoodsBean();
        // The card carries only the id; the dialog loads the rest.
        card.id = tea.id;
        Store.User buyer = store.addUser("13900000002", "pwd2");
        logIn(buyer);

        // Opened as a buyer with the last flag false, the button offers adding to the cart.
        ProductDialogActivity toCart = Robolectric.buildActivity(ProductDialogActivity.class,
                ProductDialogActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), card, false)).setup().get();
        // The button shows once the product's details have come, with its action.
        Host.await(() -> toCart.findViewById(R.id.product_dialog_ok_btn).isShown());
        assertEquals("加入购物车", text(root(toCart), R.id.product_dialog_ok_btn));
        toCart.findViewById(R.id.product_dialog_ok_btn).performClick();
        Host.await(() -> store.carts.size() == 1);

        // Marked for collecting money, the same card's button places an order for one unit, 12.50,
        // paid as "1250" cents.
        card.isCollectMoney = true;
        ProductDialogActivity collect = Robolectric.buildActivity(ProductDialogActivity.class,
                ProductDialogActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), card, false)).setup().get();
        Host.await(() -> "支付订单".equals(text(root(collect), R.id.product_dialog_ok_btn)));
        collect.findViewById(R.id.product_dialog_ok_btn).performClick();
        Store.Order order = onlyOrder(store);
        assertEquals(12.5, order.price, 0);
        payByScan();
        assertEquals("1250", payment("com.rennemex.dspsdk.act.NoCardPayActivity").getAmount());

        logIn(seller);
        // As the seller with the flag true, the button delists the product instead.
        card.isCollectMoney = false;
        ProductDialogActivity host = Robolectric.buildActivity(ProductDialogActivity.class,
                ProductDialogActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), card, true)).setup().get();
        Host.await(() -> "下架该产品".equals(text(root(host), R.id.product_dialog_ok_btn)));
        host.findViewById(R.id.product_dialog_ok_btn).performClick();
        Host.await(() -> !tea.onSale);
    }

    private static int status(Throwable e) {
        // Cast to retrofit's RxJava HttpException; any other error makes the cast throw.
        return ((retrofit2.adapter.rxjava.HttpException) e).code();
    }

    /** What the server says to a call: its HTTP status (200 when it went through). */
    private static int answerOf(rx.Observable<?> call) {
        try {
            // Only the first emission is awaited; returning without an error counts as 200.
            call.toBlocking().first();
            return 200;
        } catch (RuntimeException e) {
            // The blocking call throws the HTTP error wrapped in a RuntimeException, so the cause
            // is read when present.
            return status(e.getCause() != null ? e.getCause() : e);
        }
    }

    @Test
    public void pricesLieBetweenACentAndTheLimitAndAreRoundedToCents() {
        Store.User seller = seller();
        store.addGoods(store.merchant(seller).storeId, "样品", 1, 1);
        logIn(seller);
        AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.fast_release_goods_name_et)).setText("绿茶");
        ((EditText) add.findViewById(R.id.fast_release_goods_content_et)).setText("明前");
        ((EditText) add.findViewById(R.id.fast_release_goods_price_et)).setText("0.001");
        // 0.001 is below the 0.01 minimum, so the app refuses it with a toast.
        add.findViewById(R.id.fast_release_ok_btn).performClick();
        assertEquals("请输入0.01～9999999之间的数值", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.fast_release_goods_price_et)).setText("3.456");
        // fast() is called directly here; with three decimals the dialog asks for two.
        add.fast();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("保留2位"));

        BBCApi api = BBCApi.getIntance();
        assertEquals(400, answerOf(api.postGoodsUpload("绿茶", "明前", "3.456", null)));
        // 10000000.00 is above the 9999999 limit, so the server refuses it as well as three
        // decimals.
        assertEquals(400, answerOf(api.postGoodsUpload("绿茶", "明前", "10000000.00", null)));
        assertEquals(200, answerOf(api.postGoodsUpload("绿茶", "明前", "3.46", null)));

        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "红茶", 12.5, 10);
        Store.Order order = order(store.addUser("13900000002", "pwd2"), tea, 2);
        logIn(seller);
        Bundle bundle = new Bundle();
        bundle.putLong("type_order_id", order.id);
        CommonActivity price = open(CommonActivity.TYPE_ORDER_CHANGE_PRICE, bundle);
        Host.await(() -> String.valueOf(order.id).equals(text(root(price), R.id.order_id)));
        ((EditText) root(price).findViewById(R.id.order_now_price)).setText("30.01");
        root(price).findViewById(R.id.change_price_comfirm_btn).performClick();
        // For this 25.00 order the accepted window is 20.00 to 30.00, as the toast states; 30.01
        // is refused in the app, 19.99 by the API, and 20.00 passes.
        assertEquals("请输入20.00-30.00之间的数值", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(400, answerOf(api.putChangePrice((int) order.id, "19.99")));
        assertEquals(200, answerOf(api.putChangePrice((int) order.id, "20.00")));
        assertEquals(20.0, order.price, 0);
    }

    @Test
    public void cartQuantitiesStayWithinOneTo9999() {
        Store.User seller = seller();
        // Stock of 20000 keeps stock from being the limit, so only the 9999 cap applies.
        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "绿茶", 1, 20000);
        logIn(store.addUser("13900000002", "pwd2"));
        BBCApi api = BBCApi.getIntance();
        String row = api.postCartGoods(String.valueOf(tea.id), "9999").toBlocking().first().shoppingCartId;
        // An existing cart row cannot be set to 0 or past 9999, nor can a new add of 10000.
        assertEquals(400, answerOf(api.putCartUpdate(row, "0")));
        assertEquals(400, answerOf(api.putCartUpdate(row, "10000")));
        assertEquals(400, answerOf(api.postCartGoods(String.valueOf(tea.id), "10000")));

        CommonActivity cart = open(CommonActivity.TYPE_SHOPPING_CAR, null);
        Host.await(() -> rows(root(cart), R.id.fg_list) == 1);
        ListView list = (ListView) ((PullToRefreshBase<?>) root(cart).findViewById(R.id.fg_list)).getRefreshableView();
        View line = list.getAdapter().getView(1, null, list);
        // At 9999 the add button only shows a toast and leaves the count unchanged.
        line.findViewById(R.id.item_shopcart_number_layout_add_tv).performClick();
        assertEquals("最多只能购买9999件", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("9999", text(line, R.id.item_shopcart_number_layout_title_tv));
        // Tapping the count opens a dialog with an input field, found by findEdit.
        line.findViewById(R.id.item_shopcart_number_layout_title_tv).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(edit.getWindow().getDecorView()).setText("10000");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the toast exists before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("数量输入错误,不能大于9999", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The rejected edit did not reach the server; the cart row still holds 9999.
        assertEquals(9999, store.carts.get(Long.parseLong(row)).num);
    }

    /**
     * First EditText in a depth-first search of the view, or null if there is none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText edit = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    @Test
    public void aDelistedProductCannotBeBoughtWhateverItsStock() {
        Store.User seller = seller();
        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "绿茶", 12.5, 10);
        Store.Goods rare = store.addGoods(store.merchant(seller).storeId, "孤品", 99, 1);
        logIn(store.addUser("13900000002", "pwd2"));
        BBCApi api = BBCApi.getIntance();
        String row = api.postCartGoods(String.valueOf(tea.id), "1").toBlocking().first().shoppingCartId;
        // Two units of a product with stock 1 are refused.
        assertEquals(400, answerOf(api.postCartGoods(String.valueOf(rare.id), "2")));
        // Delisted after it is already in the cart, to check both new adds and submitting the
        // existing row.
        tea.onSale = false;

        Bundle bundle = new Bundle();
        bundle.putLong("type_goods_id", tea.id);
        CommonActivity detail = open(CommonActivity.TYPE_PRODUCT_DETAIL, bundle);
        Host.await(() -> "绿茶".equals(text(root(detail), R.id.product_detail_title_tv)));
        click(root(detail), R.id.foot_product_im_buy_tv);
        assertEquals("该产品已下架", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The buy-now tap shows a toast and the screen stays open.
        assertFalse(detail.isFinishing());
        assertEquals(400, answerOf(api.postCartGoods(String.valueOf(tea.id), "1")));
        assertEquals(400, answerOf(api.postOrderSubmit(0, "", new int[]{Integer.parseInt(row)})));
        // Nothing was sold, so stock is unchanged at 10.
        assertEquals(10, tea.stock);
    }

    @Test
    public void ordersMoveFromUnpaidToPaidOrClosedOnly() {
        Store.User seller = seller();
        Store.Goods tea = store.addGoods(store.merchant(seller).storeId, "绿茶", 12.5, 10);
        Store.User buyer = store.addUser("13900000002", "pwd2");
        Store.Order paid = order(buyer, tea, 1);
        Store.Order closed = order(buyer, tea, 2);
        order(buyer, tea, 3);
        BBCApi api = BBCApi.getIntance();
        // Three unpaid orders take 1 + 2 + 3 units from stock.
        assertEquals(3, api.getNotPayOrderCount().toBlocking().first().costOrderCount);

        assertTrue(store.payOrder(paid.id));
        // Paying a paid order again fails, and a paid order cannot be closed.
        assertFalse(store.payOrder(paid.id));
        assertEquals(400, answerOf(api.deleteCloseBuyerOrder((int) paid.id)));
        assertEquals(200, answerOf(api.deleteCloseBuyerOrder((int) closed.id)));
        assertFalse(store.payOrder(closed.id));
        // A closed order can be neither paid nor closed again.
        assertEquals(400, answerOf(api.deleteCloseBuyerOrder((int) closed.id)));
        assertEquals(1, api.getNotPayOrderCount().toBlocking().first().costOrderCount);
        // Closing returned its 2 units, so stock is 10 − 1 − 3 = 6.
        assertEquals(10 - 1 - 3, tea.stock);

        logIn(seller);
        // The seller can neither reprice a paid order nor delay a closed one.
        assertEquals(400, answerOf(api.putChangePrice((int) paid.id, "12.50")));
        assertEquals(400, answerOf(api.postDelayPayment((int) closed.id, "2099-01-01 00:00:00")));
        // Each status filter lists one of the three orders; "4" is the closed status seen in
        // salesOrderRepricedDelayedAndClosed.
        assertEquals(1, api.getSaleOrderList("20", 0, 5).toBlocking().first().data.size());
        assertEquals(1, api.getSaleOrderList("4", 0, 5).toBlocking().first().data.size());
        assertEquals(1, api.getSaleOrderList("0", 0, 5).toBlocking().first().data.size());
    }
}
