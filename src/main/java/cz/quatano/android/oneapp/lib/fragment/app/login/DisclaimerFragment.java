/*
 * Shows the disclaimer screen in the login flow. One button opens the full terms in
 * DisclaimerTermsActivity, and another reports the user's agreement to the nearest
 * DisclaimerSubmitListener found through getListener. Both buttons share the fragment's onClick
 * and are told apart by view id.
 */
package cz.quatano.android.oneapp.lib.fragment.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.quatano.android.oneapp.addonlib.tools.utils.ViewUtils;
import cz.quatano.android.oneapp.lib.R;

public class DisclaimerFragment extends BaseLoginFlowFragment implements View.OnClickListener {

    private Button mBtnTerms;
    private Button mBtnSubmit;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_fragment_disclaimer, container, false);

        Context context = getContext();
        ViewUtils.setStatusBarMargin(context, view.findViewById(R.id.base_layout));

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // super.onViewCreated sets mActionBar only when the layout has a toolbar and the host is
        // an AppCompatActivity, hence the null check.
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.disclaimer_title);
        }

        mBtnTerms = (Button) view.findViewById(R.id.btn_terms);
        mBtnTerms.setOnClickListener(this);

        mBtnSubmit = (Button) view.findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBtnSubmit.setOnClickListener(null);
        mBtnSubmit = null;
    }

    @Override
    public void onClick(View v) {

        // The terms open as a separate activity, so this fragment stays underneath and the user
        // comes back to it.
        if (v.getId() == R.id.btn_terms) {
            Intent intent = new Intent(getContext(), DisclaimerTermsActivity.class);
            startActivity(intent);
        }

        // If no DisclaimerSubmitListener is found, the tap does nothing and the user stays on this
        // screen.
        if (v.getId() == R.id.btn_submit) {
            DisclaimerSubmitListener listener = getListener(DisclaimerSubmitListener.class);
            if (listener != null) {
                listener.onUserAgreed();
            }
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "appmode_disclaimer";
    }

    public interface DisclaimerSubmitListener extends FlowListener {
        void onUserAgreed();
    }
}
