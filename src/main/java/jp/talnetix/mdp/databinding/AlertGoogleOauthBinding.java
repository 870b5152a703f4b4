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

/**
 * The ViewBinding class generated for the R.layout.alert_google_oauth layout file. This class has
 * a direct reference to each View with an ID, and a few convenient methods to inflate or bind this
 * layout.
 */
public final class AlertGoogleOauthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The cancel button.
   */
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final TextView btnOK;

  private AlertGoogleOauthBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull TextView btnOK) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOK = btnOK;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link AlertGoogleOauthBinding} from the given {@link LayoutInflater}, attaches it on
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
  public static AlertGoogleOauthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build layout params from it. The view is
    // added by hand below.
    View root = inflater.inflate(R.layout.alert_google_oauth, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Inflates {@link AlertGoogleOauthBinding} from the given {@link LayoutInflater} without
   * attaching it to a parent.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the layout.
   *
   * @return The newly-created binding for the inflated layout.
   */
  @NonNull
  public static AlertGoogleOauthBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static AlertGoogleOauthBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried. After a break it names the first missing view, and
    // btnCancel is checked before btnOK.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOK;
      TextView btnOK = ViewBindings.findChildViewById(rootView, id);
      if (btnOK == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException even after both
      // lookups succeed.
      return new AlertGoogleOauthBinding((LinearLayout) rootView, btnCancel, btnOK);
    }
    // Reached only after a null lookup. The message carries the resource name of that id rather
    // than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
