/*
 * Copies a DrugInfoRecord's name and dosage into two TextViews of the OTC item row. Setting the
 * item sets a dirty bit and requests a rebind. executeBindings later reads and clears the flags
 * under a lock and writes the texts, so several sets before a frame collapse into one update.
 * Construction maps the layout's views into a seven-slot array and starts with the full-refresh
 * bit set.
 */
package jp.talnetix.mdp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.talnetix.mdp.BR;
import jp.talnetix.mdp.R;

public class ItemMedicalDetailOtcBindingImpl extends ItemMedicalDetailOtcBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have no binding expression are found by ID and placed in these slots. Slots 0
        // to 2 hold the root, medicineName and doseText.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pharmacy_area, 3);
        sViewsWithIds.put(R.id.medicine_icon, 4);
        sViewsWithIds.put(R.id.hospital_area, 5);
        sViewsWithIds.put(R.id.dose_icon, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemMedicalDetailOtcBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemMedicalDetailOtcBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            );
        // Clearing the tags after mapping removes the markers that were used to locate the bound
        // views.
        this.doseText.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.medicineName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit. It replaces any pending flags rather than adding to
                // them, and executeBindings treats it like a changed item.
                mDirtyFlags = 0x4L;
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
        // Returns false for unknown variable IDs. A value of the wrong type for item or viewModel
        // throws ClassCastException at the cast.
        boolean variableSet = true;
        // 1: item, 3: viewModel
        if (BR.item == variableId) {
            setItem((jp.talnetix.mdp.model.data.DrugInfoRecord) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailOtcViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable jp.talnetix.mdp.model.data.DrugInfoRecord Item) {
        this.mItem = Item;
        synchronized(this) {
            // The lock pairs with the read-and-clear in executeBindings, so a bit set during a
            // rebind is not lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setViewModel(@Nullable jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailOtcViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so a field change never
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemName = null;
        jp.talnetix.mdp.model.data.DrugInfoRecord item = mItem;
        java.lang.String itemDosage = null;

        // 0x5 combines the item bit 0x1 and the full-refresh bit 0x4. For example, after setItem
        // the flags are 0x1, and 0x1 & 0x5 is nonzero, so both texts are read and written. A null
        // item leaves both strings null, which clears the texts.
        if ((dirtyFlags & 0x5L) != 0) {



                if (item != null) {
                    // read item.name
                    itemName = item.getName();
                    // read item.dosage
                    itemDosage = item.getDosage();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.doseText, itemDosage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.medicineName, itemName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 2 (0x4L): null
    flag mapping end*/
}
