/*
 * Stand-in, not product code: the host's WebView renderer, which Robolectric does not have (its WebView never
 * finishes loading a page). It finishes the page it is given at once, telling the page's WebViewClient, and
 * hands out a print adapter, the two things the app calls for its PDF export. It keeps the last page's HTML.
 * It is in force for every run of the app in the host through the shadows= line of robolectric.properties.
 */
package com.ralrenor.showmd.stubs

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class RenderingWebView : ShadowWebView() {
    @RealObject
    private lateinit var webView: WebView

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        lastHtml = data.orEmpty()
        webViewClient.onPageFinished(webView, "about:blank")
    }

    @Implementation
    fun createPrintDocumentAdapter(documentName: String): PrintDocumentAdapter = object : PrintDocumentAdapter() {
        override fun onLayout(
            oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?,
            callback: LayoutResultCallback?, extras: Bundle?,
        ) = Unit

        override fun onWrite(
            pages: Array<out PageRange>?, destination: ParcelFileDescriptor?, cancellationSignal: CancellationSignal?,
            callback: WriteResultCallback?,
        ) = Unit
    }

    companion object {
        var lastHtml = ""
    }
}
