/*
 * Binds the login layout into one holder of typed fields. Its LinearLayout root holds email and
 * phone fields with their delete buttons, back and next buttons, a logo, a trouble text and two
 * debug text areas. bind checks all ten children in a fixed order and constructs the holder only
 * when every one is present; otherwise it throws naming the first absent ID. inflate is a thin
 * wrapper that creates the tree and delegates to bind.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  /**
   * Required like every other field, so bind fails if the layout omits this view.
   */
  @NonNull
  public final TextView debugEmailArea;

  @NonNull
  public final TextView debugPhoneArea;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final EditText editPhone;

  @NonNull
  public final Button emailDelete;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button phoneDelete;

  @NonNull
  public final TextView tvTrouble;

  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull TextView debugEmailArea, @NonNull TextView debugPhoneArea,
      @NonNull EditText editEmail, @NonNull EditText editPhone, @NonNull Button emailDelete,
      @NonNull ImageView logoImageView, @NonNull Button nextButton, @NonNull Button phoneDelete,
      @NonNull TextView tvTrouble) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.debugEmailArea = debugEmailArea;
    this.debugPhoneArea = debugPhoneArea;
    this.editEmail = editEmail;
    this.editPhone = editPhone;
    this.emailDelete = emailDelete;
    this.logoImageView = logoImageView;
    this.nextButton = nextButton;
    this.phoneDelete = phoneDelete;
    this.tvTrouble = tvTrouble;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // addView is called on parent directly, so attachToParent true with a null parent throws
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id still set
    // to that lookup. For example, if backButton and debugEmailArea are found but debugPhoneArea
    // is not, checking stops at the third lookup. The exception then names debugPhoneArea, and the
    // remaining seven IDs are never checked.
    missingId: {
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.debugEmailArea;
      TextView debugEmailArea = ViewBindings.findChildViewById(rootView, id);
      if (debugEmailArea == null) {
        break missingId;
      }

      id = R.id.debugPhoneArea;
      TextView debugPhoneArea = ViewBindings.findChildViewById(rootView, id);
      if (debugPhoneArea == null) {
        break missingId;
      }

      id = R.id.editEmail;
      EditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.editPhone;
      EditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.emailDelete;
      Button emailDelete = ViewBindings.findChildViewById(rootView, id);
      if (emailDelete == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.phoneDelete;
      Button phoneDelete = ViewBindings.findChildViewById(rootView, id);
      if (phoneDelete == null) {
        break missingId;
      }

      id = R.id.tvTrouble;
      TextView tvTrouble = ViewBindings.findChildViewById(rootView, id);
      if (tvTrouble == null) {
        break missingId;
      }

      // The LinearLayout cast happens last, so a root of the wrong type is reported only after all
      // ten children exist.
      return new ActivityLoginBinding((LinearLayout) rootView, backButton, debugEmailArea,
          debugPhoneArea, editEmail, editPhone, emailDelete, logoImageView, nextButton, phoneDelete,
          tvTrouble);
    }
    // Thrown as NullPointerException, so callers that catch that type also catch a missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
