// Stand-in for the tweet composer library (package tweet, not served): composes a tweet through the web intent page.
package tweet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetShare {
    /** The page that opens a new tweet with the given text. */
    static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=";

    public static class Builder {
        private final Context context;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_INTENT + Uri.encode(text)));
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
