/*
 * Shows a PDF from the app's assets, with title and asset path taken from intent extras; initUi
 * fills the title bar, and initData loads the document into the PDFView with vertical swiping.
 */
package com.velrivik.base

import com.joanzapata.pdfview.PDFView

class CommonPdfActivity : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int = R.layout.activity_common_pdf

    override fun initUi() {
        val title = intent.getStringExtra("title")
        mTitleBar.setTitleText(title ?: "")
    }

    override fun initLiveData() {
    }

    override fun initData() {
        val path = intent.getStringExtra("path")
        // Without a path extra nothing is loaded and the view stays empty.
        if (path != null) {
            findViewById<PDFView>(R.id.pdf_view).fromAsset(path)
                    .defaultPage(1)
                    .showMinimap(false)
                    .swipeVertical(true)
                    .enableSwipe(true)
                    .load()

        }
    }

}
