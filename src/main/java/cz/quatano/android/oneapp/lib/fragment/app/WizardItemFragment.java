/*
 * Builds one wizard page from three resource ids. getInstance stores the image, title and text ids
 * in the arguments, and onViewCreated reads them back and sets them on the inflated layout's
 * views. Because the ids are kept in the arguments, a page the system recreates shows the same
 * content.
 */
package cz.quatano.android.oneapp.lib.fragment.app;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

/**
 * One page of the first-run wizard: a picture, a title and a text.
 */
public class WizardItemFragment extends AppBaseFragment {

    private static final String ARG_IMAGE = "image";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";

    public static WizardItemFragment getInstance(@DrawableRes int image, @StringRes int title, @StringRes int text) {
        WizardItemFragment fragment = new WizardItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, image);
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_TEXT, text);
        // This Bundle replaces the empty one installed by the BaseCoreFragment constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_fragment_wizard_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The super call runs the tagging check, which finds getGtmValue null and tags nothing.
        super.onViewCreated(view, savedInstanceState);

        // A page built by getInstance always carries all three ids here.
        Bundle args = getArguments();
        ((ImageView) view.findViewById(R.id.wizard_image)).setImageResource(args.getInt(ARG_IMAGE));
        ((TextView) view.findViewById(R.id.wizard_title)).setText(args.getInt(ARG_TITLE));
        ((TextView) view.findViewById(R.id.wizard_text)).setText(args.getInt(ARG_TEXT));
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        // the intro pages are not tagged one by one
        return null;
    }
}
