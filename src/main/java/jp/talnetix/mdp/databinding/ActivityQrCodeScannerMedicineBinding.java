/*
 * Wraps the QR scanner medicine layout: inflate loads it and bind resolves 31 required child views
 * by ID, storing them with the root LinearLayout in final public fields. Besides the back button,
 * camera view and header, the views include five largeView and sixteen smallView CircleTextViews
 * alongside largeCountArea, smallCountArea and two smallCountLine layouts, plus caption and count
 * TextViews. If any view is absent bind throws, so an instance never holds a null field; getRoot
 * hands back the root.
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
import jp.talnetix.mdp.view.CircleTextView;

public final class ActivityQrCodeScannerMedicineBinding implements ViewBinding {
    /**
     * Exposed only through getRoot; it is the same view bind received, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton backButton;

    /**
     * A camera preview view from the com.journeyapps barcode scanner library; bind requires the
     * layout element with this ID to be that class.
     */
    @NonNull
    public final DecoratedBarcodeView cameraView;

    @NonNull
    public final LinearLayout headerArea;

    @NonNull
    public final LinearLayout largeCountArea;

    /**
     * largeView1 through largeView5 are separate fields rather than an array, so code that walks
     * them in sequence must name each one.
     */
    @NonNull
    public final CircleTextView largeView1;

    @NonNull
    public final CircleTextView largeView2;

    @NonNull
    public final CircleTextView largeView3;

    @NonNull
    public final CircleTextView largeView4;

    @NonNull
    public final CircleTextView largeView5;

    @NonNull
    public final LinearLayout smallCountArea;

    @NonNull
    public final LinearLayout smallCountLine1;

    @NonNull
    public final LinearLayout smallCountLine2;

    /**
     * The smallView fields are declared in string order of their names, so smallView10 to
     * smallView16 sit between smallView1 and smallView2; the numeric series still runs 1 to 16
     * with no gaps.
     */
    @NonNull
    public final CircleTextView smallView1;

    @NonNull
    public final CircleTextView smallView10;

    @NonNull
    public final CircleTextView smallView11;

    @NonNull
    public final CircleTextView smallView12;

    @NonNull
    public final CircleTextView smallView13;

    @NonNull
    public final CircleTextView smallView14;

    @NonNull
    public final CircleTextView smallView15;

    @NonNull
    public final CircleTextView smallView16;

    @NonNull
    public final CircleTextView smallView2;

    @NonNull
    public final CircleTextView smallView3;

    @NonNull
    public final CircleTextView smallView4;

    @NonNull
    public final CircleTextView smallView5;

    @NonNull
    public final CircleTextView smallView6;

    @NonNull
    public final CircleTextView smallView7;

    @NonNull
    public final CircleTextView smallView8;

    @NonNull
    public final CircleTextView smallView9;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final TextView tvCaption;

    @NonNull
    public final TextView tvCount;

    /**
     * Parameters follow the same string order as the fields; since 21 of them share the type
     * CircleTextView, swapping two arguments still compiles and silently binds the wrong view, so
     * this order and the call in bind must match exactly.
     */
    private ActivityQrCodeScannerMedicineBinding(@NonNull LinearLayout rootView,
                                                 @NonNull ImageButton backButton, @NonNull DecoratedBarcodeView cameraView,
                                                 @NonNull LinearLayout headerArea, @NonNull LinearLayout largeCountArea,
                                                 @NonNull CircleTextView largeView1, @NonNull CircleTextView largeView2,
                                                 @NonNull CircleTextView largeView3, @NonNull CircleTextView largeView4,
                                                 @NonNull CircleTextView largeView5, @NonNull LinearLayout smallCountArea,
                                                 @NonNull LinearLayout smallCountLine1, @NonNull LinearLayout smallCountLine2,
                                                 @NonNull CircleTextView smallView1, @NonNull CircleTextView smallView10,
                                                 @NonNull CircleTextView smallView11, @NonNull CircleTextView smallView12,
                                                 @NonNull CircleTextView smallView13, @NonNull CircleTextView smallView14,
                                                 @NonNull CircleTextView smallView15, @NonNull CircleTextView smallView16,
                                                 @NonNull CircleTextView smallView2, @NonNull CircleTextView smallView3,
                                                 @NonNull CircleTextView smallView4, @NonNull CircleTextView smallView5,
                                                 @NonNull CircleTextView smallView6, @NonNull CircleTextView smallView7,
                                                 @NonNull CircleTextView smallView8, @NonNull CircleTextView smallView9,
                                                 @NonNull TextView textView3, @NonNull TextView tvCaption, @NonNull TextView tvCount) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.cameraView = cameraView;
        this.headerArea = headerArea;
        this.largeCountArea = largeCountArea;
        this.largeView1 = largeView1;
        this.largeView2 = largeView2;
        this.largeView3 = largeView3;
        this.largeView4 = largeView4;
        this.largeView5 = largeView5;
        this.smallCountArea = smallCountArea;
        this.smallCountLine1 = smallCountLine1;
        this.smallCountLine2 = smallCountLine2;
        this.smallView1 = smallView1;
        this.smallView10 = smallView10;
        this.smallView11 = smallView11;
        this.smallView12 = smallView12;
        this.smallView13 = smallView13;
        this.smallView14 = smallView14;
        this.smallView15 = smallView15;
        this.smallView16 = smallView16;
        this.smallView2 = smallView2;
        this.smallView3 = smallView3;
        this.smallView4 = smallView4;
        this.smallView5 = smallView5;
        this.smallView6 = smallView6;
        this.smallView7 = smallView7;
        this.smallView8 = smallView8;
        this.smallView9 = smallView9;
        this.textView3 = textView3;
        this.tvCaption = tvCaption;
        this.tvCount = tvCount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityQrCodeScannerMedicineBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the returned root is detached and takes its layout params only from
        // the layout file.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityQrCodeScannerMedicineBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view below, so the parent still supplies layout
        // params; when attachToParent is true, parent must be non-null or addView fails.
        View root = inflater.inflate(R.layout.activity_qr_code_scanner_medicine, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityQrCodeScannerMedicineBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first required view that is missing.
        int id;
        missingId: {
            // Lookups run in a fixed order and stop at the first failure, so only one missing view
            // is ever reported even when several are absent.
            id = R.id.backButton;
            // findChildViewById returns null when no descendant has the ID; a view with the ID but
            // of another class fails with ClassCastException at the assignment instead.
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

            // largeCountArea and smallCountArea are both required, so a layout variant that drops
            // either group fails to bind.
            id = R.id.largeCountArea;
            LinearLayout largeCountArea = ViewBindings.findChildViewById(rootView, id);
            if (largeCountArea == null) {
                break missingId;
            }

            id = R.id.largeView1;
            CircleTextView largeView1 = ViewBindings.findChildViewById(rootView, id);
            if (largeView1 == null) {
                break missingId;
            }

            id = R.id.largeView2;
            CircleTextView largeView2 = ViewBindings.findChildViewById(rootView, id);
            if (largeView2 == null) {
                break missingId;
            }

            id = R.id.largeView3;
            CircleTextView largeView3 = ViewBindings.findChildViewById(rootView, id);
            if (largeView3 == null) {
                break missingId;
            }

            id = R.id.largeView4;
            CircleTextView largeView4 = ViewBindings.findChildViewById(rootView, id);
            if (largeView4 == null) {
                break missingId;
            }

            id = R.id.largeView5;
            CircleTextView largeView5 = ViewBindings.findChildViewById(rootView, id);
            if (largeView5 == null) {
                break missingId;
            }

            id = R.id.smallCountArea;
            LinearLayout smallCountArea = ViewBindings.findChildViewById(rootView, id);
            if (smallCountArea == null) {
                break missingId;
            }

            id = R.id.smallCountLine1;
            LinearLayout smallCountLine1 = ViewBindings.findChildViewById(rootView, id);
            if (smallCountLine1 == null) {
                break missingId;
            }

            id = R.id.smallCountLine2;
            LinearLayout smallCountLine2 = ViewBindings.findChildViewById(rootView, id);
            if (smallCountLine2 == null) {
                break missingId;
            }

            // As with the fields, smallView10 is looked up right after smallView1; if smallView2
            // and smallView10 are both missing, the message names smallView10 because it is
            // reached first.
            id = R.id.smallView1;
            CircleTextView smallView1 = ViewBindings.findChildViewById(rootView, id);
            if (smallView1 == null) {
                break missingId;
            }

            id = R.id.smallView10;
            CircleTextView smallView10 = ViewBindings.findChildViewById(rootView, id);
            if (smallView10 == null) {
                break missingId;
            }

            id = R.id.smallView11;
            CircleTextView smallView11 = ViewBindings.findChildViewById(rootView, id);
            if (smallView11 == null) {
                break missingId;
            }

            id = R.id.smallView12;
            CircleTextView smallView12 = ViewBindings.findChildViewById(rootView, id);
            if (smallView12 == null) {
                break missingId;
            }

            id = R.id.smallView13;
            CircleTextView smallView13 = ViewBindings.findChildViewById(rootView, id);
            if (smallView13 == null) {
                break missingId;
            }

            id = R.id.smallView14;
            CircleTextView smallView14 = ViewBindings.findChildViewById(rootView, id);
            if (smallView14 == null) {
                break missingId;
            }

            id = R.id.smallView15;
            CircleTextView smallView15 = ViewBindings.findChildViewById(rootView, id);
            if (smallView15 == null) {
                break missingId;
            }

            id = R.id.smallView16;
            CircleTextView smallView16 = ViewBindings.findChildViewById(rootView, id);
            if (smallView16 == null) {
                break missingId;
            }

            id = R.id.smallView2;
            CircleTextView smallView2 = ViewBindings.findChildViewById(rootView, id);
            if (smallView2 == null) {
                break missingId;
            }

            id = R.id.smallView3;
            CircleTextView smallView3 = ViewBindings.findChildViewById(rootView, id);
            if (smallView3 == null) {
                break missingId;
            }

            id = R.id.smallView4;
            CircleTextView smallView4 = ViewBindings.findChildViewById(rootView, id);
            if (smallView4 == null) {
                break missingId;
            }

            id = R.id.smallView5;
            CircleTextView smallView5 = ViewBindings.findChildViewById(rootView, id);
            if (smallView5 == null) {
                break missingId;
            }

            id = R.id.smallView6;
            CircleTextView smallView6 = ViewBindings.findChildViewById(rootView, id);
            if (smallView6 == null) {
                break missingId;
            }

            id = R.id.smallView7;
            CircleTextView smallView7 = ViewBindings.findChildViewById(rootView, id);
            if (smallView7 == null) {
                break missingId;
            }

            id = R.id.smallView8;
            CircleTextView smallView8 = ViewBindings.findChildViewById(rootView, id);
            if (smallView8 == null) {
                break missingId;
            }

            id = R.id.smallView9;
            CircleTextView smallView9 = ViewBindings.findChildViewById(rootView, id);
            if (smallView9 == null) {
                break missingId;
            }

            // textView3 is the only child here without a descriptive ID, and it is required like
            // the rest.
            id = R.id.textView3;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.tvCaption;
            TextView tvCaption = ViewBindings.findChildViewById(rootView, id);
            if (tvCaption == null) {
                break missingId;
            }

            id = R.id.tvCount;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            // The cast requires the root itself to be a LinearLayout; the 31 views are passed in
            // the constructor's parameter order, which for the same-typed CircleTextViews is
            // checked by position only.
            return new ActivityQrCodeScannerMedicineBinding((LinearLayout) rootView, backButton,
                    cameraView, headerArea, largeCountArea, largeView1, largeView2, largeView3,
                    largeView4, largeView5, smallCountArea, smallCountLine1, smallCountLine2,
                    smallView1, smallView10, smallView11, smallView12, smallView13, smallView14,
                    smallView15, smallView16, smallView2, smallView3, smallView4, smallView5,
                    smallView6, smallView7, smallView8, smallView9, textView3, tvCaption, tvCount);
        }
        // id still holds the last ID tried, which is the one that was missing; getResourceName
        // renders it as package:type/name, so the message reads, for example, with the tvCount
        // entry name rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here guarantees callers never see a binding with a null field, so the public
        // fields need no null checks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
