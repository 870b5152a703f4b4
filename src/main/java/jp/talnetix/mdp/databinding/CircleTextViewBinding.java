package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

/**
 * The ViewBinding class generated for the R.layout.circle_text_view layout file. This class has
 * a direct reference to each View with an ID, and a few convenient methods to inflate or bind this
 * layout.
 */
public final class CircleTextViewBinding implements ViewBinding {
  /**
   * The root is a ConstraintLayout; bind casts to it, so another root type fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCircleText;

  private CircleTextViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvCircleText) {
    this.rootView = rootView;
    this.tvCircleText = tvCircleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link CircleTextViewBinding} from the given {@link LayoutInflater}, attaches it on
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
  public static CircleTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens below, so the inflater never adds
    // the view itself.
    View root = inflater.inflate(R.layout.circle_text_view, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException. Otherwise the view
      // goes to the end of the child list.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Inflates {@link CircleTextViewBinding} from the given {@link LayoutInflater} without attaching
   * it to a parent.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the layout.
   *
   * @return The newly-created binding for the inflated layout.
   */
  @NonNull
  public static CircleTextViewBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static CircleTextViewBinding bind(@NonNull View rootView) {
    int id;
    // With a single required view, any break means tvCircleText was not found under rootView.
    missingId: {
      id = R.id.tvCircleText;
      TextView tvCircleText = ViewBindings.findChildViewById(rootView, id);
      if (tvCircleText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new CircleTextViewBinding((ConstraintLayout) rootView, tvCircleText);
    }
    // Turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
