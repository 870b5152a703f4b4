/*
 * Fills the medical detail binding by mapping the inflated tree into an array once and casting
 * each slot to the field the base class expects. The public constructor builds that array with
 * mapBindings from the id table in the static block. The private constructor consumes the array,
 * tags the root and marks the binding dirty. setVariable routes BR ids to the two setters.
 * invalidateAll, hasPendingBindings and executeBindings share mDirtyFlags under this object's
 * lock.
 */
package jp.talnetix.mdp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.talnetix.mdp.BR;
import jp.talnetix.mdp.R;

/**
 * Binding for the medical detail fragment. Both view models are only held for the fragment; the
 * layout binds no expression.
 */
public class FragmentMedicalDetailBindingImpl extends FragmentMedicalDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is the root, so the table
        // starts at 1; its highest slot, 10, is why mapBindings is asked for 11 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_badge, 1);
        sViewsWithIds.put(R.id.header_date, 2);
        sViewsWithIds.put(R.id.pharmacy_name, 3);
        sViewsWithIds.put(R.id.hospital_area, 4);
        sViewsWithIds.put(R.id.hospital_name, 5);
        sViewsWithIds.put(R.id.comment_line_top, 6);
        sViewsWithIds.put(R.id.comment_area, 7);
        sViewsWithIds.put(R.id.comment_line_bottom, 8);
        sViewsWithIds.put(R.id.list_otc, 9);
        sViewsWithIds.put(R.id.list_prescription, 10);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public FragmentMedicalDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 11 must stay one more than the highest slot in sViewsWithIds. Adding a view
        // with an id needs both a table entry and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentMedicalDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because no observable field is tracked. Each argument is
        // taken from the slot the table gives its view, not from argument order; for example,
        // commentArea comes from slot 7 and headerBadge from slot 1.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[7]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // The root's tag is cleared, then setRootTag stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag value with 1 and requests a rebind.
        // hasPendingBindings therefore reports true until the first executeBindings pass clears
        // the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this write consistent with the reads in hasPendingBindings and the clear
        // in executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id makes the method return false, so the caller can tell the variable was not
        // taken. A value of the wrong class fails the cast with a ClassCastException.
        if (BR.viewModelOtc == variableId) {
            setViewModelOtc((jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailOtcViewModel) variable);
        }
        else if (BR.viewModelPrescription == variableId) {
            setViewModelPrescription((jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailPrescriptionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the field: no view of the layout reads it.
     */
    @Override
    public void setViewModelOtc(@Nullable jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailOtcViewModel ViewModelOtc) {
        this.mViewModelOtc = ViewModelOtc;
    }
    /**
     * Only stores the field: no view of the layout reads it.
     */
    @Override
    public void setViewModelPrescription(@Nullable jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailPrescriptionViewModel ViewModelPrescription) {
        this.mViewModelPrescription = ViewModelPrescription;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false: with a local field count of 0 there is no observed field whose
        // change could require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound to an expression, so a pass only clears the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
