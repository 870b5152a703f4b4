/*
 * Holds typed references to the views of the activity_registration_method layout: a LinearLayout
 * root, three buttons and a logo image. Both inflate overloads inflate the layout and pass its
 * root to bind. bind looks up each child by id and builds the binding only when all four children
 * are found. If a view is missing, bind throws a NullPointerException that names the id, so a
 * caller gets either a complete binding or none.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

public final class ActivityRegistrationMethodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button buttonEmail;

  @NonNull
  public final Button buttonPhone;

  @NonNull
  public final ImageView logoImageView;

  private ActivityRegistrationMethodBinding(@NonNull LinearLayout rootView,
      @NonNull Button backButton, @NonNull Button buttonEmail, @NonNull Button buttonPhone,
      @NonNull ImageView logoImageView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.buttonEmail = buttonEmail;
    this.buttonPhone = buttonPhone;
    this.logoImageView = logoImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationMethodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so attaching happens below only on request. parent must
    // be non-null when attachToParent is true, or addView fails.
    View root = inflater.inflate(R.layout.activity_registration_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationMethodBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so a break out of this block leaves id naming the
    // first missing view. For example, if buttonEmail and logoImageView are both absent, the
    // message names buttonEmail because it is looked up earlier.
    missingId: {
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.buttonEmail;
      Button buttonEmail = ViewBindings.findChildViewById(rootView, id);
      if (buttonEmail == null) {
        break missingId;
      }

      id = R.id.buttonPhone;
      Button buttonPhone = ViewBindings.findChildViewById(rootView, id);
      if (buttonPhone == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose root is not a LinearLayout fails
      // here with a ClassCastException.
      return new ActivityRegistrationMethodBinding((LinearLayout) rootView, backButton, buttonEmail,
          buttonPhone, logoImageView);
    }
    // getResourceName turns the saved numeric id into its full package:id/name form for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
