package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.util.Log

import org.json.JSONObject

/**
 * MiniApp から渡される処理ハンドラー
 */
interface RequestHandler {

    /**
     * 処理を実行する
     *
     * @param webView
     * @param data
     * @param miniAppHandler
     */
    fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        // The default does nothing, so handlers must override this overload to act.
        Log.d("no processing")
    }

    /**
     * 処理を実行する
     *
     * @param webView
     * @param hash
     * @param data
     * @param miniAppHandler
     */
    fun execute(webView: WebView, hash: Long?, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        // The hash is only logged and then dropped. The data overload does the real work.
        Log.d("hash: $hash")

        execute(webView, data, miniAppHandler)
    }
}
