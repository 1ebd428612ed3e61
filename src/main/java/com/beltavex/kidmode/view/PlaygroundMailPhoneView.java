package com.beltavex.kidmode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.util.ZLog;

/**
 * Custom view class used to contain the views for the Mail Playground Key screen.
 * The background images are built once and cached in static fields.
 */
public class PlaygroundMailPhoneView extends PlaygroundConveyorBeltView {

    protected static int sHeight = 0;    // Height of entire belt with knobs
    protected static int sMarginTop = 0;
    protected static int sMarginBottom = 0;
    protected static int sMarginLeft = 5;
    protected static float sIndicatorMarginTop = 0;
    protected static float sIndicatorMarginLeft = 0;
    protected static int sPreferredHeight = 272;
    protected static int sPreferredWidth = 255;
    protected static int sPreferredMailImageHeight = 132;
    protected static int sPreferredMailImageWidth = 210;
    protected static int sPreferredShadowImageHeight = 144;
    protected static int sPreferredShadowImageWidth = 242;

    protected static float sCornerRadius = 0;   // Corner radius of the mail image border
    protected static boolean sSetupAlready = false;  // Determines if layout vars are setup
    protected static boolean sUsingPresetData = false;  // reloaded data can override preset data

    // Cached bitmaps and objects used for drawing the conveyor belt items, and background image
    protected static Bitmap sFinalBgImageMiddle = null;
    protected static Bitmap sFinalBgImageFirst = null;
    protected static Bitmap sPlayOverlay = null;
    protected static Bitmap sMailIndicator = null;
    protected static Bitmap sInboxBg = null;

    protected static RectF sImageRect = null;
    protected static Paint sPaint = null;
    protected static Path sClip = null;
    protected static RectF sRoundBorder = null;

    // Used until real metrics are provided through setViewData
    protected static int[][] VIEW_PRESET_DATA = {
        // height, width, margin bottom
        {331, 252, 47},     // Default for normalsize screens
        {361, 252, 77},     // Default for QHD screens
        {493, 380, 74},     // Default for WXGA screens
    };

    protected boolean mFirst = false; // Indicates if this is the first position
    protected boolean mDisableFirstItem = false; // Indicates if the first position is disabled

    public PlaygroundMailPhoneView(Context context) {
        super(context);
        setup();
    }

    public PlaygroundMailPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PlaygroundMailPhoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set our height (including knobs) and width here
        setMeasuredDimension(sPreferredWidth, sHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // We are overriding onDraw because we do want the background to be drawn on
        // ourself
        super.onDraw(canvas);

        // Rebuild the cached background if it has been recycled
        if(sFinalBgImageMiddle == null)
            createFinalBgImage(getResources());

        // The first position uses a background without the shadow.
        if (mFirst) {
            canvas.drawBitmap(sFinalBgImageFirst, 0, 0, null);
        } else {
            canvas.drawBitmap(sFinalBgImageMiddle, 0, 0, null);
        }

        //Draw mailbox icon
        if (mFirst && !mDisableFirstItem) {
            canvas.drawBitmap(sInboxBg, sMarginLeft, sMarginTop, null);
        }
    }

    /**
     * Must run after the Resources are available, because it reads a dimension. Every constructor
     * calls it.
     */
    protected void setup() {
        // Layout values are static and shared by every instance, so they are computed once.
        // setViewData clears sSetupAlready so that the next new instance recomputes them from the
        // real metrics.
        if(!sSetupAlready) {
            // A zero height means setData has not stored any metrics yet, so the per-screen
            // presets fill in the values.
            if(sHeight == 0)
                setViewPresetData();
            // The card is drawn as far down from the top as the bottom margin, so top and bottom
            // margins are equal.
            sMarginTop = sMarginBottom;
            // The value stored is the belt height left after the top margin. Preset normal screen:
            // 331 - 47 = 284.
            sPreferredHeight = sHeight - sMarginTop;

            // The mail card is 170/210 of the view width and its height keeps a 200:150 ratio.
            // With width 252: 252*170/210 = 204, then 204*150/200 = 153.
            sPreferredMailImageWidth = sPreferredWidth * 170 / 210;
            sPreferredMailImageHeight = sPreferredMailImageWidth * 150 / 200;
            // The shadow is slightly larger than the card. With a 204x153 card: 153*145/132 = 168
            // high and 204*235/210 = 228 wide. Integer division truncates each result.
            sPreferredShadowImageHeight = sPreferredMailImageHeight * 145 / 132;
            sPreferredShadowImageWidth = sPreferredMailImageWidth * 235 / 210;
            // Centres the card horizontally. With width 252 and card 204 the left margin is 24.
            sMarginLeft = (sPreferredWidth - sPreferredMailImageWidth)/2;
            sIndicatorMarginTop = (int) getResources().getDimension(R.dimen.medium);

            sSetupAlready = true;
        }

        // The cached bitmaps can be nulled by recycle() while the layout values stay set, so this
        // check runs even when setup is skipped.
        if(sFinalBgImageMiddle == null)
            createFinalBgImage(getResources());
    }

    protected void setViewPresetData() {
        int[] data;

        switch(deviceGraphicalScreen()) {
            case WXGA:
                data = VIEW_PRESET_DATA[2];
                break;
            case QHD:
                data = VIEW_PRESET_DATA[1];
                break;
            default:
                data = VIEW_PRESET_DATA[0];
                break;
        }
        // If this method was not called because of a reload (which sets data),
        // then we will set the data to our default, but we won't call it as a
        // reload. If we reload our metrics later, we can reload the data.
        setData(data[0], data[1], data[2]);
        // Marks the values as presets. A later successful setViewData then replaces them and
        // forces setup to run again.
        sUsingPresetData = true;
    }


    public void setFirst(boolean isFirst) {
        mFirst = isFirst;
    }

    public void setDisableFirstItem(boolean disableFirstItem) {
        mDisableFirstItem = disableFirstItem;
    }

    /**
     * Sets new metrics for the view.
     *
     * @param height Total height allowed for the conveyer belt
     * @param width Total width allowed for the conveyer belt
     * @param marginBottom Height of the UI belt place at the bottom of the screen
     */
    public static void setViewData(int height, int width, int marginBottom) {
        // Set the provided data and if it worked while preset data was in use,
        // then the setup method will be flagged to run again
        if(setData(height, width, marginBottom) && sUsingPresetData) {
            sUsingPresetData = false;

            // Since we have reloaded the data, we can reset the setup flag so we
            // will reset on our next update
            sSetupAlready = false;
        }
    }

    /**
     * Stores the given metrics if they are valid.
     *
     * @param height height in pixels of the available screen space
     * @param width width in pixels of the screen space
     * @param marginBottom height of the UI margin at the bottom
     * @return whether the data was valid and stored
     */
    private static boolean setData(int height, int width, int marginBottom) {
        boolean valid = false;
        // Non-positive sizes are rejected and nothing is stored. The margin is not checked, so a
        // zero margin is accepted.
        if(height > 0 && width > 0) {
            sHeight = height;
            sPreferredWidth = width;
            sMarginBottom = marginBottom;
            valid = true;
        }
        return valid;
    }

    /**
     * Order matters. The indicator bitmap and its left margin must exist before
     * createMailBackground draws them, and the shadow must exist before being copied into the
     * inbox image. The one Canvas is retargeted to each bitmap in turn.
     */
    protected void createFinalBgImage(Resources res) {
        ZLog.d("PlaygroundMailView", "draw final background image");
        sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sPaint.setDither(true);

        Canvas record = new Canvas();

        Bitmap conveyorBeltFirst = createConveyorBeltFirst(record, res, sPreferredWidth, sPreferredHeight);
        Bitmap conveyorBeltMiddle = createConveyorBeltMiddle(record, res, sPreferredWidth, sPreferredHeight);
        Bitmap shadow = createShadow(record, res, sPreferredShadowImageWidth, sPreferredShadowImageHeight);
        createMailIndicator(record, res);
        createMailBackground(record, res, shadow);
        createPlayOverlay(record, res);

        //Build final middle cards image
        sFinalBgImageMiddle = Bitmap.createBitmap(sPreferredWidth, sHeight, Bitmap.Config.ARGB_8888);
        record.setBitmap(sFinalBgImageMiddle);
        //Build final background image
        record.translate(0, sMarginTop);
        record.drawBitmap(conveyorBeltMiddle, 0, 0, null);
        // Only the middle image gets the shadow. The first image shows the conveyor belt alone,
        // because onDraw paints sInboxBg there.
        record.drawBitmap(shadow, sMarginLeft, 0, null);

        //Build final first card image
        sFinalBgImageFirst = Bitmap.createBitmap(sPreferredWidth, sHeight, Bitmap.Config.ARGB_8888);
        record.setBitmap(sFinalBgImageFirst);
        record.drawBitmap(conveyorBeltFirst, 0, 0, null);

        // Release the intermediate bitmaps
        conveyorBeltMiddle.recycle();
        conveyorBeltFirst.recycle();
        shadow.recycle();
    }

    protected void createMailBackground(Canvas record, Resources res, Bitmap shadow) {
        int bgColor = res.getColor(R.color.z_white);
        sPaint.setColor(bgColor);
        sPaint.setStyle(Paint.Style.FILL);
        sPaint.setAntiAlias(true);

        int width = sPreferredMailImageWidth;
        int height = sPreferredMailImageHeight;

        sInboxBg = Bitmap.createBitmap(sPreferredShadowImageWidth, sPreferredShadowImageHeight,
                Bitmap.Config.ARGB_8888);
        record.setBitmap(sInboxBg);
        record.drawBitmap(shadow, 0, 0, null);

        sImageRect = new RectF(0, 0, width, height);
        // The corner radius is 1/17 of the card height, for example 153/17 = 9. The border drawn
        // by MailImageView uses height/20 instead.
        float cornerRadius = height / 17.0f;
        record.drawRoundRect(sImageRect, cornerRadius, cornerRadius, sPaint);

        record.drawBitmap(sMailIndicator, sIndicatorMarginLeft, sIndicatorMarginTop, null);
    }

    protected void createMailIndicator(Canvas record, Resources res) {
        Drawable mailIndicator = res.getDrawable(R.drawable.mail_record_indicator_phone);
        // Right-aligns the indicator inside the card, using the top margin as the right inset so
        // both insets match.
        sIndicatorMarginLeft = sPreferredMailImageWidth - mailIndicator.getIntrinsicWidth() - sIndicatorMarginTop;
        sMailIndicator = Bitmap.createBitmap(mailIndicator.getIntrinsicWidth(),
                mailIndicator.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        record.setBitmap(sMailIndicator);
        mailIndicator.setBounds(0, 0, sMailIndicator.getWidth(), sMailIndicator.getHeight());
        mailIndicator.draw(record);
    }

    protected void createPlayOverlay(Canvas record, Resources res) {
        Drawable playOverlay = res.getDrawable(R.drawable.mail_home_play_phone_overlay);
        int width = playOverlay.getIntrinsicWidth();
        int height = playOverlay.getIntrinsicHeight();
        sPlayOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        record.setBitmap(sPlayOverlay);
        playOverlay.setBounds(0, 0, width, height);
        playOverlay.draw(record);
    }

    /**
     * Used to recycle all the static items cached in this instance
     */
    public static void recycle() {
        // recycle() does not reset sSetupAlready. The layout values stay, and the bitmaps are
        // rebuilt on the next setup or draw.
        ZLog.d("PlaygroundMailView", "Recycle static bitmaps, and null static fields");
        if(sFinalBgImageMiddle != null) {
            sFinalBgImageMiddle.recycle();
            sFinalBgImageMiddle = null;
        }

        if(sFinalBgImageFirst != null) {
            sFinalBgImageFirst.recycle();
            sFinalBgImageFirst = null;
        }
        if(sPlayOverlay != null) {
            sPlayOverlay.recycle();
            sPlayOverlay = null;
        }
        if(sMailIndicator != null)  {
            sMailIndicator.recycle();
            sMailIndicator = null;
        }
        if(sInboxBg != null) {
            sInboxBg.recycle();
            sInboxBg = null;
        }

        sPaint = null;
        sClip = null;

        sImageRect = null;
        sRoundBorder = null;
    }


    /**
     * Creates in imageview to display the mail.
     *
     * @param context the activity.
     * @return the created mailView.
     *
     */
    public MailImageView createMailImageView(Context context) {
        MailImageView imageView = new MailImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.setMargins(sMarginLeft, sMarginTop, 0, 0);
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * <code>ImageView</code> for the mail creating a rounded border around the image
     * and changing the color of the border on click/overclick.
     *
     */
    public static class MailImageView extends ImageView {

        protected static final int sHighLightedBorderWidth = 5;
        protected static final int sNormalBorderWidth = 2;
        protected static final int sNormalBorderColor = Color.parseColor("#aaaaaa");
        protected static final int sPressedBorderColor = Color.parseColor("#333333");
        protected static final int sHighlightedBorderColor = Color.parseColor("#FFCC00");
        protected static final int sHightlightedPressedColor = Color.parseColor("#CAA200");

        protected Bitmap mMailBitmap = null;
        protected Canvas mCanvas = null;

        // Flag used to let the view know that it's the first in the series
        protected boolean mFirst = false;
        protected boolean mDisableFirstItem = false;

        protected int mBorderColor = sNormalBorderColor;
        protected int mPressedColor = sPressedBorderColor;
        protected int mNormalColor = sNormalBorderColor;
        protected int mBorderWidth = sNormalBorderWidth;

        private MailImageView(Context context) {
            super(context);
            createRoundBorder();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The measured size is fixed to the card size, whatever the parent requests.
            setMeasuredDimension(sPreferredMailImageWidth, sPreferredMailImageHeight);
        }
        protected void createRoundBorder() {
            // The rect and radius are static. They are computed from the card size current at
            // first use and are rebuilt only after recycle() nulls them.
            if (sRoundBorder == null) {
                float extraSpace = 1f;
                // Insets the border by 1px so the stroke is not clipped at the view edges. The
                // bitmap created from this rect is therefore 2px smaller than the card in each
                // dimension.
                sRoundBorder = new RectF(extraSpace, extraSpace,
                        sPreferredMailImageWidth - extraSpace, sPreferredMailImageHeight - extraSpace);
                sCornerRadius = sRoundBorder.height()/20.0f;
            }
        }

        public void setFirst(boolean first) {
            mFirst = first;
            // A first item is always shown as read, with the normal border.
            setRead(true);
        }

        public void setDisableFirstItem(boolean disableFirstItem) {
            mDisableFirstItem = disableFirstItem;
        }

        public void setRead(boolean read) {
            if (read) {
                mNormalColor = sNormalBorderColor;
                mPressedColor = sPressedBorderColor;
                mBorderWidth = sNormalBorderWidth;
            } else {
                mNormalColor = sHighlightedBorderColor;
                mPressedColor = sHightlightedPressedColor;
                mBorderWidth = sHighLightedBorderWidth;
            }
            // The visible colour is reset to the new normal colour, which drops any pressed state.
            mBorderColor = mNormalColor;
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            // A null drawable is ignored, and the previous image stays cached.
            if (drawable != null) {
                drawAndCacheMailImage(drawable);
                invalidate();
            }
        }
        @Override
        public void setImageResource(int resId) {
            Drawable image = getResources().getDrawable(resId);
            drawAndCacheMailImage(image);
            invalidate();
        }

        public int getBorderColor() {
            return mBorderColor;
        }

        public int getBorderWidth() {
            return mBorderWidth;
        }

        protected void drawAndCacheMailImage(Drawable gameImage) {
            if (mCanvas == null) {
                mCanvas = new Canvas();
            }
            if (mMailBitmap == null) {
                createRoundBorder();
                // The bitmap is allocated once per view and reused. Later images draw over it
                // without clearing, so transparent areas keep the previous image.
                mMailBitmap = Bitmap.createBitmap((int) sRoundBorder.width(),
                        (int) sRoundBorder.height(), Bitmap.Config.ARGB_8888);
                mCanvas.setBitmap(mMailBitmap);
            }
            drawMailImage(mCanvas, gameImage);
        }
        protected void drawMailImage(Canvas record, Drawable gameImage) {
            if (sRoundBorder == null) {
                createRoundBorder();
            }
            // The clip path is cached statically. It uses the sRoundBorder and sCornerRadius
            // current when it was first built.
            if (sClip == null) {
                sClip = new Path();
                sClip.addRoundRect(sRoundBorder, sCornerRadius, sCornerRadius, Path.Direction.CCW);
            }
            // The save count is captured so the clip is always removed, whichever branch draws.
            int saveCount = record.getSaveCount();
            record.save();
            record.clipPath(sClip, Region.Op.INTERSECT);
            if (mFirst) {
                // For the first item the image is drawn square, its side equal to the bitmap
                // height, and centred horizontally. With 202x151: (202-151)/2 = 25.
                int marginLeft = (mMailBitmap.getWidth() - mMailBitmap.getHeight())/2;
                gameImage.setBounds(marginLeft, 0,
                        mMailBitmap.getHeight() + marginLeft, mMailBitmap.getHeight());
            } else {
                gameImage.setBounds(0, 0, mMailBitmap.getWidth(), mMailBitmap.getHeight());
            }
            gameImage.draw(record);
            if (mFirst) {
                record.drawBitmap(sMailIndicator, sIndicatorMarginLeft, sIndicatorMarginTop, null);
            } else {
                drawPlayOverlay(record);
            }
            record.restoreToCount(saveCount);
        }


        protected void drawPlayOverlay(Canvas record) {
            if (sPlayOverlay != null) {
                // The overlay sits in the bottom-right with a 5% of width inset. With width 202
                // the inset is 10.
                int margin = mMailBitmap.getWidth() * 5 / 100;
                int top = mMailBitmap.getHeight() - sPlayOverlay.getHeight() - margin;
                int left = mMailBitmap.getWidth() - sPlayOverlay.getWidth() - margin;
                record.drawBitmap(sPlayOverlay, left, top, null);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mMailBitmap != null) {
                canvas.drawBitmap(mMailBitmap, 0, 0, null);
            }
            drawRoundBorder(canvas);
        }

        protected void drawRoundBorder(Canvas canvas) {
            // Nothing is drawn when the first item is disabled or when the static resources have
            // been recycled. The shared paint is restyled here for strokes, and
            // createMailBackground sets the fill again whenever it runs.
            if((mDisableFirstItem && mFirst)
                    || sRoundBorder == null || sPaint == null)
                return;

            sPaint.setStyle(Paint.Style.STROKE);
            sPaint.setColor(mBorderColor);
            sPaint.setStrokeWidth(mBorderWidth);
            canvas.drawRoundRect(sRoundBorder, sCornerRadius, sCornerRadius, sPaint);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBorderColor = mPressedColor;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mBorderColor = mNormalColor;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Reset the border once the touch leaves the image
                    if (sRoundBorder != null && !sRoundBorder.contains(event.getX(), event.getY())) {
                            mBorderColor = mNormalColor;
                            invalidate();
                        }
                    break;
            }
            // The event is always passed to the superclass, so click handling is unaffected by the
            // colour changes.
            return super.dispatchTouchEvent(event);
        }
    }
}
