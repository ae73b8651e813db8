/*
 * A card that shows a category's image, name, time and description, hiding each part when its
 * value is null or blank. Long descriptions are shown twice: a shortened collapsed text ending in
 * a colored expand hint, and a full extended text ending in a colored collapse hint. Tapping
 * either one animates the extended view's height between zero and its measured height. The expand
 * and collapse texts must be set through setExpandCollapseTexts before setCategoryDescription,
 * because the length check there reads expandText for any non-blank description.
 */
package com.telvinor.android.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.bumptech.glide.Glide
import com.telvinor.android.ui.R
import kotlinx.android.synthetic.main.category_item.view.*

class TakeawayCategoryCardView : CardView {
    // Falls back to the collapsed description's default text color when the attribute is not set.
    private var ellipsisColor: Int = 0
    // lateinit: reading this or expandText before setExpandCollapseTexts throws
    // UninitializedPropertyAccessException.
    private lateinit var collapseText: String
    private lateinit var expandText: String
    // Becomes true only when the expand animation ends, so collapse ignores taps while the view is
    // still opening.
    private var isDescriptionExpanded = false
    // Holds the latest animator so that setCategoryDescription can stop it when the content
    // changes.
    private var slideAnimation: ValueAnimator? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr) {

        // Inflating with this card as root attaches the layout's views, which the synthetic view
        // properties below depend on.
        LayoutInflater.from(context).inflate(R.layout.category_item, this)

        cardElevation = 0f
        radius = resources.getDimension(R.dimen.category_card_radius)

        context.theme?.let { theme ->
            theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.TakeawayCategoryCardView,
                0, 0
            )?.apply {
                try {
                    // Must run after inflation because the default color is read from an inflated
                    // view.
                    ellipsisColor = getColor(
                        R.styleable.TakeawayCategoryCardView_ellipsisColor,
                        categoryDescriptionCollapsed.textColors.defaultColor
                    )
                } finally {
                    recycle()
                }
            }
        }
    }

    fun setExpandCollapseTexts(textExpand: String, textCollapse: String) {
        // For textExpand "more" this gives "… more", six characters: ellipsis, space and the word.
        expandText = "${getDefaultEllipsis()} $textExpand"
        // The leading space separates the hint from the end of the description.
        collapseText = " $textCollapse"
    }

    fun setCategoryImage(imageUrl: String?) {
        // Only http or https URLs are loaded with Glide; null, blank or any other string clears
        // the image and hides it.
        if (imageUrl.isNullOrBlank()) {
            categoryImage.setImageDrawable(null)
            categoryImage.visibility = View.GONE
        } else if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            Glide
                .with(context)
                .load(imageUrl)
                .into(categoryImage)

            categoryImage.visibility = View.VISIBLE
        } else {
            categoryImage.setImageDrawable(null)
            categoryImage.visibility = View.GONE
        }
    }

    fun setCategoryName(value: String?) {
        categoryName.text = value
        categoryName.visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun setCategoryTime(value: String?) {
        categoryTime.text = value
        categoryTime.visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
        categoryTimeImage.visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun setCategoryDescription(value: String?) {
        // Listeners are removed before cancel because cancelling a ValueAnimator also fires
        // onAnimationEnd, which would otherwise change visibility and the expanded flag for the
        // new text.
        slideAnimation?.removeAllListeners()
        slideAnimation?.cancel()
        slideAnimation = null
        isDescriptionExpanded = false
        if (value.isNullOrBlank()) {
            categoryDescriptionContainer.visibility = View.GONE
            categoryDescriptionCollapsed.text = null
            categoryDescriptionExtended.text = null
        } else {
            categoryDescriptionContainer.visibility = View.VISIBLE
            categoryDescriptionCollapsed.visibility = View.VISIBLE
            categoryDescriptionExtended.visibility = View.GONE
            // With a max of 100 characters and "… more" as the expand text, only descriptions
            // longer than 111 characters get the collapsible form; shorter ones are shown whole.
            if (value.length > (context.resources.getInteger(R.integer.max_chars_category_description) + expandText.length + 5)) {
                setCollapsedDescription(value)
                setExtendedDescription(value)
            } else {
                categoryDescriptionCollapsed.text = value
                categoryDescriptionExtended.text = null
                // Clears listeners left over from an earlier long description so tapping a short
                // one does nothing.
                categoryDescriptionCollapsed.setOnClickListener(null)
                categoryDescriptionExtended.setOnClickListener(null)
            }
        }
    }

    private fun setCollapsedDescription(value: String) {
        val text = SpannableStringBuilder()
        val spannable = SpannableString(expandText)
        val font = ResourcesCompat.getFont(context, R.font.robotoslab_regular)

        font?.run {
            // The span starts after the one-character ellipsis, so only the space and the word
            // take the color and font; if the font fails to load, the hint stays unstyled.
            spannable.setSpan(
                TakeawayForegroundColorSpan(ellipsisColor, font),
                getDefaultEllipsis().toString().length, expandText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Shows the first max characters followed by the expand hint.
        categoryDescriptionCollapsed.text = text
            .append(value.substring(0, context.resources.getInteger(R.integer.max_chars_category_description)))
            .append(spannable)

        categoryDescriptionCollapsed.setOnClickListener { expand() }
    }

    private fun setExtendedDescription(value: String) {
        val text = SpannableStringBuilder()
        val spannable = SpannableString(collapseText)
        val font = ResourcesCompat.getFont(context, R.font.robotoslab_regular)

        font?.run {
            spannable.setSpan(
                TakeawayForegroundColorSpan(ellipsisColor, font),
                0, collapseText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        categoryDescriptionExtended.text = text
            .append(value)
            .append(spannable)

        categoryDescriptionExtended.setOnClickListener { collapse() }
    }

    private fun expand() {
        // A visible extended view means it is already expanding or expanded, so repeated taps do
        // not start a second animation.
        if (categoryDescriptionExtended.visibility != View.GONE) return

        categoryDescriptionExtended.visibility = View.VISIBLE
        // Measures at the container's exact width with an unbounded height to get the full wrapped
        // height that the animation grows to.
        categoryDescriptionExtended.measure(
            View.MeasureSpec.makeMeasureSpec(categoryDescriptionContainer.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val slideAnimator = slideAnimator(0, categoryDescriptionExtended.measuredHeight)
        slideAnimator.interpolator = FastOutSlowInInterpolator()
        slideAnimator.duration = 200L
        slideAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit

            override fun onAnimationEnd(animation: Animator) {
                // The collapsed text is hidden only once the extended text has fully opened.
                categoryDescriptionCollapsed.visibility = View.GONE
                isDescriptionExpanded = true
            }

            override fun onAnimationCancel(animation: Animator) = Unit

            override fun onAnimationStart(animation: Animator) = Unit
        })
        slideAnimator.start()
    }

    private fun collapse() {
        if (!isDescriptionExpanded) return
        categoryDescriptionCollapsed.visibility = View.VISIBLE

        // Starts from the current laid-out height so the animation shrinks from what is on screen.
        val slideAnimator = slideAnimator(categoryDescriptionExtended.height, 0)
        slideAnimator.interpolator = FastOutSlowInInterpolator()
        slideAnimator.duration = 200L
        slideAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit

            override fun onAnimationEnd(animation: Animator) {
                // Hiding the view after the animation lets expand pass its visibility guard again.
                categoryDescriptionExtended.visibility = View.GONE
                isDescriptionExpanded = false
            }

            override fun onAnimationCancel(animation: Animator) = Unit

            override fun onAnimationStart(animation: Animator) = Unit
        })
        slideAnimator.start()
    }

    // Each frame writes the animated value into the extended view's layout height and reassigns
    // the params so that a new layout is requested; the animator is also saved so it can be
    // cancelled.
    private fun slideAnimator(start: Int, end: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        slideAnimation = animator
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            val layoutParams = categoryDescriptionExtended.layoutParams
            layoutParams.height = value
            categoryDescriptionExtended.layoutParams = layoutParams
        }
        return animator
    }

    // Horizontal ellipsis character
    private fun getDefaultEllipsis() = '\u2026'
}
