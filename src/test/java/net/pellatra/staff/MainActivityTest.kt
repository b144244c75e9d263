/*
 * Drives MainActivity under Robolectric through launcher and link intents, then checks what it
 * saves and what it starts. Each test reads the "url" entry of the "shop" preferences and the
 * started-activity queue of the activity's shadow. With nothing saved, a launcher start shows a
 * form of four views. An accepted address is saved as scheme, host and /app/, opened with a view
 * intent, and the activity finishes. A saved address makes a later launcher start open it at once.
 */
package net.pellatra.staff

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * This is a getter, so each read fetches the store again and sees what the activity has
     * committed.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("shop", 0)

    private fun start(link: String? = null) = Robolectric.buildActivity(MainActivity::class.java,
        if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()

    private fun form(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup

    /**
     * Child 2 is the address field; returning it lets the test fire an editor action on it.
     */
    private fun type(a: Activity, t: String) = (form(a).getChildAt(2) as TextView).apply { text = t }

    // Android resolves by the selector where there is one; nothing here takes it.
    private fun assertOpened(a: Activity, url: String) {
        assertEquals(url, prefs.getString("url", null))
        val started = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to url, started.action to started.dataString)
        // The started intent, or its selector when one is set, must resolve to no registered
        // activity.
        assertTrue(a.packageManager.queryIntentActivities(started.selector ?: started, 0).isEmpty())
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(a.isFinishing)
    }

    private fun assertNothing(a: Activity) {
        assertNull(prefs.getString("url", null))
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(a.isFinishing)
    }

    @Test
    fun firstStartShowsTheForm() {
        val a = start().get()
        val texts = (0..3).map { (form(a).getChildAt(it) as TextView).run { if (it == 2) hint else text }.toString() }
        assertEquals(listOf("Panel personelu", a.getString(R.string.how), "sklep.pl", "Otwórz"), texts)
        assertNothing(a)
    }

    @Test
    fun typedAddressIsSavedAndOpened() {
        var a = start().get()
        // Once trimmed this leaves no host, so nothing is saved or started.
        type(a, "  /")
        form(a).getChildAt(3).performClick()
        assertNothing(a)
        type(a, " shop.example.com/ ")
        form(a).getChildAt(3).performClick()
        // With no scheme given, https is used and the path is replaced by /app/.
        assertOpened(a, "https://shop.example.com/app/")

        // Clearing the store makes the next start show the form rather than open the saved
        // address.
        prefs.edit().clear().commit()
        a = start().get()
        // The given http scheme is kept, and the Go action submits just as the button does.
        type(a, "http://shop.example.com/app/orders").onEditorAction(EditorInfo.IME_ACTION_GO)
        assertOpened(a, "http://shop.example.com/app/")
    }

    @Test
    fun linkWithAppIsSavedAndOpened() {
        assertOpened(start("https://shop.example.com/app/orders/7").get(), "https://shop.example.com/app/")
    }

    @Test
    fun linkWithoutAppSavesNothingUntilAnAppLinkArrives() {
        val c = start("https://shop.example.com/about")
        assertNothing(c.get())
        // The new intent goes to the same running activity, not to a new one.
        c.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example.com/app/")))
        assertOpened(c.get(), "http://shop.example.com/app/")
    }

    @Test
    fun laterStartOpensTheSavedAddress() {
        prefs.edit().putString("url", "https://shop.example.com/app/").commit()
        assertOpened(start().get(), "https://shop.example.com/app/")
    }
}
