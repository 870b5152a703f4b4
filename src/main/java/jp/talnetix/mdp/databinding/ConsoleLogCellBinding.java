package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.talnetix.mdp.R;

/**
 * The ViewBinding class generated for the R.layout.console_log_cell layout file. This class has
 * a direct reference to each View with an ID, and a few convenient methods to inflate or bind this
 * layout.
 */
public final class ConsoleLogCellBinding implements ViewBinding {
  /**
   * The root and text1 are the same TextView. The layout has no child to look up.
   */
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private ConsoleLogCellBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link ConsoleLogCellBinding} from the given {@link LayoutInflater}, attaches it on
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
  public static ConsoleLogCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. The row is attached below when asked, and a null parent
    // then throws NullPointerException.
    View root = inflater.inflate(R.layout.console_log_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Inflates {@link ConsoleLogCellBinding} from the given {@link LayoutInflater} without attaching
   * it to a parent.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the layout.
   *
   * @return The newly-created binding for the inflated layout.
   */
  @NonNull
  public static ConsoleLogCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Binds the given {@link View} with this binding. This binding is stateless and does not cache
   * any given {@link View}s.
   *
   * @param rootView The root {@link View} to bind views from.
   * @return The binding of the given root {@code rootView}.
   * @throws NullPointerException if {@code rootView} is null.
   */
  @NonNull
  public static ConsoleLogCellBinding bind(@NonNull View rootView) {
    // Explicit check, because no child lookup exists that would fail first. The message is only
    // the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView text1 = (TextView) rootView;

    // Both fields get the same object, so text set through text1 shows on getRoot().
    return new ConsoleLogCellBinding((TextView) rootView, text1);
  }
}
