package com.just.agentweb;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Stand-in for the AgentWeb library: a real android.webkit.WebView filling the activity,
 * with only the members that this app calls.
 */
public class AgentWeb {

    private final WebView webView;
    private final JsAccessEntrace jsAccessEntrace = new JsAccessEntrace();

    public AgentWeb(Activity activity) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        activity.setContentView(webView);
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public void addJavaObject(String name, Object object) {
        webView.addJavascriptInterface(object, name);
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public class JsAccessEntrace {

        /** Evaluates javascript:name('a','b') in the page. */
        public void quickCallJs(String method, String... params) {
            StringBuilder js = new StringBuilder("javascript:").append(method).append('(');
            for (int i = 0; i < params.length; i++) {
                js.append(i == 0 ? "'" : ",'").append(params[i]).append('\'');
            }
            webView.evaluateJavascript(js.append(')').toString(), null);
        }
    }
}
