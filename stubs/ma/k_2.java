// Stand-in for Twitter Kit's TweetComposer.Builder (not on Maven Central): without the Twitter app the tweet opens in the browser.
package ma;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class k_2 {

    /** TweetComposer.Builder. */
    public static final class a_2 {
        private final Context context;
        private String text = "";

        public a_2(Context context) {
            this.context = context;
        }

        /** text(...) */
        public a_2 e(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        /** show(): the web composer with the text filled in. */
        public void d() {
            Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private k_2() {}
}
