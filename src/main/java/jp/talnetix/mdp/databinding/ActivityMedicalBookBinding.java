/*
 * Holds the seven required views of the medical book layout, all under a LinearLayout root. They
 * are an image back button, a FrameLayout list area, three plain buttons, and a title label with
 * its LinearLayout container. bind resolves them in declaration order and returns a holder only
 * when all seven are found. inflate creates the tree and defers to bind, so both entry points
 * enforce the same rules.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

public final class ActivityMedicalBookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An ImageButton here, while the login binding in this package looks up the same R.id.backButton
   * as a plain Button; each holder's field type follows its own layout.
   */
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final FrameLayout listArea;

  @NonNull
  public final Button medicalButton;

  @NonNull
  public final Button titleButton;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final LinearLayout titleLabelArea;

  @NonNull
  public final Button userButton;

  private ActivityMedicalBookBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull FrameLayout listArea, @NonNull Button medicalButton, @NonNull Button titleButton,
      @NonNull TextView titleLabel, @NonNull LinearLayout titleLabelArea,
      @NonNull Button userButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.listArea = listArea;
    this.medicalButton = medicalButton;
    this.titleButton = titleButton;
    this.titleLabel = titleLabel;
    this.titleLabelArea = titleLabelArea;
    this.userButton = userButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMedicalBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMedicalBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_medical_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The holder is built around the detached or newly attached root, and either way getRoot
    // returns that same view.
    return bind(root);
  }

  @NonNull
  public static ActivityMedicalBookBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup so the exception below can name it; once all seven
    // lookups succeed it goes unused.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.listArea;
      FrameLayout listArea = ViewBindings.findChildViewById(rootView, id);
      if (listArea == null) {
        break missingId;
      }

      id = R.id.medicalButton;
      Button medicalButton = ViewBindings.findChildViewById(rootView, id);
      if (medicalButton == null) {
        break missingId;
      }

      id = R.id.titleButton;
      Button titleButton = ViewBindings.findChildViewById(rootView, id);
      if (titleButton == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      // Looked up from the root like the others rather than from inside another child, so its
      // nesting in the layout does not change the search.
      id = R.id.titleLabelArea;
      LinearLayout titleLabelArea = ViewBindings.findChildViewById(rootView, id);
      if (titleLabelArea == null) {
        break missingId;
      }

      id = R.id.userButton;
      Button userButton = ViewBindings.findChildViewById(rootView, id);
      if (userButton == null) {
        break missingId;
      }

      // Argument order must match the constructor. Three arguments share the Button type, so a
      // swap would compile and bind the wrong views.
      return new ActivityMedicalBookBinding((LinearLayout) rootView, backButton, listArea,
          medicalButton, titleButton, titleLabel, titleLabelArea, userButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
