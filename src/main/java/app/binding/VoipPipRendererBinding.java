/*
 * Binds the cus_rtc_voip_pip_renderer_container layout, with a ConstraintLayout root, to a
 * CircleImageView avatar and a WebRTC SurfaceViewRenderer. inflate builds the tree and calls bind,
 * which requires both children and throws a NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import lombok.Getter;

import org.webrtc.SurfaceViewRenderer;

import de.hdodenhof.circleimageview.CircleImageView;

public final class VoipPipRendererBinding implements ViewBinding {

@NonNull
@Getter
public final ConstraintLayout root;

@NonNull
public final CircleImageView avatar;

/**
 * Held as the WebRTC SurfaceViewRenderer type and found under surface_view; the layout must
 * declare that class there or the lookup cast fails.
 */
@NonNull
public final SurfaceViewRenderer renderer;

public VoipPipRendererBinding(@NonNull ConstraintLayout root, @NonNull CircleImageView avatar,
    @NonNull SurfaceViewRenderer renderer) {
  this.root = root;
  this.avatar = avatar;
  this.renderer = renderer;
}

public static VoipPipRendererBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflates against parent without attaching, then attaches only on request; a null parent with
  // attachToParent true throws.
  View root = inflater.inflate(LayoutRes2.cus_rtc_voip_pip_renderer_container, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

public static VoipPipRendererBinding bind(@NonNull View rootView) {
  int id;
  // If avatar is missing, id is still ResourceIds.avatar when the break fires, so the renderer is
  // never looked up.
  missingId: {
    id = ResourceIds.avatar;
    CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
    if (avatar == null) {
      break missingId;
    }

    id = ResourceIds.surface_view;
    SurfaceViewRenderer renderer = ViewBindings.findChildViewById(rootView, id);
    if (renderer == null) {
      break missingId;
    }

    return new VoipPipRendererBinding((ConstraintLayout) rootView, avatar, renderer);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
