// Stand-in for the Trusted Web Activity launcher, which no registry here serves:
// it opens the address in a browser.
package com.google.androidbrowserhelper.trusted

import android.content.Context
import android.content.Intent
import android.net.Uri

class TwaLauncher(private var context: Context?) {

    // Browsers only: never back to this app's /app/ links.
    fun launch(uri: Uri) {
        val view = Intent(Intent.ACTION_VIEW, uri)
        view.selector = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_BROWSER)
        context?.startActivity(view)
    }

    fun destroy() {
        context = null
    }
}
