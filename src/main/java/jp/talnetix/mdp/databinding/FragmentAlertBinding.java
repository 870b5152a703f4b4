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
 * The ViewBinding class generated for the R.layout.fragment_alert layout file. This class has
 * a direct reference to each View with an ID, and a few convenient methods to inflate or bind this
 * layout.
 */
public final class FragmentAlertBinding implements ViewBinding {
  /**
   * bind casts the inflated root to ConstraintLayout, so the layout root must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The cancel button to alert.
   */
  @NonNull
  public final LinearLayout btnCancel;

  /**
   * The ok button to alert.
   */
  @NonNull
  public final LinearLayout btnOk;

  /**
   * The cancel button name to alert.
   */
  @NonNull
  public final TextView cancelButtonName;

  /**
   * The ok button name to alert.
   */
  @NonNull
  public final TextView okButtonName;

  private FragmentAlertBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout btnCancel,
      @NonNull LinearLayout btnOk, @NonNull TextView cancelButtonName,
      @NonNull TextView okButtonName) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.cancelButtonName = cancelButtonName;
    this.okButtonName = okButtonName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link FragmentAlertBinding} from the given {@link LayoutInflater}, attaches it on
   * the given {@link ViewGroup}.
   *
   * @param parent The parent that this new inflated layout will attach to.
   * @param attachToParent Can either be {@code true} to attach to the given {@code parent} at the
   *     end of its child list, or {@code false} for not attaching.
   * @param inflater The {@link LayoutInflater} used to inflate the layout.
   *
   * @return The newly-created binding for the inflated layout.
   */
  @NonNull
  public static FragmentAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params. Attaching is done below, so the inflater never adds
    // the view.
    View root = inflater.inflate(R.layout.fragment_alert, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws
      // NullPointerException. The view is appended after existing children.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Inflates {@link FragmentAlertBinding} from the given {@link LayoutInflater} without attaching
   * it to a parent.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the layout.
   *
   * @return The newly-created binding for the inflated layout.
   */
  @NonNull
  public static FragmentAlertBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static FragmentAlertBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id being looked up when the block breaks. Lookups run btnCancel, btnOk,
    // cancelButtonName, okButtonName, so with several views missing only the first is reported.
    missingId: {
      id = R.id.btnCancel;
      LinearLayout btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      LinearLayout btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.cancelButtonName;
      TextView cancelButtonName = ViewBindings.findChildViewById(rootView, id);
      if (cancelButtonName == null) {
        break missingId;
      }

      id = R.id.okButtonName;
      TextView okButtonName = ViewBindings.findChildViewById(rootView, id);
      if (okButtonName == null) {
        break missingId;
      }

      // The constructor receives the views in lookup order. A root that is not a ConstraintLayout
      // throws ClassCastException here, after all lookups succeed.
      return new FragmentAlertBinding((ConstraintLayout) rootView, btnCancel, btnOk,
          cancelButtonName, okButtonName);
    }
    // Reached only on a failed lookup. getResourceName turns the numeric id into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
