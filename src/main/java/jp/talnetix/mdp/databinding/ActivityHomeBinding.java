/*
 * Collects the six required views of the home layout under a FrameLayout root, among them a
 * WebView, a ListView for console log lines and a project ResetButton. inflate builds the tree and
 * bind resolves the children one by one. Any missing child aborts construction with an exception
 * naming its ID, so a holder never exists with a null field.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;
import jp.talnetix.mdp.view.ResetButton;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button consoleButton;

  @NonNull
  public final LinearLayout consoleLogArea;

  @NonNull
  public final ListView lvConsoleLog;

  @NonNull
  public final WebView miniView;

  @NonNull
  public final ResetButton resetButton;

  private ActivityHomeBinding(@NonNull FrameLayout rootView, @NonNull Button consoleButton,
      @NonNull LinearLayout consoleLogArea, @NonNull ListView lvConsoleLog,
      @NonNull WebView miniView, @NonNull ResetButton resetButton) {
    this.rootView = rootView;
    this.consoleButton = consoleButton;
    this.consoleLogArea = consoleLogArea;
    this.lvConsoleLog = lvConsoleLog;
    this.miniView = miniView;
    this.resetButton = resetButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still carries the ID being
    // looked up, which the error message below reports.
    int id;
    missingId: {
      id = R.id.consoleButton;
      Button consoleButton = ViewBindings.findChildViewById(rootView, id);
      if (consoleButton == null) {
        break missingId;
      }

      id = R.id.consoleLogArea;
      LinearLayout consoleLogArea = ViewBindings.findChildViewById(rootView, id);
      if (consoleLogArea == null) {
        break missingId;
      }

      id = R.id.lvConsoleLog;
      ListView lvConsoleLog = ViewBindings.findChildViewById(rootView, id);
      if (lvConsoleLog == null) {
        break missingId;
      }

      id = R.id.miniView;
      WebView miniView = ViewBindings.findChildViewById(rootView, id);
      if (miniView == null) {
        break missingId;
      }

      id = R.id.resetButton;
      // The lookup is generic, so the found view is cast to ResetButton on assignment. A view with
      // this ID but of another type fails here with ClassCastException rather than returning null.
      ResetButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      // The FrameLayout cast of the root runs only after all five children were found. A root of
      // another type therefore shows up as a ClassCastException, not as a missing-ID error.
      return new ActivityHomeBinding((FrameLayout) rootView, consoleButton, consoleLogArea,
          lvConsoleLog, miniView, resetButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
