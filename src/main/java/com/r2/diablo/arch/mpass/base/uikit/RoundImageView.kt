/*
 * Image view that clips what it draws to a rounded rectangle or a circle, with an optional border
 * along that shape. onSizeChanged builds the clip path from the size, padding and radii, and the
 * setRadius calls rebuild it once a size exists. draw renders into an offscreen layer, paints the
 * border, then erases everything outside the path. When a fix mode is set, onMeasure sizes the
 * view from the drawable's aspect ratio.
 */
package com.r2.diablo.arch.mpass.base.uikit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.arch.mpass.base.utils.Reflector
import kotlin.jvm.JvmOverloads
import kotlin.math.min

class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = -1) :
    MGImageView(context, attrs, defStyle) {
    companion object {
        /**
         * fix_mode values: 1 keeps the measured width and derives the height; any other set value
         * derives the width from the height.
         */
        private const val FIXED_WIDTH = 1
        private const val FIXED_HEIGHT = 2
    }

    /**
     * Corner radii as x,y pairs in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private val radii = FloatArray(8)

    /**
     * Border color; -0x1 is opaque white in ARGB.
     */
    private var mStrokeColor = -0x1

    private val mEdgeFix = 10

    /**
     * -1 means no aspect-ratio sizing, so onMeasure defers to the superclass.
     */
    private var mMode = -1

    /**
     * Full view bounds, set in onSizeChanged; it is null until the first layout, which the radius
     * setters check before rebuilding.
     */
    private var mLayer: RectF? = null

    private var mRoundAsCircle = false

    private val mStrokeWidth: Int

    private val mClipPath: Path

    private val mPaint: Paint

    /**
     * Shared paint modes: destination-out erases, source-over paints on top, and destination-in
     * keeps only the overlap.
     */
    private val mDOXfer: Xfermode

    private val mSOXfer: Xfermode

    private val mDIXfer: Xfermode

    private val imageViewMaxHeight: Int
        get() {
            // Uses the public getter from API 16; older versions read the field through Reflector.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                maxHeight
            } else {
                (Reflector.on(this).field("mMaxHeight").get() as Number).toInt()
            }
        }

    private val imageViewMaxWidth: Int
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                maxWidth
            } else {
                (Reflector.on(this).field("mMaxWidth").get() as Number).toInt()
            }
        }

    /**
     * Each corner attribute falls back to round_corner, which falls back to 0, so one attribute
     * can set all four corners.
     */
    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView)
        mRoundAsCircle = a.getBoolean(R.styleable.RoundImageView_round_as_circle, false)
        mStrokeColor = a.getColor(R.styleable.RoundImageView_round_stroke_color, -0x1)
        mStrokeWidth =
            a.getDimensionPixelSize(R.styleable.RoundImageView_round_stroke_width, 0)
        val defRadius =
            a.getDimensionPixelSize(R.styleable.RoundImageView_round_corner, 0)
        val defTopLeftRadius =
            a.getDimensionPixelSize(R.styleable.RoundImageView_round_corner_top_left, defRadius)
        val defTopRightRadius =
            a.getDimensionPixelSize(R.styleable.RoundImageView_round_corner_top_right, defRadius)
        val defBottomLeftRadius =
            a.getDimensionPixelSize(R.styleable.RoundImageView_round_corner_bottom_left, defRadius)
        val defBottomRightRadius =
            a.getDimensionPixelSize(R.styleable.RoundImageView_round_corner_bottom_right, defRadius)

        mMode = a.getInt(R.styleable.RoundImageView_fix_mode, -1)

        a.recycle()

        radii[0] = defTopLeftRadius.toFloat()
        radii[1] = defTopLeftRadius.toFloat()
        radii[2] = defTopRightRadius.toFloat()
        radii[3] = defTopRightRadius.toFloat()
        radii[4] = defBottomRightRadius.toFloat()
        radii[5] = defBottomRightRadius.toFloat()
        radii[6] = defBottomLeftRadius.toFloat()
        radii[7] = defBottomLeftRadius.toFloat()

        mClipPath = Path()
        mPaint = Paint()
        mPaint.color = -0x1
        mPaint.isAntiAlias = true
        mDOXfer = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        mSOXfer = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        mDIXfer = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }


    override fun draw(canvas: Canvas) {
        // Drawing into a separate layer keeps the erase modes below from clearing what lies behind
        // the view.
        canvas.saveLayer(mLayer, null, Canvas.ALL_SAVE_FLAG)
        super.draw(canvas)
        // The stroke is centered on the path at twice the set width, so after clipping only the
        // inner half shows: a 4 px width paints 8 px and 4 px stay visible. The first pass clears
        // the image under the stroke, so the border color is not blended with it.
        if (mStrokeWidth > 0) {
            mPaint.xfermode = mDOXfer
            mPaint.color = -0x1
            mPaint.strokeWidth = (mStrokeWidth * 2).toFloat()
            mPaint.style = Paint.Style.STROKE
            canvas.drawPath(mClipPath, mPaint)

            mPaint.xfermode = mSOXfer
            mPaint.color = mStrokeColor
            mPaint.style = Paint.Style.STROKE
            canvas.drawPath(mClipPath, mPaint)

        }
        mPaint.color = -0x1
        mPaint.style = Paint.Style.FILL
        // Both branches leave only the pixels inside mClipPath; the later one erases the layer
        // rectangle minus the path instead of masking with the path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // 选取dst中中和src重合部分显示。
            mPaint.xfermode = mDIXfer
            canvas.drawPath(mClipPath, mPaint)
        } else {
            // 删除dst中和src的重合部分
            mPaint.xfermode = mDOXfer

            val clipPath = Path()
            // Needs mLayer from onSizeChanged, so draw must come after the first size change.
            clipPath.addRect(0f, 0f, mLayer!!.width().toInt().toFloat(), mLayer!!.height().toInt().toFloat(), Path.Direction.CW)
            clipPath.op(mClipPath, Path.Op.DIFFERENCE)
            canvas.drawPath(clipPath, mPaint)
        }
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var drawableWidth = 0
        var drawableHeight = 0
        // Aspect sizing needs a drawable, a set mode and positive intrinsic sizes. Otherwise the
        // superclass measures, for example for a color drawable that reports -1.
        if (drawable != null && mMode != -1) {
            drawableWidth = drawable.intrinsicWidth
            drawableHeight = drawable.intrinsicHeight
        }
        if (drawableWidth > 0 && drawableHeight > 0) {
            var viewWidth: Int
            var viewHeight: Int
            // Example: a width spec size of 300 and a 200x100 drawable give a height of
            // ceil(300*100/200) = 150. Only the spec size is read, whatever its mode, and the max
            // width and height cap both results.
            if (mMode == FIXED_WIDTH) {
                viewWidth = View.MeasureSpec.getSize(widthMeasureSpec)
                viewHeight = Math.ceil((viewWidth.toFloat() * drawableHeight / drawableWidth).toDouble()).toInt()
            } else {
                viewHeight = View.MeasureSpec.getSize(heightMeasureSpec)
                viewWidth = Math.ceil((viewHeight.toFloat() * drawableWidth / drawableHeight).toDouble()).toInt()
            }
            setMeasuredDimension(
                Math.min(viewWidth, imageViewMaxWidth),
                Math.min(viewHeight, imageViewMaxHeight)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The layer covers the whole view, while the shape is inset by the padding.
        mLayer = RectF(0f, 0f, w.toFloat(), h.toFloat())

        val viewRect = RectF()
        viewRect.left = paddingLeft.toFloat()
        viewRect.top = paddingTop.toFloat()
        viewRect.right = (w - paddingRight).toFloat()
        viewRect.bottom = (h - paddingBottom).toFloat()
        mClipPath.reset()
        // Circle mode ignores radii. The radius is half the shorter padded side and the center is
        // the view center, so 200x100 with no padding gives radius 50 at (100, 50).
        if (mRoundAsCircle) {
            val roundRadius = min(viewRect.width(), viewRect.height()) / 2

            val roundCenter = PointF((w / 2).toFloat(), (h / 2).toFloat())
            mClipPath.addCircle(roundCenter.x, roundCenter.y, roundRadius.toFloat(), Path.Direction.CW)
            // Two move points outside the view by mEdgeFix; with no segments after them they draw
            // nothing.
            mClipPath.moveTo((-mEdgeFix).toFloat(), (-mEdgeFix).toFloat())
            mClipPath.moveTo((w + mEdgeFix).toFloat(), (h + mEdgeFix).toFloat())
        } else {
            mClipPath.addRoundRect(viewRect, radii, Path.Direction.CW)
        }
    }

    /**
     * Sets all four corners. It takes effect at once if the view already has a size, or else when
     * onSizeChanged builds the path.
     */
    fun setRadius(radius: Int) {
        radii[0] = radius.toFloat()
        radii[1] = radius.toFloat()
        radii[2] = radius.toFloat()
        radii[3] = radius.toFloat()
        radii[4] = radius.toFloat()
        radii[5] = radius.toFloat()
        radii[6] = radius.toFloat()
        radii[7] = radius.toFloat()
        rebuildRoundRectPath()
        invalidate()
    }

    /**
     * Parameters go clockwise from top-left, matching the order of radii.
     */
    fun setRadius(tlRadius: Int, trRadius: Int, brRadius: Int, blRadius: Int) {
        radii[0] = tlRadius.toFloat()
        radii[1] = radii[0]
        radii[2] = trRadius.toFloat()
        radii[3] = radii[2]
        radii[4] = brRadius.toFloat()
        radii[5] = radii[4]
        radii[6] = blRadius.toFloat()
        radii[7] = radii[6]
        rebuildRoundRectPath()
        invalidate()
    }

    private fun rebuildRoundRectPath() {
        // Does nothing before the first layout or in circle mode, since the circle path does not
        // use radii.
        val layer = mLayer ?: return
        if (mRoundAsCircle) return
        mClipPath.reset()
        mClipPath.addRoundRect(
            RectF(paddingLeft.toFloat(), paddingTop.toFloat(), layer.width() - paddingRight, layer.height() - paddingBottom),
            radii, Path.Direction.CW
        )
    }

}
