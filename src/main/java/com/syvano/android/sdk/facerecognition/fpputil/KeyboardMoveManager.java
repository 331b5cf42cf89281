/*
 * Scrolls a bound ScrollView when a registered EditText has focus. register and registerWithRatio
 * post runnables that store a per-field MoveLayoutModel in the static modelMap, keyed by view id,
 * and they install a shared focus listener. bindLayout keeps the ScrollView and attaches a
 * size-change listener to the KeyboardMoveLayout. checkMove reads the entry for currentFocusId and
 * posts either a relative scroll or a scroll to the top after moveDelay ms. Detaching the
 * ScrollView drops pending posts and clears the reference.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.syvano.android.sdk.facerecognition.fppmodel.MoveLayoutModel;
import com.syvano.android.sdk.facerecognition.fppview.KeyboardMoveLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：处理输入框与键盘的关系
 * <p/>
 */
public class KeyboardMoveManager {

    public static KeyboardMoveManager instance;

    public static KeyboardMoveManager getInstance() {
        if (instance == null) {
            synchronized (KeyboardMoveManager.class) {
                if (instance == null) {
                    instance = new KeyboardMoveManager();
                }
            }
        }
        return instance;
    }


    /**
     * The map is static, so entries outlive any one screen. It is keyed by view id, so fields that
     * share an id overwrite each other's entry.
     */
    public static Map<Integer, MoveLayoutModel> modelMap = new HashMap<Integer, MoveLayoutModel>();
    /**
     * -1 means no field has focus, and checkMove returns early for it.
     */
    int currentFocusId = -1;
    int lastFocusId = -1;
    ScrollView scrollView;
    boolean scrolling;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance. That
     * thread must have a Looper, normally the main thread.
     */
    private Handler handler = new Handler();
    private int moveDelay = 100;

    private KeyboardMoveManager() {
    }

    private void postMove(final int distance) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the scrollView held when the delay expires, not the one held when the call
                // was posted.
                scrollView.scrollBy(0, distance);
            }
        }, moveDelay);
    }

    /**
     * Status 0 scrolls by the stored distance and status 1 scrolls to the top. An id with no
     * entry, or any other status, posts nothing but still updates lastFocusId.
     */
    void checkMove() {
        if (currentFocusId == -1) return;

        if (modelMap.containsKey(currentFocusId)) {
            MoveLayoutModel model = modelMap.get(currentFocusId);
            // 0：按距离滚动，1：滚回顶部
            if (model.getMoveStatus() == 0) {
                postMove(model.getMoveDistance());
            } else if (model.getMoveStatus() == 1) {
                postReset();
            }
        }
        lastFocusId = currentFocusId;
    }


    private void postReset() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, moveDelay);
    }

    public void register(EditText editText) {
        // Posting defers the height read until after layout, when getHeight reflects the measured
        // size. setOnFocusChangeListener replaces any focus listener the field already had.
        editText.post(new EditTextMoveRunnable(this, editText));
        editText.setOnFocusChangeListener(focusListener);
    }

    /**
     * 功能：设置输入框所占高度比例
     */
    public void registerWithRatio(final EditText editText, final float ratio) {
        // Same order as register. The distance is computed after layout from the height and the
        // ratio, for example 100 px at 0.4 gives 40.
        editText.post(new HeightRatioRunnable(this, editText, ratio));
        editText.setOnFocusChangeListener(focusListener);
    }

    public void bindLayout(KeyboardMoveLayout view, ScrollView mScrollView) {
        scrollView = mScrollView;
        mScrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Takes the attached view back only if a detach cleared the reference, so a
                // ScrollView set by bindLayout is kept.
                if (scrollView == null) {
                    scrollView = (ScrollView) v;
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (scrollView == v) {
                    // Removes every pending scroll from this handler, so none runs against the
                    // detached view.
                    handler.removeCallbacksAndMessages(null);
                    scrollView = null;
                }
            }
        });
        view.setOnSizeChangedListener(new SizeChangedListener(this));
    }

    public View.OnFocusChangeListener focusListener = new FocusChangeListener(this);
}
