/*
 * Binds one album row. setItem, setUrl and setViewModel each store their value, set one dirty bit
 * and request a rebind; executeBindings later reads and clears the bits and updates only the views
 * they affect. Bit 0x8 stands for a full rebind and is part of every mask, so the first pass after
 * invalidateAll writes the texts, loads the thumbnail and attaches the click listener. A click
 * goes through mCallback5 to _internalCallbackOnClick, which reads mItem and mViewModel at the
 * moment of the click.
 */
package jp.talnetix.mdp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.talnetix.mdp.BR;

/**
 * One album row. The title and count come from item, the thumbnail is loaded from url, and a tap
 * on the row passes item to the view model.
 */
public class ItemPhotoLibraryListBindingImpl extends ItemPhotoLibraryListBinding implements jp.talnetix.mdp.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    /**
     * Starts with every bit set; invalidateAll in the constructor then replaces this with 0x8.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemPhotoLibraryListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root LinearLayout at 0, the thumbnail at 1, the title at 2 and the count
        // at 3, in the order the constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemPhotoLibraryListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.count.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.thumbnail.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new jp.talnetix.mdp.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 item, 0x2 url, 0x4 viewModel, 0x8 full rebind
                mDirtyFlags = 0x8L;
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
            setItem((jp.talnetix.mdp.photos.PhotoLibraryListItem) variable);
        }
        else if (BR.url == variableId) {
            setUrl((java.lang.String) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((jp.talnetix.mdp.photos.PhotoLibraryListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable jp.talnetix.mdp.photos.PhotoLibraryListItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 is tested with the full-rebind bit as mask 0x9, so a new item rewrites both
            // texts but does not reload the thumbnail.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public void setUrl(@Nullable java.lang.String Url) {
        this.mUrl = Url;
        synchronized(this) {
            // Bit 0x2 is tested with the full-rebind bit as mask 0xa; it alone among the setters'
            // bits triggers a new loadImage call.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.url);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable jp.talnetix.mdp.photos.PhotoLibraryListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is in none of executeBindings' masks, because the view model is read only on
            // a click; this rebind therefore changes no view.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared together under the lock, so a setter that runs
            // during this pass sets a fresh bit and its change is applied on the next pass instead
            // of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemTitle = null;
        java.lang.String itemCount = null;
        jp.talnetix.mdp.photos.PhotoLibraryListItem item = mItem;
        java.lang.String url = mUrl;
        android.graphics.drawable.Drawable thumbnailAndroidDrawableBtnDialog = null;

        if ((dirtyFlags & 0x9L) != 0) {
                // With a null item both strings stay null, and null is what the two text views are
                // given.
                if (item != null) {
                    // read item.title
                    itemTitle = item.getTitle();
                    // read item.count
                    itemCount = item.getCount();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {
                // read @android:drawable/btn_dialog
                thumbnailAndroidDrawableBtnDialog = androidx.appcompat.content.res.AppCompatResources.getDrawable(thumbnail.getContext(), android.R.drawable.btn_dialog);

                // For example, setUrl alone leaves the flags at 0x2: 0x2 & 0xa is nonzero, so the
                // thumbnail is reloaded, while 0x2 & 0x9 is 0, so the texts are left alone. The
                // btn_dialog drawable is fetched again on each such pass and passed to loadImage
                // along with url.
                jp.talnetix.mdp.viewmodel.BindingAdapters.loadImage(this.thumbnail, url, thumbnailAndroidDrawableBtnDialog);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.count, itemCount);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemTitle);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Attached only on a full rebind; it never needs attaching again because the callback
            // reads the current item and view model when the row is clicked.
            this.mboundView0.setOnClickListener(mCallback5);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        jp.talnetix.mdp.photos.PhotoLibraryListItem item = mItem;
        jp.talnetix.mdp.photos.PhotoLibraryListViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;

        // The flag is true when a view model is present. A click without one does nothing, while a
        // null item is still passed on to onClickItem.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onClickItem(item);
        }
    }
}
