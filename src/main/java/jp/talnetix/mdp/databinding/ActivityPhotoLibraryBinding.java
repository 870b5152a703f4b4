/*
 * Wraps the photo library layout, giving typed access to an image back button, a FrameLayout list
 * area and a select button under a LinearLayout root. inflate creates the tree and bind checks the
 * three children in order. If one is absent, bind throws with the name of the first missing ID
 * instead of returning a partial holder.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

public final class ActivityPhotoLibraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final FrameLayout listArea;

  @NonNull
  public final Button selectButton;

  private ActivityPhotoLibraryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull FrameLayout listArea,
      @NonNull Button selectButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.listArea = listArea;
    this.selectButton = selectButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater attaches nothing itself; addView below does that when asked, so the same bind
    // call serves attached and standalone roots.
    View root = inflater.inflate(R.layout.activity_photo_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoLibraryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // Reached only if backButton was found, so a layout missing both listArea and selectButton
      // reports listArea.
      id = R.id.listArea;
      FrameLayout listArea = ViewBindings.findChildViewById(rootView, id);
      if (listArea == null) {
        break missingId;
      }

      id = R.id.selectButton;
      Button selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      // The root type is checked by this cast after the children. A root that is not a
      // LinearLayout therefore throws ClassCastException instead of the missing-ID error.
      return new ActivityPhotoLibraryBinding((LinearLayout) rootView, backButton, listArea,
          selectButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
