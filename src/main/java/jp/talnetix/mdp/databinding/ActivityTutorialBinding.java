/*
 * Binds the activity_tutorial layout: a LinearLayout root with negative and positive buttons, a
 * ViewPager2 pager and a PageControlView. inflate builds the view tree and hands its root to bind.
 * bind resolves the four children in a fixed order and constructs the binding only if each one is
 * found. At the first absent id the labelled block is left and a NullPointerException carries that
 * id's resource name, so a partly filled binding is never returned.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import jp.talnetix.mdp.R;
import jp.talnetix.mdp.view.PageControlView;

public final class ActivityTutorialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button negative;

  @NonNull
  public final PageControlView pageControlView;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final Button positive;

  private ActivityTutorialBinding(@NonNull LinearLayout rootView, @NonNull Button negative,
      @NonNull PageControlView pageControlView, @NonNull ViewPager2 pager, @NonNull Button positive) {
    this.rootView = rootView;
    this.negative = negative;
    this.pageControlView = pageControlView;
    this.pager = pager;
    this.positive = positive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the layout itself. Calling with attachToParent true and a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTutorialBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so the code after the block reports the view that
    // caused the break. If pager and positive are both missing, pager is named, because it is
    // looked up third and positive fourth.
    missingId: {
      id = R.id.negative;
      Button negative = ViewBindings.findChildViewById(rootView, id);
      if (negative == null) {
        break missingId;
      }

      id = R.id.pageControlView;
      PageControlView pageControlView = ViewBindings.findChildViewById(rootView, id);
      if (pageControlView == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.positive;
      Button positive = ViewBindings.findChildViewById(rootView, id);
      if (positive == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The root cast throws a ClassCastException if
      // the layout root is not a LinearLayout.
      return new ActivityTutorialBinding((LinearLayout) rootView, negative, pageControlView, pager,
          positive);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
