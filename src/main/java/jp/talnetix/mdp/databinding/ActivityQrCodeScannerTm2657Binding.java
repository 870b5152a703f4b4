/*
 * Binds the layout of this scanner screen under a LinearLayout root. It gives typed access to an
 * image back button, a second bottom back button and a DecoratedBarcodeView camera view. inflate
 * creates the tree and bind resolves the three children in order. bind constructs the holder only
 * when all three are found and otherwise throws with the first missing ID.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import jp.talnetix.mdp.R;

public final class ActivityQrCodeScannerTm2657Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  /**
   * A plain Button, separate from backButton's ImageButton, and both IDs are required.
   */
  @NonNull
  public final Button backButtonBottom;

  @NonNull
  public final DecoratedBarcodeView cameraView;

  private ActivityQrCodeScannerTm2657Binding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull Button backButtonBottom,
      @NonNull DecoratedBarcodeView cameraView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backButtonBottom = backButtonBottom;
    this.cameraView = cameraView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrCodeScannerTm2657Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrCodeScannerTm2657Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is built detached and added to parent afterwards when attachToParent is true; that
    // path requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_qr_code_scanner_tm2657, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrCodeScannerTm2657Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backButtonBottom;
      Button backButtonBottom = ViewBindings.findChildViewById(rootView, id);
      if (backButtonBottom == null) {
        break missingId;
      }

      id = R.id.cameraView;
      // The camera view comes from the journeyapps barcode scanner library. It is resolved like
      // any other child, and a view of another type throws ClassCastException at this assignment.
      DecoratedBarcodeView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      // All three children exist here, and the root cast is the last check.
      return new ActivityQrCodeScannerTm2657Binding((LinearLayout) rootView, backButton,
          backButtonBottom, cameraView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
