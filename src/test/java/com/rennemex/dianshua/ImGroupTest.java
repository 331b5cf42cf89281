package com.rennemex.dianshua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMServer;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.product.ProductDialogActivity;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.im.custom.CBCustomChattingOperation;

import org.junit.Before;
import org.junit.Test;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IM groups: the customised conversation list and chat screen, group management, black list, a store's group. */
@RunWith(RobolectricTestRunner.class)
public class ImGroupTest {

    private Store store;

    @Before
    public void setUp() {
        store = Host.server().store;
    }

    private static String im(String mobile) {
        return "ds" + mobile;
    }

    /** A user with a store whose group the backend made (as store/creatTribeId does); returns the tribe id. */
    private long storeTribe(Store.User owner, String name) {
        store.merchant(owner).storeId = store.newStoreId();
        Store.ImUser imUser = new Store.ImUser();
        imUser.imUid = imUser.imUserName = im(owner.mobile);
        imUser.imPassword = "im" + owner.mobile;
        imUser.tribeId = IMServer.get().createTribe(imUser.imUserName, name, "欢迎光临");
        store.imUsers.put(owner, imUser);
        IMServer.get().setProfile(imUser.imUserName, owner.realName, null,
                "{\"storeId\":" + store.merchant(owner).storeId + "}");
        return imUser.tribeId;
    }

    private static void join(long tribe, String mobile, String nick) {
        IMServer.get().setProfile(im(mobile), nick, null, null);
        IMServer.get().joinTribe(im(mobile), tribe);
    }

    private static boolean isMember(long tribe, String mobile) {
        return IMServer.get().getTribeRole(tribe, im(mobile)) != 0;
    }

    private static MainActivity openMain(String mobile) {
        Intent next = Host.awaitStarted(Host.logIn(mobile, "pw"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.await(() -> CBIMHelper.getInstance().getIMKit().isLoggedIn());
        return main;
    }

    private static ChattingActivity openTribeChat(long tribe) {
        return Robolectric.buildActivity(ChattingActivity.class,
                CBIMHelper.getInstance().getIMKit().getTribeChattingActivityIntent(tribe)).setup().get();
    }

    /** Starts the activity the given one started, once it did. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, Host.awaitStarted(from)).setup().get();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
    }

    /** The chat screen's reply bar: its cells, by label. */
    private static List<View> barCells(ChattingActivity chat) {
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
            labels.add(((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString());
        }
        return labels;
    }

    private static void clickBar(ChattingActivity chat, String label) {
        barCells(chat).get(barLabels(chat).indexOf(label)).performClick();
    }

    /** The list of a member screen (68/69/70/71) and the names its rows show. */
    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static List<String> names(Activity activity, int nameId) {
        ListView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    private static View row(Activity activity, int position) {
        ListView list = list(activity);
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static void clickRow(Activity activity, int position) {
        ListView list = list(activity);
        list.performItemClick(row(activity, position), position + list.getHeaderViewsCount(), 0);
    }

    private static void longClickRow(Activity activity, int position) {
        ListView list = list(activity);
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, position), position + list.getHeaderViewsCount(), 0);
    }

    /** Opens the group management screen (65) from the host's chat. */
    private static CommonActivity openManager(long tribe) {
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
        IMServer.get().postP2PMessage(im("13900000599"), me, "在吗");
        IMServer.get().postCustomConversationMessage(me, "conversation_system_news", null, "新品上架");
        IMServer.get().postP2PMessage("SYSTEM_NOTICER", me, "系统维护");
        IMServer.get().tribeConversation(me, tribe);
        MainActivity main = openMain(owner.mobile);
        main.mTabHost.setCurrentTab(0);
        Host.await(() -> {
            ListView list = find(main.findViewById(R.id.realtabcontent), ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                list.getAdapter().getView(i, null, list);
            }
            return list != null && list.getCount() == 4 && ((YWConversation) list.getItemAtPosition(2)).isTop();
        });
        ListView list = find(main.findViewById(R.id.realtabcontent), ListView.class);
        assertEquals("ds13900000599", CBIMHelper.getInstance().getP2PUserId((YWConversation) list.getItemAtPosition(3)));
        assertEquals("系统消息", ((TextView) list.getAdapter().getView(
                indexOf(list, "conversation_system_news"), null, list).findViewById(R.id.name)).getText());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> list.getCount() == 3);

        list.getOnItemLongClickListener().onItemLongClick(list, null, indexOf(list, "tribe" + tribe), 0);
        assertEquals("群管理", ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent manager = Host.awaitStarted(main);
        assertEquals(65, manager.getIntExtra(CommonActivity.FG_TYPE, 0));
        assertEquals(tribe, manager.getBundleExtra(CommonActivity.FG_ARGUMENTS).getLong("type_im_tribe_id"));

        // The title's do-not-disturb switch: kept in the profile's extra, notifications off.
        YWIMKit kit = CBIMHelper.getInstance().getIMKit();
        Host.await(() -> {
            main.findViewById(R.id.view_action_left_iv).performClick();
            return "提醒已关闭".equals(ShadowToast.getTextOfLatestToast());
        });
        Host.await(() -> IMServer.get().getProfile(me).extra.contains("\"disturb\":true"));
        assertFalse((Boolean) ReflectionHelpers.getField(kit, "mEnableNotification"));
        assertTrue(IMServer.get().getProfile(me).extra.contains("\"storeId\""));
    }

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
        Store.User owner = store.addUser("13900000511", "pw");
        owner.realName = "王五";
        long tribe = storeTribe(owner, "王五的店");
        join(tribe, "13900000512", "张三");
        long storeId = store.merchant(owner).storeId;

        MainActivity main = openMain(owner.mobile);
        ChattingActivity chat = openTribeChat(tribe);
        assertEquals("王五的店(2)", text(chat, R.id.view_action_title_tv));
        assertEquals(Arrays.asList("上新", "产品列表", "拍照", "相册", "免打扰", "圈子管理"), barLabels(chat));
        Host.await(() -> {
            chat.findViewById(R.id.view_action_right_tv).performClick();
            Intent shop = shadowOf(chat).getNextStartedActivity();
            return shop != null && shop.getLongExtra("type_store_id", 0) == storeId;
        });

        // Cards: products picked from the product list and a system text card.
        clickBar(chat, "产品列表");
        assertEquals(33, Host.awaitStarted(chat).getIntExtra(CommonActivity.FG_TYPE, 0));
        GoodsBean goods = new GoodsBean();
        goods.id = 7;
        goods.name = "苹果";
        goods.preferPrice = 12.5;
        goods.thirdShopId = storeId;
        CBCustomChattingOperation.mICBSendProductListener.onSendCustomProductList(Collections.singletonList(goods));
        CBCustomChattingOperation.sendMyCustomTextMsg();
        ListView messages = find(chat.getWindow().getDecorView(), ListView.class);
        Host.await(() -> messages.getAdapter().getCount() == 2);
        View card = messages.getAdapter().getView(0, null, messages);
        TextView title = (TextView) card.findViewById(R.id.view_chatting_custom_product_title_tv);
        assertEquals("苹果", title.getText().toString());
        ((View) title.getParent()).performClick();
        Intent product = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProductDialogActivity.class.getName(), product.getComponent().getClassName());
        TextView text = (TextView) messages.getAdapter().getView(1, null, messages).findViewById(R.id.chatting_custom_text_msg_layout_tv);
        assertEquals("我是纯文本自定义订单消息", text.getText().toString());
        ((View) text.getParent()).performClick();
        assertEquals("http://shop.example/order/1", shadowOf(chat).getNextStartedActivity().getStringExtra("url"));

        // A member's bar, and a one-to-one chat's.
        Store.User member = store.addUser("13900000512", "pw");
        openMain(member.mobile);
        ChattingActivity memberChat = openTribeChat(tribe);
        assertEquals(Arrays.asList("拍照", "相册", "私聊店主", "免打扰", "退出圈子"), barLabels(memberChat));
        Host.await(() -> {
            clickBar(memberChat, "私聊店主");
            Intent p2p = shadowOf(memberChat).getNextStartedActivity();
            return p2p != null && im(owner.mobile).equals(p2p.getStringExtra(ChattingActivity.EXTRA_TARGET_ID));
        });
        ChattingActivity p2p = Robolectric.buildActivity(ChattingActivity.class,
                CBIMHelper.getInstance().getIMKit().getChattingActivityIntent(im(owner.mobile), null)).setup().get();
        assertEquals("王五", text(p2p, R.id.view_action_title_tv));
        assertEquals(Arrays.asList("上新", "产品列表", "拍照", "相册", "收款", "免打扰"), barLabels(p2p));
        clickBar(p2p, "免打扰");
        Host.await(() -> !CBIMHelper.getInstance().isUnblockConstact(
                CBIMHelper.getInstance().getIMKit().getConversationService().getP2PConversation(im(owner.mobile))));
    }
}
