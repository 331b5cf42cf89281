/*
 * A list-row view built from the view_cb_common_item layout, with an icon, a title label, editable
 * title and content fields, a content label, an arrow, a red-dot badge, a divider line and a right
 * button. initBind looks up the child views, setCustomAttributes fills them from XML attributes,
 * and the public methods read or change them afterwards. onClick does nothing.
 */
package com.rennemex.dianshua.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.alreza.lib.base.AndCustomView;

public class CBCommonItemView extends AndCustomView {

	private ImageView mIconIV;
	private EditText mContentET;
	private EditText mTitleET;
	private TextView mTitleTV;
	private ImageView mArrowIV;
	private TextView mLineTV;
	private TextView mRedDotTV;
	private TextView mContentTV;
	private RelativeLayout mCommonBgRL;
	private Button mRightBtn;	// 右侧按钮

	public CBCommonItemView(Context context) {
		super(context);
	}

	public CBCommonItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CBCommonItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initBind(Context context) {
		// mCommonBgRL is found on innerView directly; the other fields go through the base class's
		// lookup helpers.
		mCommonBgRL = (RelativeLayout) innerView.findViewById(R.id.common_item_bg_rl);
		mIconIV = iv(R.id.common_item_icon_iv);
		mTitleTV = tv(R.id.common_item_title_tv);
		mArrowIV = iv(R.id.common_item_right_iv);
		mRedDotTV = tv(R.id.common_item_red_dot_tv);
		mLineTV = tv(R.id.common_item_line);
		mContentTV = tv(R.id.common_item_content_tv);
		mContentET = et(R.id.common_item_content_et);
		mTitleET =  et(R.id.common_item_title_et);
		mRightBtn = btn(R.id.common_item_right_btn);
	}

	@Override
	public int getInnerViewId() {
		return R.layout.view_cb_common_item;
	}

	@Override
	public void setCustomAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Attributes are read by their index in the CBCommonItemView styleable, and the variable
		// names show what each index feeds. The views must already be bound by initBind, or the
		// setters below hit null fields.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CBCommonItemView, defStyle, 0);

		int iconId = a.getResourceId(6, 0);
		int titleId = a.getResourceId(11, 0);
		String titleStr = a.getString(11);
		boolean displayLine = a.getBoolean(5, false);

		int hintId = a.getResourceId(12, 0);
		String hintStr = a.getString(12);

		int contentId = a.getResourceId(4, 0);
		String contentStr = a.getString(4);
		boolean hideArrow = a.getBoolean(0, false);

		int lineColorId = a.getResourceId(2, 0);
		int bgId = a.getResourceId(1, 0);

		boolean hideIcon = a.getBoolean(7, false);

		boolean hideBtn = a.getBoolean(10, true);

		String btnContent = a.getString(9);

		int tvHintId = a.getResourceId(3, 0);
		String tvHintStr = a.getString(3);

		// The -1 default means no limit; only a positive value installs a length filter, and only
		// on the title edit field.
		int maxLength = a.getInteger(8, -1);
		if(maxLength > 0) {
			mTitleET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}

		if (iconId > 0) {
			mIconIV.setImageResource(iconId);
		}

		// A string resource id takes priority over literal text; with neither, the layout's own
		// text is kept. The three blocks below follow the same rule.
		if (titleId > 0) {
			mTitleTV.setText(context.getString(titleId));
		} else {
			if (!TextUtils.isEmpty(titleStr)) {
				mTitleTV.setText(titleStr);
			}
		}

		if (tvHintId > 0) {
			mContentTV.setText(context.getString(tvHintId));
		} else {
			if (!TextUtils.isEmpty(tvHintStr)) {
				mContentTV.setText(tvHintStr);
			}
		}

		// The hint attribute goes to the title edit field, and the content attribute sets the
		// content edit field's hint, not the content label.
		if (hintId > 0) {
			mTitleET.setHint(context.getString(hintId));
		} else {
			if (!TextUtils.isEmpty(hintStr)) {
				mTitleET.setHint(hintStr);
			}
		}

		if (contentId > 0) {
			mContentET.setHint(context.getString(contentId));
		} else {
			if (!TextUtils.isEmpty(contentStr)) {
				mContentET.setHint(contentStr);
			}
		}

		if (lineColorId > 0) {
			mLineTV.setBackgroundResource(lineColorId);
		}

		if (bgId > 0) {
			mCommonBgRL.setBackgroundResource(bgId);
		}

		// The line is hidden when this flag is true and shown otherwise.
		if (displayLine) {
			mLineTV.setVisibility(View.GONE);
		} else {
			mLineTV.setVisibility(View.VISIBLE);
		}

		if (hideArrow) {
			mArrowIV.setVisibility(View.GONE);
		} else {
			mArrowIV.setVisibility(View.VISIBLE);
		}

		if (hideIcon) {
			mIconIV.setVisibility(View.GONE);
		} else {
			mIconIV.setVisibility(View.VISIBLE);
		}

		// hideBtn defaults to true, so the right button stays hidden unless the attribute sets it
		// to false.
		if (hideBtn) {
			mRightBtn.setVisibility(View.GONE);
		} else {
			mRightBtn.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(btnContent)) {
			mRightBtn.setText(btnContent);
		}

		// Recycling hands the TypedArray back to the system, so it must be the last use of a.
		a.recycle();
	}

	public void hideRedDot() {
		mRedDotTV.setVisibility(View.GONE);
	}

	/**
	 * Setting any text makes the badge visible; only hideRedDot hides it again.
	 */
	public void setRedDotContent(String content) {
		mRedDotTV.setVisibility(View.VISIBLE);
		mRedDotTV.setText(content);
	}

	public void setTitle(String title) {
		mTitleTV.setText(title);
	}

	public void setContent(String content) {
		mContentTV.setText(content);
	}

	public void setEditContent(String content) {
		mContentET.setText(content);
	}
	/**
	 * Writes the same label as setContent; the content edit field is set by setEditContent.
	 */
	public void setEditContentTv(String content) {
		mContentTV.setText(content);
	}

	public void setEditContentHint(String hint) {
		mContentET.setHint(hint);
	}

	public void setEditTitle(String title) {
		mTitleET.setText(title);
	}

	public void setEditTitleHint(String hint) {
		mTitleET.setHint(hint);
	}

	/**
	 * Returns the content edit field's text, while getContent returns the label's text.
	 */
	public String getEditContent() {
		return mContentET.getText().toString();
	}

	public void setRightBtnContent(String content){
		mRightBtn.setText(content);
	}

	public String getEditTitle() {
		return mTitleET.getText().toString();
	}
	public EditText getEditTitleView() {
		return mTitleET;
	}

	public Button getRightBtn(){
		return mRightBtn;
	}


	public String getContent() {
		return mContentTV.getText().toString();
	}

	public void hideArrow() {
		mArrowIV.setVisibility(View.GONE);
	}
	public void displayArrow() {
		mArrowIV.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {

	}
}
