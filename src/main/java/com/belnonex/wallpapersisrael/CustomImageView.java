/*
 * Shows a picture with a draggable, resizable crop rectangle on top of it, and the rectangle is
 * held to the wallpaper manager's desired width-to-height ratio. On the first draw, initImageRect
 * works out where the drawable sits, letterboxed inside the view, along with the device and
 * wallpaper ratios. initClipRect then places the crop rect once, either centered at its largest
 * size or rescaled from a rect given through setSavedClipRect, and notifies listeners. Touches
 * drag the whole rect or one of four edge handles, and every change goes through fixClipRect,
 * which clamps the rect and recomputes the portrait and landscape sub-rects and handles.
 * getFinalRect and its two siblings map the crop into the drawable's own pixel coordinates.
 */
package com.belnonex.wallpapersisrael;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

@SuppressLint("ServiceCast")
public class CustomImageView extends ImageView implements View.OnTouchListener {

    /**
     * This is the minimum clip width in view pixels that fixClipRect enforces. The matching
     * minimum height is 100 / mWallpaperRatio, so a ratio of 1.25 gives a height of 80.
     */
    private static final int MIN_WALLPAPER_WIDTH = 100;

    /**
     * initImageRect rewrites this from the display's longer side. Because it is static, every
     * instance shares the last value written. For example, a 1920-pixel side gives a factor of 4,
     * so the radius is 48 and the touch radius is 72.
     */
    private static int SIDE_RECT_RADIUS = 12;
    /**
     * This is half the side of the square hit box around each handle's center. It is larger than
     * the drawn half-size, so a touch slightly outside the drawn square still grabs the handle.
     */
    private static int SIDE_RECT_TOUCH_RADIUS = 18;

    private Context mContext;
    /**
     * Only initClipRect sets this, and no shown code clears it, so the crop rect is placed only
     * once for the life of the view.
     */
    private boolean mInitClipRect = false;
    /**
     * This is cleared whenever the image or the view size changes, so the next initImageRect call
     * recomputes the letterbox and the offscreen bitmap.
     */
    private boolean mInitImageRect = false;

    /**
     * Holds the part of the view, in view pixels, that the drawable covers once it is scaled to
     * fit while keeping its aspect ratio.
     */
    private RectF mImageRect = new RectF();

    private final Paint clipRectPaint = new Paint();

    /**
     * Both inner-rect paints use CLEAR, so filling with them erases the offscreen pixels and lets
     * the picture show through without the tint.
     */
    private final Paint portraitClipRectPaint = new Paint();
    private final Paint landscapeClipRectPaint = new Paint();

    private final Paint strokePaint = new Paint();
    private final Paint innerStrokePaint = new Paint();
    private final Paint sideRectPaint = new Paint();

    /**
     * Both ratios stay 0 until initImageRect runs, and many later calls divide by mWallpaperRatio.
     */
    private float mDeviceRatio;
    private float mWallpaperRatio;

    /**
     * Holds the crop in view pixels. Resizing keeps its width/height near mWallpaperRatio, and
     * fixClipRect keeps it inside mImageRect.
     */
    private RectF mClipRect = new RectF();

    private RectF mPortraitClipRect = new RectF();
    private RectF mLandscapeClipRect = new RectF();

    private RectF mSideRectLeft = new RectF();
    private RectF mSideRectTop = new RectF();
    private RectF mSideRectRight = new RectF();
    private RectF mSideRectBottom = new RectF();

    /**
     * This is an overlay the size of the view. It is recreated each time the image rect is
     * reinitialized, and the old bitmap is recycled first.
     */
    private Bitmap mTempBitmap;
    private Canvas mTempCanvas;

    private final static int TOUCH_MODE_NONE = 0;
    private final static int TOUCH_MODE_EXPAND = 1;
    private final static int TOUCH_MODE_MOVE = 2;
    private int mTouchMode = TOUCH_MODE_NONE;

    private final static int EXPAND_NONE = 0;
    private final static int EXPAND_LEFT = 1;
    private final static int EXPAND_TOP = 2;
    private final static int EXPAND_RIGHT = 3;
    private final static int EXPAND_BOTTOM = 4;
    private int mExpandSide = EXPAND_NONE;

    /**
     * Holds the last touch position, so each ACTION_MOVE applies only the change since the
     * previous event.
     */
    private float mPrevX = 0;
    private float mPrevY = 0;

    /**
     * setSavedClipRect sets both fields together. initClipRect reads mOldImageRect only when
     * mSavedClipRect is non-null.
     */
    private RectF mSavedClipRect;
    private RectF mOldImageRect;

    /**
     * initClipRect calls these once, when the crop rect is first placed. A listener added after
     * that point is never called.
     */
    private ArrayList<OnClipRectInitListener> mOnClipRectInitListenerList = new ArrayList<OnClipRectInitListener>();

    public CustomImageView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * The paints read these strings in initView, so any change to them must happen before initView
     * runs. The two-argument constructor swaps them when colorScheme is 2; the one-argument
     * constructor keeps this first pair.
     */
    String backColor ="#5545d8d8";
    String basicColor = "#45d8d8";
    int colorScheme = 2;

    public CustomImageView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
        mContext = context;
        // Field initializers run after super() and before this body, so colorScheme already holds
        // 2 here and the second color pair is always used by this constructor.
        if(colorScheme==2){
            backColor="#5500bfe1";
            basicColor = "#00bfe1";
        }
        initView();
    }

    /**
     * The same listener can be added twice, and it is then called twice. Null entries are skipped
     * when the listeners fire.
     */
    public void addOnClipRectInitListener(OnClipRectInitListener listener) {
        mOnClipRectInitListenerList.add(listener);
    }

    private void initView() {
        strokePaint.setColor(Color.parseColor(basicColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        // set() copies every attribute of strokePaint, including its color and style, so
        // strokePaint has to be fully configured before this line.
        innerStrokePaint.set(strokePaint);
        innerStrokePaint.setStrokeWidth(1);

        clipRectPaint.setStyle(Paint.Style.FILL);
        clipRectPaint.setColor(Color.parseColor(backColor));
        sideRectPaint.setStyle(Paint.Style.FILL);
        sideRectPaint.setColor(Color.parseColor(basicColor));

        portraitClipRectPaint.setStyle(Paint.Style.FILL);
        portraitClipRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        landscapeClipRectPaint.setStyle(Paint.Style.FILL);
        landscapeClipRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // The view listens to its own touches, and onTouch returns true for down, move, up and
        // cancel, so it consumes those gestures.
        setOnTouchListener(this);
    }

    @Override
    public void setImageResource(int resid) {
        super.setImageResource(resid);
        // Clearing the flag makes the next onDraw recompute the letterbox. Until then, fixClipRect
        // clamps against the previous image's rect.
        mInitImageRect = false;
        fixClipRect();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mInitImageRect = false;
        fixClipRect();
    }

    /**
     * Computes the drawable's letterboxed rect, the device and wallpaper ratios and the handle
     * sizes, and it does this only when the flag is clear. Bitmap.createBitmap throws if the
     * view's width or height is 0, so the view must be laid out first.
     */
    private void initImageRect() {
        if (!mInitImageRect) {
            if (mTempBitmap != null) {
                mTempBitmap.recycle();
            }
            mTempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mTempCanvas = new Canvas(mTempBitmap);

            Drawable drawable = this.getDrawable();
            float drawableRatio = (float) drawable.getIntrinsicWidth()
                    / drawable.getIntrinsicHeight();
            float imageViewRatio = (float) getWidth() / getHeight();

            // Take a 2000x1000 drawable (ratio 2) in a 1000x1000 view (ratio 1): the drawable is
            // wider, so it spans 0 to 1000 across, newHeight = (1/2)*1000 = 500, top = 250 and
            // bottom = 750.
            if (drawableRatio > imageViewRatio) {
                mImageRect.left = 0;
                mImageRect.right = getWidth();
                float newHeight = (imageViewRatio / drawableRatio) * getHeight();
                mImageRect.top = (getHeight() - newHeight) / 2.0f;
                mImageRect.bottom = mImageRect.top + newHeight;
            } else {
                mImageRect.top = 0;
                mImageRect.bottom = getHeight();
                float newWidth = (drawableRatio / imageViewRatio) * getWidth();
                mImageRect.left = (getWidth() - newWidth) / 2.0f;
                mImageRect.right = mImageRect.left + newWidth;
            }

            WallpaperManager wm = (WallpaperManager) mContext
                    .getSystemService(Context.WALLPAPER_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float deviceWidth = 0;
            float deviceHeight = 0;
            // Swapping the axes in landscape makes deviceWidth always the width in portrait.
            // Density multiplies both sides by the same amount, so it cancels out in the ratio.
            boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (isPortrait) {
                deviceWidth = metrics.widthPixels * metrics.density;
                deviceHeight = metrics.heightPixels * metrics.density;
            } else {
                deviceWidth = metrics.heightPixels * metrics.density;
                deviceHeight = metrics.widthPixels * metrics.density;
            }
            mDeviceRatio = deviceWidth / deviceHeight;
            mWallpaperRatio = (float) wm.getDesiredMinimumWidth()
                    / wm.getDesiredMinimumHeight();

            // For a 960-pixel longer side, factor = 2, so the radius becomes 24 and the touch
            // radius 36. Sides of 480 or less keep 12 and 18.
            int maxDim = Math.max(metrics.widthPixels, metrics.heightPixels);
            if (maxDim <= 480) {
                SIDE_RECT_RADIUS = 12;
                SIDE_RECT_TOUCH_RADIUS = 18;
            } else {
                double factor = maxDim / 480.0;
                SIDE_RECT_RADIUS = (int) (12.0 * factor);
                SIDE_RECT_TOUCH_RADIUS = (int) (18.0 * factor);
            }

            mInitImageRect = true;
        }
    }

    /**
     * Runs once and needs mImageRect and both ratios in place, which is why onDraw calls
     * initImageRect first.
     */
    private void initClipRect() {
        if (!mInitClipRect) {
            if (mSavedClipRect == null) {
                float wallpaperDrawableRatio = mImageRect.width() / mImageRect.height();
                float w, h, l, t;
                // With mWallpaperRatio 1.125 and a 1000x500 image rect (ratio 2), the else branch
                // applies: w = 500*1.125 = 562.5 and h = 500, and the rect is centered at left +
                // 218.75. The result is the largest rect of the wallpaper ratio that fits,
                // centered in the image.
                if (mWallpaperRatio > wallpaperDrawableRatio) {
                    w = mImageRect.width();
                } else {
                    w = mImageRect.height() * mWallpaperRatio;
                }
                h = w / mWallpaperRatio;
                l = mImageRect.left + (mImageRect.width() - w) / 2f;
                t = mImageRect.top + (mImageRect.height() - h) / 2f;
                mClipRect.set(l, t, l + w, t + h);

                updateInnerRects();
            } else {
                // Shifts the saved rect to be relative to the old image rect, scales it by the
                // change in width, and re-anchors it on the new image rect. If the old width was
                // 500 at left 0 and the new width is 1000 at left 100, a saved left of 50 becomes
                // (50-0)*2+100 = 200.
                float resizeRatio = mImageRect.width() / mOldImageRect.width();
                float clipWidth = mSavedClipRect.width() * resizeRatio;
                float clipHeight = mSavedClipRect.height() * resizeRatio;
                mClipRect.left = mSavedClipRect.left;
                mClipRect.top = mSavedClipRect.top;
                mClipRect.left -= mOldImageRect.left;
                mClipRect.top -= mOldImageRect.top;
                mClipRect.left = mClipRect.left * resizeRatio;
                mClipRect.top = mClipRect.top * resizeRatio;
                mClipRect.left += mImageRect.left;
                mClipRect.top += mImageRect.top;
                mClipRect.right = mClipRect.left + clipWidth;
                mClipRect.bottom = mClipRect.top + clipHeight;
                fixClipRect();
            }

            mInitClipRect = true;
            if (mOnClipRectInitListenerList != null) {
                for (OnClipRectInitListener o : mOnClipRectInitListenerList) {
                    if (o != null) {
                        o.onClipRectInit();
                    }
                }
            }
        }
    }

    /**
     * The portrait rect takes the clip's full height and is clipHeight*mDeviceRatio wide, centered
     * across. For example, a 562.5x500 clip with a device ratio of 0.5625 gives a 281.25-wide
     * rect. The landscape rect swaps those two sizes.
     */
    private void updateInnerRects() {
        float clipWidth = mClipRect.width();
        float clipHeight = mClipRect.height();
        float clipLeft = mClipRect.left;
        float clipTop = mClipRect.top;

        float portraitClipWidth = clipHeight * mDeviceRatio;
        float portraitClipCenterX = clipLeft + clipWidth * 0.5f;
        float portraitLeft = portraitClipCenterX - portraitClipWidth * 0.5f;
        float portraitRight = portraitLeft + portraitClipWidth;
        float portraitBottom = clipTop + clipHeight;
        mPortraitClipRect.set(portraitLeft, clipTop, portraitRight, portraitBottom);

        // The landscape rect is the portrait rect rotated around the clip rect's center
        float landscapeClipCenterY = clipTop + clipHeight * 0.5f;

        float landscapeLeft = portraitClipCenterX - clipHeight * 0.5f;
        float landscapeTop = landscapeClipCenterY - portraitClipWidth * 0.5f;
        mLandscapeClipRect.set(landscapeLeft, landscapeTop, landscapeLeft + clipHeight,
                landscapeTop + portraitClipWidth);

        // Each handle is a square with side 2*SIDE_RECT_RADIUS, centered on the midpoint of one
        // edge of the clip rect.
        float l = mClipRect.left;
        float midY = mClipRect.top + (mClipRect.bottom - mClipRect.top) / 2f;
        float r = mClipRect.right;
        float midX = mClipRect.left + (mClipRect.right - mClipRect.left) / 2f;

        mSideRectLeft.set(l - SIDE_RECT_RADIUS, midY - SIDE_RECT_RADIUS, l + SIDE_RECT_RADIUS,
                midY + SIDE_RECT_RADIUS);
        mSideRectTop.set(midX - SIDE_RECT_RADIUS, mClipRect.top - SIDE_RECT_RADIUS, midX
                        + SIDE_RECT_RADIUS,
                mClipRect.top + SIDE_RECT_RADIUS);
        mSideRectRight.set(r - SIDE_RECT_RADIUS, midY - SIDE_RECT_RADIUS, r + SIDE_RECT_RADIUS,
                midY + SIDE_RECT_RADIUS);
        mSideRectBottom.set(midX - SIDE_RECT_RADIUS, mClipRect.bottom - SIDE_RECT_RADIUS,
                midX + SIDE_RECT_RADIUS, mClipRect.bottom + SIDE_RECT_RADIUS);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The order matters, because initClipRect reads what initImageRect computes and
        // fixClipRect then clamps the result before anything is drawn.
        initImageRect();
        initClipRect();
        fixClipRect();

        if (canvas == null || mTempBitmap == null || mTempCanvas == null) {
            return;
        }

        // The overlay is rebuilt from scratch on every draw. Without the erase, earlier positions
        // of the rect would remain visible.
        mTempBitmap.eraseColor(Color.TRANSPARENT);

        mTempCanvas.drawRect(mClipRect, clipRectPaint);
        mTempCanvas.drawRect(mClipRect, strokePaint);
        // Each CLEAR fill comes after the clip's tint and outline, and before the inner rect's own
        // outline, so the clear area is not re-tinted and its outline survives.
        mTempCanvas.drawRect(mPortraitClipRect, portraitClipRectPaint);
        mTempCanvas.drawRect(mPortraitClipRect, innerStrokePaint);

        mTempCanvas.drawRect(mLandscapeClipRect, landscapeClipRectPaint);
        mTempCanvas.drawRect(mLandscapeClipRect, innerStrokePaint);

        // The handles are drawn last so they sit on top of every cleared area.
        mTempCanvas.drawRect(mSideRectLeft, sideRectPaint);
        mTempCanvas.drawRect(mSideRectTop, sideRectPaint);
        mTempCanvas.drawRect(mSideRectRight, sideRectPaint);
        mTempCanvas.drawRect(mSideRectBottom, sideRectPaint);

        canvas.drawBitmap(mTempBitmap, 0, 0, null);
    }

    /**
     * This returns the live field rather than a copy, so a caller that changes it moves the view's
     * letterbox.
     */
    public RectF getImageRect() {
        return mImageRect;
    }

    /**
     * This returns the live field, and changing it bypasses fixClipRect until the next touch or
     * draw.
     */
    public RectF getClipRect() {
        return mClipRect;
    }

    /**
     * Must be called before the first onDraw, because initClipRect runs only once. The first four
     * values are the crop edges in view pixels, and the last four are the image rect those edges
     * were measured against.
     */
    public void setSavedClipRect(float l, float t, float r, float b, float ol, float ot, float or,
                                 float ob) {
        mSavedClipRect = new RectF();
        mSavedClipRect.left = l;
        mSavedClipRect.top = t;
        mSavedClipRect.right = r;
        mSavedClipRect.bottom = b;
        mOldImageRect = new RectF();
        mOldImageRect.left = ol;
        mOldImageRect.top = ot;
        mOldImageRect.right = or;
        mOldImageRect.bottom = ob;
    }

    /**
     * Maps the crop into the drawable's intrinsic pixels. With a 2000x1000 drawable in the image
     * rect (0,250,1000,750), both scales are 2, so the clip (218.75,250,781.25,750) becomes
     * (437.5,0,1562.5,1000). It needs a drawable and an initialized image rect.
     */
    public RectF getFinalRect() {
        RectF finalRect = new RectF();

        finalRect.set(mClipRect);

        float clipWidth = finalRect.width();
        float clipHeight = finalRect.height();

        Drawable drawable = getDrawable();
        float finalXResizeRatio = drawable.getIntrinsicWidth() / mImageRect.width();
        float finalYResizeRatio = drawable.getIntrinsicHeight() / mImageRect.height();

        finalRect.left = (finalRect.left - mImageRect.left) * finalXResizeRatio;
        finalRect.top = (finalRect.top - mImageRect.top) * finalYResizeRatio;
        finalRect.right = finalRect.left + clipWidth * finalXResizeRatio;
        finalRect.bottom = finalRect.top + clipHeight * finalYResizeRatio;

        return finalRect;
    }

    /**
     * Repeats the portrait construction from updateInnerRects, but in drawable pixels: the full
     * crop height, a width of height*mDeviceRatio, centered across.
     */
    public RectF getPortraitFinalRect() {
        RectF rect = getFinalRect();
        RectF portraitRect = new RectF();
        portraitRect.top = rect.top;
        portraitRect.bottom = rect.bottom;
        float portraitRectWidth = (portraitRect.bottom - portraitRect.top) * mDeviceRatio;
        portraitRect.left = rect.left + (rect.width() - portraitRectWidth) / 2f;
        portraitRect.right = portraitRect.left + portraitRectWidth;
        return portraitRect;
    }

    /**
     * Swaps the portrait rect's width and height and centers the result inside the crop rect in
     * drawable pixels.
     */
    public RectF getLandscapeFinalRect() {
        RectF rect = getFinalRect();
        RectF portraitRect = getPortraitFinalRect();
        RectF landscapeRect = new RectF();
        float w = portraitRect.height();
        float h = portraitRect.width();
        landscapeRect.left = rect.left + (rect.width() - w) / 2f;
        landscapeRect.right = landscapeRect.left + w;

        landscapeRect.top = rect.top + (rect.height() - h) / 2f;
        landscapeRect.bottom = landscapeRect.top + h;

        return landscapeRect;
    }

    /**
     * This is a square hit test rather than a circle: it is true when both axis distances are
     * strictly less than radius.
     */
    private static boolean near(float x1, float y1, float x2, float y2, int radius) {
        float yd = Math.abs(y1 - y2);
        float xd = Math.abs(x1 - x2);
        if (xd < radius && yd < radius) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK removes the pointer-index bits. Actions from other pointers match no case
        // and fall through to return false.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The handles are tested in the order left, top, right, bottom, so when a small
                // rect makes their hit boxes overlap, the earlier handle wins. A touch anywhere
                // else, even outside the crop, starts a move.
                if (near(mSideRectLeft.centerX(), mSideRectLeft.centerY(), x, y,
                        SIDE_RECT_TOUCH_RADIUS)) {
                    mTouchMode = TOUCH_MODE_EXPAND;
                    mExpandSide = EXPAND_LEFT;
                } else if (near(mSideRectTop.centerX(), mSideRectTop.centerY(), x, y,
                        SIDE_RECT_TOUCH_RADIUS)) {
                    mTouchMode = TOUCH_MODE_EXPAND;
                    mExpandSide = EXPAND_TOP;
                } else if (near(mSideRectRight.centerX(), mSideRectRight.centerY(), x, y,
                        SIDE_RECT_TOUCH_RADIUS)) {
                    mTouchMode = TOUCH_MODE_EXPAND;
                    mExpandSide = EXPAND_RIGHT;
                } else if (near(mSideRectBottom.centerX(), mSideRectBottom.centerY(), x, y,
                        SIDE_RECT_TOUCH_RADIUS)) {
                    mTouchMode = TOUCH_MODE_EXPAND;
                    mExpandSide = EXPAND_BOTTOM;
                } else {
                    mTouchMode = TOUCH_MODE_MOVE;
                }

                mPrevX = x;
                mPrevY = y;
                // Returning true on ACTION_DOWN keeps the later move and up events coming to this
                // listener.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = x - mPrevX;
                float dy = y - mPrevY;

                if (mTouchMode == TOUCH_MODE_EXPAND) {
                    switch (mExpandSide) {
                        case EXPAND_LEFT: {
                            // Moves only the left edge, clamps, and then grows or shrinks the
                            // height equally at top and bottom to restore the ratio. For example,
                            // width 562.5 with dx = -50 gives width 612.5 and a new height of
                            // 544.4, so 22.2 is added at each end.
                            mClipRect.left += dx;
                            fixClipRect();

                            float h = mClipRect.height();
                            float w = mClipRect.width();
                            float newHeight = w / mWallpaperRatio;
                            float dy1 = (newHeight - h) / 2;
                            mClipRect.top -= dy1;
                            mClipRect.bottom += dy1;

                            break;
                        }
                        case EXPAND_TOP: {
                            // The mirror case of the left edge: the top edge moves, and the width
                            // is corrected equally on both sides to h*mWallpaperRatio.
                            mClipRect.top += dy;
                            fixClipRect();

                            float w = mClipRect.width();
                            float h = mClipRect.height();
                            float newWidth = h * mWallpaperRatio;
                            float dx1 = (newWidth - w) / 2;
                            mClipRect.left -= dx1;
                            mClipRect.right += dx1;

                            break;
                        }
                        case EXPAND_RIGHT: {
                            mClipRect.right += dx;
                            fixClipRect();

                            float h = mClipRect.height();
                            float w = mClipRect.width();
                            float newHeight = w / mWallpaperRatio;
                            float dy1 = (newHeight - h) / 2;
                            mClipRect.top -= dy1;
                            mClipRect.bottom += dy1;

                            break;
                        }
                        case EXPAND_BOTTOM: {
                            mClipRect.bottom += dy;
                            fixClipRect();

                            float w = mClipRect.width();
                            float h = mClipRect.height();
                            float newWidth = h * mWallpaperRatio;
                            float dx1 = (newWidth - w) / 2;
                            mClipRect.left -= dx1;
                            mClipRect.right += dx1;

                            break;
                        }
                    }

                } else if (mTouchMode == TOUCH_MODE_MOVE) {
                    // All four edges move by the same amount, so the size is unchanged.
                    // fixClipRect then pushes the rect back inside the image.
                    mClipRect.left += dx;
                    mClipRect.right += dx;
                    mClipRect.top += dy;
                    mClipRect.bottom += dy;
                }
                // Runs after every branch, because the ratio correction above can push the rect
                // past the image edges.
                fixClipRect();
                mPrevX = x;
                mPrevY = y;
                invalidate();

                return true;
            }
            case MotionEvent.ACTION_UP:
                // Only a normal lift adds to the shared counter, and a cancel does not. A tap with
                // no movement still counts.
                Const.CLICKS+=1;
                // falls through
            case MotionEvent.ACTION_CANCEL: {
                mTouchMode = TOUCH_MODE_NONE;
                mExpandSide = EXPAND_NONE;
                return true;
            }
        }

        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The old letterbox is copied before initImageRect overwrites mImageRect, because the copy
        // is needed to rescale the crop.
        RectF oldImageRect = new RectF();
        oldImageRect.set(mImageRect);

        mInitImageRect = false;
        initImageRect();

        // Uses the same mapping as the restore path in initClipRect. The width ratio scales both
        // axes, which holds because the drawable's aspect ratio is the same in both image rects.
        float changeRatio = mImageRect.width() / oldImageRect.width();
        float clipWidth = mClipRect.width() * changeRatio;
        float clipHeight = mClipRect.height() * changeRatio;

        mClipRect.left -= oldImageRect.left;
        mClipRect.top -= oldImageRect.top;
        mClipRect.left = mClipRect.left * changeRatio;
        mClipRect.top = mClipRect.top * changeRatio;
        mClipRect.left += mImageRect.left;
        mClipRect.top += mImageRect.top;
        mClipRect.right = mClipRect.left + clipWidth;
        mClipRect.bottom = mClipRect.top + clipHeight;

        fixClipRect();
    }

    // Keeps the clip rect at least MIN_WALLPAPER_WIDTH wide and inside the image rect
    private void fixClipRect() {
        float delta = 0;
        boolean fixLeft = false;
        boolean fixTop = false;
        // A rect narrower than 100 is widened about its center, and its height is set to
        // 100/mWallpaperRatio. For example, with ratio 1.25 and width 80, each side grows by 10
        // and the height becomes 80.
        if (mClipRect.width() < MIN_WALLPAPER_WIDTH) {
            delta = (MIN_WALLPAPER_WIDTH - mClipRect.width()) / 2f;
            mClipRect.left -= delta;
            mClipRect.right += delta;
            delta = ((MIN_WALLPAPER_WIDTH / mWallpaperRatio) - mClipRect.height()) / 2f;
            mClipRect.top -= delta;
            mClipRect.bottom += delta;
        }

        // Shifts the rect right while keeping its width, and marks the left edge as pinned.
        if (mClipRect.left < mImageRect.left) {
            delta = mClipRect.width();
            mClipRect.left = mImageRect.left;
            mClipRect.right = mImageRect.left + delta;
            fixLeft = true;
        }
        if (mClipRect.right > mImageRect.right) {
            delta = mClipRect.width();
            mClipRect.right = mImageRect.right;
            if (!fixLeft) {
                mClipRect.left = mImageRect.right - delta;
            } else {
                delta = mClipRect.width();
                float newHeight = delta / mWallpaperRatio;
                delta = (mClipRect.height() - newHeight) / 2;
                mClipRect.top += delta;
                mClipRect.bottom -= delta;
            }
        }
        // The vertical checks run after the horizontal ones. A vertical shrink below can therefore
        // narrow the rect again around its center.
        if (mClipRect.top < mImageRect.top) {
            delta = mClipRect.height();
            mClipRect.top = mImageRect.top;
            mClipRect.bottom = mImageRect.top + delta;
            fixTop = true;
        }
        if (mClipRect.bottom > mImageRect.bottom) {
            delta = mClipRect.height();
            mClipRect.bottom = mImageRect.bottom;
            if (!fixTop) {
                mClipRect.top = mImageRect.bottom - delta;
            } else {
                delta = mClipRect.height();
                float newWidth = delta * mWallpaperRatio;
                delta = (mClipRect.width() - newWidth) / 2;
                mClipRect.left += delta;
                mClipRect.right -= delta;
            }
        }

        // Every clamp ends here, so the inner rects and handles always follow the final crop
        // position.
        updateInnerRects();
    }

    /**
     * onClipRectInit fires once, during the first draw, after mClipRect has been placed and before
     * that draw paints the overlay.
     */
    public interface OnClipRectInitListener {
        public void onClipRectInit();
    }
}
