/*
 * Client for the shop backend. A lazily created singleton builds Retrofit proxies for eight
 * private service interfaces. Each public method packs its arguments into a query map or into path
 * and query parameters, then returns the proxy's rx Observable as is. Retrofit's RxJava adapter
 * gives cold Observables, so nothing is sent until a caller subscribes. Several methods read the
 * current customer from CBAPIHelper, so that customer must be available first, and the
 * Authorization header is built from CBAPIHelper's token in getSettingHeaders.
 */
package com.rennemex.dianshua.api.bbc;

import android.text.TextUtils;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.bean.GroupIdBean;
import com.rennemex.dianshua.api.entity.ListEntity;
import com.rennemex.dianshua.api.entity.bean.AddressBean;
import com.rennemex.dianshua.api.entity.bean.AreaBean;
import com.rennemex.dianshua.api.entity.bean.AutoIsSell;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.api.entity.bean.CustomersBean;
import com.rennemex.dianshua.api.entity.bean.DoOrderBean;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.api.entity.bean.OrderBean;
import com.rennemex.dianshua.api.entity.bean.OrderCountBean;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.api.entity.bean.PersonStatuBean;
import com.rennemex.dianshua.api.entity.bean.ProvinceBean;
import com.rennemex.dianshua.api.entity.bean.SalesManBean;
import com.rennemex.dianshua.api.entity.bean.ShopCart;
import com.rennemex.dianshua.api.entity.bean.SnBean;
import com.rennemex.dianshua.api.entity.bean.StoreBean;
import com.rennemex.dianshua.api.entity.bean.StoreNameBean;
import com.rennemex.dianshua.api.entity.bean.TurnoverBean;
import com.rennemex.dianshua.api.entity.bean.TurnoverListBean;
import com.alreza.lib.network.BaseAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public class BBCApi extends BaseAPI {

    /**
     * The service proxies are created once in the constructor and shared by every call on the
     * singleton; the public methods only delegate to them.
     */
    private ShopService mShopService;
    private ProductService mProductService;
    private CustomersService mCustomersService;
    private GoodsService mGoodsService;
    private OrdersService mOrdersService;
    private CartService mCartService;
    private SystemService mSystemService;
    private PayService mPayService;

    /**
     * Each interface becomes a proxy here through getRetrofit(). A public method that uses a new
     * service interface needs its field assigned in this constructor, or that field stays null and
     * the call fails with a NullPointerException.
     */
    protected BBCApi() {
        mShopService = getRetrofit().create(ShopService.class);
        mProductService = getRetrofit().create(ProductService.class);
        mCustomersService = getRetrofit().create(CustomersService.class);
        mGoodsService = getRetrofit().create(GoodsService.class);
        mOrdersService = getRetrofit().create(OrdersService.class);
        mCartService = getRetrofit().create(CartService.class);
        mSystemService = getRetrofit().create(SystemService.class);
        mPayService = getRetrofit().create(PayService.class);
    }

    /**
     * volatile is what makes the double-checked locking in getIntance sound: without it, another
     * thread could see a non-null reference before the constructor's field assignments are
     * visible.
     */
    private static volatile BBCApi _instance = null;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static BBCApi getIntance() {
        if (_instance == null) {
            synchronized (BBCApi.class) {
                if (_instance == null) {
                    _instance = new BBCApi();
                }
            }
        }
        return _instance;
    }

    @Override
    protected String getBaseApiServerUrl() {
        // Retrofit resolves endpoint paths against this URL. A path with a leading "/" replaces
        // the base path and one without it is appended, but the base path here is just "/", so
        // "/area/provinces" and "area/provinces" reach the same address.
        return "https://api.shop.example:8443/";
    }

    /**
     *
     *         获取关注店铺列表
     */
    public Observable<ListEntity<StoreBean>> getCollectionStore(int pageNum, int pageSize) {
        // Every parameter goes out as a URL query parameter through @QueryMap, even on POST
        // endpoints. For example, pageNum 2 and pageSize 20 give
        // collection/store?pageNum=2&pageSize=20, though HashMap iteration order does not fix the
        // order of the parameters.
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        return mShopService.getCollectionStore(map);
    }

    /**
     *
     *         店铺搜索
     */
    public Observable<ListEntity<StoreBean>> postStoreSearch(String keyword, int pageNum) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        // The page size is fixed at 10 for search, and the keyword travels under the key
        // "parameter".
        map.put("pageSize", 10);
        map.put("parameter", keyword);
        return mShopService.getStoreSearch(map);
    }

    /**
     *
     *         查询用户是否有店铺
     */
    public Observable<PersonStatuBean> postIsOpenShop(String phone) {
        return mShopService.postIsOpenShop(phone);
    }

    /**
     *
     *         添加店铺关注
     */
    public Observable<BaseBean> postCollectionAddAtte(long storeId) {
        return mShopService.postCollectionAddAtte(storeId);
    }

    /**
     *
     *         取消店铺关注
     */
    public Observable<BaseBean> deleteCollectionDelAtte(String storeId) {
        // Unfollowing takes the store id as a String, while following and the follow check take a
        // long; both go out as the storeId value.
        return mShopService.deleteCollectionDelAtte(storeId);
    }

    /**
     *
     *         是否关注该店铺
     */
    public Observable<BaseBean> getCollectionIsAtte(long storeId) {
        return mShopService.getCollectionIsAtte(storeId);
    }

    /**
     *
     *         获取店铺详情
     */
    public Observable<StoreBean> getStoreDetail(long storeId) {
        return mShopService.getStoreDetail(storeId);
    }

    /**
     *
     *         获取店铺商品列表
     */
    public Observable<ListEntity<GoodsBean>> postGoodsInfos(long storeId, int pageNum, String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        // TextUtils.isEmpty is true for both null and "", so either one leaves out the name filter
        // and lists all of the store's goods.
        if (!TextUtils.isEmpty(name)) {
            map.put("name", name);
        }
        // The type path segment is always 0 here, so store 7 becomes store/7/0/goodsInfos.
        return mShopService.postGoodsInfos(storeId, 0, map);
    }

    /**
     *
     *         获取商品详情
     */
    public Observable<GoodsBean> getGoodsDetail(long goodsInfoId) {
        // The districtId path segment is fixed at 1, so goods 42 is fetched from
        // goods/1/42/detail.
        return mProductService.getGoodsDetail(1, goodsInfoId);
    }

    /**
     *
     *         消费支付
     */
    public Observable<OrderDetailBean> postPayCost(String mobile, String amount, String remark) {
        // Retrofit rejects a null value in a @QueryMap, so mobile, amount and remark must all be
        // non-null for the request to be built. The amount string is passed through without
        // parsing.
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("amount", amount);
        map.put("remark", remark);
        return mPayService.postPayCost(map);
    }

    /**
     *
     *         面对面收款
     */
    public Observable<OrderDetailBean> postPayReceive(String amount, String remark) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("amount", amount);
        map.put("remark", remark);
        return mPayService.postPayReceive(map);
    }

    /**
     *
     *         订单详情
     */
    public Observable<OrderDetailBean> getOrderDetail(int orderId) {
        // The order id fills the path, as in /orders/15/order.
        return mOrdersService.getOrderDetail(orderId);
    }


    /**
     *
     *         获取营业额统计数据
     */
    public Observable<TurnoverBean> getTurnoverData() {
        return mOrdersService.getTurnoverData();
    }

    /**
     * 获取订单列表（买家）
     * <p>
     * /orders/{status}?pageNum={pageNum}&pageSize={pageSize}
     */
    public Observable<ListEntity<OrderBean>> getBuyerOrderList(String status, int pageNum, int pageSize) {
        // For the buyer list, status is a path segment. Status "1" with page 1 and size 10
        // requests /orders/1?pageNum=1&pageSize=10.
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        return mOrdersService.getBuyerOrderList(status, map);
    }

    /**
     *
     *         删除订单（买家）
     */
    public Observable<BaseBean> deleteCloseBuyerOrder(int orderId) {
        return mOrdersService.deleteCloseBuyerOrder(orderId);
    }

    /**
     * 获取订单列表（卖家）
     */
    public Observable<ListEntity<OrderBean>> getSaleOrderList(String status, int pageNum, int pageSize) {
        HashMap<String, Object> map = new HashMap<>();
        // The seller list puts status in the query map instead, against /order/salesorderlist, so
        // a null status here fails the @QueryMap while a null status in the buyer list breaks the
        // path.
        map.put("status", status);
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        return mOrdersService.getSaleOrderList(map);
    }

    /**
     *
     *         删除订单（卖家）
     */
    public Observable<BaseBean> deleteCloseSaleOrder(int orderId) {
        // Seller deletion targets /thirdorders/{orderId}, while buyer deletion targets
        // /orders/{orderId}; the two must not be swapped.
        return mOrdersService.deleteCloseSaleOrder(orderId);
    }

    /**
     * 支付倒计时延时
     */
    public Observable<BaseBean> postDelayPayment(int orderId, String delayTime) {
        // The order id and the delay string are sent together as query parameters to
        // /orders/delay; delayTime is not parsed or checked here.
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("delayTime", delayTime);
        return mOrdersService.postDelayPayment(map);
    }

    /**
     * 修改订单价格
     */
    public Observable<BaseBean> putChangePrice(int orderId, String price) {
        // The new price is sent as a string; no formatting or range check happens on the client.
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("price", price);
        return mOrdersService.putChangePrice(map);
    }

    /**
     * 获取待支付订单数量
     */
    public Observable<OrderCountBean> getNotPayOrderCount() {
        return mOrdersService.getNotPayOrderCount();
    }

    /**
     * 查询店铺名称
     */
    public Observable<StoreNameBean> getStoreName(String mobile) {
        return mShopService.getStoreName(mobile);
    }

    /**
     * 修改店铺名称
     */
    public Observable<StoreNameBean> updateStoreName(String mobile, String storeName, Long storeProvince,
                                                    Long storeCity) {
        // The service takes primitive long for province and city, so passing a null Long here
        // throws a NullPointerException during unboxing, before any request exists.
        return mShopService.updateStoreName(mobile, storeName, storeProvince, storeCity);
    }

    // 获取省列表
    public Observable<ArrayList<ProvinceBean>> getProvince() {
        // ShopService and SystemService both reach area/provinces, since the leading slash makes
        // no difference with this base URL. This variant parses the reply as ProvinceBean, while
        // getProvinces parses it as AreaBean.
        return mShopService.getProvince();
    }

    // 获取市列表
    public Observable<ArrayList<ProvinceBean>> getCity(long provinceId) {
        // The two getCity overloads are chosen by argument type: a long id goes through
        // ShopService to ProvinceBean, a String id through SystemService to AreaBean.
        return mShopService.getCity(provinceId);
    }

    // 提交订单
    public Observable<DoOrderBean> postOrderSubmit(int addressId, String message, final int[] shoppingCartId) {
        HashMap<String, Object> map = new HashMap<>();
        // An addressId of 0 means that no address was chosen, so the key is left out of the
        // request entirely. The message must still be non-null because of @QueryMap.
        if (addressId != 0) {
            map.put("addressId", addressId);
        }
        map.put("message", message);
        // The int array fills the varargs @Query, and Retrofit repeats the key for each element:
        // {3, 5} adds shoppingCartId=3&shoppingCartId=5. An empty array adds none.
        return mOrdersService.postOrderSubmit(map, shoppingCartId);

    }

    // 获取业务员
    public Observable<com.rennemex.dianshua.api.backend.bean.BaseBean<SalesManBean>> getSalesMan(
            String mobile) {
        // The return type spells out the backend package's BaseBean because the simple name
        // already means the imported entity BaseBean. getAuto, sendSn and postGetGroupId do the
        // same.
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        return mCustomersService.getSalesMan(map);
    }

    // 获取用户信息
    public Observable<CustomersBean> getCustomers() {
        return mCustomersService.getCustomers();
    }

    //绑定
    public Observable<com.rennemex.dianshua.api.backend.bean.BaseBean<AutoIsSell>> getAuto(String username,
                                                                             String logoUrl, String mobile) {
        // Binding posts username, logoUrl and mobile as query parameters to /store/shopRegister;
        // all three must be non-null.
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("logoUrl", logoUrl);
        map.put("mobile", mobile);
        return mCustomersService.getAuto(map);
    }

    //绑定sn
    public Observable<com.rennemex.dianshua.api.backend.bean.BaseBean<SnBean>> sendSn(String sn, String mobile) {
        // The serial number and mobile go to /customers/bindsn as a GET with both values in the
        // query string.
        HashMap<String, Object> map = new HashMap<>();
        map.put("sn", sn);
        map.put("mobile", mobile);
        return mCustomersService.sendSn(map);
    }

    // 删除地址
    public Observable<BaseBean> deleteCustomersAddresse(int addressId) {
        return mCustomersService.deleteCustomersAddresse(addressId);
    }

    // 新增收货地址
    public Observable<BaseBean> postCustomersAddresse(String name, String province, String city,
                                                      String country, String detail, String mobile, String defaultAddress) {
        // The same seven keys as putCustomersAddresse, without "id". defaultAddress is a string
        // and is passed through unchanged.
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("province", province);
        map.put("city", city);
        map.put("country", country);
        map.put("detail", detail);
        map.put("mobile", mobile);
        map.put("defaultAddress", defaultAddress);
        return mCustomersService.postCustomersAddresses(map);
    }

    // 修改收货地址
    public Observable<BaseBean> putCustomersAddresse(int id, String name, String province, String city,
                                                     String country, String detail, String mobile, String defaultAddress) {
        HashMap<String, Object> map = new HashMap<>();
        // The "id" key selects the address record to update; the other fields replace its stored
        // values.
        map.put("id", id);
        map.put("name", name);
        map.put("province", province);
        map.put("city", city);
        map.put("country", country);
        map.put("detail", detail);
        map.put("mobile", mobile);
        map.put("defaultAddress", defaultAddress);
        return mCustomersService.putCustomersAddresses(map);
    }

    // 获取收货地址列表
    public Observable<ArrayList<AddressBean>> getCustomersAddresses() {
        return mCustomersService.getCustomersAddresses();
    }

    /**
     * 获取营业额列表
     *
     * @param type 当前未发送
     */
    public Observable<ListEntity<TurnoverListBean>> getTurnoverListData(String type, int pageNum, int pageSize,
                                                                        String startTime, String endTime) {
        // The list is served by ShopService's orders/turnoverlist. startTime and endTime are sent
        // as given and must be non-null because of @QueryMap.
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        return mShopService.getTurnoverList(map);
    }

    /**
     * 上传商品
     */
    public Observable<GoodsBean> postGoodsUpload(String name, String subtitle, String price, List<String> uriStrs) {
        // Every upload sends the same fixed brandId, stock and weight values. The subtitle is
        // reused as goodsDetail and mobileDesc, so those three always match.
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("subtitle", subtitle);
        map.put("brandId", 1022);
        map.put("price", price);
        map.put("goodsDetail", subtitle);
        map.put("mobileDesc", subtitle);
        map.put("stock", 100);
        map.put("weight", 10);
        // This dereferences the customer bean from CBAPIHelper, so the current customer must
        // already be loaded when an upload starts.
        map.put("mobile", CBAPIHelper.getCustomersBean().mobile);
        String[] string = null;
        if (uriStrs != null && uriStrs.size() > 0) {
            string = new String[uriStrs.size()];
            for (int i = 0; i < uriStrs.size(); i++) {
                string[i] = "https://cdn.shop.example" + uriStrs.get(i);
            }
        }
        // Each array element becomes its own image= parameter on goods/upload.
        return mGoodsService.postGoodsUpload(map, string);
    }

    /**
     * 编辑商品
     */
    public Observable<GoodsBean> putGoodsUpdate(int id, String name, String subtitle, String price,
                                                List<String> uriStrs) {
        // Editing sends the same fixed fields as an upload, plus the goods id, but without the
        // customer's mobile.
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("subtitle", subtitle);
        map.put("brandId", 1022);
        map.put("price", price);
        map.put("goodsDetail", subtitle);
        map.put("mobileDesc", subtitle);
        map.put("stock", 100);
        map.put("weight", 10);
        String[] string = null;
        if (uriStrs != null && uriStrs.size() > 0) {
            string = new String[uriStrs.size()];
            for (int i = 0; i < uriStrs.size(); i++) {
                string[i] = "https://cdn.shop.example" + uriStrs.get(i);
            }
        }
        return mGoodsService.putGoodsUpdate(map, string);
    }

    /**
     * 获取某个店铺商品列表
     *
     * @param isOnSale 是否上架的，true上加1，false下架0
     */
    public Observable<ListEntity<GoodsBean>> postGoodsStoreList(int pageNum, boolean isOnSale,
                                                                String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        // The flag becomes "1" for on sale and "0" for off sale.
        if (isOnSale) {
            map.put("isOnSale", "1");
        } else {
            map.put("isOnSale", "0");
        }
        // The store id comes from the current customer, not from a parameter, and becomes the path
        // segment of goods/{storeId}/list.
        String storeId = String.valueOf(CBAPIHelper.getCustomersBean().storeId);
        // Unlike postGoodsInfos, name is always put into the map, so it must be non-null here.
        map.put("name", name);
        return mGoodsService.postGoodsStoreList(storeId, map);
    }

    /**
     * 上下加加
     *
     * @param add     true 加 false减
     */
    public Observable<BaseBean> putGoodsAdd(String goodsId, boolean add) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("goodsId", goodsId);
        // Here true maps to "0" and false to "1", the reverse of the isOnSale encoding above.
        if (add) {
            map.put("type", "0");
        } else {
            map.put("type", "1");
        }
        return mGoodsService.putGoodsAdd(map);
    }

    // 获取购物车数据
    public Observable<ListEntity<ShopCart>> getCartList() {
        // The cart list always asks for districtId "1".
        return mCartService.getCartList("1");
    }

    // 购物车添加商品
    public Observable<BaseBean> postCartGoods(String goodsInfoId, String goodsNum) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("goodsInfoId", goodsInfoId);
        map.put("goodsNum", goodsNum);
        // Adding to the cart sends districtId 1 as an integer alongside the goods id and quantity.
        map.put("districtId", 1);
        return mCartService.postCartGoods(map);
    }

    // 修改商品数量
    public Observable<BaseBean> putCartUpdate(String shoppingCartId, String goodsNum) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("shoppingCartId", shoppingCartId);
        map.put("goodsNum", goodsNum);
        // Both the cart row id and the new quantity are passed as strings without checking.
        return mCartService.putCartUpdate(map);
    }

    // 删除购物车商品
    public Observable<BaseBean> deleteCartGoods(String shoppingCartId) {
        return mCartService.deleteCartGoods(shoppingCartId);
    }

    // 批量删除购物车商品
    public Observable<BaseBean> deleteCartBatch(String shoppingCartIds) {
        // The ids arrive already joined in one string and go out as a single shoppingCartIds
        // parameter; the caller chooses the separator.
        return mCartService.deleteCartBatch(shoppingCartIds);
    }

    // 购物车结算
    public Observable<BaseBean> postCartPay(Long[] shoppingCartIds, String addressId) {
        // The Long array becomes repeated shoppingCartIds parameters, like the int array in
        // postOrderSubmit, while addressId and the fixed districtId 1 travel in the map.
        HashMap<String, Object> map = new HashMap<>();
        map.put("addressId", addressId);
        map.put("districtId", 1);
        return mCartService.postCartPay(map, shoppingCartIds);
    }

    // 获取省列表
    public Observable<List<AreaBean>> getProvinces() {
        return mSystemService.getProvinces();
    }

    // 获取市列表
    public Observable<List<AreaBean>> getCity(String provinceId) {
        // This String overload uses SystemService's /area/{provinceId}/city; see getCity(long) for
        // the other reply type.
        return mSystemService.getCity(provinceId);
    }

    // 获取区列表
    public Observable<List<AreaBean>> getDistrict(String cityId) {
        return mSystemService.getDistrict(cityId);
    }

    @Override
    protected HashMap<String, String> getSettingHeaders() {
        // A new header map is built on each call, so a changed token is used the next time BaseAPI
        // asks for headers. The token lookup uses the application context from
        // MyApplication.app().
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + CBAPIHelper.getBBCToken(MyApplication.app()));
        return headers;
    }

    // 获取群组id
    public Observable<com.rennemex.dianshua.api.backend.bean.BaseBean<GroupIdBean>> postGetGroupId(String storeMobile,
                                                                                                String storeName) {
        // The store's mobile and name are posted as query parameters to store/creatTribeId.
        HashMap<String, Object> map = new HashMap<>();
        map.put("storeMobile", storeMobile);
        map.put("storeName", storeName);
        return mSystemService.postGetGroupId(map);
    }

    private interface PayService {
        @POST("/payment/pay")
        Observable<OrderDetailBean> postPayCost(@QueryMap HashMap<String, Object> map);

        @POST("/payment/receive")
        Observable<OrderDetailBean> postPayReceive(@QueryMap HashMap<String, Object> map);
    }

    private interface ProductService {

        /**
         * Both path values are filled in by Retrofit; getGoodsDetail passes the fixed district 1.
         */
        @GET("goods/{districtId}/{goodsInfoId}/detail")
        Observable<GoodsBean> getGoodsDetail(@Path("districtId") int districtId,
                                             @Path("goodsInfoId") long goodsInfoId);
    }

    private interface ShopService {

        @POST("collection/addAtte")
        Observable<BaseBean> postCollectionAddAtte(@Query("storeId") long storeId);

        @DELETE("collection/delAtte")
        Observable<BaseBean> deleteCollectionDelAtte(@Query("storeId") String storeId);

        @GET("collection/store")
        Observable<ListEntity<StoreBean>> getCollectionStore(@QueryMap HashMap<String, Object> map);

        @GET("collection/{storeId}/isAtte")
        Observable<BaseBean> getCollectionIsAtte(@Path("storeId") long storeId);

        @GET("store/{storeId}/storeDetail")
        Observable<StoreBean> getStoreDetail(@Path("storeId") long storeId);

        @POST("mc/merchant/person")
        Observable<PersonStatuBean> postIsOpenShop(@Query("phone") String phone);

        /**
         * The type segment comes from postGoodsInfos, which always passes 0; paging and the
         * optional name ride in the map.
         */
        @POST("store/{storeId}/{type}/goodsInfos")
        Observable<ListEntity<GoodsBean>> postGoodsInfos(@Path("storeId") long storeId,
                                                         @Path("type") int type,
                                                         @QueryMap HashMap<String, Object> map);

        @GET("store/search")
        Observable<ListEntity<StoreBean>> getStoreSearch(@QueryMap HashMap<String, Object> map);

        @POST("/store/findStoreName")
        Observable<StoreNameBean> getStoreName(@Query("mobile") String mobile);

        @POST("/store/updateStoreName")
        Observable<StoreNameBean> updateStoreName(@Query("mobile") String mobile, @Query("storeName") String
                storeName, @Query("storeProvince") long storeProvince, @Query("storeCity") long storeCity);

        @GET("area/provinces")
        Observable<ArrayList<ProvinceBean>> getProvince();


        @GET("area/{provinceId}/city")
        Observable<ArrayList<ProvinceBean>> getCity(@Path("provinceId") long provinceId);


        /**
         * This orders endpoint is declared in ShopService, not OrdersService, and takes paging and
         * time bounds from the map.
         */
        @GET("orders/turnoverlist")
        Observable<ListEntity<TurnoverListBean>> getTurnoverList(@QueryMap HashMap<String, Object>
                                                                         map);
    }

    private interface CustomersService {

        @GET("customers")
        Observable<CustomersBean> getCustomers();

        @POST("/store/shopRegister")
        Observable<com.rennemex.dianshua.api.backend.bean.BaseBean<AutoIsSell>> getAuto(@QueryMap
                                                                                             HashMap<String, Object> map);

        @GET("/customers/findLinkMen")
        Observable<com.rennemex.dianshua.api.backend.bean.BaseBean<SalesManBean>> getSalesMan(@QueryMap
                                                                                                   HashMap<String, Object> map);


        @GET("/customers/bindsn")
        Observable<com.rennemex.dianshua.api.backend.bean.BaseBean<SnBean>> sendSn(@QueryMap
                                                                                       HashMap<String, Object> map);

        @POST("customers/addresses")
        Observable<BaseBean> postCustomersAddresses(@QueryMap HashMap<String, Object> map);

        @PUT("customers/addresses")
        Observable<BaseBean> putCustomersAddresses(@QueryMap HashMap<String, Object> map);

        /**
         * The leading slash resolves to the same address as the relative customers/addresses paths
         * here, because the base path is the root.
         */
        @DELETE("/customers/addresses/{addressId}")
        Observable<BaseBean> deleteCustomersAddresse(@Path("addressId") int addressId);

        @DELETE("customers/addresses")
        Observable<BaseBean> deleteCustomersAddresses(@QueryMap HashMap<String, Object> map);

        @GET("customers/addresses")
        Observable<ArrayList<AddressBean>> getCustomersAddresses();

        @PUT("customers/addresses/default/{addressId}")
        Observable<BaseBean> putCustomersAddressesDefault(@Path("addressId") String addressId);

    }

    private interface OrdersService {

        @GET("/orders/{orderId}/order")
        Observable<OrderDetailBean> getOrderDetail(@Path("orderId") int orderId);

        @GET("/orders/turnover")
        Observable<TurnoverBean> getTurnoverData();

        /**
         * {status} is filled from the buyer-list argument; paging comes from the map.
         */
        @GET("/orders/{status}")
        Observable<ListEntity<OrderBean>> getBuyerOrderList(@Path("status") String status, @QueryMap
                HashMap<String, Object> map);

        @GET("/order/salesorderlist")
        Observable<ListEntity<OrderBean>> getSaleOrderList(@QueryMap HashMap<String, Object> map);

        @POST("/orders/delay")
        Observable<BaseBean> postDelayPayment(@QueryMap HashMap<String, Object> map);

        @PUT("/orders/updateOrderPrice")
        Observable<BaseBean> putChangePrice(@QueryMap HashMap<String, Object> map);

        @GET("/orders/costOrderCount")
        Observable<OrderCountBean> getNotPayOrderCount();

        @DELETE("/orders/{orderId}")
        Observable<BaseBean> deleteCloseBuyerOrder(@Path("orderId") int orderId);

        @DELETE("/thirdorders/{orderId}")
        Observable<BaseBean> deleteCloseSaleOrder(@Path("orderId") int orderId);

        /**
         * The int varargs yields one shoppingCartId query parameter per cart row, after the map's
         * addressId and message.
         */
        @POST("/order/submit")
        Observable<DoOrderBean> postOrderSubmit(@QueryMap HashMap<String, Object> map,
                                                @Query("shoppingCartId") int... shoppingCartId);

    }

    private interface CartService {

        @GET("cart/list")
        Observable<ListEntity<ShopCart>> getCartList(@Query("districtId") String districtId);

        @POST("cart/goods")
        Observable<BaseBean> postCartGoods(@QueryMap HashMap<String, Object> map);

        @PUT("cart/update")
        Observable<BaseBean> putCartUpdate(@QueryMap HashMap<String, Object> map);

        /**
         * Single deletion passes one cart id as a query value; batch deletion below uses a
         * different key, shoppingCartIds.
         */
        @DELETE("cart/goods")
        Observable<BaseBean> deleteCartGoods(@Query("shoppingCartId") String shoppingCartId);

        @DELETE("cart/batch")
        Observable<BaseBean> deleteCartBatch(@Query("shoppingCartIds") String shoppingCartIds);

        /**
         * The Long varargs repeats shoppingCartIds once per element, next to the map's entries.
         */
        @POST("cart/pay")
        Observable<BaseBean> postCartPay(@QueryMap HashMap<String, Object> map, @Query
        ("shoppingCartIds") Long... shoppingCartIds);
    }

    private interface SystemService {
        @GET("/area/provinces")
        Observable<List<AreaBean>> getProvinces();

        @GET("/area/{provinceId}/city")
        Observable<List<AreaBean>> getCity(@Path("provinceId") String provinceId);

        /**
         * The city id fills the path, as in /area/12/district.
         */
        @GET("/area/{cityId}/district")
        Observable<List<AreaBean>> getDistrict(@Path("cityId") String cityId);

        @POST("store/creatTribeId")
        Observable<com.rennemex.dianshua.api.backend.bean.BaseBean<GroupIdBean>> postGetGroupId(@QueryMap
                                                                                                     HashMap<String, Object> map);

    }

    private interface GoodsService {

        /**
         * The image varargs turns each full CDN URL into its own image parameter; a null array
         * adds none.
         */
        @POST("goods/upload")
        Observable<GoodsBean> postGoodsUpload(@QueryMap HashMap<String, Object> map, @Query("image")
                String... image);

        @PUT("goods/update")
        Observable<GoodsBean> putGoodsUpdate(@QueryMap HashMap<String, Object> map, @Query("image")
                String... image);

        /**
         * The store id is a String path segment built from the customer bean in
         * postGoodsStoreList.
         */
        @POST("goods/{storeId}/list")
        Observable<ListEntity<GoodsBean>> postGoodsStoreList(@Path("storeId") String storeId, @QueryMap
                HashMap<String, Object> map);

        @PUT("goods/goodsAdd")
        Observable<BaseBean> putGoodsAdd(@QueryMap HashMap<String, Object> map);
    }

}
