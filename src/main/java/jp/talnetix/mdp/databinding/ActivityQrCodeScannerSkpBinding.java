/*
 * Wraps the QR scanner layout that places a camera view next to four code EditText fields, a
 * confirm TextView and service icon and name views. inflate loads the layout and bind resolves 15
 * required child views by ID before constructing the binding. A missing view makes bind throw, so
 * every public field is non-null once an instance exists, and getRoot returns the root
 * LinearLayout.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import jp.talnetix.mdp.R;

public final class ActivityQrCodeScannerSkpBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final DecoratedBarcodeView cameraView;

    /**
     * code0 to code3 are four separate EditText fields; their resource IDs are code_0 to code_3,
     * and the other underscore IDs below map to camel-case field names the same way.
     */
    @NonNull
    public final EditText code0;

    @NonNull
    public final EditText code1;

    @NonNull
    public final EditText code2;

    @NonNull
    public final EditText code3;

    @NonNull
    public final LinearLayout codeArea;

    @NonNull
    public final TextView confirm;

    @NonNull
    public final LinearLayout headerArea;

    @NonNull
    public final TextView message;

    @NonNull
    public final ImageView serviceIcon;

    @NonNull
    public final TextView serviceName;

    @NonNull
    public final TextView subheadCamera;

    @NonNull
    public final TextView subheadKeyboard;

    @NonNull
    public final TextView textView3;

    /**
     * Parameters follow the field order, and nine of them are TextView or EditText groups of one
     * type, so swapped arguments would compile and bind the wrong view; this order must match the
     * call in bind.
     */
    private ActivityQrCodeScannerSkpBinding(@NonNull LinearLayout rootView,
                                            @NonNull ImageButton backButton, @NonNull DecoratedBarcodeView cameraView,
                                            @NonNull EditText code0, @NonNull EditText code1, @NonNull EditText code2,
                                            @NonNull EditText code3, @NonNull LinearLayout codeArea, @NonNull TextView confirm,
                                            @NonNull LinearLayout headerArea, @NonNull TextView message, @NonNull ImageView serviceIcon,
                                            @NonNull TextView serviceName, @NonNull TextView subheadCamera,
                                            @NonNull TextView subheadKeyboard, @NonNull TextView textView3) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.cameraView = cameraView;
        this.code0 = code0;
        this.code1 = code1;
        this.code2 = code2;
        this.code3 = code3;
        this.codeArea = codeArea;
        this.confirm = confirm;
        this.headerArea = headerArea;
        this.message = message;
        this.serviceIcon = serviceIcon;
        this.serviceName = serviceName;
        this.subheadCamera = subheadCamera;
        this.subheadKeyboard = subheadKeyboard;
        this.textView3 = textView3;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityQrCodeScannerSkpBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the returned root is detached and its layout params come only from
        // the layout file.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityQrCodeScannerSkpBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view below, so the parent still supplies layout
        // params; when attachToParent is true, parent must be non-null or addView fails.
        View root = inflater.inflate(R.layout.activity_qr_code_scanner_skp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityQrCodeScannerSkpBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first required view that is missing.
        int id;
        missingId: {
            // Lookups run in this fixed order and stop at the first failure, so when several views
            // are absent the exception names only the first, for example backButton before code_0.
            id = R.id.backButton;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.cameraView;
            DecoratedBarcodeView cameraView = ViewBindings.findChildViewById(rootView, id);
            if (cameraView == null) {
                break missingId;
            }

            // The layout ID keeps its underscore while the local and field names drop it; renaming
            // the ID in the layout means changing R.id here, not the field.
            id = R.id.code_0;
            // findChildViewById returns null when no descendant has the ID; if code_0 exists but
            // is not an EditText, this assignment fails with ClassCastException instead.
            EditText code0 = ViewBindings.findChildViewById(rootView, id);
            if (code0 == null) {
                break missingId;
            }

            id = R.id.code_1;
            EditText code1 = ViewBindings.findChildViewById(rootView, id);
            if (code1 == null) {
                break missingId;
            }

            id = R.id.code_2;
            EditText code2 = ViewBindings.findChildViewById(rootView, id);
            if (code2 == null) {
                break missingId;
            }

            id = R.id.code_3;
            EditText code3 = ViewBindings.findChildViewById(rootView, id);
            if (code3 == null) {
                break missingId;
            }

            id = R.id.code_area;
            LinearLayout codeArea = ViewBindings.findChildViewById(rootView, id);
            if (codeArea == null) {
                break missingId;
            }

            id = R.id.confirm;
            TextView confirm = ViewBindings.findChildViewById(rootView, id);
            if (confirm == null) {
                break missingId;
            }

            id = R.id.headerArea;
            LinearLayout headerArea = ViewBindings.findChildViewById(rootView, id);
            if (headerArea == null) {
                break missingId;
            }

            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.service_icon;
            ImageView serviceIcon = ViewBindings.findChildViewById(rootView, id);
            if (serviceIcon == null) {
                break missingId;
            }

            id = R.id.service_name;
            TextView serviceName = ViewBindings.findChildViewById(rootView, id);
            if (serviceName == null) {
                break missingId;
            }

            id = R.id.subhead_camera;
            TextView subheadCamera = ViewBindings.findChildViewById(rootView, id);
            if (subheadCamera == null) {
                break missingId;
            }

            id = R.id.subhead_keyboard;
            TextView subheadKeyboard = ViewBindings.findChildViewById(rootView, id);
            if (subheadKeyboard == null) {
                break missingId;
            }

            id = R.id.textView3;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            // The cast requires the root itself to be a LinearLayout; arguments must stay in the
            // constructor's parameter order.
            return new ActivityQrCodeScannerSkpBinding((LinearLayout) rootView, backButton,
                    cameraView, code0, code1, code2, code3, codeArea, confirm, headerArea, message,
                    serviceIcon, serviceName, subheadCamera, subheadKeyboard, textView3);
        }
        // id still holds the last ID tried, which is the missing one; getResourceName turns it
        // into the readable package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
