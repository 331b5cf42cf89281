/*
 * Lets the user rename their store and pick its province and city, then saves all three in one
 * request. Loading runs as a chain. The store-name response sets the hint and calls
 * getProvinceData with the store's ids. That response fills the province lists, selects the
 * store's province and calls getCityData, which fills the city lists and selects the city. Each
 * area keeps names and ids in parallel lists, and provincePosition and cityPosition index both.
 * The save action validates the name, falls back to the current name, and calls saveName, which
 * finishes the activity once the request returns.
 */
package com.rennemex.dianshua.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.ProvinceBean;
import com.rennemex.dianshua.api.entity.bean.StoreNameBean;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentModifyName extends BaseFragment {

    private EditText mTribeName; //修改后店铺名称
    private String mName;
    private String storeName;
    private Spinner province;
    private Spinner city;
    private ArrayAdapter<String> provinceAdapter;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Display names for the province spinner. provinceIds holds the matching id at the same index,
     * and getProvinceData clears and refills both lists together.
     */
    private ArrayList<String> provinceData = new ArrayList<>();
    private ArrayList<Long> provinceIds = new ArrayList<>();
    /**
     * The same pairing for cities: refilled in getCityData, and cleared when the user picks
     * another province.
     */
    private ArrayList<String> cityData = new ArrayList<>();
    private ArrayList<Long> cityIds = new ArrayList<>();
    /**
     * Indexes into provinceIds and cityIds at save time; set both by the load chain and by user
     * picks.
     */
    private int provincePosition;
    private int cityPosition;
    /**
     * Becomes true once a spinner selection after the first callback happens, which lets a save go
     * ahead with an empty name field.
     */
    private boolean flag = false;
    /**
     * Each spinner's first onItemSelected callback is skipped and clears its own flag; only later
     * callbacks count as picks.
     */
    private boolean firstEnterProvince = true;
    private boolean firstEnterCity = true;

    @Override
    public String getPageName() {
        return FragmentModifyName.class.getSimpleName();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle(R.string.modify_name);
        setActionLeftTVHideIcon(getString(R.string.cancel));
        setActionRightTVHideIcon(getString(R.string.save));

        mTribeName = (EditText) view.findViewById(R.id.fg_modify_civ);
        // Province loading waits for this response, and so does city loading after it. If this
        // call fails, the id lists stay empty, and saveName shows a message without saving.
        BBCApi.getIntance().getStoreName(CBAPIHelper.getCustomersBean().mobile)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreNameBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("==========e=" + e.toString());
                        showToast("获取店铺名失败");
                    }

                    @Override
                    public void onNext(StoreNameBean bean) {
                        storeName = bean.getStoreName();
                        // The hint also serves as the fallback name on save when the field is left
                        // empty.
                        mTribeName.setHint(storeName); //设置默认显示为当前店铺名称
                        String storeProvinceId = bean.getStoreProvinceId();
                        String storeCityId = bean.getStoreCityId();
                        // Both ids are needed to preselect the location. Otherwise the "-1" marker
                        // makes getProvinceData pick the last province and getCityData pick the
                        // first city.
                        if(storeProvinceId != null && storeCityId != null){
                            getProvinceData(storeProvinceId,storeCityId); //店铺信息返回后再加载省数据并选中店铺所在省
                        }else {
                            getProvinceData("-1","-1");
                        }

                    }
                });

        province = (Spinner) view.findViewById(R.id.spinner_province);
        city = (Spinner) view.findViewById(R.id.spinner_city);
        provinceAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, provinceData);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        province.setAdapter(provinceAdapter);
        province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // A later pick records the new position and empties the city lists, so the old
                // cities disappear while the new ones load. It then requests the cities of the
                // chosen province. The 0 passed as storeCityId is not -1, so getCityData searches
                // for id 0 and, unless a city with that id exists, selects index 0.
                if (!firstEnterProvince) {
                    provincePosition = position;
                    flag = true;
                    cityData.clear();
                    cityIds.clear();
                    cityAdapter.notifyDataSetChanged();
                    LogUtils.e("pos = " + position);
                    getCityData(provinceIds.get(position), 0);
                }else {
                    firstEnterProvince = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cityAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, cityData);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city.setAdapter(cityAdapter);
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only picks after the first callback update cityPosition and mark a change.
                if (!firstEnterCity){
                    cityPosition = position;
                    flag = true;
                }else {
                    firstEnterCity = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getProvinceData(final String storeProvinceId, final String storeCityId) {
        BBCApi.getIntance().getProvince().compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<ProvinceBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("==========e=" + e.toString());
                        showToast("获取省数据失败");
                    }

                    @Override
                    public void onNext(ArrayList<ProvinceBean> list) {
                        provinceData.clear();
                        provinceIds.clear();
                        for (int i = 0; i < list.size(); i++) {
                            provinceData.add(list.get(i).getAreaName());
                            provinceIds.add(Long.valueOf(list.get(i).getAreaId()));
                        }
                        provinceAdapter.notifyDataSetChanged();

                        if (!storeProvinceId.equals("-1")) {
                            //数据已经加载完成，此处设置默认显示省
                            for (int i = 0; i < provinceIds.size(); i++) {
                                // The Long unboxes and the parsed int widens, so the ids compare
                                // numerically. For store id "13" and ids [11, 12, 13], index 2 is
                                // selected and the cities of 13 are requested. If no id matches,
                                // nothing is selected and no city request is made, so on first
                                // load cityIds stays empty and saveName refuses.
                                if (provinceIds.get(i) == Integer.parseInt(storeProvinceId)) {
                                    province.setSelection(i);
                                    provincePosition = i;
                                    getCityData(Long.parseLong(storeProvinceId),Long.parseLong(storeCityId)); //省选中后再加载市数据并选中店铺所在市
                                    break;
                                }
                            }
                        }else{
                            // With no stored location the last province is chosen; storeCityId is
                            // "-1" here, parsed to -1, so the city falls to index 0.
                            province.setSelection(provinceIds.size() - 1);
                            provincePosition =provinceIds.size() - 1;
                            getCityData(provinceIds.get(provinceIds.size() - 1),Long.parseLong(storeCityId));
                        }

                    }
                });
    }

    public void getCityData(long id, final long storeCityId) {
        BBCApi.getIntance().getCity(id).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<ProvinceBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("==========e=" + e.toString());
                        showToast("获取市数据失败");
                    }

                    @Override
                    public void onNext(ArrayList<ProvinceBean> list) {
                        // The lists are cleared before refilling, so each response replaces the
                        // city list rather than adding to it.
                        cityData.clear();
                        cityIds.clear();
                        for (int i = 0; i < list.size(); i++) {
                            cityData.add(list.get(i).getAreaName());
                            cityIds.add(Long.valueOf(list.get(i).getAreaId()));
                        }
                        cityAdapter.notifyDataSetChanged();
                        // With a stored city id, the first matching index is selected and the
                        // method returns. An id not in the list falls through to index 0, as -1
                        // does. For ids [201, 202] and store city 202, index 1 is chosen.
                        if(storeCityId != -1){
                            for (int i = 0; i < cityIds.size(); i++) {
                                if (cityIds.get(i) == storeCityId){
                                    city.setSelection(i);
                                    cityPosition = i;
                                    return;
                                }
                            }
                            city.setSelection(0);
                            cityPosition = 0;
                        }else {
                            city.setSelection(0);
                            cityPosition = 0;
                        }
                    }
                });
    }

    @Override
    public void onClickActionRight() {
        super.onClickActionRight();
        mName = mTribeName.getText().toString().trim();
        // A save needs either a typed name or a changed province or city; an empty field with no
        // spinner change stops here.
        if (TextUtils.isEmpty(mName) && !flag) {
            showToast(R.string.pro_data_null);
            return;
        }

        // For example "A&B" is rejected at '&', while a name of plain letters and digits passes
        // every lookup.
        for (int i = 0; i < mName.length(); i++) {
            // Each character is looked up in this set of ASCII and full-width punctuation. Any
            // character found in it rejects the whole name.
            if ("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
                    .indexOf(mName.charAt(i)) >= 0) {
                showToast(R.string.pro_special_char);
                return;
            }
        }

        // When only the location changed, the current store name from the hint is sent unchanged.
        if (TextUtils.isEmpty(mName)) {
            mName = mTribeName.getHint().toString();
        }

        // The name is compared with the value saved under AppConstants.SP_KEY_REALNAME, and a
        // match is refused.
        if (!mName.equals(SharedPreferencesHelper.getInstance(getActivity()).getString(AppConstants.SP_KEY_REALNAME, ""))) {
            saveName(mName);
        } else {
            showToast("店铺名不能与用户名一致");
        }


    }

    private void saveName(String name) {
        // provincePosition and cityPosition index these id lists, so both must be loaded.
        // Otherwise a message is shown without any request.
        if(provinceIds != null && provinceIds.size() > 0 && cityIds != null && cityIds.size() > 0){
            long provinceId = provinceIds.get(provincePosition);
            long cityId = cityIds.get(cityPosition);
            LogUtils.e("provincePosition = " + provincePosition + "cityPosition = " + cityPosition);
            LogUtils.e("ProvinceId = " + provinceId + "cityId = " + cityId);
            // Sends the mobile, the name and both ids in one request. Success and failure each
            // show a message and then finish the activity, so the screen closes either way.
            BBCApi.getIntance().updateStoreName(CBAPIHelper.getCustomersBean().mobile, name,provinceId,cityId)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<StoreNameBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.e("FragmentModifyName e=" + e.toString());
                            showToast("更新失败");
                            getActivity().finish();
                        }

                        @Override
                        public void onNext(StoreNameBean bean) {
                            showToast("修改成功");
                            getActivity().finish();
                        }
                    });
        }else {
            showToast("省市数据未加载，无法保存");
        }
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_modify_name;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }
}
