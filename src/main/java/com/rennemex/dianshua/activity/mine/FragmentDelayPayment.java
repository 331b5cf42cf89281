/*
 * Lets the user pick a delayed-payment date for one order and posts it to the server. bindView
 * reads the order id from the arguments, captures the current date in calendar as the default
 * choice and the picker's lower bound, and shows it in the label. Tapping the time row opens a
 * DatePickerDialog whose onDateSet stores currentYear, currentmonthOfYear and currentdayOfMonth
 * only for dates not before that captured date. Tapping confirm sends those three fields as a date
 * string. A successful response shows a dialog whose button sets result code 2 and finishes the
 * activity.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.ToolUtil;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.Calendar;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 延期付款
 */
public class FragmentDelayPayment extends BaseFragment {
    /**
     * Stays -1 when the fragment has no arguments; it is narrowed to int when posted.
     */
    private long orderId = -1;
    private LinearLayout selectLayout;
    private TextView  timeText;
    private Button comfirmBtn;
    private Dialog comfirmDialog;
    private DatePickerDialog datePickerDialog;
    private String currentTime;
    /**
     * After bindView this is the same object as calendar; onDateSet replaces it with a fresh
     * instance rather than mutating it, so calendar keeps the open-time date.
     */
    private Calendar selectCalender;
    /**
     * Captured once in bindView; the picker's initial date, its minimum date and the not-earlier
     * check in onDateSet all read it.
     */
    private Calendar calendar;
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so slot 0 is
     * never read.
     */
    String[] weekNames = new String[]{"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * These equal java.util.Calendar's YEAR, MONTH, DAY_OF_MONTH and DAY_OF_WEEK field constants,
     * so calendar.get(calMonth) returns the same value as calendar.get(Calendar.MONTH).
     */
    public final int calYear=1,calMonth=2,calDay=5,calWeek=7;
    /**
     * bindView sets these to the open-time date. After that they change only when a picked date
     * passes the check in onDateSet. The month is 0-based, as
     * DatePicker gives it.
     */
    private int currentYear=1,currentmonthOfYear=2,currentdayOfMonth=5;

    @Override
    public String getPageName() {
        return FragmentDelayPayment.class.getSimpleName();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("延期收款");
        hideActionTVRight();
        if (null != getArguments()) {
            orderId = getArguments().getLong("type_order_id");
        }
        selectLayout = ((LinearLayout) view.findViewById(R.id.delay_select_time_layout));
        timeText = (TextView) view.findViewById(R.id.delay_time_text);
        comfirmBtn = (Button) view.findViewById(R.id.delay_comfirm_btn);
        comfirmBtn.setOnClickListener(this);
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentmonthOfYear = calendar.get(Calendar.MONTH);
        currentdayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        selectCalender=calendar;
        // MONTH is 0-based, hence the +1: month index 2, day 5 on a Tuesday shows as 3月5日 星期二.
        currentTime = calendar.get(Calendar.YEAR) + "年" + (selectCalender.get(Calendar.MONTH) + 1) + "月" + selectCalender.get(Calendar.DAY_OF_MONTH) + "日 " + weekNames[selectCalender.get(Calendar.DAY_OF_WEEK)];
        timeText.setText(currentTime);
        selectLayout.setOnClickListener(this);

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.delay_comfirm_btn:
                // The month is 0-based, so it is shifted by one before ToolUtil.doneZore; the
                // request carries midnight of the last accepted date as year-month-day 00:00:00.
                // bindUntilEvent(DESTROY) drops the subscription when the fragment is destroyed,
                // and the call runs on the io scheduler with results delivered on the main thread.
                BBCApi.getIntance().postDelayPayment((int) orderId,currentYear+"-"+ ToolUtil.doneZore(currentmonthOfYear+1)+"-"+ToolUtil.doneZore(currentdayOfMonth)+" 00:00:00").compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Subscriber<BaseBean>() {
                            @Override
                            public void onCompleted() {
                                Log.i("123","onCompleted: ");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("123","onError: "+e.getMessage());
                                // Any failure, whatever its cause, shows this message asking for a
                                // later date.
                                showToast("延期时间必须设置在当前时间之后"+","+"请重新设置");
                            }

                            @Override
                            public void onNext(BaseBean baseBean) {
                                // A null body is ignored, which leaves the screen open with no
                                // dialog.
                                if (null == baseBean) return;
                                View contentView= LayoutInflater.from(getActivity()).inflate(R.layout.custom_dialog,null);
                                TextView text= (TextView) contentView.findViewById(R.id.custom_dialog_text);
                                text.setText("在指定的日期，系统将会提醒你收回这笔货款。");
                                TextView knowBtn= (TextView) contentView.findViewById(R.id.custom_dialog_btn);
                                knowBtn.setText("我知道了");
                                knowBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(comfirmDialog!=null&&comfirmDialog.isShowing()){
                                            comfirmDialog.dismiss();
                                        }
                                        // Result code 2 is set only on this success path, after
                                        // the dialog is dismissed.
                                        getActivity().setResult(2);
                                        getActivity().finish();
                                    }
                                });
                                comfirmDialog = new AlertDialog.Builder(getActivity()).setView(contentView).create();
                                comfirmDialog.show();

                            }
                        });

                break;
            case R.id.delay_select_time_layout:
                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // A fresh Calendar set to the picked day, used only to look up its weekday
                        // for the label.
                        selectCalender=Calendar.getInstance();
                        selectCalender.set(year,monthOfYear,dayOfMonth);
                        // Compares year, then month, then day against the open date. For example,
                        // opening on month index 4, day 10 and picking month 4, day 9 gives nowDay
                        // 10 > 9, so the pick is rejected.
                        int nowYear = calendar.get(calYear), nowMonth = calendar.get(calMonth), nowDay = calendar.get(calDay);
                        if(nowYear>year||(nowYear==year&&(nowMonth>monthOfYear||(nowMonth==monthOfYear&&nowDay>dayOfMonth)))){
                            showToast("延期时间必须设置在当前时间之后");
                        }else{
                            currentYear=year;
                            currentmonthOfYear=monthOfYear;
                            currentdayOfMonth=dayOfMonth;
                        }
                        // The label shows the picked date in both branches, while the fields sent
                        // on confirm change only in the accepted branch.
                        timeText.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日 " + weekNames[selectCalender.get(Calendar.DAY_OF_WEEK)]);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                //最小时间为当前时间
                datePickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                datePickerDialog.show();
                break;

        }
    }

    @Override
    public void onClickActionLeft() {
        // The back action finishes the host activity without setting a result.
        getActivity().finish();
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_delay_payment;
    }

    public static void mothod(){};
}
