/*
 * Bundles the options for switching to a fragment: container id, replace key, tag, back-stack
 * flag, argument bundle, target fragment, callback, refresh flag, animation number, type and hide
 * key. Callers pick the constructor that covers their combination, then adjust the rest through
 * setters. The class only stores these values and never reads them itself, so their effect depends
 * entirely on the code that receives the object.
 */
package com.melvitia.micro.view.model;

import android.os.Bundle;

import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.customInterface.UICallBack;

/**
 * 传参数到新fragment的对象
 */
public class IntentParameter {

    /**
     * Animation numbers for animNo, running from 0 to 16; setAnimNo stores any int without
     * checking it against this range.
     */
    public static final int SCALEX = 0;
    public static final int SCALEY = 1;
    public static final int SCALEXY = 2;
    public static final int FADE = 3;
    public static final int FLIP_HORIZONTAL = 4;
    public static final int FLIP_VERTICAL = 5;
    public static final int SLIDE_VERTICAL = 6;
    public static final int SLIDE_HORIZONTAL = 7;
    public static final int STACK = 8;
    public static final int CUBE = 9;
    public static final int ROTATE_DOWN = 10;
    public static final int ROTATE_UP = 11;
    public static final int ACCORDION = 12;
    public static final int TABLE_HORIZONTAL = 13;
    public static final int TABLE_VERTICAL = 14;
    public static final int ZOOM_FROM_LEFT_CORNER = 15;
    public static final int ZOOM_FROM_RIGHT_CORNER = 16;

    /**
     * A value of -1, outside the range of the animation constants above.
     */
    public static final int ANIMNO_NO = -1;

    /**
     * Starts as an empty string rather than null.
     */
    private String tag = "";
    private int aCotainerID;
    private int aReplaceKey;

    /**
     * Stays true unless a caller turns it off with setAddToBack.
     */
    private boolean addToBack = true;
    private Bundle bundle;
    private MelvitiaFragment sFragment;
    private UICallBack ucallBack;
    private boolean isRefresh = false;

    /**
     * Used when the caller never calls setAnimNo.
     */
    private int animNo = SLIDE_HORIZONTAL;
    /**
     * Starts at 1.
     */
    private int type = 1;
    /**
     * Boxed, so it stays null unless the third constructor or setAHideKey fills it.
     */
    private Integer aHideKey;

    /**
     * Leaves the container id and replace key at 0 until the setters fill them.
     */
    public IntentParameter() {
    }


    /**
     * 切换Fragment时，不需要标记唯一Tag标记时使用
     */
    public IntentParameter(int aCotainerID, int aReplaceKey) {
        super();
        this.aCotainerID = aCotainerID;
        this.aReplaceKey = aReplaceKey;
    }

    /**
     * 切换Fragment时，需要给fragment附加值时使用
     */
    public IntentParameter(int aCotainerID, int aReplaceKey, MelvitiaFragment aFragment) {
        super();
        this.aCotainerID = aCotainerID;
        this.aReplaceKey = aReplaceKey;
        this.sFragment = aFragment;
    }

    /**
     * 切换Fragment时，不需要标记唯一Tag标记时使用 并指定隐藏指定Tag的Fragment
     */
    public IntentParameter(int aCotainerID, int aReplaceKey, Integer aHideKey) {
        super();
        this.aCotainerID = aCotainerID;
        this.aReplaceKey = aReplaceKey;
        // The hide key goes in as an Integer, so a caller may pass null here.
        this.aHideKey = aHideKey;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getACotainerID() {
        return aCotainerID;
    }

    public void setACotainerID(int aCotainerID) {
        this.aCotainerID = aCotainerID;
    }

    public int getAReplaceKey() {
        return aReplaceKey;
    }

    public void setAReplaceKey(int aReplaceKey) {
        this.aReplaceKey = aReplaceKey;
    }

    public boolean getAddToBack() {
        return addToBack;
    }

    public void setAddToBack(boolean aAddToBack) {
        this.addToBack = aAddToBack;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public MelvitiaFragment getSFragment() {
        return sFragment;
    }

    public void setSFragment(MelvitiaFragment sFragment) {
        this.sFragment = sFragment;
    }

    public UICallBack getUcallBack() {
        return ucallBack;
    }

    public void setUcallBack(UICallBack ucallBack) {
        this.ucallBack = ucallBack;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        this.isRefresh = refresh;
    }

    public int getAnimNo() {
        return animNo;
    }

    public void setAnimNo(int animNo) {
        this.animNo = animNo;
    }

    public int getType() {
        return type;
    }

    /**
     * Unboxes the argument, so passing null throws a NullPointerException.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getAHideKey() {
        return aHideKey;
    }

    /**
     * Takes a primitive, so once the key is set this way it can't be cleared back to null.
     */
    public void setAHideKey(int aHideKey) {
        this.aHideKey = aHideKey;
    }
}
