/*
 * Tests the crop view by starting MainActivity under Robolectric with native graphics and a
 * wallpaper service answering 960x480, then sending synthetic touches and reading back rects and
 * drawn pixels. Each test builds a fresh activity through start, draws once before it reads the
 * rects, and checks against coordinates worked out from the fitted picture geometry. Const.CLICKS
 * is static and carries over between tests.
 */
package com.belnonex.wallpapersisrael;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs the crop view as MainActivity shows it: a 320x414 view holding a 96x64 picture, a 960x480
 * wallpaper (ratio 2) and a 320x470 screen (device ratio 320/470).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperSize.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomImageViewTest {

    /**
     * The 96x64 picture fitted to width 320 is 213.33 high, leaving 100.33 above and below when
     * centred.
     */
    private static final float IMAGE_TOP = (414 - 320 * 64 / 96f) / 2;
    private static final float DEVICE_RATIO = 320 / 470f;

    /**
     * Creates, starts and resumes the activity, so the view has its layout size before any test
     * draws it.
     */
    private static CustomImageView start(Intent intent) {
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity.findViewById(R.id.image_view);
    }

    private static CustomImageView start() {
        return start(new Intent());
    }

    /**
     * Renders into an ARGB bitmap the size of the view so that single pixels can be sampled.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * One move event jumps straight to the end point, and the lift happens there.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * A tolerance of 0.01 absorbs fractional values such as IMAGE_TOP.
     */
    private static void assertRect(RectF rect, float l, float t, float r, float b) {
        String message = rect.toString();
        assertEquals(message, l, rect.left, 0.01f);
        assertEquals(message, t, rect.top, 0.01f);
        assertEquals(message, r, rect.right, 0.01f);
        assertEquals(message, b, rect.bottom, 0.01f);
    }

    /**
     * Checks only containment and the wallpaper's width-to-height ratio of 2, not the position.
     */
    private static void assertInsideAtRatio(RectF clip, RectF image) {
        String message = clip + " in " + image;
        assertTrue(message, clip.left >= image.left - 0.01f && clip.right <= image.right + 0.01f
                && clip.top >= image.top - 0.01f && clip.bottom <= image.bottom + 0.01f);
        assertEquals(message, 2f, clip.width() / clip.height(), 0.01f);
    }

    /**
     * Takes the picture's top-left pixel as its colour; the catalogue test shows these colours
     * differ between pictures.
     */
    private static int pictureColour(View view, int resId) {
        return BitmapFactory.decodeResource(view.getResources(), resId).getPixel(0, 0);
    }

    /** Shrinks the clip rect by dragging its left handle 120 to the right: 200x100 at (120, 157). */
    private static void shrink(CustomImageView view) {
        // Width becomes 320 - 120 = 200, so ratio 2 gives a height of 100, kept centred on y 207.
        drag(view, 0, 207, 120, 207);
        assertRect(view.getClipRect(), 120, 157, 320, 257);
    }

    @Test
    public void showsPictureFittedWithCentredClipRectAndOverlay() {
        CustomImageView view = start();
        assertEquals(Const.IMAGES[0], shadowOf(view.getDrawable()).getCreatedFromResId());
        int[] calls = {0};
        // A null listener is accepted alongside the counting one.
        view.addOnClipRectInitListener(null);
        view.addOnClipRectInitListener(() -> calls[0]++);

        draw(view);
        Bitmap bitmap = draw(view);

        // Two draws, but initialisation is reported once.
        assertEquals(1, calls[0]);
        assertRect(view.getImageRect(), 0, IMAGE_TOP, 320, 414 - IMAGE_TOP);
        // The largest ratio-2 rect in the 320x213.33 image is 320x160, centred on y 207.
        assertRect(view.getClipRect(), 0, 127, 320, 287);
        int picture = pictureColour(view, Const.IMAGES[0]);
        assertEquals("clip centre", picture, bitmap.getPixel(160, 207));
        // On screen the portrait area is 160 high and 160*320/470 ≈ 108.9 wide around x 160, and
        // the landscape area is 160 wide and 108.9 high around y 207. So (30, 140) lies inside the
        // clip rect but outside both areas.
        assertEquals("portrait part", picture, bitmap.getPixel(140, 135));
        assertEquals("landscape part", picture, bitmap.getPixel(85, 207));
        int tint = bitmap.getPixel(30, 140);
        assertNotEquals(picture, tint);
        assertNotEquals(Color.parseColor("#00bfe1"), tint);
        assertEquals(Color.parseColor("#00bfe1"), bitmap.getPixel(4, 207));
        assertEquals(Color.parseColor("#00bfe1"), bitmap.getPixel(160, 283));
    }

    @Test
    public void dragAwayFromHandlesMovesClipRect() {
        CustomImageView view = start();
        draw(view);
        shrink(view);

        // The touch is inside the clip and away from the handles, so the whole rect shifts by
        // (-20, +10).
        drag(view, 220, 207, 200, 217);

        assertRect(view.getClipRect(), 100, 167, 300, 267);
    }

    @Test
    public void moveIsClampedOnEverySide() {
        CustomImageView view = start();
        draw(view);
        shrink(view);

        drag(view, 220, 207, -1000, -1000);
        assertRect(view.getClipRect(), 0, IMAGE_TOP, 200, IMAGE_TOP + 100);
        // The first drag left the rect at 0..200 by 100.33..200.33, so (100, 150) is inside it.
        drag(view, 100, 150, 2000, 2000);
        assertRect(view.getClipRect(), 120, 414 - IMAGE_TOP - 100, 320, 414 - IMAGE_TOP);
    }

    @Test
    public void eachHandleMovesItsEdgeAndTheOtherSideFollowsTheRatio() {
        CustomImageView view = start();
        draw(view);

        // Left edge 0 to 40 gives width 280 and height 140 about y 207. The top handle at y 157
        // then gives height 120 and width 240 about x 180. The right handle gives 200x100 about y
        // 217, and the bottom handle gives 160x80 about x 160.
        drag(view, 0, 207, 40, 207);
        assertRect(view.getClipRect(), 40, 137, 320, 277);
        drag(view, 180, 137, 180, 157);
        assertRect(view.getClipRect(), 60, 157, 300, 277);
        drag(view, 300, 217, 260, 217);
        assertRect(view.getClipRect(), 60, 167, 260, 267);
        drag(view, 160, 267, 160, 247);
        assertRect(view.getClipRect(), 80, 167, 240, 247);
    }

    @Test
    public void resizeKeepsMinimumWidthAndStaysInsideImage() {
        CustomImageView view = start();
        draw(view);
        shrink(view);

        // The width stops at 100, a height of 50 about y 207.
        drag(view, 120, 207, 1000, 207);
        assertRect(view.getClipRect(), 220, 182, 320, 232);

        // After this oversized drag and a redraw, the clip equals the starting 320x160 rect.
        drag(view, 270, 182, 270, -1000);
        draw(view);
        assertRect(view.getClipRect(), 0, 127, 320, 287);
    }

    @Test
    public void touchPicksHandleOnlyWithinTouchRadius() {
        CustomImageView view = start();
        draw(view);
        shrink(view);

        // At 18 px no handle is taken, so this becomes a move, and +10 is blocked because the
        // right edge is already at the image's right side 320. At 17 px the left handle moves:
        // width 190 and height 95 about y 207.
        drag(view, 120 + 18, 207, 120 + 28, 207);
        assertRect(view.getClipRect(), 120, 157, 320, 257);
        drag(view, 120 + 17, 207, 120 + 27, 207);
        assertRect(view.getClipRect(), 130, 159.5f, 320, 254.5f);
    }

    @Test
    public void everyFingerLiftIsCounted() {
        CustomImageView view = start();
        draw(view);
        // The count is taken relative to its value here, since earlier tests may have raised it.
        int clicks = Const.CLICKS;

        touch(view, MotionEvent.ACTION_DOWN, 160, 207);
        touch(view, MotionEvent.ACTION_UP, 160, 207);
        drag(view, 0, 207, 40, 207);
        touch(view, MotionEvent.ACTION_DOWN, 160, 207);
        touch(view, MotionEvent.ACTION_CANCEL, 160, 207);

        // The tap's lift and the drag's lift count; the cancel does not.
        assertEquals(clicks + 2, Const.CLICKS);
    }

    @Test
    public void finalRectsAreInPicturePixels() {
        CustomImageView view = start();
        draw(view);
        drag(view, 0, 207, 40, 207);

        // Screen-to-picture scale is 96/320 = 0.3. The clip 40..320 by 137..277 becomes 12..96,
        // and its 140 height becomes 42. The portrait area is 42 high around x 54, and the
        // landscape area is 42 wide with the portrait width as its height.
        float scale = 96 / 320f;
        float top = (137 - IMAGE_TOP) * scale;
        assertRect(view.getFinalRect(), 12, top, 96, top + 42);
        float portraitWidth = 42 * DEVICE_RATIO;
        assertRect(view.getPortraitFinalRect(), 54 - portraitWidth / 2, top, 54 + portraitWidth / 2, top + 42);
        assertRect(view.getLandscapeFinalRect(), 33, top + 21 - portraitWidth / 2, 75, top + 21 + portraitWidth / 2);
    }

    @Test
    @Config(qualifiers = "land")
    public void deviceRatioStaysPortraitInLandscape() {
        CustomImageView view = start();
        draw(view);

        RectF portrait = view.getPortraitFinalRect();
        // Even with the landscape qualifier, the portrait area keeps width/height 320/470.
        assertEquals(DEVICE_RATIO, portrait.width() / portrait.height(), 0.001f);
    }

    @Test
    public void savedClipRectIsScaledToImageRectAndKeptInside() {
        CustomImageView view = start();
        // The saved image rect is 160 wide, so it scales by 2 to the 320-wide image: (10, 70-50)
        // becomes (20, 40) from the image corner.
        view.setSavedClipRect(10, 70, 110, 120, 0, 50, 160, 50 + 320 / 3f);
        draw(view);
        assertRect(view.getClipRect(), 20, IMAGE_TOP + 40, 220, IMAGE_TOP + 140);

        view = start();
        // Scaled, the rect spans 200..360, past 320. It is shifted left by 40 and keeps its 160x80
        // size.
        view.setSavedClipRect(100, 100, 180, 140, 0, 50, 160, 50 + 320 / 3f);
        draw(view);
        assertRect(view.getClipRect(), 160, IMAGE_TOP + 100, 320, IMAGE_TOP + 180);
    }

    @Test
    public void sizeChangeRescalesClipRectToNewImageRect() {
        CustomImageView view = start();
        draw(view);
        shrink(view);

        // Halving the width halves the image, so offsets from the image corner halve: left 120
        // becomes 60.
        view.layout(0, 0, 160, 414);
        draw(view);

        // The image height is 106.67, so its top is 153.67.
        float top = (414 - 160 * 64 / 96f) / 2;
        assertRect(view.getImageRect(), 0, top, 160, 414 - top);
        assertRect(view.getClipRect(), 60, top + (157 - IMAGE_TOP) / 2, 160, top + (257 - IMAGE_TOP) / 2);
    }

    @Test
    public void newPictureGetsNewImageRectAndClipRectStaysInside() {
        CustomImageView view = start();
        draw(view);

        // A 50x100 picture fitted to height 414 is 207 wide, with left edge (320 - 207)/2 = 56.5.
        view.setImageBitmap(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888));
        draw(view);
        assertRect(view.getImageRect(), 56.5f, 0, 263.5f, 414);
        assertInsideAtRatio(view.getClipRect(), view.getImageRect());

        view.setImageResource(Const.IMAGES[1]);
        draw(view);
        assertRect(view.getImageRect(), 0, IMAGE_TOP, 320, 414 - IMAGE_TOP);
        assertInsideAtRatio(view.getClipRect(), view.getImageRect());
    }

    @Test
    public void intentExtraPicksPicture() {
        // Extra 11 selects the twelfth entry.
        CustomImageView view = start(new Intent().putExtra(Const.IMAGE_KEY, 11));

        assertEquals(Const.IMAGES[11], shadowOf(view.getDrawable()).getCreatedFromResId());
        assertEquals(pictureColour(view, Const.IMAGES[11]), draw(view).getPixel(160, 207));
    }

    @Test
    public void catalogueHoldsFiftyPairedPictures() {
        Resources res = start().getResources();
        assertEquals(50, Const.IMAGES.length);
        assertEquals(50, Const.SMALL_IMAGES.length);
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            String name = res.getResourceEntryName(Const.IMAGES[i]);
            assertEquals("small_" + name, res.getResourceEntryName(Const.SMALL_IMAGES[i]));
            int colour = BitmapFactory.decodeResource(res, Const.IMAGES[i]).getPixel(0, 0);
            assertEquals(name, colour, BitmapFactory.decodeResource(res, Const.SMALL_IMAGES[i]).getPixel(0, 0));
            colours.add(colour);
        }
        // Distinct colours are what let pixel checks tell pictures apart.
        assertEquals(50, colours.size());
    }

    @Test
    public void viewMadeInCodeWorksInFirstColours() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomImageView view = new CustomImageView(activity);
        view.setImageResource(Const.IMAGES[0]);
        activity.setContentView(view);
        // Running the main looper lets the layout pass size the new view before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap bitmap = draw(view);

        assertRect(view.getClipRect(), 0, 127, 320, 287);
        // Built in code, the view draws its handle in #45d8d8, not the #00bfe1 of the view made
        // from the layout.
        assertEquals(Color.parseColor("#45d8d8"), bitmap.getPixel(4, 207));
    }
}
