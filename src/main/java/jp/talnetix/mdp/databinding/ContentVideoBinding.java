/*
 * Exposes the two Twilio VideoView instances of the content_video layout and static factories that
 * create the binding. Overloads without a component fetch DataBindingUtil.getDefaultComponent()
 * and forward to deprecated ones. Those pass R.layout.content_video to ViewDataBinding, which
 * returns the concrete binding. The protected constructor sets both final fields once.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.twilio.video.VideoView;

import jp.talnetix.mdp.R;

public abstract class ContentVideoBinding extends ViewDataBinding {
  @NonNull
  public final VideoView primaryVideoView;

  @NonNull
  public final VideoView thumbnailVideoView;

  /**
   * Stores only the two video views, and the root layout gets no field in this class.
   */
  protected ContentVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      VideoView primaryVideoView, VideoView thumbnailVideoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryVideoView = primaryVideoView;
    this.thumbnailVideoView = thumbnailVideoView;
  }

  /**
   * The attachToRoot flag decides whether the inflated layout is added to root, and root may be
   * null.
   */
  @NonNull
  public static ContentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ContentVideoBinding>inflateInternal(inflater, R.layout.content_video, root, attachToRoot, component);
  }

  @NonNull
  public static ContentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view comes back detached.
    return ViewDataBinding.<ContentVideoBinding>inflateInternal(inflater, R.layout.content_video, null, false, component);
  }

  public static ContentVideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentVideoBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a content_video layout.
    return (ContentVideoBinding)bind(component, view, R.layout.content_video);
  }
}
