/*
 * Concrete binding for activity_video_call_test that locates its views by id and has no variables
 * or expressions to evaluate. The public constructor maps the view tree into an 8-slot array, and
 * the private one casts the slots into the parent's fields before invalidateAll schedules a
 * rebind. executeBindings only clears mDirtyFlags, so hasPendingBindings turns false after the
 * first pass.
 */
package jp.talnetix.mdp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.talnetix.mdp.R;

public class ActivityVideoCallTestBindingImpl extends ActivityVideoCallTestBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.thumbnailVideoView, 1);
        sViewsWithIds.put(R.id.primaryVideoView, 2);
        sViewsWithIds.put(R.id.activityVideoCall_endCallLayout, 3);
        sViewsWithIds.put(R.id.endCallActionFab, 4);
        sViewsWithIds.put(R.id.activityVideoCall_switchCameraLayout, 5);
        sViewsWithIds.put(R.id.switchCameraActionFab, 6);
        sViewsWithIds.put(R.id.tvStatusWarmUp, 7);
    }

    public ActivityVideoCallTestBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array length is 8: the root at index 0 plus seven views with ids at indices 1
        // through 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityVideoCallTestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow sViewsWithIds: thumbnailVideoView is put at 1, so bindings[1] is cast to
        // PreviewView. A local field count of 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.VideoView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (androidx.camera.view.PreviewView) bindings[1]
            , (android.widget.TextView) bindings[7]
            );
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Leaves a single dirty bit, replacing the all-ones starting value, before asking
                // for a rebind.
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields registered, no observed field can report a change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole binding pass, because the layout has no expressions
            // to apply.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
