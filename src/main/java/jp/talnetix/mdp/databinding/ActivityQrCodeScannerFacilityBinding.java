/*
 * Wraps the QR scanner facility layout: inflate loads the layout and hands the root to bind, which
 * looks up five required child views by ID and stores them in final fields next to the root. If
 * any lookup fails, bind throws instead of returning a partly filled object, so every public field
 * is non-null once an instance exists. getRoot returns the LinearLayout passed to the constructor.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import jp.talnetix.mdp.R;

public final class ActivityQrCodeScannerFacilityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final DecoratedBarcodeView cameraView;

    @NonNull
    public final LinearLayout headerArea;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final TextView tvMessage;

    private ActivityQrCodeScannerFacilityBinding(@NonNull LinearLayout rootView,
                                                 @NonNull ImageButton backButton, @NonNull DecoratedBarcodeView cameraView,
                                                 @NonNull LinearLayout headerArea, @NonNull TextView textView3,
                                                 @NonNull TextView tvMessage) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.cameraView = cameraView;
        this.headerArea = headerArea;
        this.textView3 = textView3;
        this.tvMessage = tvMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityQrCodeScannerFacilityBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the returned root is detached and its layout params come only from
        // the layout file itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityQrCodeScannerFacilityBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false and adds the view below, so the parent still supplies
        // layout params; when attachToParent is true, parent must be non-null or addView fails.
        View root = inflater.inflate(R.layout.activity_qr_code_scanner_facility, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityQrCodeScannerFacilityBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first required view that is missing.
        int id;
        missingId: {
            // Checks run in this fixed order, so when several views are absent the exception names
            // the first one reached, for example backButton before cameraView.
            id = R.id.backButton;
            // findChildViewById returns null when no descendant has the ID; a view that has the ID
            // but is of another class fails with ClassCastException at this assignment instead.
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.cameraView;
            DecoratedBarcodeView cameraView = ViewBindings.findChildViewById(rootView, id);
            if (cameraView == null) {
                break missingId;
            }

            id = R.id.headerArea;
            LinearLayout headerArea = ViewBindings.findChildViewById(rootView, id);
            if (headerArea == null) {
                break missingId;
            }

            id = R.id.textView3;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.tvMessage;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            // The cast requires the root itself to be a LinearLayout, not just to contain the
            // views.
            return new ActivityQrCodeScannerFacilityBinding((LinearLayout) rootView, backButton,
                    cameraView, headerArea, textView3, tvMessage);
        }
        // id still holds the last ID tried, which is the missing one; getResourceName turns it
        // into the readable package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
