/*
 * Opens the web-page and PDF activities with the intent extras each one reads and checks what they
 * show. The web page takes its title and URL from Constant keys, the PDF page takes plain "title"
 * and "path" extras, and both put the title into tv_title.
 */
package com.velrivik.base

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.joanzapata.pdfview.PDFView
import com.velrivik.base.constant.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The two in-app document pages: web page from the app's assets, PDF from assets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonPagesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun webPageOpensAssetPageWithTitle() {
        val url = "file:///android_asset/user_agreement.html"
        val intent = Intent(app, CommonWebPageActivity::class.java)
            .putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, "User Agreement")
            .putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        val activity = Robolectric.buildActivity(CommonWebPageActivity::class.java, intent).setup().get()

        assertEquals("User Agreement", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        // Robolectric's WebView records the last URL passed to it instead of rendering, so this
        // checks that the URL extra reached the view unchanged.
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.wv_h5_content)).lastLoadedUrl)
        // the page is shipped with the app
        val html = activity.assets.open("user_agreement.html").bufferedReader().readText()
        assertTrue(html.contains("User Agreement"))
    }

    @Test
    fun pdfPageOpensAssetAndReportsMissingOne() {
        // Each call builds and sets up a fresh activity, so the two paths never share a PDF view.
        fun open(path: String) = Robolectric.buildActivity(CommonPdfActivity::class.java,
            Intent(app, CommonPdfActivity::class.java).putExtra("title", "Manual").putExtra("path", path))
            .setup().get()

        val activity = open("sample.pdf")
        assertEquals("Manual", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        // sample.pdf is a one-page asset.
        assertEquals(1, activity.findViewById<PDFView>(R.id.pdf_view).pageCount)
        // A path with no asset behind it leaves the view with no pages, while setup still
        // completes without throwing.
        assertEquals(0, open("missing.pdf").findViewById<PDFView>(R.id.pdf_view).pageCount)
    }
}
