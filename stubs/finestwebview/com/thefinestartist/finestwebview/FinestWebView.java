// Stand-in for com.thefinestartist.finestwebview.FinestWebView: opens a URL in FinestWebViewActivity.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FinestWebView {

    public static class Builder {
        private final Context context;
        private final Intent intent;

        public Builder(Context context) {
            this.context = context;
            intent = new Intent(context, FinestWebViewActivity.class);
        }

        public Builder toolbarColor(int color) {
            intent.putExtra("toolbarColor", color);
            return this;
        }

        public Builder iconDefaultColor(int color) {
            intent.putExtra("iconDefaultColor", color);
            return this;
        }

        public Builder titleColor(int color) {
            intent.putExtra("titleColor", color);
            return this;
        }

        public Builder urlColor(int color) {
            intent.putExtra("urlColor", color);
            return this;
        }

        public void show(String url) {
            intent.putExtra("url", url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
