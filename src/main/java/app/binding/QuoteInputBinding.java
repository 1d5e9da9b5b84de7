/*
 * Binds the cus_chat_input_quote layout: a LinearLayout root holding a close FrameLayout and a
 * MessageQuoteDetailView. Only the three-argument inflate is offered; it inflates, optionally
 * attaches, then calls bind. bind finds both children by id and throws, naming the first one
 * missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberio.im.component.message.view.MessageQuoteDetailView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class QuoteInputBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout quoteClose;

  @NonNull
  public final MessageQuoteDetailView quoteDetail;

  public QuoteInputBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout quoteClose,
      @NonNull MessageQuoteDetailView quoteDetail) {
    this.rootView = rootView;
    this.quoteClose = quoteClose;
    this.quoteDetail = quoteDetail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuoteInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; the addView below needs parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(LayoutRes2.cus_chat_input_quote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuoteInputBinding bind(@NonNull View rootView) {
    // On a missing child view, viewId holds the id that was not found.
    int viewId;
    missingId: {
      // quote_close is checked before quote_detail; if both are absent, only quote_close appears
      // in the exception.
      viewId = ResourceIds.quote_close;
      FrameLayout quoteClose = ViewBindings.findChildViewById(rootView, viewId);
      if (quoteClose == null) {
        break missingId;
      }

      viewId = ResourceIds.quote_detail;
      // A view with this id that is not a MessageQuoteDetailView throws ClassCastException at this
      // assignment.
      MessageQuoteDetailView quoteDetail = ViewBindings.findChildViewById(rootView, viewId);
      if (quoteDetail == null) {
        break missingId;
      }

      // The root cast runs after both lookups succeed and throws ClassCastException if the root is
      // not a LinearLayout.
      return new QuoteInputBinding((LinearLayout) rootView, quoteClose, quoteDetail);
    }
    String missingId = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
