package cz.quatano.android.oneapp.lib.fragment.car;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.fragment.BaseCoreFragment;

/**
 * Base fragment used for all fragments which are displayed in CarMode.
 * <p>
 * NOTE: Don't use it generally for all fragments, because it would create unclear architecture!
 */
public abstract class CarBaseFragment extends BaseCoreFragment {

    /**
     * Safely retrieve {@link CarActivity} reference from current context
     *
     * @return {@link CarActivity} if it is currently attached to one or {@code null} if it is
     * detached or context is not instanceof of CarActivity.
     * @see #getActivity()
     */
    @Nullable
    protected CarActivity getCarActivity() {
        // The instanceof test alone already excludes null. A detached fragment, or one hosted by
        // anything other than a CarActivity, therefore gets null.
        return super.getContext() != null && super.getContext() instanceof CarActivity
                ? (CarActivity) super.getContext()
                : null;
    }
}
