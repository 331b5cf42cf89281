/*
 * Form for adding a delivery address (fromPage 1) or editing one passed in the arguments (fromPage
 * 2): name, phone and detail fields plus a province, city and district picked in a dialog. The
 * dialog shows one ListView over totalList. Each request method loads one level through BBCApi,
 * replaces totalList and sets tabFlag, so item clicks know which level a row belongs to. Picking a
 * province clears the city and district and loads cities; picking a city clears the district and
 * loads districts. The action bar's right button posts or puts the address with the three area
 * ids. On success it sets result 2 and finishes the activity.
 */
package com.rennemex.dianshua.activity.shopcart;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.AddressBean;
import com.rennemex.dianshua.api.entity.bean.AreaBean;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.view.CBCommonItemView;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentAddGoodsAddress extends BaseFragment {

    private CBCommonItemView name;
    private CBCommonItemView mobile;
    private LinearLayout cityLayout;
    private TextView cityText;
    private CBCommonItemView detail;
    /**
     * 0 when there are no arguments, 1 for a new address, 2 for editing; any other value leaves
     * the title unset, and the right action then does only its area check.
     */
    private int fromPage =0;

    @Override
    public String getPageName() {
        return FragmentAddGoodsAddress.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_add_goods_address;
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        name = (CBCommonItemView) rootView.findViewById(R.id.add_goods_address_name_cbiv);
        mobile = (CBCommonItemView) rootView.findViewById(R.id.add_goods_address_phone_cbiv);
        cityLayout = (LinearLayout) rootView.findViewById(R.id.add_goods_address_city_layout);
        cityText = (TextView) rootView.findViewById(R.id.add_goods_address_city_cbiv);
        detail = (CBCommonItemView) rootView.findViewById(R.id.add_goods_address_addr_cbiv);

        cityLayout.setOnClickListener(this);
        if(getArguments()!=null)
            fromPage = getArguments().getInt("fromPage");
        showActionTVRight();
        if(fromPage == 1){
            setActionRightTVHideIcon("完成");
            setActionTVTitle("新增收货地址");
        }
        else if(fromPage == 2){ //修改地址
            setActionRightTVHideIcon("修改");
            setActionTVTitle("修改收货地址");
            // Edit mode reads the address from the "address" argument; without it a toast is shown
            // and the activity is finished.
            addressBean = (AddressBean) getArguments().getSerializable("address");
            if (addressBean != null){
                name.setEditContent(addressBean.name);
                mobile.setEditContent(addressBean.mobile);
                detail.setEditContent(addressBean.detail);
                // The area text is the full address with the detail text removed; for example
                // "ProvCityDistRoad 5" with detail "Road 5" shows "ProvCityDist". Only the area
                // ids are restored, which is all the save call reads. With an empty detail the
                // three beans stay null and the area text stays empty, so saving needs a new pick.
                if (!TextUtils.isEmpty(addressBean.detail)){
                    cityText.setText(addressBean.addressDetail.replace(addressBean.detail,""));
                    mCurrentProvice = new AreaBean();
                    mCurrentProvice.areaId = addressBean.provinceId;
                    mCurrentCity = new AreaBean();
                    mCurrentCity.areaId = addressBean.cityId;
                    mCurrentDistrict = new AreaBean();
                    mCurrentDistrict.areaId = addressBean.countryId;
                }
            }else
            {
                showToast("地址信息为空");
                getActivity().finish();
            }
        }
    }

    /**
     * The picker's views are inflated again on every open of the area row, and these fields are
     * rebound to the new dialog each time.
     */
    private AlertDialog dialog;
    private TextView provinceTab;
    private TextView cityTab;
    private TextView districtTab;
    private ListView areaList;
    private TextView selectResult;
    private TextView selectComfirmBtn;
    /**
     * Selected area at each level; null means that level is not chosen yet.
     */
    protected AreaBean mCurrentProvice;
    protected AreaBean mCurrentCity;
    protected AreaBean mCurrentDistrict;
    private AddressBean addressBean;

    @Override
    public void onViewClick(View view) {
        switch (view.getId()){
            case R.id.add_goods_address_city_layout:
                //弹出对话框
                cityText.setText("");
                mCurrentProvice = null;
                mCurrentCity = null;
                mCurrentDistrict = null;
                dialog = new AlertDialog.Builder(getActivity()).create();
                View view1 = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_citys, null);
                dialog.setView(view1);

                provinceTab = (TextView)view1.findViewById(R.id.province_tab);
                cityTab = (TextView)view1.findViewById(R.id.city_tab);
                districtTab = (TextView)view1.findViewById(R.id.district_tab);
                provinceTab.setOnClickListener(this);
                cityTab.setOnClickListener(this);
                districtTab.setOnClickListener(this);

                areaList = (ListView)view1.findViewById(R.id.address_list);
                areaList.setOnItemClickListener(itemClickListener);
                selectResult = (TextView)view1.findViewById(R.id.select_result);
                selectComfirmBtn = (TextView)view1.findViewById(R.id.select_comfirm_btn);
                selectComfirmBtn.setOnClickListener(this);

                dialog.show();

                // The shared adapter is attached to the new list, and provinces are loaded first;
                // the rows arrive later on the main thread.
                areaList.setAdapter(adapter);
                requestProvinceData();
                break;
            case R.id.province_tab:
                //请求省数据
                requestProvinceData();
                break;
            // A tab reloads its level only once the parent level is chosen; reloading does not
            // clear the selection already made at that level.
            case R.id.city_tab:
                if (mCurrentProvice == null){
                    showToast("请先选择省份");
                    return;
                }
                requestCityData(mCurrentProvice.areaId);
                break;
            case R.id.district_tab:
                if (mCurrentCity == null){
                    showToast("请先选择市");
                    return;
                }
                requestDistrictData(mCurrentCity.areaId);
                break;
            // Confirm needs all three levels. The text joins their names with no separator, e.g.
            // "A" + "B" + "C" gives "ABC".
            case R.id.select_comfirm_btn:
                if (mCurrentProvice == null){
                    showToast("请选择省");
                    return;
                }
                if (mCurrentCity == null){
                    showToast("请选择市");
                    return;
                }
                if (mCurrentDistrict == null){
                    showToast("请选择区县");
                    return;
                }
                cityText.setTextColor(getActivity().getResources().getColor(R.color.color_content));
                cityText.setText(mCurrentProvice.areaName + mCurrentCity.areaName + mCurrentDistrict.areaName );
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                break;
        }

    }

    @Override
    public void onClickActionRight() {
        // Only the area text is checked here; the other fields are sent as typed.
        if (TextUtils.isEmpty(cityText.getText().toString())){
            showToast("请选择省市");
            return;
        }
        if (fromPage == 1){
            //新增
           BBCApi.getIntance().postCustomersAddresse(name.getEditContent().toString(),mCurrentProvice.areaId
                    , mCurrentCity.areaId,mCurrentDistrict.areaId,detail.getEditContent().toString()
                    ,mobile.getEditContent().toString(),"0").compose(this.<BaseBean>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    showToast(e.getMessage());
                }

                @Override
                public void onNext(BaseBean bean) {
                    showToast("添加成功");
                    // Result code 2 is set for the calling activity only after a successful save.
                    getActivity().setResult(2);
                    getActivity().finish();
                }
            }) ;
        }
        else if (fromPage == 2){
            // Editing sends the id of the address passed in the arguments, together with the same
            // fields as an add.
            BBCApi.getIntance().putCustomersAddresse(addressBean.id,name.getEditContent().toString(),mCurrentProvice.areaId
                    , mCurrentCity.areaId,mCurrentDistrict.areaId,detail.getEditContent().toString()
                    ,mobile.getEditContent().toString(),"0").compose(this.<BaseBean>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    showToast(e.getMessage());
                }

                @Override
                public void onNext(BaseBean baseBean) {
                    showToast("修改成功");
                    getActivity().setResult(2);
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * tabFlag is set when a list arrives, so it names the level of the rows on screen. Choosing a
     * province shows its name with a suffix on its tab.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            switch (tabFlag){
                case 0:
                    mCurrentProvice = totalList.get(i);
                    mCurrentCity = null;
                    mCurrentDistrict = null;
                    provinceTab.setText(mCurrentProvice.areaName+"省");
                    requestCityData(mCurrentProvice.areaId);
                    break;
                case 1:
                    mCurrentCity = totalList.get(i);
                    mCurrentDistrict = null;
                    cityTab.setText(mCurrentCity.areaName);
                    requestDistrictData(mCurrentCity.areaId);
                    break;
                case 2:
                    mCurrentDistrict = totalList.get(i);
                    districtTab.setText(mCurrentDistrict.areaName);
                    break;
            }
        }
    };
    /**
     * Rows for the current level. Each request replaces this reference, and the adapter reads the
     * field on every call.
     */
    private List<AreaBean> totalList = new ArrayList<>();
    private MyAdapter adapter = new MyAdapter();
    /**
     * Level shown in the list: 0 province, 1 city, 2 district.
     */
    private int tabFlag = 0;

    /**
     * The adapter keeps no list of its own. Replacing totalList and calling notifyDataSetChanged
     * is therefore enough to show a new level.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return totalList.size();
        }

        @Override
        public Object getItem(int i) {
            return totalList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            // Each row is inflated once from the platform's simple_list_item_1. The holder caches
            // its text view so recycled rows skip findViewById.
            if(convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
                ViewHolder holder = new ViewHolder();
                holder.tv = (TextView)convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.tv.setText(totalList.get(i).areaName);

            return convertView;
        }

        class ViewHolder {
            TextView tv;
        }
    }
    /**
     * On error nothing happens; the list and tabFlag keep their previous level.
     */
    public void requestProvinceData(){
        BBCApi.getIntance().getProvinces().compose(this.<List<AreaBean>>bindUntilEvent(FragmentEvent
                .DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AreaBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<AreaBean> areaBeanList) {
                        // The old list object is emptied before the field moves to the new one.
                        // tabFlag is set in the same main-thread callback, so no click can run
                        // between the list change and the flag change.
                        totalList.clear();
                        totalList = areaBeanList ;
                        adapter.notifyDataSetChanged();
                        tabFlag = 0;

                    }
                });
    }
    /**
     * Loads the cities of the given province id into the shared list and sets tabFlag to 1; errors
     * leave the list as it was.
     */
    public void requestCityData(String provinceId){
        BBCApi.getIntance().getCity(provinceId).compose(this.<List<AreaBean>>bindUntilEvent
                (FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AreaBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<AreaBean> areaBeanList) {
                        totalList.clear();
                        totalList = areaBeanList ;
                        adapter.notifyDataSetChanged();
                        tabFlag = 1;

                    }
                });
    }
    /**
     * Loads the districts of the given city id and sets tabFlag to 2; a tap on a district ends the
     * cascade without a further request.
     */
    public void requestDistrictData(String cityId){
        BBCApi.getIntance().getDistrict(cityId).compose(this.<List<AreaBean>>bindUntilEvent
                (FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AreaBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<AreaBean> areaBeanList) {
                        totalList.clear();
                        totalList = areaBeanList;
                        adapter.notifyDataSetChanged();
                        tabFlag = 2;
                    }
                });
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }


}
