// Stand-in for Anko (org.jetbrains.anko): written from this app's calls; not the library's code.
// Builds real views: each DSL call creates the view, runs its block on it, then adds it to the
// ViewManager it was called on (a ViewGroup, or an AnkoContext that keeps it as the root view).
@file:Suppress("ClassName", "unused")

package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

// ---- Components ----

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View
}

/** Keeps the single root view built in it; with [setContentView] it becomes the activity's content. */
class AnkoContextImpl<T>(override val ctx: Context, override val owner: T, private val setContentView: Boolean) : AnkoContext<T> {
    private var root: View? = null
    override val view: View get() = root ?: throw IllegalStateException("No view was built in this AnkoContext")

    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        check(root == null) { "This AnkoContext already has a root view" }
        // Anko's AnkoContextImpl ignores the params when it keeps the root view; this stub sets
        // them on the view.
        if (params != null) view.layoutParams = params
        root = view
        // The context is cast straight to Activity, so a ContextWrapper around one fails here with
        // ClassCastException; Anko unwraps a ContextWrapper to its base context before setting the
        // content view.
        if (setContentView) (ctx as Activity).setContentView(view)
    }

    /**
     * Anko's AnkoContext throws UnsupportedOperationException from updateViewLayout; this stub
     * sets the params on the view instead.
     */
    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) { view.layoutParams = params }

    /**
     * Anko's AnkoContext throws UnsupportedOperationException from removeView; this stub clears
     * the root when it is the view passed, so a later addView may set a new root.
     */
    override fun removeView(view: View) { if (root === view) root = null }
}

fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View = createView(AnkoContextImpl(activity, activity, true))

// ---- View DSL ----

@PublishedApi internal val ViewManager.managerContext: Context
    get() = when (this) {
        is ViewGroup -> context
        is AnkoContext<*> -> ctx
        else -> throw IllegalArgumentException("$this is neither a ViewGroup nor an AnkoContext")
    }

@PublishedApi internal inline fun <T : View> ViewManager.place(view: T, init: T.() -> Unit): T {
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        this.layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        this.layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        this.layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _ScrollView(ctx: Context) : ScrollView(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        this.layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit = {}): RelativeLayout = place(_RelativeLayout(managerContext), init)
inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout = place(_LinearLayout(managerContext), init)
inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout =
    place(_LinearLayout(managerContext).apply { orientation = LinearLayout.VERTICAL }, init)
inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit = {}): FrameLayout = place(_FrameLayout(managerContext), init)
inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit = {}): ScrollView = place(_ScrollView(managerContext), init)

inline fun ViewManager.view(init: View.() -> Unit = {}): View = place(View(managerContext), init)
inline fun ViewManager.textView(text: CharSequence? = null, init: TextView.() -> Unit = {}): TextView =
    place(TextView(managerContext).apply { if (text != null) this.text = text }, init)
inline fun ViewManager.button(text: CharSequence? = null, init: Button.() -> Unit = {}): Button =
    place(Button(managerContext).apply { if (text != null) this.text = text }, init)
inline fun ViewManager.editText(init: EditText.() -> Unit = {}): EditText = place(EditText(managerContext), init)
inline fun ViewManager.imageView(imageResource: Int = 0, init: ImageView.() -> Unit = {}): ImageView =
    place(ImageView(managerContext).apply { if (imageResource != 0) setImageResource(imageResource) }, init)
inline fun ViewManager.switch(init: Switch.() -> Unit = {}): Switch = place(Switch(managerContext), init)
inline fun ViewManager.webView(init: WebView.() -> Unit = {}): WebView = place(WebView(managerContext), init)

// ---- Dimensions and view properties ----

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)

/**
 * Anko throws its own AnkoException for a property without a getter; code catching that type sees
 * UnsupportedOperationException here instead.
 */
@PublishedApi internal fun noGetter(): Nothing = throw UnsupportedOperationException("This property can only be set")

var View.backgroundColor: Int
    get() = noGetter()
    set(v) = setBackgroundColor(v)
var View.backgroundResource: Int
    get() = noGetter()
    set(v) = setBackgroundResource(v)
var ImageView.imageResource: Int
    get() = noGetter()
    set(v) = setImageResource(v)
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
var TextView.hintResource: Int
    get() = noGetter()
    set(v) = setHint(v)
var TextView.singleLine: Boolean
    get() = noGetter()
    set(v) = setSingleLine(v)
var TextView.lines: Int
    get() = noGetter()
    set(v) = setLines(v)

var View.padding: Int
    get() = noGetter()
    set(v) = setPadding(v, v, v, v)
var View.leftPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)
var View.topPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)
var View.rightPadding: Int
    get() = paddingRight
    set(v) = setPadding(paddingLeft, paddingTop, v, paddingBottom)
var View.bottomPadding: Int
    get() = paddingBottom
    set(v) = setPadding(paddingLeft, paddingTop, paddingRight, v)
var ViewGroup.MarginLayoutParams.margin: Int
    get() = noGetter()
    set(v) = setMargins(v, v, v, v)

// ---- RelativeLayout rules ----

private fun anchorId(view: View): Int =
    view.id.takeIf { it != View.NO_ID } ?: throw IllegalStateException("The anchor view $view has no id")

fun RelativeLayout.LayoutParams.alignParentTop() = addRule(RelativeLayout.ALIGN_PARENT_TOP)
fun RelativeLayout.LayoutParams.alignParentBottom() = addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
fun RelativeLayout.LayoutParams.alignParentLeft() = addRule(RelativeLayout.ALIGN_PARENT_LEFT)
fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)
fun RelativeLayout.LayoutParams.centerHorizontally() = addRule(RelativeLayout.CENTER_HORIZONTAL)
fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)
fun RelativeLayout.LayoutParams.below(id: Int) = addRule(RelativeLayout.BELOW, id)
fun RelativeLayout.LayoutParams.below(view: View) = below(anchorId(view))
fun RelativeLayout.LayoutParams.above(id: Int) = addRule(RelativeLayout.ABOVE, id)
fun RelativeLayout.LayoutParams.leftOf(id: Int) = addRule(RelativeLayout.LEFT_OF, id)
fun RelativeLayout.LayoutParams.leftOf(view: View) = leftOf(anchorId(view))
fun RelativeLayout.LayoutParams.rightOf(id: Int) = addRule(RelativeLayout.RIGHT_OF, id)
fun RelativeLayout.LayoutParams.rightOf(view: View) = rightOf(anchorId(view))
fun RelativeLayout.LayoutParams.sameTop(id: Int) = addRule(RelativeLayout.ALIGN_TOP, id)
fun RelativeLayout.LayoutParams.sameBottom(id: Int) = addRule(RelativeLayout.ALIGN_BOTTOM, id)

// ---- Dialogs ----

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    var title: CharSequence?
    var message: CharSequence?
    var customView: View?
    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun neutralPressed(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    /** Creates the dialog from what was set and shows it. */
    fun show(): D
}

/** Collects the dialog's parts; subclasses turn them into one kind of AlertDialog. */
abstract class DialogAlertBuilder<out D : DialogInterface>(override val ctx: Context) : AlertBuilder<D> {
    override var title: CharSequence? = null
    override var message: CharSequence? = null
    override var customView: View? = null
    protected var positive: Pair<String, (DialogInterface) -> Unit>? = null
    protected var negative: Pair<String, (DialogInterface) -> Unit>? = null
    protected var neutral: Pair<String, (DialogInterface) -> Unit>? = null

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) { positive = buttonText to onClicked }
    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) { negative = buttonText to onClicked }
    override fun neutralPressed(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) { neutral = buttonText to onClicked }
}

/** Builds a framework android.app.AlertDialog. */
class AndroidAlertBuilder(ctx: Context) : DialogAlertBuilder<AlertDialog>(ctx) {
    override fun show(): AlertDialog {
        val b = AlertDialog.Builder(ctx)
        title?.let { b.setTitle(it) }
        message?.let { b.setMessage(it) }
        customView?.let { b.setView(it) }
        positive?.let { (text, f) -> b.setPositiveButton(text) { d, _ -> f(d) } }
        negative?.let { (text, f) -> b.setNegativeButton(text) { d, _ -> f(d) } }
        neutral?.let { (text, f) -> b.setNeutralButton(text) { d, _ -> f(d) } }
        return b.show()
    }
}

/** The root view built by [dsl] becomes the dialog's custom view. */
inline fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    customView = AnkoContextImpl(ctx, ctx, false).apply(dsl).view
}

fun <D : DialogInterface> Context.alert(
    factory: (Context) -> AlertBuilder<D>, message: CharSequence, title: CharSequence? = null, init: (AlertBuilder<D>.() -> Unit)? = null
): AlertBuilder<D> = factory(this).apply {
    this.message = message
    if (title != null) this.title = title
    init?.invoke(this)
}

fun Context.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder<AlertDialog>.() -> Unit)? = null): AlertBuilder<AlertDialog> =
    alert(::AndroidAlertBuilder, message, title, init)

// ---- Toasts and activities ----

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)
