/*
 * Converts Markdown to a styled A4 HTML page and hands that page to the system print service, from
 * which it can be saved as a PDF. exportToPdf parses and renders the Markdown on a background
 * dispatcher using the CommonMark table and strikethrough extensions. It then switches to the main
 * thread and loads the HTML into an off-screen WebView. When the page finishes loading,
 * printWebView builds a print job from that WebView. The caller resumes once the job is submitted,
 * or gets an exception if the print service fails or the main page cannot load.
 */
package com.ralrenor.showmd.utils

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.commonmark.Extension
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.ext.gfm.tables.TablesExtension
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

object PdfExportUtils {
    /**
     * Suspends across two dispatchers: parsing and rendering run on Default, and everything
     * involving the WebView runs on Main. The call returns when printManager.print returns without
     * throwing, not when a PDF has been written.
     */
    suspend fun exportToPdf(
        context: Context,
        markdownContent: String,
        jobName: String
    ) {
        // 1. 将 Markdown 转换为 HTML
        val htmlContent = withContext(Dispatchers.Default) {
            // The same extension list goes to both the parser and the renderer, so the table and
            // strikethrough nodes built by the parser are also written out as HTML.
            val extensions = listOf<Extension>(TablesExtension.create(), StrikethroughExtension.create())
            val parser = Parser.builder().extensions(extensions).build()
            val document = parser.parse(markdownContent)
            
            // 生成完整的带有基础 CSS 的 HTML
            val renderer = HtmlRenderer.builder().extensions(extensions).build()
            """
            <!DOCTYPE html>
            <html>
            <head>
                <meta charset="utf-8">
                <style>
                    @page {
                        size: A4;
                        margin: 18mm 16mm;
                    }
                    * {
                        box-sizing: border-box;
                    }
                    body {
                        font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', 'Noto Sans CJK SC', 'Microsoft YaHei', Arial, sans-serif;
                        line-height: 1.6;
                        color: #202124;
                        padding: 0;
                        max-width: 820px;
                        margin: 0 auto;
                        font-size: 14px;
                    }
                    h1, h2, h3, h4, h5, h6 {
                        color: #202124;
                        line-height: 1.28;
                        margin-top: 1.45em;
                        margin-bottom: 0.55em;
                        page-break-after: avoid;
                    }
                    h1 {
                        font-size: 28px;
                        border-bottom: 1px solid #dadce0;
                        padding-bottom: 8px;
                    }
                    h2 {
                        font-size: 22px;
                    }
                    h3 {
                        font-size: 18px;
                    }
                    p, ul, ol, blockquote, table, pre {
                        page-break-inside: avoid;
                    }
                    code {
                        background-color: #f1f3f4;
                        padding: 0.12em 0.36em;
                        border-radius: 4px;
                        font-family: 'JetBrains Mono', 'SFMono-Regular', Consolas, 'Liberation Mono', monospace;
                        font-size: 0.92em;
                    }
                    pre {
                        background-color: #f8fafd;
                        padding: 14px 16px;
                        border-radius: 8px;
                        overflow-wrap: normal;
                        white-space: pre-wrap;
                        word-break: break-word;
                        border: 1px solid #dadce0;
                    }
                    pre code {
                        background-color: transparent;
                        padding: 0;
                        border: none;
                        color: #174ea6;
                        font-size: 12px;
                    }
                    blockquote {
                        border-left: 4px solid #d3e3fd;
                        padding-left: 1em;
                        color: #5f6368;
                        margin-left: 0;
                    }
                    table {
                        border-collapse: collapse;
                        width: 100%;
                        margin-bottom: 1em;
                        font-size: 13px;
                    }
                    th, td {
                        border: 1px solid #dadce0;
                        padding: 8px 12px;
                        text-align: left;
                        vertical-align: top;
                    }
                    th {
                        background-color: #f1f3f4;
                        font-weight: bold;
                    }
                    img {
                        max-width: 100%;
                        height: auto;
                    }
                    a {
                        color: #1a73e8;
                        text-decoration: none;
                    }
                    hr {
                        border: 0;
                        border-top: 1px solid #dadce0;
                        margin: 24px 0;
                    }
                </style>
            </head>
            <body>
                ${renderer.render(document)}
            </body>
            </html>
            """.trimIndent()
        }

        // WebView objects must be created and driven on the main thread, so the whole
        // load-and-print step runs there.
        withContext(Dispatchers.Main) {
            // Bridges the WebViewClient callbacks to the coroutine; whichever callback first
            // finishes the continuation decides the result, and the isActive checks make any later
            // callback do nothing.
            suspendCancellableCoroutine<Unit> { continuation ->
                val webView = WebView(context)
                // The page is static HTML produced by the renderer, so no script is needed to
                // display or print it.
                webView.settings.javaScriptEnabled = false
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        // A second call, or one after a main-frame error ended the export, prints
                        // nothing.
                        if (!continuation.isActive) return
                        // runCatching turns a missing print service or a failure inside print into
                        // a resumeWithException, so the exception reaches exportToPdf's caller
                        // instead of being thrown inside the WebView callback.
                        val result = runCatching {
                            printWebView(context, view, jobName)
                        }
                        if (result.isSuccess && continuation.isActive) {
                            continuation.resume(Unit)
                        }
                        result.exceptionOrNull()?.let { error ->
                            if (continuation.isActive) continuation.resumeWithException(error)
                        }
                    }

                    override fun onReceivedError(
                        view: WebView,
                        request: WebResourceRequest,
                        error: WebResourceError
                    ) {
                        super.onReceivedError(view, request, error)
                        // Only a main-frame failure ends the export. A failed subresource, such as
                        // an image linked from the Markdown, is ignored and the page still reaches
                        // onPageFinished.
                        if (request.isForMainFrame && continuation.isActive) {
                            continuation.resumeWithException(IllegalStateException("PDF 预览内容加载失败"))
                        }
                    }
                }
                // If the calling coroutine is cancelled before a callback fires, the pending load
                // is stopped and the WebView is released.
                continuation.invokeOnCancellation {
                    webView.stopLoading()
                    webView.destroy()
                }
                // The HTML comes from the in-memory string with no base URL. The "UTF-8" encoding
                // matches the meta charset in the page head.
                webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
            }
        }
    }

    /**
     * Expects a WebView whose page has finished loading, which is why it is only called from
     * onPageFinished. Each failure here is thrown to the runCatching in that callback.
     */
    private fun printWebView(context: Context, webView: WebView, jobName: String) {
        // A null service or one of another type both end in the IllegalStateException.
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager
            ?: throw IllegalStateException("系统打印服务不可用")
        val printAdapter = webView.createPrintDocumentAdapter(jobName)
        // These are preferred job settings: ISO A4 at 600×600 dpi. Minimum margins are given in
        // mils, so 450 means 0.45 in, about 11.4 mm per side. The stylesheet's @page rule asks for
        // 18 mm and 16 mm.
        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "PDF", 600, 600))
            .setMinMargins(PrintAttributes.Margins(450, 450, 450, 450))
            .build()
        // Opens the system print UI with the WebView's adapter. The job name also names the
        // document in that UI.
        printManager.print(jobName, printAdapter, attributes)
    }
}
