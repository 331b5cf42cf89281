/*
 * Robolectric tests that drive the app's IM group screens against the in-process IM server
 * (IMServer.get()) and the backend Store that Host.server() returns. Each test seeds users, a
 * store's tribe and its members through storeTribe and join, logs a user in with openMain, then
 * builds each following ChattingActivity or CommonActivity from the intent the previous screen
 * started. It clicks bar cells, list rows and dialog buttons, then checks both the views and the
 * state IMServer and Store now hold. openMain has to run before any chat is opened, because
 * openTribeChat and the screens use the IM kit CBIMHelper holds after that login.
 */
package com.rennemex.dianshua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMServer;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.im.CBTribeInfo;
import com.rennemex.dianshua.activity.product.ShopDetailActivity;
import com.rennemex.dianshua.api.entity.bean.StoreBean;
import com.rennemex.dianshua.view.CBCommonItemView;
import com.rennemex.dianshua.activity.product.ProductDialogActivity;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.im.custom.CBCustomChattingOperation;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Store;

import static com.rennemex.dianshua.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IM groups: the customised conversation list and chat screen, group management, black list, a store's group. */
@RunWith(RobolectricTestRunner.class)
public class ImGroupTest {

    /**
     * JUnit applies this rule around every test method of the class.
     */
    @Rule
    public final TestRule finishing = Host.finishing();

    /**
     * The backend's data, read anew before each test; tests add users, merchants and IM accounts
     * to it and read its follows map.
     */
    private Store store;

    @Before
    public void setUp() {
        // Fetched in @Before, so each test works on the Store of the server Host returns at that
        // moment.
        store = Host.server().store;
    }

    /**
     * IM account ids are the mobile number with a "ds" prefix, e.g. "13900000599" gives
     * "ds13900000599", the id the conversation test asserts.
     */
    private static String im(String mobile) {
        return "ds" + mobile;
    }

    /** A user with a store whose group the backend made (as store/creatTribeId does); returns the tribe id. */
    private long storeTribe(Store.User owner, String name) {
        // The storeId must be set first, because the profile extra written below embeds it; the IM
        // account's uid and user name are both im(mobile), and the tribe is created with the owner
        // as creator and "欢迎光临" as its notice, which the management test reads back.
        store.merchant(owner).storeId = store.newStoreId();
        Store.ImUser imUser = new Store.ImUser();
        imUser.imUid = imUser.imUserName = im(owner.mobile);
        imUser.imPassword = "im" + owner.mobile;
        imUser.tribeId = IMServer.get().createTribe(imUser.imUserName, name, "欢迎光临");
        store.imUsers.put(owner, imUser);
        // An empty realName leaves the nickname null; the extra {"storeId":N} must survive later
        // profile writes, which the do-not-disturb check asserts.
        IMServer.get().setProfile(imUser.imUserName, owner.realName.isEmpty() ? null : owner.realName, null,
                "{\"storeId\":" + store.merchant(owner).storeId + "}");
        return imUser.tribeId;
    }

    /**
     * The profile is set before joining, so member lists and grids show the given nickname.
     */
    private static void join(long tribe, String mobile, String nick) {
        IMServer.get().setProfile(im(mobile), nick, null, null);
        IMServer.get().joinTribe(im(mobile), tribe);
    }

    /**
     * Role 0 means not in the tribe; the host's role is 1, as the last check of
     * onlyTheHostExpelsAndNeverHimself shows.
     */
    private static boolean isMember(long tribe, String mobile) {
        return IMServer.get().getTribeRole(tribe, im(mobile)) != 0;
    }

    /**
     * Every test user is added with password "pw"; this waits for the activity login starts,
     * builds MainActivity from that intent, then waits until the IM kit reports it is logged in.
     */
    private static MainActivity openMain(String mobile) {
        Intent next = Host.awaitStarted(Host.logIn(mobile, "pw"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.await(() -> CBIMHelper.getInstance().getIMKit().isLoggedIn());
        return main;
    }

    /**
     * The intent comes from whichever IM kit CBIMHelper holds, so the chat opens as the user of
     * the latest openMain.
     */
    private static ChattingActivity openTribeChat(long tribe) {
        return Robolectric.buildActivity(ChattingActivity.class,
                CBIMHelper.getInstance().getIMKit().getTribeChattingActivityIntent(tribe)).setup().get();
    }

    /** Starts the activity the given one started, once it did. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The activity is built from the intent Host.awaitStarted returns for the given activity.
        return Robolectric.buildActivity(type, Host.awaitStarted(from)).setup().get();
    }

    /**
     * Callers must pass the id of a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button of the latest AlertDialog; tests pass BUTTON_POSITIVE to confirm. With no
     * dialog shown, the call throws a NullPointerException.
     */
    private static void clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
    }

    /** The chat screen's reply bar: its cells, by label. */
    private static List<View> barCells(ChattingActivity chat) {
        // The first HorizontalScrollView under the decor view holds the bar; its child 0 is a
        // LinearLayout whose children are the cells.
        LinearLayout bar = (LinearLayout) find(chat.getWindow().getDecorView(), HorizontalScrollView.class).getChildAt(0);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            cells.add(bar.getChildAt(i));
        }
        return cells;
    }

    private static List<String> barLabels(ChattingActivity chat) {
        List<String> labels = new ArrayList<>();
        for (View cell : barCells(chat)) {
            // Each cell is a ViewGroup whose child at index 1 is its label TextView.
            labels.add(((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString());
        }
        return labels;
    }

    private static void clickBar(ChattingActivity chat, String label) {
        // A label not in the bar makes indexOf return -1, so get throws and the test fails at that
        // click.
        barCells(chat).get(barLabels(chat).indexOf(label)).performClick();
    }

    /** The list of a member screen (68/69/70/71) and the names its rows show. */
    private static ListView list(Activity activity) {
        // Every member screen uses the framework's android.R.id.list as its list id.
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Skips header rows and renders each data row with a null convertView, so every row is freshly
     * bound. With one header and an adapter count of 5, i runs from 1 to 4 and four names come
     * back.
     */
    private static List<String> names(Activity activity, int nameId) {
        ListView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /**
     * Positions are data positions: position 0 with one header fetches adapter index 1.
     */
    private static View row(Activity activity, int position) {
        ListView list = list(activity);
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static void clickRow(Activity activity, int position) {
        ListView list = list(activity);
        // The click goes through performItemClick with the adapter position, so the list's own
        // item-click listener handles it.
        list.performItemClick(row(activity, position), position + list.getHeaderViewsCount(), 0);
    }

    private static void longClickRow(Activity activity, int position) {
        ListView list = list(activity);
        // Calls the long-click listener directly, so the screen must have set one.
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, position), position + list.getHeaderViewsCount(), 0);
    }

    /** Opens the group management screen (65) from the host's chat. */
    private static CommonActivity openManager(long tribe) {
        // The manager title ends in ")" once it shows the member count, e.g. "群管理(2)", so the wait
        // ensures the members are loaded before callers read the screen.
        ChattingActivity chat = openTribeChat(tribe);
        clickBar(chat, "圈子管理");
        CommonActivity manager = next(chat, CommonActivity.class);
        Host.await(() -> text(manager, R.id.view_action_title_tv).endsWith(")"));
        return manager;
    }

    @Test
    public void conversationListPinsNewsOwnTribeAndNoticesAndManagesThemOnLongPress() {
        Store.User owner = store.addUser("13900000501", "pw");
        long tribe = storeTribe(owner, "小店群");
        String me = im(owner.mobile);
        // Seeds four conversations for the owner: a P2P chat, the custom news conversation, a
        // system notice and the owner's tribe.
        IMServer.get().postP2PMessage(im("13900000599"), me, "在吗");
        IMServer.get().postCustomConversationMessage(me, "conversation_system_news", null, "新品上架");
        IMServer.get().postP2PMessage("SYSTEM_NOTICER", me, "系统维护");
        IMServer.get().tribeConversation(me, tribe);
        MainActivity main = openMain(owner.mobile);
        // Tab 0 shows the conversation list.
        main.mTabHost.setCurrentTab(0);
        // Each pass renders every row, then holds once all four conversations are listed and
        // position 2 is pinned; the ordinary P2P chat is expected last, at 3.
        Host.await(() -> {
            ListView list = find(main.findViewById(R.id.realtabcontent), ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                list.getAdapter().getView(i, null, list);
            }
            return list != null && list.getCount() == 4 && ((YWConversation) list.getItemAtPosition(2)).isTop();
        });
        ListView list = find(main.findViewById(R.id.realtabcontent), ListView.class);
        assertEquals("ds13900000599", CBIMHelper.getInstance().getP2PUserId((YWConversation) list.getItemAtPosition(3)));
        // The custom news conversation's row is labelled "系统消息".
        assertEquals("系统消息", ((TextView) list.getAdapter().getView(
                indexOf(list, "conversation_system_news"), null, list).findViewById(R.id.name)).getText());

        // A long press on the P2P chat at position 3, confirmed, removes it, so the count drops to
        // 3.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> list.getCount() == 3);

        // A long press on the own tribe offers "群管理"; confirming starts CommonActivity with screen
        // type 65 and the tribe id in its arguments.
        list.getOnItemLongClickListener().onItemLongClick(list, null, indexOf(list, "tribe" + tribe), 0);
        assertEquals("群管理", ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent manager = Host.awaitStarted(main);
        assertEquals(65, manager.getIntExtra(CommonActivity.FG_TYPE, 0));
        assertEquals(tribe, manager.getBundleExtra(CommonActivity.FG_ARGUMENTS).getLong("type_im_tribe_id"));

        // The title's do-not-disturb switch: kept in the profile's extra, notifications off.
        YWIMKit kit = CBIMHelper.getInstance().getIMKit();
        // The left title icon is clicked until the toast says notifications are off. The profile
        // extra then gets "disturb":true while keeping storeId, and the kit's private
        // mEnableNotification field, read by reflection, is false.
        Host.await(() -> {
            main.findViewById(R.id.view_action_left_iv).performClick();
            return "提醒已关闭".equals(ShadowToast.getTextOfLatestToast());
        });
        Host.await(() -> IMServer.get().getProfile(me).extra.contains("\"disturb\":true"));
        assertFalse((Boolean) ReflectionHelpers.getField(kit, "mEnableNotification"));
        assertTrue(IMServer.get().getProfile(me).extra.contains("\"storeId\""));

        // A notice saved from the management screen the list opened goes to that group.
        CommonActivity managing = open(manager);
        managing.findViewById(R.id.fg_tribe_manager_tribe_public_ll).performClick();
        CommonActivity notice = next(managing, CommonActivity.class);
        ((EditText) notice.findViewById(R.id.fg_modify_tribe_civ)).setText("新茶到店");
        notice.findViewById(R.id.view_action_right_tv).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> latestMessage(tribe) != null && "@all 新茶到店".equals(latestMessage(tribe).getMessageBody().getContent()));
    }

    /**
     * Returns -1 when no listed conversation has that id.
     */
    private static int indexOf(ListView list, String conversationId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((YWConversation) list.getItemAtPosition(i)).getConversationId().equals(conversationId)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void chatScreenShowsTitleStoreButtonBarByRoleAndProductAndTextCards() {
        // The owner's realName feeds the store page's titles; one member joins, so tribe titles
        // count 2 with the owner.
        Store.User owner = store.addUser("13900000511", "pw");
        owner.realName = "王五";
        long tribe = storeTribe(owner, "王五的店");
        join(tribe, "13900000512", "张三");
        long storeId = store.merchant(owner).storeId;

        openMain(owner.mobile);
        ChattingActivity chat = openTribeChat(tribe);
        // The tribe chat's title is the tribe name plus its member count.
        assertEquals("王五的店(2)", text(chat, R.id.view_action_title_tv));
        // The host of a tribe gets six cells, including new products, the product list and group
        // management.
        assertEquals(Arrays.asList("上新", "产品列表", "拍照", "相册", "免打扰", "圈子管理"), barLabels(chat));
        // The right title button is clicked until a started intent carries the owner's store id.
        Host.await(() -> {
            chat.findViewById(R.id.view_action_right_tv).performClick();
            Intent shop = shadowOf(chat).getNextStartedActivity();
            return shop != null && shop.getLongExtra("type_store_id", 0) == storeId;
        });

        // Cards: products picked from the product list and a system text card.
        clickBar(chat, "产品列表");
        // The product list is screen type 33.
        assertEquals(33, Host.awaitStarted(chat).getIntExtra(CommonActivity.FG_TYPE, 0));
        // The goods are handed straight to the static send listener, as if picked on that list,
        // and a text card is sent after them, giving two messages.
        GoodsBean goods = new GoodsBean();
        goods.id = 7;
        goods.name = "苹果";
        goods.preferPrice = 12.5;
        goods.thirdShopId = storeId;
        CBCustomChattingOperation.mICBSendProductListener.onSendCustomProductList(Collections.singletonList(goods));
        CBCustomChattingOperation.sendMyCustomTextMsg();
        ListView messages = find(chat.getWindow().getDecorView(), ListView.class);
        Host.await(() -> messages.getAdapter().getCount() == 2);
        // Message 0 is the product card; clicking the parent of its title opens
        // ProductDialogActivity.
        View card = messages.getAdapter().getView(0, null, messages);
        TextView title = (TextView) card.findViewById(R.id.view_chatting_custom_product_title_tv);
        assertEquals("苹果", title.getText().toString());
        ((View) title.getParent()).performClick();
        Intent product = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProductDialogActivity.class.getName(), product.getComponent().getClassName());
        // Message 1 is the text card; clicking its parent starts an activity whose "url" extra is
        // the order page.
        TextView text = (TextView) messages.getAdapter().getView(1, null, messages).findViewById(R.id.chatting_custom_text_msg_layout_tv);
        assertEquals("我是纯文本自定义订单消息", text.getText().toString());
        ((View) text.getParent()).performClick();
        assertEquals("http://shop.example/order/1", shadowOf(chat).getNextStartedActivity().getStringExtra("url"));

        // A member's bar, and a one-to-one chat's.
        Store.User member = store.addUser("13900000512", "pw");
        // Logging in as the member makes the next chat open with the member's kit.
        openMain(member.mobile);
        ChattingActivity memberChat = openTribeChat(tribe);
        // A member's bar has five cells, including a private chat with the host and leaving the
        // group, and lacks the host's cells.
        assertEquals(Arrays.asList("拍照", "相册", "私聊店主", "免打扰", "退出圈子"), barLabels(memberChat));
        // Repeats the click until the started chat targets the owner's IM id.
        Host.await(() -> {
            clickBar(memberChat, "私聊店主");
            Intent p2p = shadowOf(memberChat).getNextStartedActivity();
            return p2p != null && im(owner.mobile).equals(p2p.getStringExtra(ChattingActivity.EXTRA_TARGET_ID));
        });
        // A one-to-one chat with the owner shows his realName as title; its bar adds "收款" and has
        // no group cells.
        ChattingActivity p2p = Robolectric.buildActivity(ChattingActivity.class,
                CBIMHelper.getInstance().getIMKit().getChattingActivityIntent(im(owner.mobile), null)).setup().get();
        assertEquals("王五", text(p2p, R.id.view_action_title_tv));
        assertEquals(Arrays.asList("上新", "产品列表", "拍照", "相册", "收款", "免打扰"), barLabels(p2p));
        clickBar(p2p, "免打扰");
        // After the do-not-disturb cell, CBIMHelper no longer counts the owner's P2P conversation
        // as unblocked.
        Host.await(() -> !CBIMHelper.getInstance().isUnblockConstact(
                CBIMHelper.getInstance().getIMKit().getConversationService().getP2PConversation(im(owner.mobile))));
    }

    /**
     * A CBCommonItemView's title is its child with id common_item_title_tv.
     */
    private static String civTitle(Activity activity, int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.common_item_title_tv)).getText().toString();
    }

    private static String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null with no dialog; String.valueOf turns the CharSequence title into a String.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static YWMessage latestMessage(long tribe) {
        // The last message the tribe conversation's loader holds, or null while none are loaded.
        List<YWMessage> messages = CBIMHelper.getInstance().getIMKit().getConversationService()
                .getTribeConversation(tribe).getMessageLoader().getLoadedMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Builds the CommonActivity an intent describes, taking its screen type and arguments from the
     * extras.
     */
    private static CommonActivity open(Intent intent) {
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    private static GridView awaitGrid(CommonActivity manager, int cells) {
        // The grid shows one cell per member plus a delete cell at the end, e.g. host and one
        // member give 3 cells.
        GridView grid = (GridView) manager.findViewById(R.id.fg_tribe_manager_sgv);
        Host.await(() -> grid.getAdapter().getCount() == cells);
        return grid;
    }

    @Test
    public void groupManagementShowsTheTribeAndChangesNameAndNotice() {
        Store.User owner = store.addUser("13900000521", "pw");
        long tribe = storeTribe(owner, "老店群");
        join(tribe, "13900000522", "张三");
        openMain(owner.mobile);
        CommonActivity manager = openManager(tribe);
        // The title and the all-members item both count 2: the host and 张三.
        assertEquals("群管理(2)", text(manager, R.id.view_action_title_tv));
        assertEquals("全部成员(2)", civTitle(manager, R.id.fg_tribe_manager_all_member_civ));
        assertEquals("老店群", ((CBCommonItemView) manager.findViewById(R.id.fg_tribe_manager_tribe_name_civ)).getContent());
        assertEquals("欢迎光临", text(manager, R.id.fg_tribe_manager_tribe_public_civ));
        GridView grid = awaitGrid(manager, 3);
        // Cell 0 is the host, then the members in join order.
        assertEquals(im(owner.mobile), ((CBTribeInfo) grid.getAdapter().getItem(0)).userId);
        assertEquals("张三", ((CBTribeInfo) grid.getAdapter().getItem(1)).name);

        // The rename screen writes the name to IMServer and finishes. Its result code is handed
        // back with receiveResult, and the manager then shows the new name.
        manager.findViewById(R.id.fg_tribe_manager_tribe_name_civ).performClick();
        Intent renaming = Host.awaitStarted(manager);
        CommonActivity rename = open(renaming);
        ((EditText) rename.findViewById(R.id.fg_modify_tribe_civ)).setText("新店群");
        rename.findViewById(R.id.view_action_right_tv).performClick();
        Host.await(rename::isFinishing);
        assertEquals("新店群", IMServer.get().getTribeName(tribe));
        shadowOf(manager).receiveResult(renaming, shadowOf(rename).getResultCode(), null);
        Host.await(() -> "新店群".equals(((CBCommonItemView) manager.findViewById(R.id.fg_tribe_manager_tribe_name_civ)).getContent()));

        // The notice is also sent to the group as an @all message.
        manager.findViewById(R.id.fg_tribe_manager_tribe_public_ll).performClick();
        CommonActivity notice = next(manager, CommonActivity.class);
        ((EditText) notice.findViewById(R.id.fg_modify_tribe_civ)).setText("今晚八点上新");
        notice.findViewById(R.id.view_action_right_tv).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.await(notice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        assertEquals("今晚八点上新", IMServer.get().getTribeNotice(tribe));
        Host.await(() -> latestMessage(tribe) != null && "@all 今晚八点上新".equals(latestMessage(tribe).getMessageBody().getContent()));
        assertTrue(latestMessage(tribe).isAtUser(im("13900000522")));
    }

    @Test
    public void memberScreensOpenAChatAndExpelMembers() {
        Store.User owner = store.addUser("13900000531", "pw");
        long tribe = storeTribe(owner, "群");
        join(tribe, "13900000532", "张三");
        // 李四's IM account is the one the backend made when he logged in.
        Store.User li = store.addUser("13900000533", "pw");
        li.realName = "李四";
        openMain(li.mobile);
        // 李四's account joins the tribe only after his login, so the backend made that account
        // first.
        IMServer.get().joinTribe(im(li.mobile), tribe);
        join(tribe, "13900000534", "王二");
        openMain(owner.mobile);
        CommonActivity manager = openManager(tribe);
        // Host and three members give 5 cells.
        awaitGrid(manager, 5);

        // Row 0 of the all-members screen is the host, so subList(1, 4) holds the three members.
        manager.findViewById(R.id.fg_tribe_manager_all_member_civ).performClick();
        Intent allIntent = Host.awaitStarted(manager);
        CommonActivity all = open(allIntent);
        assertEquals(Arrays.asList("张三", "李四", "王二"), names(all, R.id.item_all_memebers_tv).subList(1, 4));
        // Clicking a member's row opens a one-to-one chat with that member.
        clickRow(all, 1);
        assertEquals(im("13900000532"), Host.awaitStarted(all).getStringExtra(ChattingActivity.EXTRA_TARGET_ID));
        // A long press on row 2 (李四) asks to remove him; confirming expels him, removes his row
        // and sets RESULT_OK for the manager.
        longClickRow(all, 2);
        assertEquals("是否要删除该会员:李四", latestDialogTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.awaitToast("踢除成功");
        assertFalse(isMember(tribe, "13900000533"));
        assertEquals(Arrays.asList("张三", "王二"), names(all, R.id.item_all_memebers_tv).subList(1, 3));
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());

        // Delete members (71) from the grid's delete cell.
        shadowOf(manager).receiveResult(allIntent, Activity.RESULT_OK, null);
        // With 李四 gone, 4 cells remain and cell 3 is the delete cell, which opens the delete
        // screen.
        GridView grid = awaitGrid(manager, 4);
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
        CommonActivity delete = next(manager, CommonActivity.class);
        // Row 2 of the delete screen is 王二 (row 0 the host, row 1 张三); only the picked member is
        // expelled.
        clickRow(delete, 2);
        delete.findViewById(R.id.view_action_right_tv).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.await(delete::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        assertFalse(isMember(tribe, "13900000534"));
        assertTrue(isMember(tribe, "13900000532"));
    }

    @Test
    public void blackListScreensListAddAndRemoveThroughTheBackend() {
        Store.User owner = store.addUser("13900000541", "pw");
        long tribe = storeTribe(owner, "群");
        join(tribe, "13900000542", "张三");
        join(tribe, "13900000543", "李四");
        openMain(owner.mobile);
        CommonActivity manager = openManager(tribe);
        // Host and two members give 4 cells.
        awaitGrid(manager, 4);

        manager.findViewById(R.id.fg_tribe_manager_black_civ).performClick();
        CommonActivity black = next(manager, CommonActivity.class);
        // The black list starts empty; its right title button opens the add screen.
        assertEquals(0, names(black, R.id.item_all_memebers_tv).size());
        black.findViewById(R.id.view_action_right_tv).performClick();
        Intent adding = Host.awaitStarted(black);
        CommonActivity add = open(adding);
        // Row 0 of the add screen is the host, so the members follow from 1.
        assertEquals(Arrays.asList("张三", "李四"), names(add, R.id.item_add_black_name).subList(1, 3));
        clickRow(add, 2);
        // The done button counts the picked members.
        assertEquals("完成(1)", text(add, R.id.view_action_right_tv));
        add.findViewById(R.id.view_action_right_tv).performClick();
        Host.await(add::isFinishing);
        // The add screen finishes with result code 2, not RESULT_OK; the user is blacklisted and
        // removed from the tribe.
        assertEquals(2, shadowOf(add).getResultCode());
        assertTrue(IMServer.get().isTribeBlacklisted(tribe, im("13900000543")));
        assertFalse(isMember(tribe, "13900000543"));

        // Handing back result code 2 makes the black list reload and show 李四, and sets its own
        // result to RESULT_OK.
        shadowOf(black).receiveResult(adding, 2, null);
        Host.await(() -> names(black, R.id.item_all_memebers_tv).equals(Collections.singletonList("李四")));
        assertEquals(Activity.RESULT_OK, shadowOf(black).getResultCode());
        // Removing the row's entry, confirmed, clears the blacklist flag and empties the list.
        row(black, 0).findViewById(R.id.item_remove_tv).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.awaitToast("移除成功");
        assertFalse(IMServer.get().isTribeBlacklisted(tribe, im("13900000543")));
        assertEquals(0, names(black, R.id.item_all_memebers_tv).size());
    }

    @Test
    public void aStoresGroupIsJoinedFromTheStorePageAndLeftFromItsChat() {
        Store.User owner = store.addUser("13900000551", "pw");
        owner.realName = "王五";
        // The owner gets a store but no IM account or tribe here; entering the chat from the store
        // page leads to the tribe recorded in store.imUsers.
        long storeId = store.merchant(owner).storeId = store.newStoreId();
        Store.User buyer = store.addUser("13900000552", "pw");
        openMain(buyer.mobile);
        // groupId 0 on the page's store bean.
        ShopDetailActivity page = storePage(storeId, owner, 0);
        page.findViewById(R.id.shop_detail_enter_chat_ll).performClick();
        // Entering the chat joins the buyer to the store's tribe and adds the store to his
        // follows.
        Intent chatting = Host.awaitStarted(page);
        long tribe = chatting.getLongExtra(ChattingActivity.EXTRA_TRIBE_ID, 0);
        assertEquals(store.imUsers.get(owner).tribeId, tribe);
        assertTrue(isMember(tribe, buyer.mobile));
        assertTrue(store.follows.get(buyer.mobile).contains(storeId));

        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, chatting).setup().get();
        assertEquals("王五的店(2)", text(chat, R.id.view_action_title_tv));
        // The leave cell is clicked until its confirmation names the owner's store group.
        Host.await(() -> {
            clickBar(chat, "退出圈子");
            return "你确定退出王五的商圈群吗".equals(latestDialogTitle());
        });
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the membership and the follow.
        Host.await(() -> !isMember(tribe, buyer.mobile) && !store.follows.get(buyer.mobile).contains(storeId));
    }

    /** The store page (whose details come from the shop's store endpoint) with its store known. */
    private static ShopDetailActivity storePage(long storeId, Store.User owner, long groupId) {
        // The bean is written into the private mStoreBean field, so the store page can act without
        // its details request answering.
        ShopDetailActivity page = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("type_store_id", storeId)).setup().get();
        StoreBean bean = new StoreBean();
        bean.mobile = owner.mobile;
        bean.storeName = owner.realName + "的店";
        bean.groupId = groupId;
        ReflectionHelpers.setField(page, "mStoreBean", bean);
        shadowOf(page).getNextStartedActivity(); // its permission request
        return page;
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void onlyTheHostExpelsAndNeverHimself() {
        // Three tribe members: the host, 张三 and 李四.
        Store.User owner = store.addUser("13900000561", "pw");
        long tribe = storeTribe(owner, "群");
        join(tribe, "13900000562", "张三");
        join(tribe, "13900000563", "李四");

        // A member on the members screen: the IM service refuses.
        store.addUser("13900000562", "pw");
        // 张三 logs in as an ordinary member and opens the all-members screen (68) directly, with
        // arguments built from IMServer's member list.
        openMain("13900000562");
        ArrayList<CBTribeInfo> members = new ArrayList<>();
        for (com.alibaba.mobileim.gingko.model.tribe.YWTribeMember member : IMServer.get().getMembers(tribe)) {
            members.add(new CBTribeInfo(member));
        }
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("type_im_tribe_id", tribe);
        args.putSerializable("type_im_tribe_members_s", members);
        CommonActivity all = open(CommonActivity.getLaunchIntent(org.robolectric.RuntimeEnvironment.getApplication(), 68, args));
        // Row 2 is 李四; the IM server refuses the expulsion, the toast says no permission and 李四
        // stays a member.
        longClickRow(all, 2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("没有权限"));
        assertTrue(isMember(tribe, "13900000563"));

        // The host can't pick himself for deletion.
        openMain(owner.mobile);
        CommonActivity manager = openManager(tribe);
        GridView grid = awaitGrid(manager, 4);
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
        CommonActivity delete = next(manager, CommonActivity.class);
        // Row 0 of the delete screen is the host himself; the screen refuses with a toast and his
        // role stays 1.
        clickRow(delete, 0);
        delete.findViewById(R.id.view_action_right_tv).performClick();
        Host.awaitToast("您不能删除自己");
        assertEquals(1, IMServer.get().getTribeRole(tribe, im(owner.mobile)));
    }

    @Test
    public void aBlackListedUserCantJoinTheStoresGroup() {
        Store.User owner = store.addUser("13900000571", "pw");
        owner.realName = "赵六";
        long tribe = storeTribe(owner, "赵六的店");
        Store.User buyer = store.addUser("13900000572", "pw");
        // The buyer is blacklisted on IMServer before he ever logs in.
        IMServer.get().setTribeBlacklisted(tribe, im(buyer.mobile), true);
        openMain(buyer.mobile);
        // The store bean carries the tribe as groupId.
        ShopDetailActivity page = storePage(store.merchant(owner).storeId, owner, tribe);
        page.findViewById(R.id.shop_detail_enter_chat_ll).performClick();
        // Entering the chat shows a custom dialog refusing entry; no activity is started and the
        // buyer has no follows entry.
        Host.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.custom_dialog_text);
            return text != null && "你无法进入该聊天群".equals(text.getText().toString());
        });
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(store.follows.get(buyer.mobile));

        // The IM service refuses as well.
        CBIMHelper.getInstance().jumpChatting2Tribe(page, tribe);
        Host.awaitToast("加入失败：retCode=7已被加入该群黑名单");
        assertFalse(isMember(tribe, buyer.mobile));
    }

    @Test
    public void theMemberFilterKeepsTheMatchingMemberForItsActions() {
        Store.User owner = store.addUser("13900000581", "pw");
        long tribe = storeTribe(owner, "群");
        join(tribe, "13900000582", "张三");
        join(tribe, "13900000583", "张小明");
        join(tribe, "13900000584", "李四");
        openMain(owner.mobile);
        CommonActivity manager = openManager(tribe);
        awaitGrid(manager, 5);
        manager.findViewById(R.id.fg_tribe_manager_all_member_civ).performClick();
        CommonActivity all = next(manager, CommonActivity.class);
        // The search box sits in the screen's floating header.
        EditText search = (EditText) all.findViewById(R.id.fg_list_float_rl).findViewById(R.id.view_all_members_search_et);

        // While a filter is set, only matching members are listed, without the host's row.
        search.setText("张");
        assertEquals(Arrays.asList("张三", "张小明"), names(all, R.id.item_all_memebers_tv));
        search.setText("小明");
        assertEquals(Collections.singletonList("张小明"), names(all, R.id.item_all_memebers_tv));
        // Position 0 of the filtered list is 张小明, so the long press acts on the filtered entry.
        longClickRow(all, 0);
        assertEquals("是否要删除该会员:张小明", latestDialogTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.awaitToast("踢除成功");
        assertFalse(isMember(tribe, "13900000583"));
        // Clearing the filter lists everyone again, with the host first and the expelled member
        // gone.
        search.setText("");
        assertEquals(Arrays.asList("张三", "李四"), names(all, R.id.item_all_memebers_tv).subList(1, 3));
    }
}
