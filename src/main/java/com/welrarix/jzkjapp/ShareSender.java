/*
 * Opens the system chooser with a plain-text share built from a ShareBean's title, content and
 * link.
 */
package com.welrarix.jzkjapp;

import android.content.Context;
import android.content.Intent;

/**
 * 调起系统分享：标题、内容和链接
 */
public class ShareSender {

    private Context context;

    public ShareSender(Context context) {
        this.context = context;
    }

    public void share(ShareBean shareBean) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareBean.getTitle());
        // Content and link are joined by a newline, so C and L give C\nL, and a null part shows as
        // the text null.
        intent.putExtra(Intent.EXTRA_TEXT, shareBean.getContent() + "\n" + shareBean.getLink());
        context.startActivity(Intent.createChooser(intent, shareBean.getTitle()));
    }
}
