/*
 * Draws a record button as three centred layers: a filled background circle, a filled centre point
 * and a progress arc, animated while the user holds it. A touch-down starts one set that grows the
 * background radius, shrinks the point radius and runs progress from 0 to maxProgress. Release or
 * cancel stops that set and starts a short reset set that runs from the current values back to the
 * starting ones. Every touch event also goes to a gesture detector whose listener turns long
 * presses and confirmed taps into OnProgressTouchListener callbacks and sets longPressed, which
 * handleRelease reads before sending actionUp. Radii left at -1 by the attributes are filled in
 * from the measured size, and all animators are built lazily on first use, so each takes the field
 * values it finds at that moment.
 */
package com.qb.effect.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import com.qb.camera.R.styleable
import com.shuyu.lpxja.R

/**
 * 拍摄按钮：按下时背景圆放大、中心点缩小，并绘制进度圆环
 */
class CameraButton : View {
    /**
     * Each animator is built on first access and reads its duration and start and end values from
     * the fields at that moment, so later changes to maxProgress, radii or durations do not reach
     * an animator already created.
     */
    private val progressAnimator: ValueAnimator by lazy { progressAnimFactory() }
    private val backgroundAnimator: ValueAnimator by lazy {
        backgroundAnimFactory()
    }
    private val pointAnimator: ValueAnimator by lazy { pointAnimFactory() }
    private val animatorSet: AnimatorSet by lazy { animSetFactory() }
    private val resetBackgroundAnimator: ValueAnimator by lazy { resetBackgroundAnimFactory() }
    private val resetPointAnimator: ValueAnimator by lazy { resetPointAnimFactory() }
    private val resetProgressAnimator: ValueAnimator by lazy { resetProgressAnimFactory() }
    private val resetAnimatorSet: AnimatorSet by lazy { resetAnimSetFactory() }
    /**
     * Size used for drawing and for the default radii, as computed by measureSize; the measured
     * dimensions themselves are left to View's default handling in super.onMeasure.
     */
    private var height = 0
    private var width = 0

    /**
     * 绘制用画笔
     */
    private val paint = Paint()
    /**
     * 当前进度
     */
    var progress = 0
        set(value) {
            field = value
            // Every assignment, including each frame of the progress animators, requests a redraw;
            // during a press this is what repaints the growing background, whose update lambda
            // only stores the radius.
            invalidate()
        }

    /**
     * 标记按钮被长按住
     */
    var longPressed = false
    /**
     * 外部设置监听器
     */
    var progressTouchListener: OnProgressTouchListener? = null

    /**
     * 最大进度值
     */
    var maxProgress = 100

    /**************************************外部圆形背景****************************************/
    /**
     * 默认背景颜色
     */
    @ColorInt
    var circleBackgroundColor: Int = 0
    /**
     * 背景圆形的初始半径
     */
    var initialRadius = 0
    /**
     * 背景圆形当前的动态半径
     */
    var backgroundRadius: Float = 0f

    /**
     * 按下后背景圆形放大到达的半径大小
     */
    var targetRadius: Int = 0
    /**
     * 按下后背景圆形放大到目标大小的过程执行时间
     */
    var backgroundDuration: Long = 0

    /**************************************内部圆形****************************************/
    /**
     * 中心点颜色
     */
    @ColorInt
    var pointColor: Int = 0

    /**
     * 中心点起始半径
     */
    var pointStartRadius: Int = 0
    /**
     * 中心点最终半径
     */
    var pointEndRadius: Int = 0

    /**
     * Radius of the centre point drawn each frame; it moves from pointStartRadius toward
     * pointEndRadius while pressed and back on release.
     */
    var pointRadius: Float = 0f

    /**
     * Milliseconds for the point to shrink; the attribute default is 300.
     */
    var pointDuration: Long = 0

    /**************************************进度条显示****************************************/
    /**
     * 进度条显示颜色
     */
    @ColorInt
    var progressColor: Int = 0

    /**
     * 进度条宽度
     */
    var strokeWidth: Int = 0
    /**
     * 进度条起始绘制角度
     */
    var startAngle: Int = 0
    /**
     * Milliseconds for progress to go from 0 to maxProgress; the default is 10000, converted to
     * Long when the animator is built.
     */
    var progressDuration: Int = 0

    /**
     * Created in the constructor around CameraButtonGestureListener and fed every touch event.
     */
    private var gestureDetector: GestureDetectorCompat? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        // Attributes are read by position in the CameraRecordButton styleable array; an absent
        // dimension comes back as -1, which onMeasure later replaces with a size-based default.
        val ta = context.obtainStyledAttributes(attrs, styleable.CameraRecordButton)

        circleBackgroundColor = ta.getColor(0, ContextCompat.getColor(context, R.color.color_white_70))
        initialRadius = ta.getDimensionPixelSize(2, -1)
        // The current radius starts at the configured one; if that is -1, onMeasure overwrites
        // both.
        backgroundRadius = initialRadius.toFloat()
        targetRadius = ta.getDimensionPixelSize(3, -1)
        backgroundDuration = ta.getInt(1, 500).toLong()

        pointColor = ta.getColor(4, Color.WHITE)
        pointStartRadius = ta.getDimensionPixelSize(6, -1)
        pointEndRadius = ta.getDimensionPixelSize(7, -1)

        pointRadius = pointStartRadius.toFloat()
        pointDuration = ta.getInt(5, 300).toLong()

        progressColor = ta.getColor(8, Color.parseColor("#27B24A"))
        strokeWidth = ta.getDimensionPixelSize(11, -1)
        startAngle = ta.getInt(10, 270)
        progressDuration = ta.getInt(9, 10000)
        // recycle comes after the last read, because the TypedArray must not be read once
        // recycled.
        ta.recycle()

        gestureDetector = GestureDetectorCompat(context, CameraButtonGestureListener(this@CameraButton)).apply {
            setIsLongpressEnabled(true)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        height = measureSize(heightMeasureSpec)
        width = measureSize(widthMeasureSpec)

        // Defaults are filled only once both sides are non-zero, and only for values still at -1,
        // so attribute values take precedence. For a 200x300 view the shorter side is 200 and half
        // is 100, giving initialRadius 80, targetRadius 100, pointStartRadius 60 and
        // pointEndRadius 40.
        if (height != 0 && width != 0) {
            if (initialRadius == -1) {
                // min / 2 is integer division before the double multiply, so 201 and 200 give the
                // same half, 100.
                initialRadius = Math.ceil(Math.min(height, width) / 2 * 0.8).toInt()
                // The current radius is reset with it so the first frame draws the default size.
                backgroundRadius = initialRadius.toFloat()
            }
            if (targetRadius == -1) {
                targetRadius = Math.min(height, width) / 2
            }
            if (pointStartRadius == -1) {
                pointStartRadius = Math.ceil(Math.min(height, width) / 2 * 0.6).toInt()
                pointRadius = pointStartRadius.toFloat()
            }
            if (pointEndRadius == -1) {
                pointEndRadius = Math.ceil(Math.min(height, width) / 2 * 0.4).toInt()
            }
            if (strokeWidth == -1) {
                // Ring width of 9 pixels when the attribute is absent.
                strokeWidth = 9
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * UNSPECIFIED yields a fixed 150 pixels, while AT_MOST and EXACTLY take the spec size as
     * given, so wrap_content receives all the space the parent offers.
     */
    private fun measureSize(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        var specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.UNSPECIFIED -> specSize = 150
            MeasureSpec.AT_MOST, MeasureSpec.EXACTLY -> {
            }
            else -> specSize = 0
        }
        return specSize
    }

    /**
     * Layers are painted in order (background, point, arc), so each paints over the previous one
     * and the ring sits on top.
     */
    override fun onDraw(canvas: Canvas) {
        // 外部背景
        paint.color = circleBackgroundColor
        paint.style = Paint.Style.FILL
        canvas.drawCircle(floatViewWidth / 2, floatViewHeight / 2, backgroundRadius, paint)

        // 中心点
        paint.color = pointColor
        paint.style = Paint.Style.FILL
        canvas.drawCircle(floatViewWidth / 2, floatViewHeight / 2, pointRadius, paint)

        // drawProgress
        val sweepAngle = progress.toFloat() / maxProgress
        // sweepAngle is the completed fraction, not degrees, and drawArc scales it by 360:
        // progress 25 of 100 gives 0.25 and a 90-degree arc.
        paint.color = progressColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth.toFloat()
        // A circle on the centre, inset by half the stroke so the ring's outer edge meets the
        // shorter side's bounds instead of being clipped.
        val halfStroke = strokeWidth / 2.0f
        // For a 200x300 view with stroke 9, halfStroke is 4.5 and ringRadius is 100 - 4.5 = 95.5,
        // so the stroke's outer edge sits 100 from the centre.
        val ringRadius = Math.min(floatViewWidth, floatViewHeight) / 2 - halfStroke
        // Canvas angles run clockwise from the 3 o'clock direction, so the default startAngle of
        // 270 begins at the top; useCenter false draws only the arc, not a wedge.
        canvas.drawArc(floatViewWidth / 2 - ringRadius, floatViewHeight / 2 - ringRadius, floatViewWidth / 2 + ringRadius,
                floatViewHeight / 2 + ringRadius, startAngle.toFloat(), sweepAngle * 360, false, paint)

        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every action is forwarded first so the detector sees the down and up it needs to
        // recognise long presses and taps.
        gestureDetector?.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // No restart while either set is running, so a second press during the 200 ms
                // reset leaves the radii alone.
                if (!animSet.isRunning && !resetAnimSet.isRunning) {
                    animSet.start()
                }
                // Returning true keeps this view as the target for the rest of the gesture, so the
                // later UP or CANCEL arrives here.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handleRelease()
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * 抬起或取消时结束长按，并把正在进行的动画复位
     */
    fun handleRelease() {
        // actionUp is sent only after a long press, and the flag is cleared first so a repeated
        // release does not send it twice.
        if (longPressed) {
            longPressed = false
            progressTouchListener?.actionUp()
        }
        // The reset runs only while the grow set is still running. cancel leaves each field at its
        // current value, and those values become the reset's start points; for example, a
        // background at 90 animates from 90 back to initialRadius.
        if (animSet.isRunning) {
            animSet.cancel()
            resetBackgroundAnim.setFloatValues(backgroundRadius, initialRadius.toFloat())
            resetPointAnim.setFloatValues(pointRadius, pointStartRadius.toFloat())
            // resetProgressAnim has zero duration, so the arc drops to 0 at once.
            resetProgressAnim.setIntValues(progress, 0)
            resetAnimSet.start()
        }
    }

    /**
     * Same effect as assigning progressTouchListener directly.
     */
    fun setOnProgressTouchListener(listener: OnProgressTouchListener?) {
        this.progressTouchListener = listener
    }

    private inline fun progressAnimFactory(): ValueAnimator {
        return ValueAnimator.ofInt().apply {
            // Progress is linear in time: with the defaults, 100 steps over 10000 ms is one unit
            // every 100 ms.
            duration = progressDuration.toLong()
            setIntValues(0, maxProgress)
            interpolator = LinearInterpolator()
            addUpdateListener { animation -> this@CameraButton.progress = animation.animatedValue as Int }
        }
    }

    private inline fun backgroundAnimFactory(): ValueAnimator {
        return ValueAnimator.ofFloat().apply {
            this.duration = this@CameraButton.backgroundDuration
            setFloatValues(initialRadius.toFloat(), targetRadius.toFloat())
            interpolator = DecelerateInterpolator()
            // No invalidate here; frames are redrawn by the progress setter, whose animator plays
            // in the same set.
            addUpdateListener { animation -> this@CameraButton.backgroundRadius = animation.animatedValue as Float }
        }
    }

    private inline fun pointAnimFactory(): ValueAnimator {
        return ValueAnimator.ofFloat().apply {
            duration = this@CameraButton.pointDuration
            setFloatValues(pointStartRadius.toFloat(), pointEndRadius.toFloat())
            interpolator = DecelerateInterpolator()
            addUpdateListener(PointRadiusUpdateListener(this@CameraButton))
        }
    }

    private inline fun animSetFactory(): AnimatorSet {
        return AnimatorSet().apply {
            // All three start together, and the set keeps running until the longest one ends, by
            // default the 10000 ms progress animator.
            playTogether(progressAnim, backgroundAnim, pointAnim)
        }
    }

    /**
     * handleRelease supplies the start and end values right before each start.
     */
    private inline fun resetBackgroundAnimFactory(): ValueAnimator {
        return ValueAnimator.ofFloat().apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            addUpdateListener(BackgroundRadiusUpdateListener(this@CameraButton))
        }
    }

    private inline fun resetPointAnimFactory(): ValueAnimator {
        return ValueAnimator.ofFloat().apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            // This only stores the radius; the redraw comes from BackgroundRadiusUpdateListener,
            // which runs for the same 200 ms in the same set.
            addUpdateListener { animation -> this@CameraButton.pointRadius = animation.animatedValue as Float }
        }
    }

    private inline fun resetProgressAnimFactory(): ValueAnimator {
        return ValueAnimator.ofInt().apply {
            duration = 0
            interpolator = LinearInterpolator()
            addUpdateListener { animation -> this@CameraButton.progress = animation.animatedValue as Int }
        }
    }

    private inline fun resetAnimSetFactory(): AnimatorSet {
        return AnimatorSet().apply {
            playTogether(resetProgressAnim, resetBackgroundAnim, resetPointAnim)
        }
    }

    /**
     * Aliases for the lazy fields above; reading one creates its animator if it does not exist
     * yet.
     */
    private val animSet: AnimatorSet
        get() = animatorSet

    private val backgroundAnim: ValueAnimator
        get() = backgroundAnimator

    private val pointAnim: ValueAnimator
        get() = pointAnimator

    private val floatViewHeight: Float
        get() = height.toFloat()

    private val floatViewWidth: Float
        get() = width.toFloat()

    private val progressAnim: ValueAnimator
        get() = progressAnimator

    /**
     * actionDown fires on a long press, actionUp on release after a long press, and onClick on a
     * confirmed single tap.
     */
    interface OnProgressTouchListener {
        fun actionDown()
        fun actionUp()
        fun onClick()
    }

    private val resetAnimSet: AnimatorSet
        get() = resetAnimatorSet

    private val resetBackgroundAnim: ValueAnimator
        get() = resetBackgroundAnimator

    private val resetPointAnim: ValueAnimator
        get() = resetPointAnimator

    private val resetProgressAnim: ValueAnimator
        get() = resetProgressAnimator
}
