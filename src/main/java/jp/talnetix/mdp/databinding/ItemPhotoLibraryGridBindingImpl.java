/*
 * Binds a photo grid cell to a grid item, an image url and a grid view model. The item's number
 * LiveData fills the number text and its isVisibleNumber LiveData shows or hides it, the url goes
 * with a fallback drawable to BindingAdapters.loadImage, and a tap on the square view is sent to
 * the view model. Two LiveData slots are observed, so a change inside the item triggers a rebind
 * without any setter call. Dirty bits: 0x1 number, 0x2 isVisibleNumber, 0x4 item, 0x8 url, 0x10
 * view model, 0x20 full refresh.
 */
package jp.talnetix.mdp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.talnetix.mdp.BR;

public class ItemPhotoLibraryGridBindingImpl extends ItemPhotoLibraryGridBinding implements jp.talnetix.mdp.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Null because every view in the cell carries a binding tag, so no id-only views need
        // mapping.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    @NonNull
    private final jp.talnetix.mdp.view.SquareView mboundView1;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemPhotoLibraryGridBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the card root, the square view, the image and the number text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemPhotoLibraryGridBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields: slot 0 for the item's number LiveData and slot 1 for its
        // isVisibleNumber LiveData.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.imageView.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (jp.talnetix.mdp.view.SquareView) bindings[1];
        this.mboundView1.setTag(null);
        this.number.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new jp.talnetix.mdp.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 falls inside every mask checked in executeBindings, so the first pass fills
                // all views and sets the click listener.
                mDirtyFlags = 0x20L;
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
        if (BR.item == variableId) {
            setItem((jp.talnetix.mdp.photos.PhotoLibraryGridItem) variable);
        }
        else if (BR.url == variableId) {
            setUrl((java.lang.String) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((jp.talnetix.mdp.photos.PhotoLibraryGridViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable jp.talnetix.mdp.photos.PhotoLibraryGridItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // 0x4 sits in masks 0x25 and 0x26, so a new item rereads both LiveData values and
            // moves the observers to the new item's instances.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public void setUrl(@Nullable java.lang.String Url) {
        this.mUrl = Url;
        synchronized(this) {
            // 0x8 only reaches mask 0x28, so a new url reloads the image and leaves the number
            // untouched.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.url);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable jp.talnetix.mdp.photos.PhotoLibraryGridViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // No mask in executeBindings includes 0x10; the click handler picks up the new view
            // model at tap time.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Called when an observed LiveData emits; returning true marks the binding for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeItemNumber((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeItemIsVisibleNumber((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemNumber(androidx.lifecycle.MutableLiveData<java.lang.String> ItemNumber, int fieldId) {
        // Only fieldId 0 counts as a change; any other id returns false and marks nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemIsVisibleNumber(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ItemIsVisibleNumber, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean ItemIsVisibleNumberGetValue = false;
        java.lang.String stringValueOfItemNumberGetValue = null;
        int numberVisibility = 0;
        jp.talnetix.mdp.photos.PhotoLibraryGridItem item = mItem;
        java.lang.String url = mUrl;
        jp.talnetix.mdp.photos.PhotoLibraryGridViewModel viewModel = mViewModel;
        android.graphics.drawable.Drawable imageViewUrlJavaLangObjectNullImageViewAndroidAttrSrc = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> ItemNumber = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ItemIsVisibleNumber = null;


        // The outer guard covers both number parts; a url change (0x8) or view model change (0x10)
        // on its own skips it.
        if ((dirtyFlags & 0x27L) != 0) {


            if ((dirtyFlags & 0x25L) != 0) {


                    if (item != null) {
                        // read Item.number
                        ItemNumber = item.getNumber();
                    }
                    // Moves the slot 0 observer to the current LiveData and drops the old one; a
                    // null item gives null here, which clears the slot. LiveData only delivers
                    // changes while the binding has a lifecycle owner set.
                    updateLiveDataRegistration(0, ItemNumber);


                    if (ItemNumber != null) {
                        // read Item.number.getValue()
                        stringValueOfItemNumberGetValue = ItemNumber.getValue();
                    }
            }
            if ((dirtyFlags & 0x26L) != 0) {


                    if (item != null) {
                        // read Item.isVisibleNumber
                        ItemIsVisibleNumber = item.isVisibleNumber();
                    }
                    updateLiveDataRegistration(1, ItemIsVisibleNumber);


                    // read Item.isVisibleNumber.getValue(), null counts as false
                    ItemIsVisibleNumberGetValue = androidx.databinding.ViewDataBinding.safeUnbox(ItemIsVisibleNumber != null ? ItemIsVisibleNumber.getValue() : null);
                // Records the branch as bit 0x80 for true or 0x40 for false, in the local copy
                // only.
                if((dirtyFlags & 0x26L) != 0) {
                    if(ItemIsVisibleNumberGetValue) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                // read (Item.isVisibleNumber.getValue()) ? View.VISIBLE : View.INVISIBLE
                numberVisibility = ((ItemIsVisibleNumberGetValue) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
        }
        // Runs on a url change or a full refresh. The fallback drawable is looked up anew each
        // time and passed to loadImage with the url, which may be null.
        if ((dirtyFlags & 0x28L) != 0) {
                // read @android:drawable/btn_dialog
                imageViewUrlJavaLangObjectNullImageViewAndroidAttrSrc = androidx.appcompat.content.res.AppCompatResources.getDrawable(imageView.getContext(), android.R.drawable.btn_dialog);

                jp.talnetix.mdp.viewmodel.BindingAdapters.loadImage(this.imageView, url, imageViewUrlJavaLangObjectNullImageViewAndroidAttrSrc);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Clicks are set on the square view inside the card, not on the card root.
            this.mboundView1.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            // Example: number posts a new string, onChangeItemNumber sets 0x1, and this pass
            // updates only the text, because 0x1 lies outside mask 0x26.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.number, stringValueOfItemNumberGetValue);
        }
        if ((dirtyFlags & 0x26L) != 0) {
            // INVISIBLE rather than GONE keeps the text's space, so hiding the number does not
            // shift the cell; a null or false value hides it.
            this.number.setVisibility(numberVisibility);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        jp.talnetix.mdp.photos.PhotoLibraryGridItem item = mItem;
        // Locals hold the fields so that a concurrent setter cannot change the view model between
        // the null check and the call.
        jp.talnetix.mdp.photos.PhotoLibraryGridViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no view model the tap does nothing; the item may be null and is passed as is.
        if (viewModelJavaLangObjectNull) {
            viewModel.onClickItem(item);
        }
    }
}
