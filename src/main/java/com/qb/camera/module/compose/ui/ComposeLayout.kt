/*
 * Builds the compose canvas from stacked children: a background image, the people, a foreground
 * image, and the operate overlay on top. setGround loads both template layers through Glide and
 * keeps their bitmaps. addPiece inserts each person just under the foreground and makes it the
 * overlay's target. Each PieceView remembers its first position for reset and exposes its final
 * offset, rotation, mirror flag and size, which a caller can read together with both layer
 * bitmaps.
 */
package com.qb.camera.module.compose.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** The compose area: template background, the people placed on it, the template foreground on top. */
class ComposeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val backgroundIv = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    private val foregroundIv = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    /**
     * Pieces are kept in insertion order, and later ones are drawn above earlier ones.
     */
    private val pieces = ArrayList<PieceView>()
    private var backgroundBitmap: Bitmap? = null
    private var foregroundBitmap: Bitmap? = null

    val mLayoutOperate = OperateImageLayout(context)

    init {
        addView(backgroundIv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(foregroundIv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added last, so the overlay is the topmost child.
        addView(mLayoutOperate, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setGround(back: String?, front: String?) {
        // Each layer keeps its bitmap for later reading and shows it; an empty URL leaves that
        // layer unchanged.
        load(back) { backgroundBitmap = it; backgroundIv.setImageBitmap(it) }
        load(front) { foregroundBitmap = it; foregroundIv.setImageBitmap(it) }
    }

    private fun load(url: String?, onLoaded: (Bitmap) -> Unit) {
        if (url.isNullOrEmpty()) return
        // The target size is the layout's current size. Before layout that size is 0, so it is
        // raised to 1, because Glide's CustomTarget rejects non-positive sizes.
        Glide.with(this).asBitmap().load(url).into(object : CustomTarget<Bitmap>(width.coerceAtLeast(1), height.coerceAtLeast(1)) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = onLoaded(resource)

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /** Places a cut-out person in the middle, under the foreground, and hands it to the operate frame. */
    fun addPiece(bitmap: Bitmap) {
        val piece = PieceView(context, bitmap)
        val params = LayoutParams(bitmap.width, bitmap.height)
        // Inserting at the foreground's index puts the piece beneath it. With one piece the order
        // is background 0, piece 1, foreground 2, overlay 3, and the next piece goes in at index
        // 2.
        addView(piece, indexOfChild(foregroundIv), params)
        // Centres the piece by offset: a 1080-wide layout with a 400-wide bitmap gives x = 340. A
        // bitmap larger than the layout gets a negative offset.
        piece.place((width - bitmap.width) / 2f, (height - bitmap.height) / 2f)
        pieces.add(piece)
        // The new piece becomes the one the controls act on.
        mLayoutOperate.piece = piece
    }

    fun isEmpty(): Boolean = pieces.isEmpty()

    fun getImageViews(): List<PieceView> = pieces

    fun getBackgroundBitmap(): Bitmap? = backgroundBitmap

    fun getForegroundBitmap(): Bitmap? = foregroundBitmap

    /** A person on the compose area; dragging moves it. */
    @SuppressLint("ViewConstructor")
    class PieceView(context: Context, private val bitmap: Bitmap) : ImageView(context) {

        private val start = PointF()
        private var lastX = 0f
        private var lastY = 0f

        init {
            setImageBitmap(bitmap)
            scaleType = ScaleType.FIT_XY
        }

        /** Where it first stood; reset goes back here. */
        fun place(x: Float, y: Float) {
            start.set(x, y)
            translationX = x
            translationY = y
        }

        fun reset() {
            translationX = start.x
            translationY = start.y
            rotation = 0f
            scaleX = 1f
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> (parent as? ComposeLayout)?.mLayoutOperate?.piece = this
                MotionEvent.ACTION_MOVE -> {
                    // Raw screen coordinates are used because the view moves under the finger, and
                    // its local coordinates would shift with each translation.
                    translationX += event.rawX - lastX
                    translationY += event.rawY - lastY
                }
            }
            // Updated on every event, down included, so the first move is measured from the touch
            // point.
            lastX = event.rawX
            lastY = event.rawY
            // Consuming every event keeps the move stream coming to this view.
            return true
        }

        fun getCurrentBitmap(): Bitmap = bitmap

        /**
         * The layout position plus the drag offset, which is where the piece sits in the compose
         * area.
         */
        fun getFinalXY(): PointF = PointF(left + translationX, top + translationY)

        fun getCurrentRotation(): Float = rotation

        /**
         * Mirroring flips the sign of scaleX, so a negative value means the piece is mirrored.
         */
        fun getMirror(): Boolean = scaleX < 0

        /**
         * The size that addPiece gave the layout params, which equals the bitmap's size.
         */
        fun getBitmapWidth(): Int = (layoutParams as ViewGroup.LayoutParams).width

        fun getBitmapHeight(): Int = (layoutParams as ViewGroup.LayoutParams).height
    }
}
