/*
 * Holds app-wide values for the wallpaper picker. CLICKS is a mutable counter that CustomImageView
 * raises on every finger lift. The string keys name the four edges of a portrait and a landscape
 * clip rect. Two parallel tables hold the drawable ids for small and full-size pictures, and they
 * line up by index. Everything is static, so readers need no instance, and any code can change
 * CLICKS.
 */
package com.belnonex.wallpapersisrael;

public class Const {

    /**
     * This is not final, so it is one shared counter for the whole process. CustomImageView adds
     * one on each ACTION_UP, so after three finger lifts it reads 9.
     */
    static public int CLICKS = 6;

    public static final String AdmobID = "ca-app-pub-0000000000000000~0000000000";
    public static final String AdmobInterstitialID = "ca-app-pub-0000000000000000/0000000000";
    public static final String IMAGE_KEY = "image_key";

    /**
     * There are eight keys, one for each edge of a portrait rect and a landscape rect. Every
     * string differs from the others, so a lookup under one edge's key never returns another
     * edge's value.
     */
    public static final String PORTRAIT_CLIP_RECT_LEFT = "portrait_clip_rect_left";
    public static final String PORTRAIT_CLIP_RECT_TOP = "portrait_clip_rect_top";
    public static final String PORTRAIT_CLIP_RECT_RIGHT = "portrait_clip_rect_right";
    public static final String PORTRAIT_CLIP_RECT_BOTTOM = "portrait_clip_rect_bottom";
    public static final String LANDSCAPE_CLIP_RECT_LEFT = "landscape_clip_rect_left";
    public static final String LANDSCAPE_CLIP_RECT_TOP = "landscape_clip_rect_top";
    public static final String LANDSCAPE_CLIP_RECT_RIGHT = "landscape_clip_rect_right";
    public static final String LANDSCAPE_CLIP_RECT_BOTTOM = "landscape_clip_rect_bottom";

    /**
     * This shares the value 1 with PREVIEW_SET_REQUEST_CODE, so a variable that could hold either
     * one cannot tell them apart by value.
     */
    public static final int IMAGE_UNDEFINED = 1;

    public static final int PREVIEW_SET_REQUEST_CODE = 1;

    /**
     * Holds 50 drawable ids. They are listed in the string order of their numeric suffixes (1, 10
     * to 19, 2, 20 to 29 and so on), not in numeric order.
     */
    public static final int[] SMALL_IMAGES = {R.drawable.small_pic_1, R.drawable.small_pic_10, R.drawable.small_pic_11,
            R.drawable.small_pic_12, R.drawable.small_pic_13, R.drawable.small_pic_14, R.drawable.small_pic_15,
            R.drawable.small_pic_16, R.drawable.small_pic_17, R.drawable.small_pic_18, R.drawable.small_pic_19,
            R.drawable.small_pic_2, R.drawable.small_pic_20, R.drawable.small_pic_21, R.drawable.small_pic_22,
            R.drawable.small_pic_23, R.drawable.small_pic_24, R.drawable.small_pic_25, R.drawable.small_pic_26,
            R.drawable.small_pic_27, R.drawable.small_pic_28, R.drawable.small_pic_29, R.drawable.small_pic_3,
            R.drawable.small_pic_30, R.drawable.small_pic_31, R.drawable.small_pic_32, R.drawable.small_pic_33,
            R.drawable.small_pic_34, R.drawable.small_pic_35, R.drawable.small_pic_36, R.drawable.small_pic_37,
            R.drawable.small_pic_38, R.drawable.small_pic_39, R.drawable.small_pic_4, R.drawable.small_pic_40,
            R.drawable.small_pic_41, R.drawable.small_pic_42, R.drawable.small_pic_43, R.drawable.small_pic_44,
            R.drawable.small_pic_45, R.drawable.small_pic_46, R.drawable.small_pic_47, R.drawable.small_pic_48,
            R.drawable.small_pic_49, R.drawable.small_pic_5, R.drawable.small_pic_50, R.drawable.small_pic_6,
            R.drawable.small_pic_7, R.drawable.small_pic_8, R.drawable.small_pic_9};

    /**
     * Holds the same 50 suffixes in the same order as SMALL_IMAGES, so index i in both arrays
     * names the small and full picture with one suffix. Adding or removing a picture must touch
     * the same index in both arrays.
     */
    public static final int[] IMAGES = {R.drawable.pic_1, R.drawable.pic_10, R.drawable.pic_11, R.drawable.pic_12,
            R.drawable.pic_13, R.drawable.pic_14, R.drawable.pic_15, R.drawable.pic_16, R.drawable.pic_17,
            R.drawable.pic_18, R.drawable.pic_19, R.drawable.pic_2, R.drawable.pic_20, R.drawable.pic_21,
            R.drawable.pic_22, R.drawable.pic_23, R.drawable.pic_24, R.drawable.pic_25, R.drawable.pic_26,
            R.drawable.pic_27, R.drawable.pic_28, R.drawable.pic_29, R.drawable.pic_3, R.drawable.pic_30,
            R.drawable.pic_31, R.drawable.pic_32, R.drawable.pic_33, R.drawable.pic_34, R.drawable.pic_35,
            R.drawable.pic_36, R.drawable.pic_37, R.drawable.pic_38, R.drawable.pic_39, R.drawable.pic_4,
            R.drawable.pic_40, R.drawable.pic_41, R.drawable.pic_42, R.drawable.pic_43, R.drawable.pic_44,
            R.drawable.pic_45, R.drawable.pic_46, R.drawable.pic_47, R.drawable.pic_48, R.drawable.pic_49,
            R.drawable.pic_5,R.drawable.pic_50, R.drawable.pic_6, R.drawable.pic_7, R.drawable.pic_8, R.drawable.pic_9};
}
