/*
 * Opens a stored shop address in a Trusted Web Activity, or first shows a small form to collect
 * one. Every start and new intent runs go, which saves any http(s) link containing "/app/", cut
 * off after that segment, under "url" in the private "shop" preferences. It then opens the saved
 * value or builds the form. The form normalizes the typed text with typed, saves it under the same
 * key and opens it. Opening hands off to the launcher and finishes the activity.
 */
package net.pellatra.staff

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.androidbrowserhelper.trusted.TwaLauncher

/**
 * Otwiera zapamiętany adres shopu w oknie Twa (SharedPreferences). Link z
 * /app/ zapamiętuje adres na kolejne starty; bez adresu prosi o jego wpisanie.
 */
class MainActivity : Activity() {

    /**
     * Kept so an earlier launcher can be destroyed before a new launch and in onDestroy.
     */
    private var twa: TwaLauncher? = null

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        go(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        go(intent)
    }

    private fun go(intent: Intent?) {
        val prefs = getSharedPreferences("shop", MODE_PRIVATE)
        val fromLink = appOf(intent?.data)
        if (fromLink != null) {
            prefs.edit().putString("url", fromLink).apply()
        }
        val saved = prefs.getString("url", null)
        if (saved == null) ask() else open(saved)
    }

    /** Adres shopu z linku: http(s) do "/app/" włącznie. */
    private fun appOf(u: Uri?): String? {
        if (u == null) return null
        val s = u.toString()
        val i = s.indexOf("/app/")
        // i <= 0 also rejects links without the segment (-1). A link whose "/app/" starts at index
        // 10 returns its first 15 characters.
        if (i <= 0 || (!s.startsWith("https://") && !s.startsWith("http://"))) return null
        return s.substring(0, i + 5)
    }

    /** Wpisany host/adres → pełny adres shopu (/app/). */
    private fun typed(t: String): String? {
        var s = t.trim().trimEnd('/')
        if (s.isEmpty()) return null
        if (!s.startsWith("http://") && !s.startsWith("https://")) s = "https://$s"
        return appOf(Uri.parse("${s}/")) ?: "$s/app/"
    }

    private fun open(url: String) {
        twa?.destroy()
        val t = TwaLauncher(this)
        t.launch(Uri.parse(url))
        twa = t
        // Finishes right after launching. onDestroy still releases the launcher held in twa.
        finish()
    }

    private fun ask() {
        // 20 dp converted to pixels, used for the form's padding and spacing.
        val pad = (20 * resources.displayMetrics.density).toInt()
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(Color.parseColor("#f6f6f8"))
        }
        box.addView(TextView(this).apply {
            text = getString(R.string.app_name)
            textSize = 26f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(Color.parseColor("#111827"))
        })
        box.addView(TextView(this).apply {
            text = getString(R.string.how)
            textSize = 16f
            setTextColor(Color.parseColor("#374151"))
            setPadding(0, pad / 2, 0, pad)
        })
        val input = EditText(this).apply {
            hint = getString(R.string.hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            imeOptions = EditorInfo.IME_ACTION_GO
            isSingleLine = true
        }
        box.addView(input)
        // Blank input makes typed return null, so nothing is saved or opened.
        val submit = {
            val u = typed(input.text.toString())
            if (u != null) {
                getSharedPreferences("shop", MODE_PRIVATE).edit().putString("url", u).apply()
                open(u)
            }
        }
        val btn = Button(this).apply {
            text = getString(R.string.open)
            setOnClickListener { submit() }
        }
        input.setOnEditorActionListener { _, _, _ ->
            submit()
            // Consumes every editor action, not only the GO action.
            true
        }
        box.addView(btn)
        setContentView(box)
    }

    override fun onDestroy() {
        twa?.destroy()
        super.onDestroy()
    }
}
