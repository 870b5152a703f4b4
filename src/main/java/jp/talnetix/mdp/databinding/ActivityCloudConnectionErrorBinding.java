/*
 * Keeps typed references to the button and the link text inside the cloud connection error layout,
 * so callers avoid repeated ID lookups and casts. Both inflate overloads end in bind, which checks
 * each required child in a fixed order. It then either builds the holder around the LinearLayout
 * root or throws with the name of the first ID it failed to find.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

public final class ActivityCloudConnectionErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView linkText;

  private ActivityCloudConnectionErrorBinding(@NonNull LinearLayout rootView,
      @NonNull Button button, @NonNull TextView linkText) {
    this.rootView = rootView;
    this.button = button;
    this.linkText = linkText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudConnectionErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the inflated root receives no layout parameters from a container
    // and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudConnectionErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets its layout parameters apply, while false stops the inflater from
    // attaching. The addView below does the attaching instead, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_cloud_connection_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudConnectionErrorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.linkText;
      TextView linkText = ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      return new ActivityCloudConnectionErrorBinding((LinearLayout) rootView, button, linkText);
    }
    // id still holds the lookup that failed, so if button is found but linkText is not, the
    // message names linkText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
