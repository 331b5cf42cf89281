/*
 * Hosts one of many screens inside a single activity, picking the fragment from an integer type
 * carried by the launch intent. Callers build the intent with getLaunchIntent, which stores the
 * type under FG_TYPE and an optional argument bundle under FG_ARGUMENTS. onCreate copies both into
 * fields before the base class is created, and getContainerBaseFg turns the type into a new
 * fragment and hands it the bundle. The fragment it built is kept in mCurFragment, and permission
 * and activity results received by the activity are passed on to it.
 */
package com.rennemex.dianshua.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rennemex.dianshua.activity.fragment.FragmentShopCart;
import com.rennemex.dianshua.activity.im.FragmentAddBlackList;
import com.rennemex.dianshua.activity.im.FragmentAllMembers;
import com.rennemex.dianshua.activity.im.FragmentDeleteMember;
import com.rennemex.dianshua.activity.im.FragmentModifyTribe;
import com.rennemex.dianshua.activity.im.FragmentTribeBlackList;
import com.rennemex.dianshua.activity.im.FragmentTribeManager;
import com.rennemex.dianshua.activity.mine.FragmentAddCardInfo;
import com.rennemex.dianshua.activity.mine.FragmentAddCreditCardInfo;
import com.rennemex.dianshua.activity.mine.FragmentAuthAction;
import com.rennemex.dianshua.activity.mine.FragmentBankCardList;
import com.rennemex.dianshua.activity.mine.FragmentBigPhoto;
import com.rennemex.dianshua.activity.mine.FragmentChangePrice;
import com.rennemex.dianshua.activity.mine.FragmentCheckTransaction;
import com.rennemex.dianshua.activity.mine.FragmentCostMoney;
import com.rennemex.dianshua.activity.mine.FragmentCreditCard;
import com.rennemex.dianshua.activity.mine.FragmentCreditCardRepayment;
import com.rennemex.dianshua.activity.mine.FragmentCreditCardRepaymentAdd;
import com.rennemex.dianshua.activity.mine.FragmentCreditCardRepaymentList;
import com.rennemex.dianshua.activity.mine.FragmentDealDetail;
import com.rennemex.dianshua.activity.mine.FragmentDelayPayment;
import com.rennemex.dianshua.activity.mine.FragmentDrawing;
import com.rennemex.dianshua.activity.mine.FragmentDrawingAccount;
import com.rennemex.dianshua.activity.mine.FragmentDrawingOrder;
import com.rennemex.dianshua.activity.mine.FragmentFAQ;
import com.rennemex.dianshua.activity.mine.FragmentFullUserInfo;
import com.rennemex.dianshua.activity.mine.FragmentHandheldID;
import com.rennemex.dianshua.activity.mine.FragmentHowToPic;
import com.rennemex.dianshua.activity.mine.FragmentInputPersonInfo;
import com.rennemex.dianshua.activity.mine.FragmentItemNews;
import com.rennemex.dianshua.activity.mine.FragmentManagePwd;
import com.rennemex.dianshua.activity.mine.FragmentMobileMailList;
import com.rennemex.dianshua.activity.mine.FragmentModifyName;
import com.rennemex.dianshua.activity.mine.FragmentNetworkSecurities;
import com.rennemex.dianshua.activity.mine.FragmentNews;
import com.rennemex.dianshua.activity.mine.FragmentOperatingReceipt;
import com.rennemex.dianshua.activity.mine.FragmentOrderDetail;
import com.rennemex.dianshua.activity.mine.FragmentPayInfo;
import com.rennemex.dianshua.activity.mine.FragmentPersonCencer;
import com.rennemex.dianshua.activity.mine.FragmentQrCodePay;
import com.rennemex.dianshua.activity.mine.FragmentRateSetting;
import com.rennemex.dianshua.activity.mine.FragmentRealName;
import com.rennemex.dianshua.activity.mine.FragmentReceiveMoney;
import com.rennemex.dianshua.activity.mine.FragmentReceiveMoney2;
import com.rennemex.dianshua.activity.mine.FragmentRegisterProtocol;
import com.rennemex.dianshua.activity.mine.FragmentScanLogin;
import com.rennemex.dianshua.activity.mine.FragmentSelectBankCard;
import com.rennemex.dianshua.activity.mine.FragmentShopQRCode;
import com.rennemex.dianshua.activity.mine.FragmentSnGuide;
import com.rennemex.dianshua.activity.mine.FragmentSuggestShell;
import com.rennemex.dianshua.activity.mine.FragmentTransactionDetile;
import com.rennemex.dianshua.activity.mine.FragmentTransactionPayDetile;
import com.rennemex.dianshua.activity.mine.FragmentTurnoverList;
import com.rennemex.dianshua.activity.mine.FragmentTurnoverScreen;
import com.rennemex.dianshua.activity.mine.FragmentUploadID;
import com.rennemex.dianshua.activity.mine.FragmentVersionInfo;
import com.rennemex.dianshua.activity.product.FragmentProductDetail;
import com.rennemex.dianshua.activity.product.FragmentProductList;
import com.rennemex.dianshua.activity.product.FragmentShopShelf2;
import com.rennemex.dianshua.activity.register.FragmentForgetPwd;
import com.rennemex.dianshua.activity.register.FragmentRegister1;
import com.rennemex.dianshua.activity.register.FragmentRegister2;
import com.rennemex.dianshua.activity.shopcart.FragmentAddGoodsAddress;
import com.rennemex.dianshua.activity.shopcart.FragmentOrder;
import com.rennemex.dianshua.activity.shopcart.FragmentSeclectGoodsAddress;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.zxing.activity.FragmentHandSn;
import com.alreza.lib.utils.LogUtils;

public class CommonActivity extends BaseActivity {

    /**
     * Intent extra key for the int screen type read in onCreate; a missing extra becomes 0, which
     * matches no TYPE_ constant.
     */
    public static final String FG_TYPE = "fg_type";
    /**
     * Intent extra key for the Bundle that getContainerBaseFg passes on as the new fragment's
     * arguments.
     */
    public static final String FG_ARGUMENTS = "fg_arguments";

    /**
     * Screen type codes matched by the switch in getContainerBaseFg. Every value used as a case
     * label must differ from the others, since duplicate case constants do not compile; the
     * numbers are grouped by area with gaps, so a new type should take a value not yet used.
     */
    public static final int TYPE_SHOPCART_ADDGOODSADDRESS = 1;// 商城-添加商品地址
    public static final int TYPE_SHOPCART_SECLECTGOODSADDRESS = 2;// 商城-选择商品地址
    public static final int TYPE_SHOPCART_ORDER = 3;// 商城-我的订单

    public static final int TYPE_REGISTER_1 = 17;// 注册
    public static final int TYPE_REGISTER_2 = 18;// 注册2
    public static final int TYPE_FORGET_PWD = 19;// 忘记密码

    public static final int TYPE_SCAN_LOGIN = 20;// 扫码登录

    public static final int TYPE_PRODUCT_DETAIL = 32;// 产品详情
    public static final int TYPE_PRODUCT_LIST = 33;// 产品列表

    public static final int TYPE_DRAWING = 123;// 提现首页
    public static final int TYPE_TRANSACTION = 124;// 交易首页
    public static final int TYPE_DRAWING_ORDER = 125;// 提现记录
    /**
     * Declared out of numeric order, with 120 placed among 123 to 126; only the value matters to
     * the switch, not where the constant sits.
     */
    public static final int TYPE_DRAWING_ACCOUNT = 120;// 绑定银行卡
    public static final int TYPE_TRAN_DETILE = 126;// 交易详情

    public static final int TYPE_SHOP_TURNOVER = 48;// 门店流水
    public static final int TYPE_SHOP_MANAGER = 49;// 门店管理
    public static final int TYPE_TOTAL_TURNOVER = 50;// 运营流水（所有盟店的汇总）
    /**
     * No case in getContainerBaseFg handles 52, so launching with this type reaches the default
     * branch and no new fragment is created.
     */
    public static final int TYPE_SHOP_INFO = 52;// 商户信息
    public static final int TYPE_SHOP_QR_CODE = 53;// 推广码
    public static final int TYPE_SHOP_TURNOVER_SCREEN = 54;// 门店流水筛选
    // IM
    public static final int TYPE_IM_TRIBE_MANAGER = 65;// 群管理
    public static final int TYPE_IM_TRIBE_MODIFY_NAME = 66;// 修改群名
    public static final int TYPE_IM_TRIBE_MODIFY_PUBLIC = 67;// 群公告
    public static final int TYPE_IM_TRIBE_ALL_MEMBERS = 68;// 群所有成员
    public static final int TYPE_IM_TRIBE_BLACK_LIST = 69;// 群黑名单
    public static final int TYPE_IM_TRIBE_ADD_BLACK_LIST = 70;// 添加群成员到黑名单
    public static final int TYPE_IM_TRIBE_DELETE_MEMBER = 71;// 删除群成员
    public static final int TYPE_MODIFY_NAME = 72;// 修改姓名

    public static final int TYPE_ORDER_DELAY_PAYMENT = 81;// 延迟付款
    public static final int TYPE_ORDER_CHANGE_PRICE = 82;// 改价
    public static final int TYPE_ORDER_DETAIL = 83;// 订单详情
    public static final int TYPE_ORDER_DEAL_DETAIL = 84;// 交易详情

    public static final int TYPE_MY_REAL_NAME = 97;// 实名认证
    public static final int TYPE_MY_HOW_TO_PIC = 98;// 如何拍照
    public static final int TYPE_MY_RECEIVER_MONEY = 99;// 蓝牙收款
    public static final int TYPE_MY_RECEIVER_MONEY2 = 100;// 蓝牙收款2
    public static final int TYPE_MY_COST_MONEY = 101;// 快捷付款
    public static final int TYPE_MY_PHONE_MAIL_LIST = 102;// 手机通讯录
    public static final int TYPE_MY_PAY_INFO = 103;// 我的支付信息
    public static final int TYPE_MY_MANAGE_PWD = 106;// 管理密码
    public static final int TYPE_MY_SUGGEST_SHELL = 107;// 意见反馈
    public static final int TYPE_MY_RATE_SETTING = 108;// 费率设置
    public static final int TYPE_MY_VERSION_INFO = 109;// 版本信息
    public static final int TYPE_MY_PAY_BIG_IMG = 110;// 交易查看大图

    public static final int TYPE_ADD_CARD = 113;// 添加储蓄卡
    public static final int TYPE_CARDS_LIST = 115;// 银行卡列表
    public static final int TYPE_REGISTER_SERVICE = 116;// 注册协议
    public static final int TYPE_PERSON_CENCER = 117;// 个人中心
    public static final int TYPE_ADD_CREDIT_CARD = 121;// 添加信用卡
    public static final int TYPE_CREDIT_CARD = 122;// 信用卡
    public static final int TYPE_QRCODE_PAY = 128;// 二维码支付
    public static final int TYPE_CREDIT_REPAYMENT = 144;// 信用卡还款
    public static final int TYPE_MY_PERSON_INFO = 145;// 完善个人信息
    public static final int TYPE_MY_PERSON_PHOTO = 146;// 头像
    public static final int TYPE_CREDIT_REPAYMENT_LIST = 147;// 信用卡还款列表
    public static final int TYPE_CREDIT_REPAYMENT_ADD = 148;// 信用卡还款(添加)
    public static final int TYPE_WANGXIN_SECURITIES = 149;// 网信证券开户

    public static final int TYPE_SELECT_BANK_CARD = 150;// 选择银行卡

    public static final int TYPE_TRAN_PAY_DETILE = 129;// 支付扫码详情
    public static final int TYPE_SN_GUIDE = 130;// Pos终端SN号引导
    public static final int TYPE_MANUAL_INPUT_SN = 131;// 手动输入Pos终端SN号
    public static final int TYPE_SHOPPING_CAR = 132;// 购物车

    public static final int TYPE_NEWS = 133;// 新闻资讯
    public static final int TYPE_ITEM_NEWS = 134;// 新闻条目

    public static final int TYPE_UPLOAD_ID = 135;// 上传照片
    public static final int TYPE_FULL_USER_INFO = 136;// 完善用户信息
    public static final int TYPE_UPLOAD_HANDHELD_ID = 137;// 手持身份证拍照信息

    public static final int TYPE_FAQ = 151;// 常见问题

    /**
     * Fragment most recently built by getContainerBaseFg, or null before that. Forwarded
     * permission and activity results reach only this instance.
     */
    private Fragment mCurFragment;
    /**
     * Screen type read from the launch intent; stays 0 when there is no intent or no FG_TYPE
     * extra.
     */
    private int mFgType;
    /**
     * Argument bundle from the launch intent, or null when the caller used the one-argument
     * launcher or passed a null bundle.
     */
    private Bundle mBundle;

    /**
     * Builds an intent for a screen that takes no arguments, so getContainerBaseFg never calls
     * setArguments. Example: getLaunchIntent(ctx, TYPE_FAQ) opens FragmentFAQ with no arguments
     * set.
     */
    public static Intent getLaunchIntent(Context context, int type) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra(FG_TYPE, type);
        return intent;
    }

    /**
     * Same as the shorter overload but also stores the bundle. Passing null here ends the same way
     * as the shorter overload, because getBundleExtra then returns null and getContainerBaseFg
     * skips setArguments.
     */
    public static Intent getLaunchIntent(Context context, int type, Bundle bundle) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra(FG_TYPE, type);
        intent.putExtra(FG_ARGUMENTS, bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so mFgType and mBundle are already set when
        // the base class's creation logic runs.
        if (getIntent() != null) {
            // 0 is the fallback when the extra is absent. No type constant uses 0, so that case
            // reaches the default branch of getContainerBaseFg.
            mFgType = getIntent().getIntExtra(FG_TYPE, 0);
            mBundle = getIntent().getBundleExtra(FG_ARGUMENTS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the destruction at error level after the base teardown; nothing else is done here.
        LogUtils.e("...............onDestroy........");
    }

    @Override
    public void initBindView() {
    }

    @Override
    public int getContentLayoutId() {
        // No layout resource id is supplied here; 0 is never a valid Android resource id.
        return 0;
    }

    @Override
    public void onViewClick(View v) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only logs. Nothing is written to outState or outPersistentState in this override.
        LogUtils.e("...............onSaveInstanceState........");
    }

    @Override
    public Fragment getContainerBaseFg() {
        // Creates a new fragment on every call, chosen by mFgType. A type with no case, such as 0
        // or TYPE_SHOP_INFO, leaves mCurFragment unchanged. The method then returns whatever the
        // field already held, which is null on the first call.
        switch (mFgType) {
            case TYPE_SHOPCART_ADDGOODSADDRESS:
                mCurFragment = new FragmentAddGoodsAddress();
                break;
            case TYPE_SHOPCART_SECLECTGOODSADDRESS:
                mCurFragment = new FragmentSeclectGoodsAddress();
                break;
            case TYPE_SHOPCART_ORDER:
                mCurFragment = new FragmentOrder();
                break;
            case TYPE_REGISTER_1:
                mCurFragment = new FragmentRegister1();
                break;
            case TYPE_REGISTER_2:
                mCurFragment = new FragmentRegister2();
                break;
            case TYPE_FORGET_PWD:
                mCurFragment = new FragmentForgetPwd();
                break;
            case TYPE_SCAN_LOGIN:
                mCurFragment = new FragmentScanLogin();
                break;
            case TYPE_DRAWING_ACCOUNT:
                mCurFragment = new FragmentDrawingAccount();
                break;
            // TYPE_TRANSACTION and the first branch of TYPE_TOTAL_TURNOVER both show
            // FragmentCheckTransaction.
            case TYPE_TRANSACTION:
                mCurFragment = new FragmentCheckTransaction();
                break;
            case TYPE_DRAWING_ORDER:
                mCurFragment = new FragmentDrawingOrder();
                break;
            case TYPE_PRODUCT_DETAIL:
                mCurFragment = new FragmentProductDetail();
                break;
            case TYPE_PRODUCT_LIST:
                mCurFragment = new FragmentProductList();
                break;
            case TYPE_SHOP_TURNOVER:
                mCurFragment = new FragmentTurnoverList();
                break;
            case TYPE_SHOP_MANAGER:
                mCurFragment = new FragmentShopShelf2();
                break;
            case TYPE_TRAN_DETILE:
                mCurFragment = new FragmentTransactionDetile();
                break;
            case TYPE_REGISTER_SERVICE:
                mCurFragment = new FragmentRegisterProtocol();
                break;
            // Picks the fragment from the logged-in account. FragmentCheckTransaction needs both
            // conditions: getHaveSalesMan returning "1" and userAttr equal to "M". Any other pair,
            // for example "1" with a userAttr other than "M", or "0" with "M", gives
            // FragmentOperatingReceipt. Both comparisons are exact and case-sensitive, so "m" does
            // not match.
            case TYPE_TOTAL_TURNOVER:

                // 判断是否是业务员和店主（绑定业务员）
                if (CBAPIHelper.getHaveSalesMan(this).equals("1")
                        && CBAPIHelper.getCustomersBean().userAttr.equals("M")) {
                    // 店主
                    mCurFragment = new FragmentCheckTransaction();
                } else {
                    // 业务员
                    mCurFragment = new FragmentOperatingReceipt();
                }

                break;
            case TYPE_IM_TRIBE_MANAGER:
                mCurFragment = new FragmentTribeManager();
                break;
            // The rename and announcement types fall through to one fragment class. This method
            // does not put mFgType into the arguments, so it gives the fragment no way to tell the
            // two apart beyond the bundle the caller supplied.
            case TYPE_IM_TRIBE_MODIFY_NAME:
            case TYPE_IM_TRIBE_MODIFY_PUBLIC:
                mCurFragment = new FragmentModifyTribe();
                break;
            case TYPE_IM_TRIBE_ALL_MEMBERS:
                mCurFragment = new FragmentAllMembers();
                break;
            case TYPE_IM_TRIBE_BLACK_LIST:
                mCurFragment = new FragmentTribeBlackList();
                break;
            case TYPE_IM_TRIBE_ADD_BLACK_LIST:
                mCurFragment = new FragmentAddBlackList();
                break;
            case TYPE_IM_TRIBE_DELETE_MEMBER:
                mCurFragment = new FragmentDeleteMember();
                break;
            case TYPE_MODIFY_NAME:
                mCurFragment = new FragmentModifyName();
                break;
            case TYPE_ORDER_DELAY_PAYMENT:
                mCurFragment = new FragmentDelayPayment();
                break;
            case TYPE_ORDER_CHANGE_PRICE:
                mCurFragment = new FragmentChangePrice();
                break;
            case TYPE_ORDER_DETAIL:
                mCurFragment = new FragmentOrderDetail();
                break;
            case TYPE_ORDER_DEAL_DETAIL:
                mCurFragment = new FragmentDealDetail();
                break;

            case TYPE_MY_RECEIVER_MONEY:
                mCurFragment = new FragmentReceiveMoney();
                break;
            case TYPE_MY_RECEIVER_MONEY2:
                mCurFragment = new FragmentReceiveMoney2();
                break;
            case TYPE_CARDS_LIST:
                mCurFragment = new FragmentBankCardList();
                break;
            case TYPE_ADD_CARD:
                mCurFragment = new FragmentAddCardInfo();
                break;
            case TYPE_ADD_CREDIT_CARD:
                mCurFragment = new FragmentAddCreditCardInfo();
                break;

            case TYPE_MY_COST_MONEY:
                mCurFragment = new FragmentCostMoney();
                break;
            case TYPE_MY_PHONE_MAIL_LIST:
                mCurFragment = new FragmentMobileMailList();
                break;
            case TYPE_MY_PAY_INFO:
                mCurFragment = new FragmentPayInfo();
                break;
            case TYPE_MY_HOW_TO_PIC:
                mCurFragment = new FragmentHowToPic();
                break;
            case TYPE_MY_REAL_NAME:
                mCurFragment = new FragmentRealName();
                break;
            case TYPE_MY_MANAGE_PWD:
                mCurFragment = new FragmentManagePwd();
                break;
            case TYPE_MY_SUGGEST_SHELL:
                mCurFragment = new FragmentSuggestShell();
                break;
            case TYPE_MY_RATE_SETTING:
                mCurFragment = new FragmentRateSetting();
                break;
            case TYPE_MY_VERSION_INFO:
                mCurFragment = new FragmentVersionInfo();
                break;
            case TYPE_MY_PAY_BIG_IMG:
                mCurFragment = new FragmentBigPhoto();
                break;
            case TYPE_PERSON_CENCER:
                mCurFragment = new FragmentPersonCencer();
                break;
            case TYPE_CREDIT_CARD:
                mCurFragment = new FragmentCreditCard();
                break;

            case TYPE_QRCODE_PAY:
                mCurFragment = new FragmentQrCodePay();
                break;
            // TYPE_DRAWING is matched here, far from the nearby values 124 to 126; the order of
            // the cases has no effect on which branch runs.
            case TYPE_DRAWING:
                mCurFragment = new FragmentDrawing();
                break;

            case TYPE_CREDIT_REPAYMENT:
                mCurFragment = new FragmentCreditCardRepayment();
                break;
            case TYPE_TRAN_PAY_DETILE:
                mCurFragment = new FragmentTransactionPayDetile();
                break;
            case TYPE_MY_PERSON_INFO:
                mCurFragment = new FragmentInputPersonInfo();
                break;
            case TYPE_MY_PERSON_PHOTO:
                mCurFragment = new FragmentAuthAction();
                break;
            case TYPE_SN_GUIDE:
                mCurFragment = new FragmentSnGuide();
                break;
            // FragmentHandSn comes from the zxing package, unlike the other fragments created in
            // this switch.
            case TYPE_MANUAL_INPUT_SN:
                mCurFragment = new FragmentHandSn();
                break;
            case TYPE_CREDIT_REPAYMENT_LIST:
                mCurFragment = new FragmentCreditCardRepaymentList();
                break;
            case TYPE_CREDIT_REPAYMENT_ADD:
                mCurFragment = new FragmentCreditCardRepaymentAdd();
                break;
            case TYPE_SHOP_QR_CODE:
                mCurFragment = new FragmentShopQRCode();
                break;
            case TYPE_WANGXIN_SECURITIES:
                mCurFragment = new FragmentNetworkSecurities();
                break;
            case TYPE_SHOPPING_CAR:
                mCurFragment = new FragmentShopCart();
                break;
            case TYPE_NEWS:
                mCurFragment = new FragmentNews();
                break;
            case TYPE_ITEM_NEWS:
                mCurFragment = new FragmentItemNews();
                break;
            case TYPE_UPLOAD_ID:
                mCurFragment = new FragmentUploadID();
                break;
            case TYPE_SHOP_TURNOVER_SCREEN:
                mCurFragment = new FragmentTurnoverScreen();
                break;
            case TYPE_FULL_USER_INFO:
                mCurFragment = new FragmentFullUserInfo();
                break;
            case TYPE_UPLOAD_HANDHELD_ID:
                mCurFragment = new FragmentHandheldID();
                break;
            case TYPE_SELECT_BANK_CARD:
                mCurFragment = new FragmentSelectBankCard();
                break;
            case TYPE_FAQ:
                mCurFragment = new FragmentFAQ();
                break;
            // Unknown types land here and create nothing, leaving the previous mCurFragment in
            // place.
            default:
                break;
        }
        // Arguments are attached only when the launch intent carried a bundle and a fragment
        // exists. Otherwise the fragment's arguments are left unset.
        if (mBundle != null && mCurFragment != null) {
            mCurFragment.setArguments(mBundle);
        }
        // May be null. Callers get null for an unhandled type when no fragment was built by an
        // earlier call.
        return mCurFragment;
    }

    /***
     * Forward permission results to the current fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The activity's own handling runs first, then the same codes and arrays are passed
        // unchanged to the hosted fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null before getContainerBaseFg has built a fragment or when the type was unhandled; the
        // result then goes no further than the activity.
        if (mCurFragment != null) {
            mCurFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are forwarded untouched after super, so the hosted fragment
        // has to recognise its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurFragment != null) {
            mCurFragment.onActivityResult(requestCode, resultCode, data);
        }

    }
}
