package com.evvevan.iqtests.tools;

import android.content.Context;
import android.content.Intent;

import com.evvevan.iqtests.R;

/**
 * Offers a text to the apps that can send it, through the system chooser.
 */
public class ShareHelper {

    public void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }
}
