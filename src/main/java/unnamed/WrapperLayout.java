/*
 * Puts a view inside a new FrameLayout that takes over the view's layout params and saves and
 * restores only its own state.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class WrapperLayout extends FrameLayout {
    private WrapperLayout(final Context context) {
        super(context);
    }

    final static ViewGroup wrapWithFrame(final View view) {
        final WrapperLayout wrapper;
        final ViewGroup.LayoutParams paramsOriginal;

        wrapper = new WrapperLayout(view.getContext());

        // The params are read before the view's own are replaced, so the wrapper takes the view's
        // old place; the view must have no parent yet or addView throws.
        paramsOriginal = view.getLayoutParams();
        if (paramsOriginal != null) {
            wrapper.setLayoutParams(paramsOriginal);
        }

        view.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        wrapper.addView(view);
        return wrapper;
    }

    @Override
    protected final void dispatchRestoreInstanceState(final SparseArray container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected final void dispatchSaveInstanceState(final SparseArray container) {
        // Saves only the wrapper's own state and skips its children.
        dispatchFreezeSelfOnly(container);
    }

}
