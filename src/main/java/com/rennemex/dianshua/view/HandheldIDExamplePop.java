/*
 * A full-screen popup showing the alert_dialog_photograph_hint layout. The close button dismisses
 * it; the other button runs the caller's listener, so dismissing on that path is left to the
 * caller. A touch released above the pop_layout panel also dismisses it.
 */
package com.rennemex.dianshua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.rennemex.dianshua.R;

public class HandheldIDExamplePop extends PopupWindow {

 private Button btn_pick_photo;
 private Button btn_cancel;
 private View mMenuView;

 public HandheldIDExamplePop(Activity context, View.OnClickListener itemsOnClick) {
  super(context);
  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

  // Inflated with a null parent, so the window size comes from the setWidth and setHeight calls
  // below.
  mMenuView = inflater.inflate(R.layout.alert_dialog_photograph_hint, null);
  btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_i_know);
  btn_cancel = (Button) mMenuView.findViewById(R.id.btn_close);
  btn_cancel.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
    dismiss();
   }
  });
  // 设置按钮监听
  btn_pick_photo.setOnClickListener(itemsOnClick);
  // 设置弹出窗体的 view
  this.setContentView(mMenuView);
  // 设置弹出窗体的宽
  this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
  // 设置弹出窗体的高
  this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
  // 设置弹出窗体可点击
  this.setFocusable(true);

  // 设置弹出窗体的背景
  this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

  // mMenuView 添加 OnTouchListener 监听判断获取触屏位置如果在选择框外面则销毁弹出框
  mMenuView.setOnTouchListener(new View.OnTouchListener() {
   @Override
   public boolean onTouch(View v, MotionEvent event) {
    // The panel's top edge within mMenuView is the boundary: a release with y above it counts as
    // outside. Returning true consumes every touch on the root view.
    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
    int y = (int) event.getY();
    if (event.getAction() == MotionEvent.ACTION_UP) {
     if (y < height) {
      dismiss();
     }
    }
    return true;
   }
  });

 }
}
