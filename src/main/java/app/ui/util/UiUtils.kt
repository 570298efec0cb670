
/*
 * Holds standalone UI and JSON helpers that share no state. The issue helpers read an issue name
 * shaped as "volume/number", and findLatestIssue ranks issues through them. The colour helpers do
 * integer alpha maths. parseJson parses one complete JSON value through parseLenient and reports
 * failures as Gson exceptions. The theme getters all look up attributes through resolveThemeAttr
 * and differ only in what they do when the attribute is missing.
 */
package app.ui.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.ColorUtils

import app.config.GroupInfo
import app.config.Issue

import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.Streams
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import com.obnomex.app.di.AppModule
import com.obnomex.p4p.core.App
import com.obnomex.util.FileSizeFormatter

import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

import java.io.IOException
import java.io.StringReader
import java.util.Locale
import java.util.Objects

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

fun setupBlur(bottomNavigation: BlurView, rootView: ViewGroup) {
    bottomNavigation.setupWith(rootView).run {
        setBlurAlgorithm(RenderScriptBlur(rootView.context))
        // A fixed radius of 10 is used for every blurred view set up here.
        setBlurRadius(10f)
    }
}

fun getIssueNumber(issue: Issue): Int {
    // Takes the part after the first slash, so "3/12" gives 12. A non-numeric part gives -1, and a
    // name without a slash throws IndexOutOfBoundsException.
    return issue.name.split("/")[1].toIntOrNull() ?: -1
}

fun getIssueVolume(issue: Issue): Int {
    // Takes the part before the first slash, so "3/12" gives 3. A non-numeric part gives -1.
    return issue.name.split("/")[0].toIntOrNull() ?: -1
}

// Picks the issue with the highest number, and on equal numbers the highest volume
fun findLatestIssue(group: GroupInfo): Issue? {
    var latest: Issue? = null
    group.apply {
        // Issues are compared in list order, so when number and volume are both equal, the later
        // issue wins because of the >= test.
        for (issue in documents) {
            try {
                // Throws for issues without a name, which are then skipped
                issue.name.split("/").size
                if (latest != null) {
                    // The && is evaluated before the ||. For example, if latest is "2/7" and issue
                    // is "3/7", the numbers tie at 7 and volume 3 >= 2, so issue replaces latest.
                    if (getIssueNumber(issue)!!.toInt() > getIssueNumber(latest)!!
                            .toInt() || getIssueNumber(
                            issue
                        )!!.toInt() == getIssueNumber(latest)!!
                            .toInt() && getIssueVolume(issue)!!.toInt() >= getIssueVolume(
                            latest
                        )!!.toInt()
                    ) {
                        latest = issue
                    }
                } else {
                    latest = issue
                }
            } catch (t: Throwable) {
            }
        }
    }
    return latest
}

fun multiplyAlpha(c: Int, alphaMod: Int): Int {
    val alpha = Color.alpha(c)
    // Integer maths truncates. With alpha 200 and alphaMod 128, the new alpha is 25600/255 = 100.
    // An alphaMod of 255 keeps the alpha unchanged.
    val newAlpha = alpha * alphaMod / 255
    return ColorUtils.setAlphaComponent(c, newAlpha)
}

// Composites fg, with its alpha scaled by fgAlpha, over bg
fun blendColorWithAlpha(bg: Int, fg: Int, fgAlpha: Float): Int {
    // For example, an opaque fg with fgAlpha 0.5 gets alpha round(127.5) = 128 before it is
    // composited over bg.
    return ColorUtils.compositeColors(
        ColorUtils.setAlphaComponent(
            fg,
            Math.round(Color.alpha(fg) * fgAlpha)
        ), bg
    )
}

fun setViewActivated(view: View, activated: Boolean) {
    view.isActivated = activated
}

val isLgeOrSamsungDevice: Boolean
    get() {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale's case rules.
        val manufacturer = android.os.Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        return manufacturer == "lge" || manufacturer == "samsung"
    }

fun parseLenient(reader: JsonReader): JsonElement {
    val oldLenient = reader.isLenient
    try {
        // Lenient mode is switched on only for this parse. The finally block puts back the
        // caller's setting, even when the parse throws.
        reader.setLenient(true)
        return Streams.parse(reader)
    } catch (stackOverflowError: StackOverflowError) {
        throw JsonParseException("Failed parsing JSON source: $reader to Json", stackOverflowError)
    } catch (outOfMemoryError: OutOfMemoryError) {
        throw JsonParseException("Failed parsing JSON source: $reader to Json", outOfMemoryError)
    } finally {
        reader.setLenient(oldLenient)
    }
}

fun parseJson(s: String?): JsonElement {
    val reader = StringReader(s)
    return try {
        val jsonReader: JsonReader = JsonReader(reader)
        val element: JsonElement = parseLenient(jsonReader)
        // Only one top-level value may be present. Input such as "1 2" parses 1 and then throws
        // because a token is left over. A JSON null result skips this check.
        if (!element.isJsonNull() && jsonReader.peek() !== JsonToken.END_DOCUMENT) {
            throw JsonSyntaxException("Did not consume the entire document.")
        }
        element
    } catch (e: MalformedJsonException) {
        throw JsonSyntaxException(e)
    } catch (e: IOException) {
        throw JsonIOException(e)
    } catch (e: NumberFormatException) {
        throw JsonSyntaxException(e)
    }
}

fun setupAnimatorsTogether(animatorSet: AnimatorSet, animators: MutableList<Animator>) {
    var maxDuration = 0L
    for (i in animators.indices) {
        val anim: Animator = animators[i]
        // The longest end time wins. With one animator at delay 100 and duration 300, and another
        // at delay 0 and duration 250, maxDuration is 400.
        maxDuration = Math.max(maxDuration, anim.startDelay + anim.duration)
    }

    // Force all animations to take the same time, by first setting up a dummy animator.
    val dummy: ValueAnimator = ValueAnimator.ofInt(0, 0)
    dummy.setDuration(maxDuration)
    // The dummy is inserted into the caller's list, so that list grows by one. An empty list
    // yields a single dummy of duration 0.
    animators.add(0, dummy)
    animatorSet.playTogether(animators)
}

/**
 * Verifies some condition is true by throwing an [IllegalArgumentException] if it is not.
 *
 * @param expression a boolean expression
 */
fun checkArgument(expression: Boolean) {
    if (!expression) {
        // The exception carries no message.
        throw IllegalArgumentException()
    }
}

// Collapses runs of blank lines into a single line separator and trims the result
fun collapseBlankLines(`in`: String): String {
    val txt = FileSizeFormatter.stripText(`in`)
    val nl = System.getProperty("line.separator")
    val blankStrip =
        Regex("(" + nl + "( *)){2,}").replace(txt, nl).trim()
    return blankStrip!!
}

fun getThemeColor(context: Context, attr: Int, defaultValue: Int): Int {
    val themedValue: TypedValue? = resolveThemeAttr(context, attr)
    // The raw data is returned without checking the value's type. The default applies only when
    // the attribute does not resolve.
    return if ((themedValue != null)) themedValue.data else defaultValue
}

fun getThemeBoolean(context: Context, attr: Int, defaultValue: Boolean): Boolean {
    val themedValue: TypedValue? = resolveThemeAttr(context, attr)
    // A resolved value whose type is not boolean also falls back to the default.
    val found: Boolean = if ((themedValue != null)) (themedValue.type == TypedValue.TYPE_INT_BOOLEAN) else false
    return if (found) (themedValue!!.data != 0) else defaultValue
}

fun getViewThemeValue(view: View, attr: Int): Int {
    return requireThemeValue(view.context, attr, view.javaClass.canonicalName)
}

fun requireThemeValue(context: Context, attr: Int, caller: String?): Int {
    val resolved: TypedValue? = resolveThemeAttr(context, attr)
    // A missing attribute is an error here. The message names the caller and the attribute's
    // resource name.
    if (resolved == null) {
        throw IllegalArgumentException(
            String.format(
                "%1\$s requires a value for the %2\$s attribute to be set " +
                        "in your app theme. You can either set the attribute in your theme or update " +
                        "your theme to inherit from Theme.MaterialComponents (or a descendant).",
                caller, context.resources.getResourceName(attr)
            )
        )
    }
    return resolved.data
}

fun resolveThemeAttr(context: Context, attr: Int): TypedValue? {
    val value: TypedValue = TypedValue()
    // resolveRefs is true, so references are followed to the final value. Null means the theme
    // does not define the attribute.
    return if ((context.theme.resolveAttribute(attr, value, true))) value else null
}

fun createTintFilter(
    drawable: Drawable, tintList: ColorStateList?, tintMode: PorterDuff.Mode?
): PorterDuffColorFilter? {
    // Without both a tint list and a mode, no filter is made.
    if (tintList == null || tintMode == null) {
        return null
    }
    // The colour matches the drawable's current state and is transparent when no state matches.
    val color: Int = tintList.getColorForState(drawable.getState(), Color.TRANSPARENT)
    return PorterDuffColorFilter(color, tintMode)
}

// Providers for the dependencies of AppModule (those of the app policies: AppModuleProviders.kt)
fun provideDispatcher(module: AppModule): CoroutineDispatcher {
    // The IO dispatcher is always returned, whatever module is passed.
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    Objects.requireNonNull(dispatcher, "Cannot return null from a non-@Nullable @Provides method")
    return dispatcher
}

fun View.setVisibilityState(visible: Boolean, gone: Boolean = true) {
    // When the view is hidden, gone=true removes it from layout, while gone=false keeps its space
    // as INVISIBLE.
    visibility = if (visible) View.VISIBLE else if (gone) View.GONE else View.INVISIBLE
}
