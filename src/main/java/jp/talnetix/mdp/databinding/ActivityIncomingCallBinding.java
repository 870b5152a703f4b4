/*
 * Exposes the answer button, reject button and subtitle text of the incoming call layout as typed
 * fields of a holder with a LinearLayout root. Callers get the holder from inflate, which creates
 * the tree, or from bind on an existing tree. Both paths resolve the same three IDs and reject a
 * tree that lacks any of them.
 */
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

public final class ActivityIncomingCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button activityIncomingCallAnswer;

  @NonNull
  public final Button activityIncomingCallReject;

  @NonNull
  public final TextView activityIncomingCallSubTitleTextView;

  private ActivityIncomingCallBinding(@NonNull LinearLayout rootView,
      @NonNull Button activityIncomingCallAnswer, @NonNull Button activityIncomingCallReject,
      @NonNull TextView activityIncomingCallSubTitleTextView) {
    this.rootView = rootView;
    this.activityIncomingCallAnswer = activityIncomingCallAnswer;
    this.activityIncomingCallReject = activityIncomingCallReject;
    this.activityIncomingCallSubTitleTextView = activityIncomingCallSubTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only shapes the layout parameters; attaching, when requested, happens
    // separately just after.
    View root = inflater.inflate(R.layout.activity_incoming_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIncomingCallBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order, so when both buttons are absent the error names the answer
      // button.
      id = R.id.activityIncomingCall_answer;
      Button activityIncomingCallAnswer = ViewBindings.findChildViewById(rootView, id);
      if (activityIncomingCallAnswer == null) {
        break missingId;
      }

      id = R.id.activityIncomingCall_reject;
      Button activityIncomingCallReject = ViewBindings.findChildViewById(rootView, id);
      if (activityIncomingCallReject == null) {
        break missingId;
      }

      id = R.id.activityIncomingCall_subTitleTextView;
      TextView activityIncomingCallSubTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (activityIncomingCallSubTitleTextView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Swapping the two Button arguments
      // would still compile but would bind answer and reject to the wrong views.
      return new ActivityIncomingCallBinding((LinearLayout) rootView, activityIncomingCallAnswer,
          activityIncomingCallReject, activityIncomingCallSubTitleTextView);
    }
    // getResourceName turns the numeric ID into its package-qualified resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
