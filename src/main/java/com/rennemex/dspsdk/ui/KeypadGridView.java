/*
 * Shows a four-column grid of twelve keys: one image key per KeyboardInfo item, then a delete key
 * and confirm keys in whatever cells remain. The adapter is installed only when setLayoutParams
 * receives LinearLayout params, because each cell's height comes from the grid height in those
 * params. Each key's view id is its grid position, and one shared click listener maps that id back
 * to onItemClick, onDelete or onConfirm on the registered KeypadListener.
 */
package com.rennemex.dspsdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rennemex.dspsdk.click.SafeClickListener;
import com.rennemex.dspsdk.model.KeyboardInfo;
import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.util.ActivityStack;
import com.rennemex.dspsdk.util.ScreenUtil;

import java.util.List;

public final class KeypadGridView extends GridView {
    private Context context;
    private List<KeyboardInfo> items;

    private KeypadListener listener;

    /**
     * Captured once in the constructor; the click handler compares view ids against it to tell
     * item keys from the delete and confirm keys.
     */
    private int itemCount = 0;

    private final int horizontalSpacing = 1;
    private final int verticalSpacing = 1;
    private final int extraSlots = 3;
    private final int columns = 4;

    public KeypadGridView(Context context, List<KeyboardInfo> items) {
        super(context);
        this.context = context;
        this.items = items;
        itemCount = items.size();
        applyStyle();
    }

    SafeClickListener keyListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (listener != null) {
                // Ids equal adapter positions. With 10 items, ids 0 to 9 report that item's order
                // value, id 10 calls onDelete and id 11 calls onConfirm.
                int pos = v.getId();

                if (pos < itemCount) {
                    listener.onItemClick(v, items.get(pos).getOrder(), pos);
                } else if (pos == itemCount) {
                    listener.onDelete();
                } else if (pos > itemCount) {
                    listener.onConfirm();
                }
            }
        }
    };

    private void applyStyle() {
        setBackgroundColor(SdkResources.ColorPalette.brightBlue);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setHorizontalSpacing(horizontalSpacing);
        setVerticalSpacing(verticalSpacing);
        setGravity(Gravity.CENTER);
        setNumColumns(columns);
    }

    private StateListDrawable getDrawable() {
        ColorDrawable normal = new ColorDrawable(SdkResources.ColorPalette.white);
        ColorDrawable selected = new ColorDrawable(SdkResources.ColorPalette.pageBackground);
        StateListDrawable drawable = new StateListDrawable();
        // The first matching state set wins, so the pressed, focused and selected entries must
        // come before the plain enabled one; any of them shows the page background, otherwise the
        // key is white.
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selected);
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, selected);
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        return drawable;
    }

    /**
     * Does nothing with params of any other static type; only the LinearLayout overload applies
     * them and installs the adapter.
     */
    @Deprecated
    public void setLayoutParams(ViewGroup.LayoutParams p) {

    }

    public void setLayoutParams(LinearLayout.LayoutParams params) {
        super.setLayoutParams(params);
        // The adapter is created only after the params are applied because getView reads
        // getLayoutParams().height, which should be a fixed pixel size.
        KeypadAdapter adapter = new KeypadAdapter();
        setAdapter(adapter);
    }

    public void setOnclickListener(KeypadListener listener) {
        this.listener = listener;
    }

    public void addView(View view) {

    }

    class KeypadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Twelve cells whenever a list was given, however many items it holds.
            return items == null ? 0 : 12;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbsListView.LayoutParams itemParams = null;

            // Each cell is a quarter of the screen width and a third of the grid height, minus one
            // pixel each for spacing: a 1080-pixel screen and a 600-pixel grid give 269 by 199.
            itemParams = new AbsListView.LayoutParams(ScreenUtil.screenWidth / columns - 1,
                    getLayoutParams().height / extraSlots - 1);


            if (position < items.size()) {
                KeyboardInfo item = items.get(position);

                // Converts the item's image string with ActivityStack's hexToBytes, decodes the
                // bytes and doubles the bitmap in both directions through a scale matrix.
                byte[] imgBytes = ActivityStack.getInstance().
                        hexToBytes(item.getImgBase64());
                Bitmap imgSrc = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                Matrix matrix = new Matrix();
                matrix.postScale(2, 2);
                Bitmap newImg = Bitmap.createBitmap(imgSrc, 0, 0, imgSrc.getWidth(),
                        imgSrc.getHeight(), matrix, true);

                ImageButton imageButton = new ImageButton(context);
                imageButton.setLayoutParams(itemParams);
                imageButton.setPadding(2, 2, 2, 2);
                imageButton.setImageBitmap(newImg);
                imageButton.setBackground(getDrawable());
                imageButton.setId(position);
                // The tag holds the item's index value, while clicks report its order value
                // instead.
                imageButton.setTag(item.getIndexValue());
                imageButton.setOnClickListener(keyListener);
                return imageButton;
            } else if (position >= items.size()) {
                Button btn = new Button(context);
                btn.setLayoutParams(itemParams);
                btn.setId(position);
                btn.setBackground(getDrawable());
                btn.setTextColor(SdkResources.ColorPalette.brightBlue);
                // The cell at position items.size() gets the delete label and every later cell the
                // confirm label, matching how the click listener dispatches them.
                btn.setText(position > items.size() ? "确定" : "删除");
                btn.setOnClickListener(keyListener);
                return btn;
            }

            View empty = new View(context);
            empty.setBackgroundColor(SdkResources.ColorPalette.white);
            empty.setLayoutParams(itemParams);
            return empty;
        }
    }

    public interface KeypadListener {
        void onItemClick(View v, String value, int position);

        void onDelete();

        void onConfirm();
    }
}
