/*
 * Gives typed, non-null references to the eight views of the activity_video_call_test layout that
 * this binding exposes, plus static factories that produce the binding. Each inflate or bind
 * overload without a component fetches DataBindingUtil.getDefaultComponent() and forwards to its
 * deprecated twin. That twin passes R.layout.activity_video_call_test to ViewDataBinding, which
 * returns the concrete binding. The protected constructor sets every field once, and the fields
 * are final after that.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.talnetix.mdp.R;

/**
 * Abstract so that a concrete subclass can locate the views and hand them to the protected
 * constructor.
 */
public abstract class ActivityVideoCallTestBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout activityVideoCallEndCallLayout;

  @NonNull
  public final LinearLayout activityVideoCallSwitchCameraLayout;

  @NonNull
  public final ImageView endCallActionFab;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final VideoView primaryVideoView;

  @NonNull
  public final ImageView switchCameraActionFab;

  @NonNull
  public final PreviewView thumbnailVideoView;

  @NonNull
  public final TextView tvStatusWarmUp;

  /**
   * Passes the component, root and local field count to ViewDataBinding first, then stores each
   * view in its final field.
   */
  protected ActivityVideoCallTestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout activityVideoCallEndCallLayout, LinearLayout activityVideoCallSwitchCameraLayout,
      ImageView endCallActionFab, ConstraintLayout mainLayout, VideoView primaryVideoView,
      ImageView switchCameraActionFab, PreviewView thumbnailVideoView, TextView tvStatusWarmUp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityVideoCallEndCallLayout = activityVideoCallEndCallLayout;
    this.activityVideoCallSwitchCameraLayout = activityVideoCallSwitchCameraLayout;
    this.endCallActionFab = endCallActionFab;
    this.mainLayout = mainLayout;
    this.primaryVideoView = primaryVideoView;
    this.switchCameraActionFab = switchCameraActionFab;
    this.thumbnailVideoView = thumbnailVideoView;
    this.tvStatusWarmUp = tvStatusWarmUp;
  }

  /**
   * The attachToRoot flag decides whether the inflated layout is added to root, and root may be
   * null.
   */
  @NonNull
  public static ActivityVideoCallTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVideoCallTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityVideoCallTestBinding>inflateInternal(inflater, R.layout.activity_video_call_test, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the returned root view is detached.
   */
  @NonNull
  public static ActivityVideoCallTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVideoCallTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityVideoCallTestBinding>inflateInternal(inflater, R.layout.activity_video_call_test, null, false, component);
  }

  /**
   * Binds a view that was already inflated from this layout instead of inflating a new one.
   */
  public static ActivityVideoCallTestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVideoCallTestBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an activity_video_call_test layout.
    return (ActivityVideoCallTestBinding)bind(component, view, R.layout.activity_video_call_test);
  }
}
