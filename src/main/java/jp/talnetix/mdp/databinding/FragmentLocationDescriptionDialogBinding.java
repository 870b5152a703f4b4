package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

/**
 * The ViewBinding class generated for the R.layout.fragment_location_description_dialog layout
 * file. This class has a direct reference to each View with an ID, and a few convenient methods to
 * inflate or bind this layout.
 */
public final class FragmentLocationDescriptionDialogBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so the dialog layout must keep that root type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * 閉じるボタン
   */
  @NonNull
  public final LinearLayout btnClose;

  /**
   * 次から見ない;ボタン
   */
  @NonNull
  public final LinearLayout checkArea;

  /**
   * チェックボタン
   */
  @NonNull
  public final CheckBox checkButton;

  /**
   * 次から見ない
   */
  @NonNull
  public final TextView checkText;

  /**
   * 閉じるボタンの名前
   */
  @NonNull
  public final TextView closeButtonName;

  /**
   * ヘルプの画像
   */
  @NonNull
  public final ImageView thumbnail;

  private FragmentLocationDescriptionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnClose, @NonNull LinearLayout checkArea,
      @NonNull CheckBox checkButton, @NonNull TextView checkText, @NonNull TextView closeButtonName,
      @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.checkArea = checkArea;
    this.checkButton = checkButton;
    this.checkText = checkText;
    this.closeButtonName = closeButtonName;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link FragmentLocationDescriptionDialogBinding} from the given
   * {@link LayoutInflater}, attaches it on the given {@link ViewGroup}.
   *
   * @param parent The parent that this new inflated layout will attach to.
   * @param attachToParent Can either be {@code true} to attach to the given {@code parent} at the
   *     end of its child list, or {@code false} for not attaching.
   * @param inflater The {@link LayoutInflater} used to inflate the layout.
   *
   * @return The newly-created binding for the inflated layout.
   */
  @NonNull
  public static FragmentLocationDescriptionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_location_description_dialog, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here. The dialog view
      // is appended as the last child.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Inflates {@link FragmentLocationDescriptionDialogBinding} from the given
   * {@link LayoutInflater} without attaching it to a parent.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the layout.
   *
   * @return The newly-created binding for the inflated layout.
   */
  @NonNull
  public static FragmentLocationDescriptionDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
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
  public static FragmentLocationDescriptionDialogBinding bind(@NonNull View rootView) {
    int id;
    // Six required views are checked in field order: btnClose, checkArea, checkButton, checkText,
    // closeButtonName, thumbnail. id holds the one being tried, so a failure names the first
    // missing view.
    missingId: {
      id = R.id.btnClose;
      LinearLayout btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.checkArea;
      LinearLayout checkArea = ViewBindings.findChildViewById(rootView, id);
      if (checkArea == null) {
        break missingId;
      }

      id = R.id.checkButton;
      // The view under R.id.checkButton is returned as a CheckBox.
      CheckBox checkButton = ViewBindings.findChildViewById(rootView, id);
      if (checkButton == null) {
        break missingId;
      }

      id = R.id.checkText;
      TextView checkText = ViewBindings.findChildViewById(rootView, id);
      if (checkText == null) {
        break missingId;
      }

      id = R.id.closeButtonName;
      TextView closeButtonName = ViewBindings.findChildViewById(rootView, id);
      if (closeButtonName == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // Any view type mismatch shows up as ClassCastException at the lookup or at this root cast,
      // not as the NullPointerException below.
      return new FragmentLocationDescriptionDialogBinding((ConstraintLayout) rootView, btnClose,
          checkArea, checkButton, checkText, closeButtonName, thumbnail);
    }
    // Only a null lookup reaches here. The message gives the resource name, not the number, of the
    // missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
