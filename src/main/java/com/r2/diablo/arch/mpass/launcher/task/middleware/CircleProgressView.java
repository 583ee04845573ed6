/*
 * Draws a circular progress ring: a full background ring, a progress arc whose sweep is
 * proportional to progress over max, and an optional filled inner disc. The constructor reads
 * stroke widths, colors, start progress and the inner color from the CircularProgressView
 * styleable. onMeasure then fits a square arc rectangle, the disc center and radius, and rebuilds
 * the gradient shader from the measured size; onDraw only paints from those cached values. Setters
 * change paints or values and invalidate, and mColorArray is kept so that a gradient survives
 * later measure passes until a single progress color clears it.
 */
package com.r2.diablo.arch.mpass.launcher.task.middleware;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.r2.diablo.arch.mpass.launcher.R;

/**
 * 进度圆环自定义控件
 */
public class CircleProgressView extends View {

    //圆环宽
    private float mRingWidth;
    // 背景画笔
    private final Paint mBackPaint;
    //进度画笔
    private final Paint mProgPaint;
    // 内圆画笔
    private Paint mInnerCirclePaint;

    //圆环大小
    private final RectF mRectF = new RectF();
    //最大进度
    private int mMax = 100;
    //进度
    private int mProgress;

    // 内圆点 xy
    private Point mInnerPoint = new Point();
    // 内圆半径
    private int mInnerCircleRadius;
    // 是否需要绘制内圆
    private boolean mNeedInnerCircle;

    // 渐变色集合
    private int[] mColorArray;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取配置
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView);

        //初始化圆环画笔
        mBackPaint = new Paint();
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackPaint.setAntiAlias(true);
        mBackPaint.setDither(true);

        // Dimension defaults of 5 are pixels, since getDimension returns a pixel value. mRingWidth
        // below keeps the wider of the two XML widths and is set only here, so setBackWidth and
        // setProgWidth do not change the inner disc radius.
        float ringWidth = typedArray.getDimension(R.styleable.CircularProgressView_backWidth, 5);
        mBackPaint.setStrokeWidth(ringWidth);
        mBackPaint.setColor(typedArray.getColor(R.styleable.CircularProgressView_backColor, Color.LTGRAY));

        //初始化进度画笔
        mProgPaint = new Paint();
        mProgPaint.setStyle(Paint.Style.STROKE);
        mProgPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgPaint.setAntiAlias(true);
        mProgPaint.setDither(true);

        float progWidth = typedArray.getDimension(R.styleable.CircularProgressView_progWidth, 5);
        mProgPaint.setStrokeWidth(progWidth);
        mProgPaint.setColor(typedArray.getColor(R.styleable.CircularProgressView_progColor, Color.BLUE));

        // 最大线宽
        mRingWidth = Math.max(progWidth, ringWidth);

        // 起始渐变色
        int startColor = typedArray.getColor(R.styleable.CircularProgressView_progStartColor, Color.WHITE);
        // 末尾渐变色
        int firstColor = typedArray.getColor(R.styleable.CircularProgressView_progFirstColor, Color.WHITE);
        // White is also the default for both gradient attributes, so it acts as the not-set
        // marker: the gradient is kept only when both colors are something other than white,
        // otherwise progColor alone paints the arc.
        if (startColor != Color.WHITE && firstColor != Color.WHITE) {
            mColorArray = new int[]{startColor, firstColor};
        } else {
            mColorArray = null;
        }

        // The XML start progress is not clamped to mMax here, unlike in setProgress.
        mProgress = typedArray.getInteger(R.styleable.CircularProgressView_progress, 0);

        // 内色圆色值
        int innerColor = typedArray.getColor(R.styleable.CircularProgressView_innerColor, Color.TRANSPARENT);
        // A transparent inner color, which is also the default, means no disc, and
        // mInnerCirclePaint stays null until setInnerCircleBackColor creates it.
        if (innerColor == Color.TRANSPARENT) {
            mNeedInnerCircle = false;
        } else {
            mNeedInnerCircle = true;
            mInnerCirclePaint = new Paint();
            mInnerCirclePaint.setStyle(Paint.Style.FILL);
            mInnerCirclePaint.setAntiAlias(true);
            mInnerCirclePaint.setDither(true);
            mInnerCirclePaint.setColor(innerColor);
        }
        typedArray.recycle();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Angles run clockwise from the 3 o'clock position, so the progress arc starts at 275
        // degrees, just past the top, and is drawn after the background so it lies over it. The
        // sweep uses integer math: progress 25 of max 100 gives 360*25/100 = 90 degrees, and a max
        // of 0 draws no arc instead of dividing by zero.
        super.onDraw(canvas);
        //绘制圆环背景
        canvas.drawArc(mRectF, 0, 360, false, mBackPaint);

        //绘制前景
        canvas.drawArc(mRectF, 275, mMax > 0 ? 360 * mProgress / mMax : 0, false, mProgPaint);
        // 如果需要绘制内圆
        if (mNeedInnerCircle) {
            //绘制内圆
            canvas.drawCircle(mInnerPoint.x, mInnerPoint.y, mInnerCircleRadius, mInnerCirclePaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Work out the width and the height of the view
        final int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // The arc path runs through the middle of the stroke, so subtracting the wider stroke
        // width leaves half a stroke of room on each side. Example: 200x200 content with strokes 5
        // and 10 gives diameter 190 and a rect from 5 to 195, so the 10 px stroke reaches exactly
        // 0 to 200. The setters only invalidate, so new stroke widths reach this rect only on the
        // next layout pass.
        final int diameter =
                (int) (Math.min(viewWidth, viewHeight) - Math.max(mBackPaint.getStrokeWidth(), mProgPaint.getStrokeWidth()));

        // Centers the square in the content area of a non-square view: content 300 wide and 200
        // high with diameter 190 gives left = (300-190)/2 = 55 and top = 5.
        final int rectLeft = getPaddingLeft() + (viewWidth - diameter) / 2;
        final int rectTop = getPaddingTop() + (viewHeight - diameter) / 2;

        mRectF.set(rectLeft, rectTop,
                rectLeft + diameter, rectTop + diameter);
        mInnerPoint.set(rectLeft + diameter / 2, rectTop + diameter / 2);
        // The disc radius stops at the inner edge of the wider ring: diameter 190 with mRingWidth
        // 10 gives (190-10)/2 = 90.
        mInnerCircleRadius = (int) ((diameter - mRingWidth) / 2);

        // The gradient runs vertically from y 0 to the measured width, so it depends on size and
        // is rebuilt on each measure.
        if (mColorArray != null && mColorArray.length > 1) {
            // 添加线性渐变
            mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), mColorArray, null, Shader.TileMode.MIRROR));
        }
    }

    //设置进度背景颜色
    public void setBackColor(@ColorRes int colorId) {
        mBackPaint.setColor(ContextCompat.getColor(getContext(), colorId));
        invalidate();
    }

    //设置进度背景宽度
    public void setBackWidth(int width) {
        mBackPaint.setStrokeWidth(width);
        invalidate();
    }

    //设置进度颜色
    public void setProgColor(@ColorRes int colorId) {
        mProgPaint.setColor(ContextCompat.getColor(getContext(), colorId));
        // Clearing both the shader and mColorArray stops the next onMeasure from putting a
        // gradient back over the plain color.
        mProgPaint.setShader(null);
        mColorArray = null;
        invalidate();
    }

    //设置进度渐变色
    public void setProgColor(@ColorRes int colorId0, @ColorRes int colorId1) {
        mColorArray = new int[]{ContextCompat.getColor(getContext(), colorId0), ContextCompat.getColor(getContext(), colorId1)};
        // Before the first measure getMeasuredWidth is 0; the stored mColorArray lets onMeasure
        // rebuild the shader with the real size.
        mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), mColorArray, null, Shader.TileMode.MIRROR));
        invalidate();
    }

    // 设置渐变色集合
    public void setProgColor(@ColorRes int[] colorArray) {
        // A null array or one with fewer than two colors is ignored and leaves the current paint
        // untouched, since LinearGradient needs at least two colors.
        if (colorArray != null && colorArray.length >= 2) {
            mColorArray = new int[colorArray.length];
            for (int i = 0; i < colorArray.length; i++) {
                mColorArray[i] = ContextCompat.getColor(getContext(), colorArray[i]);
            }
            mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), mColorArray, null, Shader.TileMode.MIRROR));
            invalidate();
        }
    }

    //设置进度宽度
    public void setProgWidth(int width) {
        mProgPaint.setStrokeWidth(width);
        invalidate();
    }

    //设置进度最大值
    public void setMax(int max) {
        // Negative values become 0, which onDraw treats as no arc. This neither redraws nor
        // re-clamps the current progress, so call it before setProgress.
        mMax = max >= 0 ? max : 0;
    }

    //设置进度
    public void setProgress(int progress) {
        // Only the upper bound is enforced: 150 with max 100 stores 100, while a negative value is
        // stored as is.
        mProgress = progress > mMax ? mMax : progress;
        invalidate();
    }

    /**
     * 设置内圆颜色
     * @param colorId 颜色id
     */
    public void setInnerCircleBackColor(@ColorRes int colorId) {
        // The paint is created on demand because the constructor leaves it null when no inner
        // color was set in XML. Any call here turns the disc on, and nothing in this class turns
        // it off again.
        if (mInnerCirclePaint == null) {
            mInnerCirclePaint = new Paint();
            mInnerCirclePaint.setStyle(Paint.Style.FILL);
            mInnerCirclePaint.setAntiAlias(true);
            mInnerCirclePaint.setDither(true);
        }
        mInnerCirclePaint.setColor(ContextCompat.getColor(getContext(), colorId));
        mNeedInnerCircle = true;
        invalidate();
    }
}
