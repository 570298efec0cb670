package start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.ContentServer
import stubs.DeviceIdServer
import stubs.DeviceStateServer
import stubs.CouponServer
import stubs.SsoServer
import stubs.SearchServer
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Paths
import java.time.Duration

/**
 * The start command's runner (./start; not a test: its name keeps it out of `mvn test`). It does
 * what the device does and no more: starts the content server, starts the app from the launcher
 * intent of its manifest, runs the main looper until the screen settles, starts every activity the
 * app itself starts, and for each screen reached writes a PNG to target/screens/ and prints the
 * texts visible on it.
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
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: throw IllegalStateException("the manifest names no launcher activity")
        val seen = HashSet<String>()
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            println("== start ${type.name}")
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            settle(activity, seen)
            intent = shadowOf(app).nextStartedActivity
        }
        println("== settled: ${shots} screen(s) in ${out.path}")
    }

    /** Runs the looper (with the clock) until the screen stays the same for 3 s of app time. */
    private fun settle(activity: Activity, seen: MutableSet<String>) {
        // the screen as the activity shows it first (e.g. the splash while the app initialises)
        var last = screenOf(activity)
        if (seen.add(last)) shoot(activity, last)
        var stable = 0
        val end = System.currentTimeMillis() + 60_000
        while (stable < 30 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            val screen = screenOf(activity)
            if (screen != last) {
                last = screen
                stable = 0
                continue
            }
            stable++
            // a screen counts once it has stayed for a turn of the looper
            if (stable == 1 && seen.add(screen)) shoot(activity, screen)
        }
    }

    /** The activity and the fragments shown in it, e.g. "MainActivity/NavHostFragment/KioskFragment". */
    private fun screenOf(activity: Activity): String {
        val names = ArrayList<String>()
        names += activity.javaClass.simpleName
        fun walk(fragments: List<Fragment>) {
            for (f in fragments) if (f.isVisible) {
                names += f.javaClass.simpleName
                walk(f.childFragmentManager.fragments)
            }
        }
        if (activity is FragmentActivity) walk(activity.supportFragmentManager.fragments)
        return names.joinToString("/")
    }

    private fun shoot(activity: Activity, screen: String) {
        val root = activity.window.decorView
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(out, "%02d-%s.png".format(++shots, screen.replace('/', '-')))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("-- screen $shots: $screen -> ${file.path}")
        texts(root).forEach { println("   | $it") }
    }

    private fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    companion object {
        private var server: ContentServer? = null
        private var searchServer: SearchServer? = null
        private var deviceIdServer: DeviceIdServer? = null
        private var pushServer: DeviceStateServer? = null
        private var switchesServer: DeviceStateServer? = null
        private var ssoServer: SsoServer? = null
        private var couponServer: CouponServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentServer.start(0, Paths.get("stubs/data")).also {
                System.setProperty("PLATFORM_BASE_URL_PROD", it.baseUrl)
                println("== content server ${it.baseUrl}")
            }
            searchServer = SearchServer.start(0, Paths.get("stubs/data")).also {
                System.setProperty("SEARCH_SERVER_URL", it.url)
                println("== search server ${it.url}")
            }
            // the settings' servers keep what a run registers under target/ (not in the data folder)
            deviceIdServer = DeviceIdServer.start(0, Paths.get("target/stubs/deviceids")).also {
                System.setProperty("DEVICE_ID_URL", it.baseUrl)
            }
            pushServer = DeviceStateServer.start("push", 0, Paths.get("target/stubs/push")).also {
                System.setProperty("PUSH_URL", it.baseUrl)
            }
            switchesServer = DeviceStateServer.start("switches", 0, Paths.get("target/stubs/switches")).also {
                System.setProperty("CONFIG_STORE_URL", it.baseUrl)
            }
            // before the app loads its config: the content server writes their URLs into it
            ssoServer = SsoServer.start(0).also {
                System.setProperty("SSO_URL", it.baseUrl)
                println("== sign-in server ${it.baseUrl}")
            }
            couponServer = CouponServer.start(0).also {
                System.setProperty("COUPON_URL", it.baseUrl)
                println("== coupon server ${it.baseUrl}")
            }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
            searchServer?.stop()
            deviceIdServer?.stop()
            pushServer?.stop()
            switchesServer?.stop()
            ssoServer?.stop()
            couponServer?.stop()
        }
    }
}
