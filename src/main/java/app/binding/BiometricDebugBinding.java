/*
 * Binds the activity_debug_biometric layout: a LinearLayout root and five required buttons found
 * by id. inflate inflates the layout and passes its root to bind. bind checks the buttons in a
 * fixed order and throws a NullPointerException naming the first missing id; otherwise it returns
 * a binding whose fields are final.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;
import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class BiometricDebugBinding implements androidx.viewbinding.ViewBinding {

  public final android.widget.Button decryptButton;

  public final android.widget.Button encryptButton;

  public final android.widget.Button fingerAuthButton;

  public final android.widget.Button pinValidButton;

  /**
   * The layout root itself, cast in bind rather than found by id.
   */
  public final android.widget.LinearLayout rootView;

  public final android.widget.Button screenLockAuthButton;

  /**
   * Assigns the arguments without checks. The parameter order (decrypt, encrypt, finger auth, pin
   * valid, screen lock) matches the order of the lookups in bind.
   */
  public BiometricDebugBinding(android.widget.LinearLayout rootView,
      android.widget.Button decryptButton, android.widget.Button encryptButton,
      android.widget.Button fingerAuthButton,
      android.widget.Button pinValidButton,
      android.widget.Button screenLockAuthButton) {
    this.rootView = rootView;
    this.decryptButton = decryptButton;
    this.encryptButton = encryptButton;
    this.fingerAuthButton = fingerAuthButton;
    this.pinValidButton = pinValidButton;
    this.screenLockAuthButton = screenLockAuthButton;
  }

  @Override
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  public static BiometricDebugBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BiometricDebugBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // inflate passes false here and adds the view manually, so it gets back the layout root that
    // bind expects, while parent still provides the layout params.
    View root = inflater.inflate(LayoutRes2.activity_debug_biometric, parent, false);
    // parent must not be null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BiometricDebugBinding bind(View rootView) {
    // Leaves the block with the id of the first required child that is missing.
    int id;
    missingId: {
      // id always holds the id being searched, so after a break it names the button that was not
      // found.
      id = ResourceIds.btn_decrypt;
      android.widget.Button decryptButton = ViewBindings.findChildViewById(rootView, id);
      if (decryptButton == null) {
        break missingId;
      }

      id = ResourceIds.btn_encrypt;
      android.widget.Button encryptButton = ViewBindings.findChildViewById(rootView, id);
      if (encryptButton == null) {
        break missingId;
      }

      id = ResourceIds.btn_finger_auth;
      android.widget.Button fingerAuthButton = ViewBindings.findChildViewById(rootView, id);
      if (fingerAuthButton == null) {
        break missingId;
      }

      id = ResourceIds.btn_pin_valid;
      android.widget.Button pinValidButton = ViewBindings.findChildViewById(rootView, id);
      if (pinValidButton == null) {
        break missingId;
      }

      id = ResourceIds.btn_screen_lock_auth;
      android.widget.Button screenLockAuthButton = ViewBindings.findChildViewById(rootView, id);
      if (screenLockAuthButton == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the root is not a LinearLayout, even when all
      // five buttons exist.
      return new BiometricDebugBinding((android.widget.LinearLayout) rootView, decryptButton,
          encryptButton, fingerAuthButton, pinValidButton, screenLockAuthButton);
    }
    // Reached only after a break; the resource name of the failed id becomes part of the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
