package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

/**
 * The ViewBinding class generated for the R.layout.fragment_login_dialog layout file. This class
 * has a direct reference to each View with an ID, and a few convenient methods to inflate or bind
 * this layout.
 */
public final class FragmentLoginDialogBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so the login dialog layout must keep that root type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * 家族ログインボタン
   */
  @NonNull
  public final LinearLayout btnAsFamily;

  /**
   * 閉じるボタン
   */
  @NonNull
  public final LinearLayout btnClose;

  /**
   * メールアドレスを忘れた
   */
  @NonNull
  public final LinearLayout btnForgotEmail;

  /**
   * 電話番号を忘れた
   */
  @NonNull
  public final LinearLayout btnForgotPhone;

  /**
   * 閉じるボタンの名前
   */
  @NonNull
  public final TextView closeButtonName;

  /**
   * メールアドレスの説明
   */
  @NonNull
  public final TextView emailButtonName;

  /**
   * 家族ログインボタンの名前
   */
  @NonNull
  public final TextView familyButtonName;

  /**
   * 電話番号でログインボタンの名前
   */
  @NonNull
  public final TextView phoneButtonName;

  private FragmentLoginDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnAsFamily, @NonNull LinearLayout btnClose,
      @NonNull LinearLayout btnForgotEmail, @NonNull LinearLayout btnForgotPhone,
      @NonNull TextView closeButtonName, @NonNull TextView emailButtonName,
      @NonNull TextView familyButtonName, @NonNull TextView phoneButtonName) {
    this.rootView = rootView;
    this.btnAsFamily = btnAsFamily;
    this.btnClose = btnClose;
    this.btnForgotEmail = btnForgotEmail;
    this.btnForgotPhone = btnForgotPhone;
    this.closeButtonName = closeButtonName;
    this.emailButtonName = emailButtonName;
    this.familyButtonName = familyButtonName;
    this.phoneButtonName = phoneButtonName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link FragmentLoginDialogBinding} from the given {@link LayoutInflater}, attaches it
   * on the given {@link ViewGroup}.
   *
   * @param parent The parent that this new inflated layout will attach to.
   * @param attachToParent Can either be {@code true} to attach to the given {@code parent} at the
   *     end of its child list, or {@code false} for not attaching.
   * @param inflater The {@link LayoutInflater} used to inflate the layout.
   *
   * @return The newly-created binding for the inflated layout.
   */
  @NonNull
  public static FragmentLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only. Attaching is left to the addView call below.
    View root = inflater.inflate(R.layout.fragment_login_dialog, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      // The view becomes the last child.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Inflates {@link FragmentLoginDialogBinding} from the given {@link LayoutInflater} without
   * attaching it to a parent.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the layout.
   *
   * @return The newly-created binding for the inflated layout.
   */
  @NonNull
  public static FragmentLoginDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Binds the given {@link View} with this binding. This binding is stateless and does not cache
   * any given {@link View}s.
   *
   * @param rootView The root {@link View} to bind views from.
   * @return The binding of the given root {@code rootView}.
   * @throws NullPointerException if any required view is missing from the given root.
   */
  @NonNull
  public static FragmentLoginDialogBinding bind(@NonNull View rootView) {
    int id;
    // Eight views are required and looked up in field order, starting with btnAsFamily and ending
    // with phoneButtonName. id holds the one being tried when a lookup fails, so with several
    // missing only the first is named.
    missingId: {
      id = R.id.btnAsFamily;
      // Each lookup is typed by its field, so the view under an id must really be that type.
      LinearLayout btnAsFamily = ViewBindings.findChildViewById(rootView, id);
      if (btnAsFamily == null) {
        break missingId;
      }

      id = R.id.btnClose;
      LinearLayout btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnForgotEmail;
      LinearLayout btnForgotEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnForgotEmail == null) {
        break missingId;
      }

      id = R.id.btnForgotPhone;
      LinearLayout btnForgotPhone = ViewBindings.findChildViewById(rootView, id);
      if (btnForgotPhone == null) {
        break missingId;
      }

      id = R.id.closeButtonName;
      TextView closeButtonName = ViewBindings.findChildViewById(rootView, id);
      if (closeButtonName == null) {
        break missingId;
      }

      id = R.id.emailButtonName;
      TextView emailButtonName = ViewBindings.findChildViewById(rootView, id);
      if (emailButtonName == null) {
        break missingId;
      }

      id = R.id.familyButtonName;
      TextView familyButtonName = ViewBindings.findChildViewById(rootView, id);
      if (familyButtonName == null) {
        break missingId;
      }

      id = R.id.phoneButtonName;
      TextView phoneButtonName = ViewBindings.findChildViewById(rootView, id);
      if (phoneButtonName == null) {
        break missingId;
      }

      // All eight lookups succeeded before this point. A root that is not a ConstraintLayout still
      // throws ClassCastException here.
      return new FragmentLoginDialogBinding((ConstraintLayout) rootView, btnAsFamily, btnClose,
          btnForgotEmail, btnForgotPhone, closeButtonName, emailButtonName, familyButtonName,
          phoneButtonName);
    }
    // Only a null lookup gets here. The resource name of id makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
