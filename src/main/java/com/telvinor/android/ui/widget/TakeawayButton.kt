/*
 * A button that takes translation keys for its text and accessibility label from XML attributes or
 * setters and passes them to setTranslatableText, and that can show a looping Lottie loading
 * animation in place of its text. setLoading(true) loads the animation from assets in the
 * background. When it arrives, and loading is still on for the same request, the button puts the
 * animation above the text, shrinks the text to zero size and stops taking clicks.
 * setLoading(false) removes the drawable, restores the saved text size and makes the button
 * clickable again.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatButton
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.OnCompositionLoadedListener
import com.telvinor.android.ui.R

class TakeawayButton : AppCompatButton {
    private var isDarkButton = false
    private var loading = false
    private var textSizeCache: Float? = null
    /**
     * Counts loading starts; each callback keeps its own number so that, after true, false, true,
     * the callback for request 1 sees loadRequest 2 and drops its animation.
     */
    private var loadRequest = 0

    val isLoading: Boolean
        get() = loading

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.buttonStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {

        context.theme?.let { theme ->
            theme.obtainStyledAttributes(
                attrs,
                R.styleable.TakeawayButton,
                0, 0
            )?.apply {
                try {
                    val pageKey = getString(R.styleable.TakeawayButton_textPage)
                    val sectionKey = getString(R.styleable.TakeawayButton_textSection)
                    val stringKey = getString(R.styleable.TakeawayButton_textString)

                    val accessibilityPageKey = getString(R.styleable.TakeawayButton_accessibilityPage)
                    val accessibilitySectionKey = getString(R.styleable.TakeawayButton_accessibilitySection)
                    val accessibilityStringKey = getString(R.styleable.TakeawayButton_accessibilityString)

                    // Defaults to true when the attribute is absent, so the white animation is
                    // used unless the XML sets it to false.
                    isDarkButton = getBoolean(R.styleable.TakeawayButton_isDarkButton, true)

                    this@TakeawayButton.setTranslatableText(
                        pageKey,
                        sectionKey,
                        stringKey,
                        accessibilityPageKey,
                        accessibilitySectionKey,
                        accessibilityStringKey
                    )
                } finally {
                    // In finally so the TypedArray is released even when reading an attribute
                    // throws.
                    recycle()
                }
            }
        }
    }

    fun setLoading(value: Boolean) {
        // Only the off-to-on and on-to-off transitions do work; repeating the current state just
        // reassigns loading below.
        if (!loading && value) {
            val request = ++loadRequest
            // A dark button gets the white animation and a light one the black animation.
            LottieComposition.Factory.fromAssetFileName(context, if (isDarkButton) LOTTIE_WHITE else LOTTIE_BLACK, object : OnCompositionLoadedListener {
                override fun onCompositionLoaded(composition: LottieComposition?) {
                    // Ignore an animation that arrives after loading was turned off or restarted.
                    if (!loading || request != loadRequest) return
                    val drawable = LottieDrawable()
                    drawable.composition = composition
                    drawable.repeatMode = LottieDrawable.RESTART
                    drawable.repeatCount = LottieDrawable.INFINITE
                    drawable.scale = 0.65f
                    drawable.playAnimation()

                    // Setting the drawable at top of the button
                    setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

                    // textSize is in pixels, which is why the restore below passes
                    // COMPLEX_UNIT_PX.
                    textSizeCache = textSize
                    setTextSize(0f)
                    isClickable = false
                }
            })
        } else if (loading && !value) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            // Restores the pixel size saved when an animation was shown; while nothing has been
            // saved the size is left as it is.
            textSizeCache?.run { setTextSize(TypedValue.COMPLEX_UNIT_PX, this) }
            isClickable = true
        }

        // Assigned after the branches above, which test the previous value; the pending callback
        // reads this new value when it runs.
        loading = value
    }

    fun setText(page: String, section: String, string: String) {
        setTranslatableText(page, section, string)
    }

    fun setContentDescription(page: String, section: String, string: String) {
        setTranslatableText(null, null, null, page, section, string)
    }

    private companion object {
        // File names of the Lottie loading animations in the assets
        const val LOTTIE_WHITE = "loading_white.json"
        const val LOTTIE_BLACK = "loading_black.json"
    }
}
