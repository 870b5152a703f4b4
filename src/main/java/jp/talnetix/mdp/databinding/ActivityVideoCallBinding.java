/*
 * Binds the activity_video_call layout, whose ConstraintLayout root holds end-call and
 * switch-camera LinearLayouts, a status TextView and an included video layout. bind resolves each
 * child by id. It wraps the included view in its own ContentVideoBinding, so callers reach the
 * nested views through activityVideoCallVideoLayout. The root is exposed twice, as getRoot and as
 * mainLayout. The first id that cannot be found is reported in a NullPointerException.
 */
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

public final class ActivityVideoCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout activityVideoCallEndCallLayout;

  @NonNull
  public final LinearLayout activityVideoCallSwitchCameraLayout;

  /**
   * Holds the nested binding built from the included view, not the included view itself.
   */
  @NonNull
  public final ContentVideoBinding activityVideoCallVideoLayout;

  /**
   * Refers to the same object as rootView, because bind assigns the root to both.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView tvStatusWarmUp;

  private ActivityVideoCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout activityVideoCallEndCallLayout,
      @NonNull LinearLayout activityVideoCallSwitchCameraLayout,
      @NonNull ContentVideoBinding activityVideoCallVideoLayout,
      @NonNull ConstraintLayout mainLayout, @NonNull TextView tvStatusWarmUp) {
    this.rootView = rootView;
    this.activityVideoCallEndCallLayout = activityVideoCallEndCallLayout;
    this.activityVideoCallSwitchCameraLayout = activityVideoCallSwitchCameraLayout;
    this.activityVideoCallVideoLayout = activityVideoCallVideoLayout;
    this.mainLayout = mainLayout;
    this.tvStatusWarmUp = tvStatusWarmUp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_video_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoCallBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activityVideoCall_endCallLayout;
      LinearLayout activityVideoCallEndCallLayout = ViewBindings.findChildViewById(rootView, id);
      if (activityVideoCallEndCallLayout == null) {
        break missingId;
      }

      id = R.id.activityVideoCall_switchCameraLayout;
      LinearLayout activityVideoCallSwitchCameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (activityVideoCallSwitchCameraLayout == null) {
        break missingId;
      }

      id = R.id.activityVideoCall_videoLayout;
      // Looked up as a plain View because its content is described by the included layout; only
      // ContentVideoBinding.bind gives it a typed form.
      View activityVideoCallVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (activityVideoCallVideoLayout == null) {
        break missingId;
      }
      // The nested bind runs before tvStatusWarmUp is looked up. Any exception it throws therefore
      // surfaces before a missing status text would be reported.
      ContentVideoBinding binding_activityVideoCallVideoLayout = ContentVideoBinding.bind(activityVideoCallVideoLayout);

      // mainLayout is taken to be the root itself, so it needs no lookup and cannot trigger the
      // missing-id path. The cast fails if the root is not a ConstraintLayout.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.tvStatusWarmUp;
      TextView tvStatusWarmUp = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusWarmUp == null) {
        break missingId;
      }

      return new ActivityVideoCallBinding((ConstraintLayout) rootView,
          activityVideoCallEndCallLayout, activityVideoCallSwitchCameraLayout,
          binding_activityVideoCallVideoLayout, mainLayout, tvStatusWarmUp);
    }
    // id holds whichever id was assigned last before the break. For example, with both the
    // end-call and switch-camera layouts missing, the message names the end-call id, since it is
    // searched first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
