/*
 * Shows a long text cut to a preset number of characters with a tappable "… more" style suffix,
 * and slides out a second view with the full text and a collapse suffix when tapped. The layout
 * holds two text views: a collapsed one and an expanded one. setText decides whether truncation is
 * needed and fills both. The click listeners call expand or collapse, which animate the expanded
 * view's height through one shared ValueAnimator. onMeasure sizes the whole widget from whichever
 * view isTextViewExpanded names. setExpandCollapseTexts must run before setText gets a non-blank
 * value, since setText reads the lateinit expandText.
 */
package com.telvinor.android.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.telvinor.android.ui.R

class TakeawayExpandableTextView : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Inflates the two-view layout first, because the ellipsis colour default is read from the
     * collapsed view's own text colour. The character limit falls back to a resource integer. The
     * typed array is recycled in finally even if a lookup throws.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.takeaway_explandable_view, this)

        val theme = context.theme
        theme ?: return
        theme.obtainStyledAttributes(attributeSet, R.styleable.TakeawayExpandableTextView, 0, 0)?.apply {
            try {
                ellipsisColor =
                    getColor(R.styleable.TakeawayExpandableTextView_ellipsisColor, findViewById<TakeawayTextView>(R.id.textViewCollapsed).textColors.defaultColor)
                collapsedViewMaxChars =
                    getInteger(R.styleable.TakeawayExpandableTextView_collapsedViewMaxChars, resources.getInteger(R.integer.max_chars_expandable_text_view))
            } finally {
                recycle()
            }
        }
    }

    /**
     * Both suffixes are lateinit. Reading them before setExpandCollapseTexts throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var expandText: String
    private lateinit var collapseText: String
    /**
     * Flips only in the animation end callbacks and is reset by setText, so it lags the visible
     * state while a slide is running.
     */
    private var isTextViewExpanded = false
    /**
     * Kept so setText can stop a running slide before it swaps the text.
     */
    private var slideAnimation: ValueAnimator? = null
    private var expandCollapseListener: ((Boolean) -> Unit)? = null
    private var ellipsisColor = 0
    private var collapsedViewMaxChars = 0
    private val defaultEllipsis: Char
        get() = '\u2026'

    @SuppressLint("SwitchIntDef")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Children are measured first so their measured widths and layouts are ready for the width
        // and height picks below.
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        var width = widthSize
        when (widthMode) {
            // With a wrap-content width the widget takes the wider of the two text views. For
            // EXACTLY and UNSPECIFIED it keeps the given size.
            MeasureSpec.AT_MOST -> width = Math.max(
                findViewById<TakeawayTextView>(R.id.textViewCollapsed).measuredWidth,
                findViewById<TakeawayTextView>(R.id.textViewExpanded).measuredWidth
            )
            else -> {
            }
        }
        // Height comes from the state flag, not from visibility. While an expand is still
        // animating it therefore stays at the collapsed view's height.
        val height = when (!isTextViewExpanded) {
            true -> getTextViewHeight(findViewById<TakeawayTextView>(R.id.textViewCollapsed))
            else -> getTextViewHeight(findViewById<TakeawayTextView>(R.id.textViewExpanded))
        }

        setMeasuredDimension(width, height)
    }

    /**
     * Adds the top of the line after the last one, which is the total text height, to the top and
     * bottom compound padding. This relies on the view already having a layout.
     */
    private fun getTextViewHeight(textView: TextView): Int {
        val layout = textView.layout
        val desired = layout.getLineTop(textView.lineCount)
        val padding: Int = textView.compoundPaddingTop + textView.compoundPaddingBottom
        return desired + padding
    }

    fun setExpandCollapseTexts(textExpand: String, textCollapse: String) {
        // The ellipsis comes first, so the span in setCollapsedText can start at index 1 and leave
        // it uncoloured.
        this.expandText = "$defaultEllipsis $textExpand"
        this.collapseText = " $textCollapse"
    }

    fun setText(value: String?) {
        // Listeners are removed before cancel. Cancelling still fires onAnimationEnd, which would
        // otherwise hide a view and flip the flag after this reset.
        slideAnimation?.removeAllListeners()
        slideAnimation?.cancel()
        slideAnimation = null
        isTextViewExpanded = false
        if (value.isNullOrBlank()) {
            visibility = View.GONE
            findViewById<TakeawayTextView>(R.id.textViewCollapsed).text = null
            findViewById<TakeawayTextView>(R.id.textViewExpanded).text = null
        } else {
            visibility = View.VISIBLE
            findViewById<TakeawayTextView>(R.id.textViewCollapsed).visibility = View.VISIBLE
            findViewById<TakeawayTextView>(R.id.textViewExpanded).visibility = View.GONE
            // Example: with a limit of 100 and expandText "… more" (6 chars), only values longer
            // than 111 chars are cut. Shorter ones are shown whole with no click handling. The
            // buffer of 5 avoids cutting text that would gain only a few characters.
            if (value.length > collapsedViewMaxChars + expandText.length + EXTRA_LENGTH_BUFFER) {
                setCollapsedText(value)
                setExtendedText(value)
            } else {
                findViewById<TakeawayTextView>(R.id.textViewCollapsed).text = value
                findViewById<TakeawayTextView>(R.id.textViewExpanded).text = null
                findViewById<TakeawayTextView>(R.id.textViewCollapsed).setOnClickListener(null)
                findViewById<TakeawayTextView>(R.id.textViewExpanded).setOnClickListener(null)
            }
        }
    }

    private fun setCollapsedText(value: String) {
        val ssb = SpannableStringBuilder()
        SpannableString(expandText).apply {
            // The colour span is added only when the font loads. Otherwise the suffix keeps the
            // default style.
            ResourcesCompat.getFont(context, R.font.takeaway_sans_regular)?.also { font ->
                setSpan(
                    TakeawayForegroundColorSpan(ellipsisColor, font),
                    defaultEllipsis.toString().length,
                    expandText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            findViewById<TakeawayTextView>(R.id.textViewCollapsed).setText(
                ssb.append(value.substring(0, collapsedViewMaxChars)).append(this)
            )
            findViewById<TakeawayTextView>(R.id.textViewCollapsed).setOnClickListener { expand() }
        }
    }

    private fun setExtendedText(value: String) {
        val ssb = SpannableStringBuilder()
        SpannableString(collapseText).apply {
            // Unlike the expand suffix, the whole collapse text, including its leading space, is
            // coloured.
            ResourcesCompat.getFont(context, R.font.takeaway_sans_regular)?.also { font ->
                setSpan(
                    TakeawayForegroundColorSpan(ellipsisColor, font),
                    0,
                    collapseText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            findViewById<TakeawayTextView>(R.id.textViewExpanded).setText(
                ssb.append(value).append(this)
            )
            findViewById<TakeawayTextView>(R.id.textViewExpanded).setOnClickListener { collapse() }
        }
    }

    private fun expand() {
        // Visibility serves as the guard, so repeated taps during or after expanding start no
        // second animation.
        if (findViewById<TakeawayTextView>(R.id.textViewExpanded).visibility != View.GONE) return
        findViewById<TakeawayTextView>(R.id.textViewExpanded).visibility = View.VISIBLE
        // Measured at the current exact width with unbounded height to get the full wrapped height
        // that the slide ends at.
        findViewById<TakeawayTextView>(R.id.textViewExpanded).measure(
            MeasureSpec.makeMeasureSpec(
                width,
                MeasureSpec.EXACTLY
            ), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        slideAnimator(0, findViewById<TakeawayTextView>(R.id.textViewExpanded).measuredHeight).apply {
            interpolator = FastOutSlowInInterpolator()
            duration = 200
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(anim: Animator) {
                    // The collapsed view is hidden only once the slide finishes, so both show
                    // during the animation.
                    findViewById<TakeawayTextView>(R.id.textViewCollapsed).visibility = View.GONE
                    isTextViewExpanded = true
                    expandCollapseListener?.invoke(isTextViewExpanded)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            start()
        }
    }

    private fun collapse() {
        // Uses the flag as its guard, so taps during an unfinished expand are ignored.
        if (!isTextViewExpanded) return
        findViewById<TakeawayTextView>(R.id.textViewCollapsed).visibility = View.VISIBLE
        // Starts from the expanded view's current laid-out height and shrinks it to 0 before
        // hiding it.
        slideAnimator(findViewById<TakeawayTextView>(R.id.textViewExpanded).height, 0).apply {
            interpolator = FastOutSlowInInterpolator()
            duration = 200
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<TakeawayTextView>(R.id.textViewExpanded).visibility = View.GONE
                    isTextViewExpanded = false
                    expandCollapseListener?.invoke(isTextViewExpanded)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * Each new animator replaces slideAnimation. Every frame writes the animated value into the
     * expanded view's layout height and reassigns the params to trigger a relayout.
     */
    private fun slideAnimator(start: Int, end: Int): ValueAnimator = ValueAnimator.ofInt(start, end).apply {
        slideAnimation = this
        addUpdateListener { valueAnimator ->
            val lp = findViewById<TakeawayTextView>(R.id.textViewExpanded).layoutParams
            lp.height = valueAnimator.animatedValue as Int
            findViewById<TakeawayTextView>(R.id.textViewExpanded).layoutParams = lp
        }
    }

    companion object {
        private const val EXTRA_LENGTH_BUFFER = 5
    }
}
