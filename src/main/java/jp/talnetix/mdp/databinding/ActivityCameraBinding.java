/*
 * Holds the views of the activity_camera layout: a FrameLayout root, the camera preview, two
 * buttons and a thumbnail image, all found by bind and all required to be present.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

public final class ActivityCameraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button cameraCloseButton;

  /**
   * A CameraX PreviewView, so this layout needs the androidx camera-view library.
   */
  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final Button cameraShotButton;

  @NonNull
  public final ImageView thumbnail;

  private ActivityCameraBinding(@NonNull FrameLayout rootView, @NonNull Button cameraCloseButton,
      @NonNull PreviewView cameraPreview, @NonNull Button cameraShotButton,
      @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.cameraCloseButton = cameraCloseButton;
    this.cameraPreview = cameraPreview;
    this.cameraShotButton = cameraShotButton;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout params.
   */
  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, and attachToParent adds the root only after inflation,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraBinding bind(@NonNull View rootView) {
    int id;
    // Each step records id before the lookup, so a break leaves id on the first missing view of
    // the four.
    missingId: {
      id = R.id.cameraCloseButton;
      Button cameraCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraCloseButton == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.cameraShotButton;
      Button cameraShotButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraShotButton == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // Reached only when all four views were found; the root must be a FrameLayout, or the cast
      // throws.
      return new ActivityCameraBinding((FrameLayout) rootView, cameraCloseButton, cameraPreview,
          cameraShotButton, thumbnail);
    }
    // Builds the message from the resource name of the missing id, for example one ending in
    // id/thumbnail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
