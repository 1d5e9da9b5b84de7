/*
 * Hook through which the dependency component fills the injected fields of a
 * FeedPostDetailActivity.
 */
package com.jalberio.im.component.feed.activity;

public interface FeedPostDetailInjector {
   void injectActivity(FeedPostDetailActivity feedPostDetailActivity);
}
