/*
 * Immutable record of how to move the view with id viewId; the two-argument constructor sets
 * moveStatus to 0.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 输入框获得焦点时界面的移动方式：moveStatus 0 按 moveDistance 滚动，1 滚回顶部
 */
public class MoveLayoutModel {

    /**
     * Stored but has no getter here.
     */
    private int viewId;
    private int moveDistance;
    private int moveStatus;

    public MoveLayoutModel(int viewId, int moveDistance) {
        this(viewId, moveDistance, 0);
    }

    public MoveLayoutModel(int viewId, int moveDistance, int moveStatus) {
        this.viewId = viewId;
        this.moveDistance = moveDistance;
        this.moveStatus = moveStatus;
    }

    public int getMoveDistance() {
        return moveDistance;
    }

    public int getMoveStatus() {
        return moveStatus;
    }
}
