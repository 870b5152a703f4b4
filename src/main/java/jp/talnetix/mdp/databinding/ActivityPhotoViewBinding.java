/*
 * Defines the photo view data binding type, whose constructor stores the close button, preview
 * WebView and select button and passes the rest to ViewDataBinding. The class is abstract, so
 * every inflate and bind overload delegates to the data binding library, which creates the
 * concrete instance for activity_photo_view. The shorter overloads fill in the default binding
 * component from DataBindingUtil.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.talnetix.mdp.R;

/**
 * Typed binding for activity_photo_view. It exposes the preview and its two buttons and has no
 * variables.
 */
public abstract class ActivityPhotoViewBinding extends ViewDataBinding {
    @NonNull
    public final Button closeButton;
    @NonNull
    public final WebView preview;
    @NonNull
    public final Button selectButton;
    /**
     * _localFieldCount is forwarded to ViewDataBinding unchanged, and the three views are stored
     * exactly as given.
     */
    protected ActivityPhotoViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button closeButton, WebView preview, Button selectButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.preview = preview;
        this.selectButton = selectButton;
    }
    @NonNull
    public static ActivityPhotoViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component, so callers of the non-deprecated overloads never pass
        // one themselves.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityPhotoViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<ActivityPhotoViewBinding>inflateInternal(inflater, R.layout.activity_photo_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityPhotoViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityPhotoViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // Uses a fixed null root and false attach flag, matching the one-argument inflate.
        return ViewDataBinding.<ActivityPhotoViewBinding>inflateInternal(inflater, R.layout.activity_photo_view, null, false, bindingComponent);
    }
    public static ActivityPhotoViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityPhotoViewBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // The base bind call finds the binding by layout resource and returns it as a
        // ViewDataBinding, hence the cast to this type.
        return (ActivityPhotoViewBinding)bind(bindingComponent, view, R.layout.activity_photo_view);
    }
}
