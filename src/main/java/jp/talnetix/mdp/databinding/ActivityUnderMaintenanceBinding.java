/*
 * Gives typed access to the activity_under_maintenance layout: a title and message text, a check
 * box, and detail and next buttons under a LinearLayout root. inflate creates the tree and
 * delegates to bind, which searches the root's children for the five ids in turn. Binding succeeds
 * only when every id resolves. Otherwise bind throws a NullPointerException naming the first
 * missing id and returns no binding.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

public final class ActivityUnderMaintenanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field is typed as CheckBox, so the view carrying this id must be a CheckBox or a subclass,
   * or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final CheckBox checkButton;

  @NonNull
  public final Button detailButton;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView title;

  private ActivityUnderMaintenanceBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkButton, @NonNull Button detailButton, @NonNull TextView message,
      @NonNull Button nextButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.checkButton = checkButton;
    this.detailButton = detailButton;
    this.message = message;
    this.nextButton = nextButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnderMaintenanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnderMaintenanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflation, never by the inflater. A null parent with
    // attachToParent true fails there.
    View root = inflater.inflate(R.layout.activity_under_maintenance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnderMaintenanceBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is checkButton, detailButton, message, nextButton, then title. This order
    // decides which id is reported when several are missing: with message and title both absent,
    // message is named.
    missingId: {
      id = R.id.checkButton;
      CheckBox checkButton = ViewBindings.findChildViewById(rootView, id);
      if (checkButton == null) {
        break missingId;
      }

      id = R.id.detailButton;
      Button detailButton = ViewBindings.findChildViewById(rootView, id);
      if (detailButton == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast, not searched for, so the layout's root must be a LinearLayout.
      return new ActivityUnderMaintenanceBinding((LinearLayout) rootView, checkButton, detailButton,
          message, nextButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
