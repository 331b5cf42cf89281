/*
 * Builds its whole screen in code: a top bar holding back, a count title and done, above a
 * three-column grid of square image cells. loadImages fills mImages from MediaStore; the adapter
 * draws from mImages and mChosen; each tap adds or removes a path in mChosen, up to mMax, then
 * refreshes the title and grid. Done returns mChosen in the order the images were tapped.
 */
package com.alreza.lib.view.photoalbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alreza.lib.network.AndHttpUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Multi-choice picker of the images on the device, newest first. Returns the chosen files' paths
 * as the string list extra "data_key" with RESULT_OK.
 */
public class PhotoAlbumDirFunctionActivity extends Activity {
    /**
     * Callers read the chosen paths with getStringArrayListExtra(KEY_DATA).
     */
    public static final String KEY_DATA = "data_key";
    /**
     * Intent extra for the selection cap, read in onCreate with 1 as the default.
     */
    private static final String KEY_MAX = "max_count";

    /**
     * Image paths in grid order; a grid position is an index into this list.
     */
    private final ArrayList<String> mImages = new ArrayList<String>();
    /**
     * Chosen paths in tap order; a path's index plus one is the number drawn on its cell.
     */
    private final ArrayList<String> mChosen = new ArrayList<String>();
    private int mMax;
    private TextView mTitle;
    private BaseAdapter mAdapter;

    /**
     * @param maxCount how many images may be chosen at most
     */
    public static Intent getLaunchIntentMutipleChoice(Context context, int maxCount) {
        Intent intent = new Intent(context, PhotoAlbumDirFunctionActivity.class);
        intent.putExtra(KEY_MAX, maxCount);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMax = getIntent().getIntExtra(KEY_MAX, 1);
        float density = getResources().getDisplayMetrics().density;
        // Side of each square cell in pixels. A 1080 px wide screen gives 360, so three cells fill
        // a row.
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp turned into pixels. Density 3 gives 24 px.
        int pad = (int) (8 * density);
        bar.setPadding(pad, pad, pad, pad);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mTitle = new TextView(this);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(17);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // A new list is handed back, so later changes to mChosen don't touch it.
                data.putStringArrayListExtra(KEY_DATA, new ArrayList<String>(mChosen));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        bar.addView(back);
        // Width 0 with weight 1 gives the title all the space left between the two buttons.
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(done);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // The adapter reads mImages and mChosen directly, so notifyDataSetChanged must follow any
        // change to either list.
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public Object getItem(int position) {
                return mImages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps its two children: the image at index 0 and the number
                // overlay at index 1.
                FrameLayout item = (FrameLayout) convertView;
                if (item == null) {
                    item = new FrameLayout(PhotoAlbumDirFunctionActivity.this);
                    item.setLayoutParams(new GridView.LayoutParams(cell, cell));
                    ImageView iv = new ImageView(PhotoAlbumDirFunctionActivity.this);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item.addView(iv, new FrameLayout.LayoutParams(cell, cell));
                    TextView mark = new TextView(PhotoAlbumDirFunctionActivity.this);
                    mark.setTextColor(Color.WHITE);
                    mark.setBackgroundColor(0x8833AA33);
                    mark.setGravity(Gravity.CENTER);
                    mark.setTextSize(24);
                    item.addView(mark, new FrameLayout.LayoutParams(cell, cell));
                }
                String path = mImages.get(position);
                ImageView iv = (ImageView) item.getChildAt(0);
                // Clears any image left from the cell's earlier position before AndHttpUtil is
                // asked for this path.
                iv.setImageDrawable(null);
                AndHttpUtil.getInstance(PhotoAlbumDirFunctionActivity.this).image(path, iv);
                TextView mark = (TextView) item.getChildAt(1);
                // Returns -1 when the path is unchosen, which hides the mark. The third path
                // chosen shows "3".
                int index = mChosen.indexOf(path);
                mark.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
                mark.setText(String.valueOf(index + 1));
                return item;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This grid has no header rows, so position maps straight into mImages.
                String path = mImages.get(position);
                if (mChosen.contains(path)) {
                    mChosen.remove(path);
                } else if (mChosen.size() >= mMax) {
                    Toast.makeText(PhotoAlbumDirFunctionActivity.this,
                            "最多选择" + mMax + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mChosen.add(path);
                }
                updateTitle();
                // Every cell is redrawn, because removing one path renumbers all the paths chosen
                // after it.
                mAdapter.notifyDataSetChanged();
            }
        });
        // Height 0 with weight 1 lets the grid take the full height below the bar.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // Must come after mAdapter is set, since loadImages calls notifyDataSetChanged on it;
        // updateTitle needs mTitle.
        loadImages();
        updateTitle();
    }

    private void updateTitle() {
        // Two chosen with a cap of 9 gives a count of "2/9".
        mTitle.setText("选择图片 " + mChosen.size() + "/" + mMax);
    }

    private void loadImages() {
        // Emptied first, so a repeat call doesn't add each path twice.
        mImages.clear();
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for, so column 0 holds the file path. Rows come newest
            // first by DATE_ADDED.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Skips rows with no path and rows whose file is no longer on disk.
                    if (path != null && new File(path).exists()) {
                        mImages.add(path);
                    }
                }
            }
        } catch (SecurityException e) {
            // Shown when the query is refused for lack of permission; the grid then stays empty.
            Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on every path out of the try, including the exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
