// Stand-in for the tweet share dialog (package sharing, not served): hands the text to the tweet web intent page.
package sharing;

import android.content.Context;

import tweet.TweetShare;

public class ShareDialog {
    public static class Builder {
        private final TweetShare.Builder tweet;

        public Builder(Context context) {
            tweet = new TweetShare.Builder(context);
        }

        public Builder setText(String text) {
            tweet.text(text);
            return this;
        }

        public void show() {
            tweet.show();
        }
    }
}
