/*
 * Binds one prescription row's views to a DrugInfoRecord and forwards row clicks to a
 * MedicalDetailPrescriptionViewModel. Each setter stores the new item or view model, sets a bit in
 * mDirtyFlags and requests a rebind. executeBindings later swaps those bits out under the lock.
 * When the item bit or the full-invalidate bit is set, it copies the name, dosage, administration
 * text and ten effect strings into text views and works out each view's visibility. Bit 0x1 marks
 * the item, 0x2 the view model and 0x4 a full invalidation, which the constructor sets so the
 * first pass also installs the click listener.
 */
package jp.talnetix.mdp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.talnetix.mdp.BR;
import jp.talnetix.mdp.R;

/**
 * Implements the generated click-listener interface so the single callback built in the
 * constructor routes back into _internalCallbackOnClick on this instance.
 */
public class ItemMedicalDetailPrescriptionBindingImpl extends ItemMedicalDetailPrescriptionBinding implements jp.talnetix.mdp.generated.callback.OnClickListener.Listener {

    /**
     * Null because this layout includes no other bound layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Holds the two views that are found by id rather than by a binding expression, placing
        // them at slots 18 and 19 of the array that mapBindings fills.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_area, 18);
        sViewsWithIds.put(R.id.header_badge, 19);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView4;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    /**
     * Collects the layout's views into a 20-slot array, indices 0 to 19, and hands it to the
     * private constructor.
     */
    public ItemMedicalDetailPrescriptionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    /**
     * Takes the filled view array; each slot index must keep matching the position its view is
     * passed to the base constructor.
     */
    private ItemMedicalDetailPrescriptionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes zero local observable fields, then the views in the base constructor's parameter
        // order; slots 0 and 4 are not passed and are held by this class instead.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        // The tags only served to locate views during mapBindings, so they are reset once each
        // view has been captured.
        this.doseText.setTag(null);
        this.effect0.setTag(null);
        this.effect1.setTag(null);
        this.effect2.setTag(null);
        this.effect3.setTag(null);
        this.effect4.setTag(null);
        this.effect5.setTag(null);
        this.effect6.setTag(null);
        this.effect7.setTag(null);
        this.effect8.setTag(null);
        this.effect9.setTag(null);
        this.effectArea.setTag(null);
        this.expandIcon.setTag(null);
        // The root and the layout at slot 4 have no field in the base class, so they are kept
        // here; the root takes the click listener and slot 4 hides when the item reports an empty
        // effect list.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.prescriptionName.setTag(null);
        this.reduceIcon.setTag(null);
        this.usageText.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // listeners
        mCallback3 = new jp.talnetix.mdp.generated.callback.OnClickListener(this, 1);
        // Schedules the first binding pass, which recomputes every derived value and attaches the
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing, because bit 0x4 on its own makes executeBindings redo
                // both the item views and the click listener.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including 0x2, even though that bit alone changes no
            // views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids must match the ids passed to notifyPropertyChanged in the setters. Any other
        // id returns false so the caller knows this binding does not own it. A value of the wrong
        // type throws ClassCastException.
        if (BR.item == variableId) {
            setItem((jp.talnetix.mdp.model.data.DrugInfoRecord) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailPrescriptionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable jp.talnetix.mdp.model.data.DrugInfoRecord Item) {
        // The field is written before the bit is set, so a pass that sees bit 0x1 reads the new
        // item.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailPrescriptionViewModel ViewModel) {
        // Bit 0x2 is never tested in executeBindings; a new view model takes effect at the next
        // click, which reads mViewModel directly.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call declares zero local observable fields, so no field change can arrive here
        // to trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the same lock the setters use, so a setter running
        // mid-pass sets a fresh bit and its own rebind request is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A single snapshot of mItem is taken, so every view in this pass reflects the same
        // record.
        jp.talnetix.mdp.model.data.DrugInfoRecord item = mItem;
        java.lang.String itemName = null;
        java.lang.String itemEffect0 = null;
        java.lang.String itemEffect1 = null;
        java.lang.String itemEffect2 = null;
        java.lang.String itemEffect3 = null;
        java.lang.String itemEffect4 = null;
        java.lang.String itemEffect5 = null;
        java.lang.String itemEffect6 = null;
        java.lang.String itemEffect7 = null;
        java.lang.String itemEffect8 = null;
        java.lang.String itemEffect9 = null;
        java.lang.String itemAdministration = null;
        java.lang.String itemDosage = null;
        boolean itemIsHiddenEffect = false;
        boolean itemIsEmptyEffect = false;
        int itemIsHiddenEffectViewVISIBLEViewGONE = 0;
        int itemIsHiddenEffectViewGONEViewVISIBLE = 0;
        int itemIsEmptyEffectViewGONEViewVISIBLE = 0;
        int itemEffect0ViewVISIBLEViewGONE = 0;
        int itemEffect1ViewVISIBLEViewGONE = 0;
        int itemEffect2ViewVISIBLEViewGONE = 0;
        int itemEffect3ViewVISIBLEViewGONE = 0;
        int itemEffect4ViewVISIBLEViewGONE = 0;
        int itemEffect5ViewVISIBLEViewGONE = 0;
        int itemEffect6ViewVISIBLEViewGONE = 0;
        int itemEffect7ViewVISIBLEViewGONE = 0;
        int itemEffect8ViewVISIBLEViewGONE = 0;
        int itemEffect9ViewVISIBLEViewGONE = 0;

        // Mask 0x5 is true when the item changed (0x1) or everything was invalidated (0x4).
        if ((dirtyFlags & 0x5L) != 0) {

            // With a null item, every string stays null and both flags stay false. The texts are
            // cleared and all ten effect lines become GONE. effectArea, reduceIcon and the slot-4
            // layout stay VISIBLE, and expandIcon is GONE.
            if (item != null) {
                // read item.hiddenEffect
                itemIsHiddenEffect = item.isHiddenEffect();
                // read item.dosage
                itemDosage = item.getDosage();
                // read item.effect8
                itemEffect8 = item.getEffect8();
                // read item.effect6
                itemEffect6 = item.getEffect6();
                // read item.effect4
                itemEffect4 = item.getEffect4();
                // read item.administration
                itemAdministration = item.getAdministration();
                // read item.effect2
                itemEffect2 = item.getEffect2();
                // read item.effect0
                itemEffect0 = item.getEffect0();
                // read item.isEmptyEffect
                itemIsEmptyEffect = item.isEmptyEffect();
                // read item.name
                itemName = item.getName();
                // read item.effect9
                itemEffect9 = item.getEffect9();
                // read item.effect7
                itemEffect7 = item.getEffect7();
                // read item.effect5
                itemEffect5 = item.getEffect5();
                // read item.effect3
                itemEffect3 = item.getEffect3();
                // read item.effect1
                itemEffect1 = item.getEffect1();
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if(itemIsHiddenEffect) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if(itemIsEmptyEffect) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

            // read item.hiddenEffect ? View.VISIBLE : View.GONE
            itemIsHiddenEffectViewVISIBLEViewGONE = ((itemIsHiddenEffect) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read item.hiddenEffect ? View.GONE : View.VISIBLE
            itemIsHiddenEffectViewGONEViewVISIBLE = ((itemIsHiddenEffect) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // read item.isEmptyEffect ? View.GONE : View.VISIBLE
            itemIsEmptyEffectViewGONEViewVISIBLE = ((itemIsEmptyEffect) ? (android.view.View.GONE) : (android.view.View.VISIBLE));

            // an effect line is shown only when its text is not empty
            boolean itemEffect8NotEmpty = ((itemEffect8 != null) ? itemEffect8.length() : 0) > 0;
            boolean itemEffect6NotEmpty = ((itemEffect6 != null) ? itemEffect6.length() : 0) > 0;
            boolean itemEffect4NotEmpty = ((itemEffect4 != null) ? itemEffect4.length() : 0) > 0;
            boolean itemEffect2NotEmpty = ((itemEffect2 != null) ? itemEffect2.length() : 0) > 0;
            // Null and zero-length text count the same: an effect0 of "A" yields VISIBLE below,
            // while null or "" yields GONE.
            boolean itemEffect0NotEmpty = ((itemEffect0 != null) ? itemEffect0.length() : 0) > 0;
            boolean itemEffect9NotEmpty = ((itemEffect9 != null) ? itemEffect9.length() : 0) > 0;
            boolean itemEffect7NotEmpty = ((itemEffect7 != null) ? itemEffect7.length() : 0) > 0;
            boolean itemEffect5NotEmpty = ((itemEffect5 != null) ? itemEffect5.length() : 0) > 0;
            boolean itemEffect3NotEmpty = ((itemEffect3 != null) ? itemEffect3.length() : 0) > 0;
            boolean itemEffect1NotEmpty = ((itemEffect1 != null) ? itemEffect1.length() : 0) > 0;
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= itemEffect8NotEmpty ? 0x1000000L : 0x800000L;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= itemEffect6NotEmpty ? 0x40000L : 0x20000L;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= itemEffect4NotEmpty ? 0x4000000L : 0x2000000L;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= itemEffect2NotEmpty ? 0x10000000L : 0x8000000L;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= itemEffect0NotEmpty ? 0x40L : 0x20L;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= itemEffect9NotEmpty ? 0x100000L : 0x80000L;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= itemEffect7NotEmpty ? 0x1000L : 0x800L;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= itemEffect5NotEmpty ? 0x4000L : 0x2000L;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= itemEffect3NotEmpty ? 0x400000L : 0x200000L;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= itemEffect1NotEmpty ? 0x100L : 0x80L;
            }

            itemEffect8ViewVISIBLEViewGONE = ((itemEffect8NotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            itemEffect6ViewVISIBLEViewGONE = ((itemEffect6NotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            itemEffect4ViewVISIBLEViewGONE = ((itemEffect4NotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            itemEffect2ViewVISIBLEViewGONE = ((itemEffect2NotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            itemEffect0ViewVISIBLEViewGONE = ((itemEffect0NotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            itemEffect9ViewVISIBLEViewGONE = ((itemEffect9NotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            itemEffect7ViewVISIBLEViewGONE = ((itemEffect7NotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            itemEffect5ViewVISIBLEViewGONE = ((itemEffect5NotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            itemEffect3ViewVISIBLEViewGONE = ((itemEffect3NotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            itemEffect1ViewVISIBLEViewGONE = ((itemEffect1NotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        if ((dirtyFlags & 0x5L) != 0) {

            // Texts and visibilities are applied only under mask 0x5, so a change to the view
            // model alone leaves the row untouched.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.doseText, itemDosage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.effect0, itemEffect0);
            this.effect0.setVisibility(itemEffect0ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.effect1, itemEffect1);
            this.effect1.setVisibility(itemEffect1ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.effect2, itemEffect2);
            this.effect2.setVisibility(itemEffect2ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.effect3, itemEffect3);
            this.effect3.setVisibility(itemEffect3ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.effect4, itemEffect4);
            this.effect4.setVisibility(itemEffect4ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.effect5, itemEffect5);
            this.effect5.setVisibility(itemEffect5ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.effect6, itemEffect6);
            this.effect6.setVisibility(itemEffect6ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.effect7, itemEffect7);
            this.effect7.setVisibility(itemEffect7ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.effect8, itemEffect8);
            this.effect8.setVisibility(itemEffect8ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.effect9, itemEffect9);
            this.effect9.setVisibility(itemEffect9ViewVISIBLEViewGONE);
            // effectArea and reduceIcon share one value and expandIcon takes the opposite. With
            // hiddenEffect true, the effects collapse and only the expand icon shows; with false,
            // the effects and the reduce icon show.
            this.effectArea.setVisibility(itemIsHiddenEffectViewGONEViewVISIBLE);
            this.expandIcon.setVisibility(itemIsHiddenEffectViewVISIBLEViewGONE);
            // The slot-4 layout hides when isEmptyEffect is true, regardless of hiddenEffect.
            this.mboundView4.setVisibility(itemIsEmptyEffectViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.prescriptionName, itemName);
            this.reduceIcon.setVisibility(itemIsHiddenEffectViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usageText, itemAdministration);
        }
        // The listener is set only when bit 0x4 is present, which invalidateAll sets, so ordinary
        // item changes do not reassign it.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback3);
        }
    }


    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // item
        jp.talnetix.mdp.model.data.DrugInfoRecord item = mItem;
        // viewModel
        jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailPrescriptionViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);

        // Item and view model are read at click time, so a click always uses the latest values.
        // With no view model the click is dropped, while a null item is still passed on.
        if (viewModelJavaLangObjectNull) {


            // sourceId is not checked because this binding creates only one callback.
            viewModel.onClickItem(item);

        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
