/*
 * Binds a medical-list row to a prescription record and a list view model. The record's flags
 * choose which badges, which icon and which of the hospital or pharmacy areas are shown, and its
 * strings fill the date and the two name texts. A tap on the row root is passed to the view model.
 * Setters and invalidateAll mark bits in mDirtyFlags under the instance lock and ask for a rebind;
 * executeBindings takes and clears those bits and updates only the views whose inputs changed. Bit
 * 0x1 means the item changed, 0x2 the view model changed and 0x4 a full refresh.
 */
package jp.talnetix.mdp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.talnetix.mdp.BR;
import jp.talnetix.mdp.R;

public class ItemMedicalListBindingImpl extends ItemMedicalListBinding implements jp.talnetix.mdp.generated.callback.OnClickListener.Listener {

    /**
     * Stays null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression, mapped to their slot in the array built
        // by mapBindings; slots 11 to 14 come after the bound views at 0 to 10.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_area, 11);
        sViewsWithIds.put(R.id.pharmacy_icon, 12);
        sViewsWithIds.put(R.id.hospital_icon, 13);
        sViewsWithIds.put(R.id.next_icon, 14);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces this with 0x4 before
     * any binding runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemMedicalListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a 15-slot array, one slot per bound or
        // id-carrying view, which the private constructor then casts into the typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ItemMedicalListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields: nothing is watched, so only the two
        // setters and invalidateAll cause a rebind.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[8]
            );
        // Clear the tags that mapBindings used to find these views, now that the views are held in
        // fields.
        this.badgeCompounding.setTag(null);
        this.badgeOtc.setTag(null);
        this.badgePrescription.setTag(null);
        this.badgeQrcode.setTag(null);
        this.commentIcon.setTag(null);
        this.headerDate.setTag(null);
        this.hospitalArea.setTag(null);
        this.hospitalName.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pharmacyArea.setTag(null);
        this.pharmacyName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new jp.talnetix.mdp.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x4 already covers the item work under mask 0x5
                // and the listener setup, so any pending single bits are included.
                mDirtyFlags = 0x4L;
        }
        // requestRebind defers executeBindings, so several setter calls in a row collapse into one
        // pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first pass runs, and after any setter until the
            // next pass clears the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids match the ids sent by notifyPropertyChanged. Any other id returns false,
        // meaning this layout has no such variable. A value of the wrong type throws
        // ClassCastException.
        if (BR.item == variableId) {
            setItem((jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((jp.talnetix.mdp.medicalbook.viewmodel.MedicalListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 falls inside mask 0x5, so the next pass rereads every item property and
            // resets all visibilities and texts, but leaves the click listener alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable jp.talnetix.mdp.medicalbook.viewmodel.MedicalListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 lies outside both masks checked in executeBindings, so no view changes; a
            // new view model is only seen at click time, when _internalCallbackOnClick reads
            // mViewModel.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false because no observable fields are registered; changes inside a record that
        // is already set are not shown until setItem or invalidateAll is called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Take and clear the bits in one locked step, so a setter running during the pass marks
        // fresh bits for the next pass instead of losing them.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int hospitalAreaVisibility = 0;
        int commentIconVisibility = 0;
        java.lang.String headerDateString = null;
        int badgeCompoundingVisibility = 0;
        int badgeOtcVisibility = 0;
        int pharmacyAreaVisibility = 0;
        boolean componentHasComment = false;
        boolean componentIsOtc = false;
        int badgeQrcodeVisibility = 0;
        int badgePrescriptionVisibility = 0;
        boolean componentHasPrescription = false;
        java.lang.String pharmacyNameString = null;
        boolean componentIsQrcode = false;
        boolean componentIsCompounding = false;
        boolean componentHasDispensing = false;
        boolean componentIsPrescription = false;
        java.lang.String hospitalNameString = null;
        jp.talnetix.mdp.medicalbook.viewmodel.MedicalListViewModel viewModel = mViewModel;
        jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord item = mItem;

        // Runs when the item changed or on a full refresh. A null item leaves every flag false and
        // every string null, so all areas and badges end up GONE and the three texts are set to
        // null.
        if ((dirtyFlags & 0x5L) != 0) {
                if (item != null) {
                    // read item.hasPrescription
                    componentHasPrescription = item.getHasPrescription();
                    // read item.isCompounding
                    componentIsCompounding = item.isCompounding();
                    // read item.dispensingDate
                    headerDateString = item.getDispensingDate();
                    // read item.hasComment
                    componentHasComment = item.getHasComment();
                    // read item.dispensingInfo
                    pharmacyNameString = item.getDispensingInfo();
                    // read item.isQrcode
                    componentIsQrcode = item.isQrcode();
                    // read item.hasDispensing
                    componentHasDispensing = item.getHasDispensing();
                    // read item.isPrescription
                    componentIsPrescription = item.isPrescription();
                    // read item.isOtc
                    componentIsOtc = item.isOtc();
                    // read item.prescriptionInfo
                    hospitalNameString = item.getPrescriptionInfo();
                }
            // Each flag also sets one bit of a pair in the local copy only; for hasPrescription,
            // true gives 0x1000 and false gives 0x800. mDirtyFlags is not touched.
            if((dirtyFlags & 0x5L) != 0) {
                if(componentHasPrescription) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(componentIsCompounding) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(componentHasComment) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(componentIsQrcode) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(componentHasDispensing) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(componentIsPrescription) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(componentIsOtc) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }

                // GONE rather than INVISIBLE, so a hidden area or badge takes no space. Example:
                // hasPrescription true and hasDispensing false shows the hospital area and removes
                // the pharmacy area.
                hospitalAreaVisibility = componentHasPrescription ? android.view.View.VISIBLE : android.view.View.GONE;
                badgeCompoundingVisibility = componentIsCompounding ? android.view.View.VISIBLE : android.view.View.GONE;
                commentIconVisibility = componentHasComment ? android.view.View.VISIBLE : android.view.View.GONE;
                badgeQrcodeVisibility = componentIsQrcode ? android.view.View.VISIBLE : android.view.View.GONE;
                pharmacyAreaVisibility = componentHasDispensing ? android.view.View.VISIBLE : android.view.View.GONE;
                badgePrescriptionVisibility = componentIsPrescription ? android.view.View.VISIBLE : android.view.View.GONE;
                badgeOtcVisibility = componentIsOtc ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.badgeCompounding.setVisibility(badgeCompoundingVisibility);
            this.badgeOtc.setVisibility(badgeOtcVisibility);
            this.badgePrescription.setVisibility(badgePrescriptionVisibility);
            this.badgeQrcode.setVisibility(badgeQrcodeVisibility);
            this.commentIcon.setVisibility(commentIconVisibility);
            // dispensingDate goes to headerDate, prescriptionInfo to hospitalName and
            // dispensingInfo to pharmacyName.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headerDate, headerDateString);
            this.hospitalArea.setVisibility(hospitalAreaVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hospitalName, hospitalNameString);
            this.pharmacyArea.setVisibility(pharmacyAreaVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pharmacyName, pharmacyNameString);
        }
        // Only a full refresh sets the listener, because mCallback1 stays the same object across
        // passes.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord item = mItem;
        // Both fields are copied to locals so that a setter on another thread cannot swap the view
        // model between the null check and the call.
        jp.talnetix.mdp.medicalbook.viewmodel.MedicalListViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no view model the tap does nothing; the item is passed as is and may be null.
        // sourceId is not read.
        if (viewModelJavaLangObjectNull) {
            viewModel.onClickItem(item);
        }
    }
}
