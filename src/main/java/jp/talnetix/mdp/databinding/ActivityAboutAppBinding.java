/*
 * Holds direct references to the views of the activity_about_app layout. inflate builds the layout
 * and hands its root to bind, which finds each required child by id and returns a binding only
 * when all eight are present.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

/**
 * All fields are final and set once by the private constructor, so a binding can only come from
 * bind or inflate.
 */
public final class ActivityAboutAppBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; bind casts it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView txtVersionInfo;

  /**
   * Typed as plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View txtVersionInfoSpace;

  @NonNull
  public final TextView txtVersionTitle;

  @NonNull
  public final View txtVersionTitleSpace;

  @NonNull
  public final WebView webView;

  private ActivityAboutAppBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull TextView headerTitle, @NonNull ProgressBar progress,
      @NonNull TextView txtVersionInfo, @NonNull View txtVersionInfoSpace,
      @NonNull TextView txtVersionTitle, @NonNull View txtVersionTitleSpace,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.headerTitle = headerTitle;
    this.progress = progress;
    this.txtVersionInfo = txtVersionInfo;
    this.txtVersionInfoSpace = txtVersionInfoSpace;
    this.txtVersionTitle = txtVersionTitle;
    this.txtVersionTitleSpace = txtVersionTitleSpace;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutAppBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so its layout params apply, but attaching is left to the next step;
    // when attachToParent is true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.activity_about_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutAppBinding bind(@NonNull View rootView) {
    // Declared outside the block so that, after a break, it still names the view that was not
    // found.
    int id;
    // Each lookup sets id first and breaks on null, so the first missing view in this order is the
    // one reported.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.txtVersionInfo;
      TextView txtVersionInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtVersionInfo == null) {
        break missingId;
      }

      id = R.id.txtVersionInfoSpace;
      View txtVersionInfoSpace = ViewBindings.findChildViewById(rootView, id);
      if (txtVersionInfoSpace == null) {
        break missingId;
      }

      id = R.id.txtVersionTitle;
      TextView txtVersionTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtVersionTitle == null) {
        break missingId;
      }

      id = R.id.txtVersionTitleSpace;
      View txtVersionTitleSpace = ViewBindings.findChildViewById(rootView, id);
      if (txtVersionTitleSpace == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivityAboutAppBinding((LinearLayout) rootView, btnBack, headerTitle, progress,
          txtVersionInfo, txtVersionInfoSpace, txtVersionTitle, txtVersionTitleSpace, webView);
    }
    // Turns the numeric id into its resource name for the message, for example
    // jp.talnetix.mdp:id/btnBack.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
