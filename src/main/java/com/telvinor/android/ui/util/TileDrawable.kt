/*
 * Draws the given drawable once into a bitmap tile. The paint's shader then repeats that tile on
 * both axes according to tileMode whenever the drawable is drawn.
 */
package com.telvinor.android.ui.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Fills its bounds with drawable repeated in both directions (at its intrinsic size, or 1 pixel
 * where it has none).
 */
class TileDrawable(drawable: Drawable, tileMode: Shader.TileMode) : Drawable() {

    private val paint = Paint().apply {
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // such a drawable yields a 1 by 1 tile.
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        val tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // This changes the bounds of the drawable passed in.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(tile))
        shader = BitmapShader(tile, tileMode, tileMode)
    }

    override fun draw(canvas: Canvas) {
        // drawPaint covers the canvas's whole current clip, with tiles starting at the canvas
        // origin.
        canvas.drawPaint(paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Reported as translucent because the tile may hold transparent pixels and setAlpha can lower
     * the alpha.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
