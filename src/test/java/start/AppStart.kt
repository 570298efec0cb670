package start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.xmlpull.v1.XmlPullParser
import stubs.BookmarksServer
import stubs.ContentServer
import stubs.CouponServer
import stubs.DeviceIdServer
import stubs.DeviceStateServer
import stubs.SearchServer
import stubs.ShareServer
import stubs.SsoServer
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration

/**
 * The start command's runner (./start; not a test: its name keeps it out of `mvn test`). It does
 * what the device does and no more: starts the content server, starts the app from the launcher
 * intent of its manifest, runs the main looper until the screen settles, starts every activity the
 * app itself starts, and for each screen reached writes a PNG to target/screens/ and prints the
 * texts visible on it. Taps of the user may be given (`./start boarding_close_btn`): each taps the
 * view of that id when it is on the screen, and the runner goes on as before.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    private val out = File("target/screens")
    private var shots = 0

    @Test
    fun start() {
        out.deleteRecursively()
        out.mkdirs()
        val app = RuntimeEnvironment.getApplication() as Application
        grantNormalPermissions(app)
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: throw IllegalStateException("the manifest names no launcher activity")
        val seen = HashSet<String>()
        // the user's taps, if any (./start ID ...): each on the view of that id once it is shown
        val taps = ArrayDeque(System.getProperty("start.taps", "").split(',').filter { it.isNotBlank() })
        var shown: ActivityController<out Activity>? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            println("== start ${type.name}")
            // the activity in front goes to the background; a new task (CLEAR_TASK) ends it
            shown?.pause()?.stop()?.let { if (intent!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 || it.get().isFinishing) it.destroy() }
            shown = Robolectric.buildActivity(type, intent).setup()
            val activity = shown.get()
            settle(activity, seen)
            while (taps.isNotEmpty() && shadowOf(app).peekNextStartedActivity() == null) {
                val view = find(activity, taps.first()) ?: break
                println("== tap ${taps.removeFirst()}")
                tap(activity, view)
                settle(activity, seen)
            }
            intent = shadowOf(app).nextStartedActivity
        }
        if (taps.isNotEmpty()) println("== not tapped (not on the screen): ${taps.joinToString(" ")}")
        println("== settled: ${shots} screen(s) in ${out.path}")
    }

    /**
     * Runs the looper (with the clock) until the screen stays the same for 3 s; the app's own threads
     * (downloads, pictures) run meanwhile. A screen counts once it stayed for 1 s of app time; its
     * PNG is drawn again when the screen settles, with the pictures loaded since.
     */
    private fun settle(activity: Activity, seen: MutableSet<String>) {
        // the screen as the activity shows it first (e.g. the splash while the app initialises)
        var last = screenOf(activity)
        if (seen.add(last)) shoot(activity, last)
        var stable = 0
        var since = System.currentTimeMillis()
        val end = since + 60_000
        while (System.currentTimeMillis() - since < 3000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            frame(activity) // the screen is drawn, as the device does (it drives e.g. the drawer's slide)
            Thread.sleep(50)
            val screen = screenOf(activity)
            if (screen != last) {
                last = screen
                stable = 0
                since = System.currentTimeMillis()
                continue
            }
            if (++stable == 10 && seen.add(screen)) shoot(activity, screen)
        }
        files[last]?.let { draw(activity, it) }
        // and its texts again when they changed since (e.g. the book the reader opened meanwhile)
        if (last in files) texts(activity.window.decorView).takeIf { it != printed[last] }?.let { printed[last] = it; println("-- settled: $last"); it.forEach { println("   | $it") } }
    }

    /** The activity and the fragments shown in it, e.g. "MainActivity/NavHostFragment/KioskFragment". */
    private fun screenOf(activity: Activity): String {
        val names = ArrayList<String>()
        names += activity.javaClass.simpleName
        fun walk(fragments: List<Fragment>) {
            for (f in fragments) if (f.isVisible && f.view?.isShown == true) {
                names += f.javaClass.simpleName
                walk(f.childFragmentManager.fragments)
            }
        }
        if (activity is FragmentActivity) walk(activity.supportFragmentManager.fragments)
        return names.joinToString("/")
    }

    /**
     * The view a tap names on the screen: `ID`, or `ID:TEXT` for the one in the list row that shows
     * TEXT (e.g. `issue_cover:Tour Notes`). Until the middle of one is on the screen the screen's list
     * is scrolled down, as a user would; null when it never shows.
     */
    private fun find(activity: Activity, tap: String): View? {
        val id = activity.resources.getIdentifier(tap.substringBefore(':'), "id", activity.packageName)
        val text = tap.substringAfter(':', "")
        fun row(view: View): View = (view.parent as? View)?.takeIf { view.parent !is RecyclerView }?.let { row(it) } ?: view
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        repeat(50) {
            val all = views(activity.window.decorView)
            all.firstOrNull { v -> v.id == id && v.isShown && middleShown(v) && (text.isEmpty() || text in texts(row(v))) }?.let { return it }
            val list = all.firstOrNull { it is RecyclerView && it.isShown && it.canScrollVertically(1) } ?: return null
            list.scrollBy(0, list.height / 2)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return null
    }

    private fun middleShown(view: View): Boolean {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return Rect().let { view.getGlobalVisibleRect(it) && it.contains(at[0] + view.width / 2, at[1] + view.height / 2) }
    }

    /** A finger's tap on the middle of [view]: the touch goes to whatever is on top there. */
    private fun tap(activity: Activity, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
    }

    private val files = HashMap<String, File>()
    private val printed = HashMap<String, List<String>>()

    private fun shoot(activity: Activity, screen: String) {
        val file = File(out, "%02d-%s.png".format(shots + 1, screen.replace('/', '-')))
        if (!draw(activity, file)) return
        files[screen] = file
        println("-- screen ${++shots}: $screen -> ${file.path}")
        printed[screen] = texts(activity.window.decorView).onEach { println("   | $it") }
    }

    private fun frame(activity: Activity): Bitmap? {
        val root = activity.window.decorView
        if (root.width == 0 || root.height == 0) return null
        return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
    }

    private fun draw(activity: Activity, file: File): Boolean {
        val bitmap = frame(activity) ?: return false
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return true
    }

    private fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    companion object {
        private val stops = ArrayList<() -> Unit>()

        /** Runs [server] and gives the app its URL by the [setting] the app reads it from. */
        private fun serve(setting: String, url: String, stop: () -> Unit) {
            stops += stop
            System.setProperty(setting, url)
            println("== $setting = $url")
        }

        @BeforeClass
        @JvmStatic
        fun startServers() {
            val data = Paths.get("stubs/data")
            val state = Files.createTempDirectory("start") // what the servers keep of this run
            ContentServer.start(0, data).let { serve("PLATFORM_BASE_URL_PROD", it.baseUrl, it::stop) }
            SearchServer.start(0, data).let { serve("SEARCH_SERVER_URL", it.url, it::stop) }
            DeviceIdServer.start(0, state.resolve("deviceids")).let { serve("DEVICE_ID_URL", it.baseUrl, it::stop) }
            BookmarksServer.start(0, state.resolve("bookmarks")).let { serve("CLOUD_BOOKMARKS_URL", it.baseUrl, it::stop) }
            DeviceStateServer.start("push", 0, state.resolve("push")).let { serve("PUSH_URL", it.baseUrl, it::stop) }
            DeviceStateServer.start("switches", 0, state.resolve("switches")).let { serve("CONFIG_STORE_URL", it.baseUrl, it::stop) }
            SsoServer.start(0).let { serve("SSO_URL", it.baseUrl, it::stop) }
            CouponServer.start(0).let { serve("COUPON_URL", it.baseUrl, it::stop) }
            ShareServer.start(0, data, state, "").let {
                serve("AV_SHARE_TOKEN_URL_PROD", it.baseUrl + "/token", it::stop)
                serve("AV_SHARE_ARTICLE_URL_PROD", it.baseUrl + "/article/{token}") {}
            }
        }

        /**
         * Grants the normal permissions that the manifest asks for, as their install does on a
         * device (the framework's manifest gives each its protection level); not the runtime ones.
         */
        @JvmStatic
        fun grantNormalPermissions(app: Application) {
            val asked = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
            val android = "http://schemas.android.com/apk/res/android"
            Resources.getSystem().assets.openXmlResourceParser("AndroidManifest.xml").use { framework ->
                while (framework.next() != XmlPullParser.END_DOCUMENT) {
                    if (framework.eventType != XmlPullParser.START_TAG || framework.name != "permission") continue
                    val name = framework.getAttributeValue(android, "name")
                    if (name in asked && framework.getAttributeIntValue(android, "protectionLevel", 0) and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_NORMAL)
                        shadowOf(app).grantPermissions(name)
                }
            }
        }

        @AfterClass
        @JvmStatic
        fun stopServers() = stops.forEach { it() }
    }
}
