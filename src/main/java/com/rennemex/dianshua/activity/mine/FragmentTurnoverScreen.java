/*
 * Lets the user choose a start and end date for filtering transaction records and returns them to
 * the calling activity. Each of the three preset buttons highlights itself and fills both dates,
 * ending today and starting 7, 30 or 90 days back. The start and end rows share one date picker,
 * and the flag field tells its callback which text to fill. Confirm sends both texts as extras
 * with result code 2 and finishes the host activity.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *交易流水筛选
 */

public class FragmentTurnoverScreen extends BaseFragment {

    private TextView timeWeek,timeMonth1,timeMonth3,startText,endText;
    private LinearLayout startLayout,endLayout;
    private Button confirmBtn;
    /**
     * currTimeId is 0 when no preset is selected and 1 to 3 for the week, one-month and
     * three-month presets. flag is 1 when the picker should fill the start date; any other value
     * makes it fill the end date.
     */
    private int currTimeId=0,flag=0;
    private SimpleDateFormat sdf;
    /**
     * Captured once in bindView, so each preset counts back from the moment the page opened, not
     * from the moment of the click.
     */
    private Date date;
    private DatePickerDialog dialog;
    private Calendar calendar;

    @Override
    public void bindView(View contentView) {
        super.bindView(contentView);
        setActionTVTitle("筛选");
        hideActionTVRight();
        timeWeek = (TextView)contentView.findViewById(R.id.turnover_time_week);
        timeMonth1 = (TextView)contentView.findViewById(R.id.turnover_time_one_month);
        timeMonth3 = (TextView)contentView.findViewById(R.id.turnover_time_three_month);
        startLayout = (LinearLayout)contentView.findViewById(R.id.turnover_time_start_time_layout);
        startText = (TextView)contentView.findViewById(R.id.turnover_time_start_time_text);
        endLayout = (LinearLayout)contentView.findViewById(R.id.turnover_time_end_time_layout);
        endText = (TextView)contentView.findViewById(R.id.turnover_time_end_time_text);
        confirmBtn = (Button)contentView.findViewById(R.id.turnover_time_confirm_btn);

        timeWeek.setOnClickListener(this);
        timeMonth1.setOnClickListener(this);
        timeMonth3.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // Both texts begin as today's date, formatted with the same pattern the presets use.
        date=new Date();
        sdf = new SimpleDateFormat("yyyy.MM.dd");
        setTwoTime(sdf.format(date),sdf.format(date));

        calendar = Calendar.getInstance();
        // One dialog, opened on today's date, serves both the start and the end row.
        dialog = new DatePickerDialog(getActivity(), onDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public String getPageName() {
        return FragmentTurnoverScreen.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_turnover_screen;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.turnover_time_week:
                currTimeId=1;
                changeStyle(currTimeId);
                break;
            case R.id.turnover_time_one_month:
                currTimeId=2;
                changeStyle(currTimeId);
                break;
            case R.id.turnover_time_three_month:
                currTimeId=3;
                changeStyle(currTimeId);
                break;
            case R.id.turnover_time_start_time_layout:
                // Id 0 falls through to the default branch of changeStyle, which only resets all
                // three presets to the unselected colour, so a hand-picked date clears any preset
                // highlight.
                currTimeId=0;
                changeStyle(currTimeId);
                // The flag has to be set before the dialog shows, because onDateSet reads it to
                // choose which text to update.
                flag=1;
                dialog.show();
                break;
            case R.id.turnover_time_end_time_layout:
                currTimeId=0;
                changeStyle(currTimeId);
                flag=2;
                dialog.show();
                break;
            case R.id.turnover_time_confirm_btn:
                Intent intent=new Intent();
                // The dates are sent exactly as the texts display them, whether a preset filled
                // them or the picker did.
                intent.putExtra("startTime",startText.getText().toString());
                intent.putExtra("endTime",endText.getText().toString());
                // The caller tells this filter's result apart by result code 2.
                getActivity().setResult(2,intent);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (flag==1){
                // DatePicker months are zero-based, so March arrives as 2 and is shown as 3.
                startText.setText(year+"."+ToolUtil.doneZore(monthOfYear+1)+"."+ToolUtil.doneZore(dayOfMonth));
            }else {
                endText.setText(year+"."+ToolUtil.doneZore(monthOfYear+1)+"."+ToolUtil.doneZore(dayOfMonth));
            }
        }
    } ;


    /**
     * 改变按钮样式
     */
    public void changeStyle(int id){
        // Resetting all three backgrounds first leaves at most one preset highlighted.
        timeWeek.setBackgroundColor(Color.parseColor("#FCA946"));
        timeMonth1.setBackgroundColor(Color.parseColor("#FCA946"));
        timeMonth3.setBackgroundColor(Color.parseColor("#FCA946"));
        switch (id){
            case 1:
                timeWeek.setBackgroundColor(Color.parseColor("#3872F0"));
                // The L on the last factor makes that multiplication long. 7 days is 604,800,000
                // ms. 30 days is 2,592,000,000 ms and 90 days is 7,776,000,000 ms, both above the
                // int maximum of 2,147,483,647, so they only fit because the product is long.
                setTwoTime(sdf.format(new Date(date.getTime() - 7*24*3600*1000L)),sdf.format(date));
                break;
            case 2:
                timeMonth1.setBackgroundColor(Color.parseColor("#3872F0"));
                setTwoTime(sdf.format(new Date(date.getTime() - 30*24*3600*1000L)),sdf.format(date));
                break;
            case 3:
                timeMonth3.setBackgroundColor(Color.parseColor("#3872F0"));
                setTwoTime(sdf.format(new Date(date.getTime() - 90*24*3600*1000L)),sdf.format(date));
                break;
            default:
                break;
        }
    }

    /**
     * Both texts are always overwritten together, so a preset discards any date picked earlier.
     */
    public void setTwoTime(String start,String end){
        startText.setText(start);
        endText.setText(end);
    }

}
