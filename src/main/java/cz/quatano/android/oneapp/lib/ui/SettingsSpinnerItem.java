package cz.quatano.android.oneapp.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.holder.SettingsItemsOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings row with a title and a spinner of strings, built from
 * R.layout.ui_settings_spinner_view.
 */
public class SettingsSpinnerItem extends FrameLayout
{

	private TextView mTitle;
	private Spinner mSpinner;
	private List<String> mModelList;
	private SettingsItemsOnClickListener mOnItemSelectedListener;

	/**
	 * Simple constructor to use when creating a view from code.
	 *
	 * @param context The Context the view is running in, through which it can
	 *                access the current theme, resources, etc.
	 */
	public SettingsSpinnerItem(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses a default style of
	 * 0, so the only attribute values applied are those in the Context's Theme
	 * and the given AttributeSet.
	 * <p/>
	 * <p/>
	 * The method onFinishInflate() will be called after all children have been
	 * added.
	 *
	 * @param context The Context the view is running in, through which it can
	 *                access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public SettingsSpinnerItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style from a
	 * theme attribute. This constructor of View allows subclasses to use their
	 * own base style when they are inflating. For example, a Button class's
	 * constructor would call this version of the super class constructor and
	 * supply <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this
	 * allows the theme's button style to modify all of the base view attributes
	 * (in particular its background) as well as the Button class's attributes.
	 *
	 * @param context The Context the view is running in, through which it can
	 *                access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyleAttr An attribute in the current theme that contains a
	 *                     reference to a style resource that supplies default
	 *                     values for the view. Can be 0 to not look for
	 *                     defaults.
	 */
	public SettingsSpinnerItem(Context context, AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style from a
	 * theme attribute or style resource. This constructor of View allows
	 * subclasses to use their own base style when they are inflating. For
	 * example, a Button class's constructor would call this version of the super
	 * class constructor and supply
	 * <code>R.attr.buttonStyle</code> for
	 * <var>defStyleAttr</var> and
	 * <code>R.style.Widget_Button</code> for <var>defStyleRes</var>; this allows
	 * the theme's button style to modify all of the base view attributes (in
	 * particular its background) as well as the Button class's attributes.
	 * <p/>
	 * <strong>Note:</strong> Views which define custom attributes in their
	 * constructor should use
	 * {@code Context#obtainStyledAttributes(AttributeSet, int[], int, int)} to
	 * store attribute values or
	 * {@code Context#obtainStyledAttributes(int, int[])} to retrieve view
	 * attributes supplied with text appearances from the {@code Context#getTheme()}.
	 *
	 * @param context The Context the view is running in, through which it can
	 *                access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyleAttr An attribute in the current theme that contains a
	 *                     reference to a style resource that supplies default
	 *                     values for the view. Can be 0 to not look for
	 *                     defaults.
	 * @param defStyleRes A resource identifier of a style resource that
	 *                    supplies default values for the view, used only if
	 *                    defStyleAttr is 0 or can not be found in the theme.
	 *                    Can be 0 to not look for defaults.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SettingsSpinnerItem(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init()
	{
		// The children are looked up right after inflating, so the view fields are set once any
		// constructor returns.
		inflate(getContext(), R.layout.ui_settings_spinner_view, this);
		mTitle = (TextView) findViewById(R.id.item_title);
		mSpinner = (Spinner) findViewById(R.id.item_values);
	}

	/**
	 * Replaces the adapter and the listener on every call. checkedItem is a position in modelList,
	 * and the listener receives positions, not the strings.
	 */
	public void bind(@Nullable List<String> modelList,int checkedItem, @Nullable SettingsItemsOnClickListener onItemSelectedListener){
		this.mModelList = modelList;
		this.mOnItemSelectedListener = onItemSelectedListener;

		// Each entry is shown in the item_value text view of R.layout.ui_settings_adapter_item.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
															getContext()
															,R.layout.ui_settings_adapter_item
															,R.id.item_value
															,modelList != null ? modelList : new ArrayList<String>());
		mSpinner.setAdapter(adapter);
		// The listener field is initialised before any constructor body runs, so it is already set
		// here. It is installed before the selection is made, so the item chosen here can also be
		// reported to it.
		mSpinner.setOnItemSelectedListener(itemSelectedListener);
		mSpinner.setSelection(checkedItem);
	}

	// Spinner does not support item click listeners, selection is reported instead
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// bind may store a null listener, and selections are then dropped.
			if (mOnItemSelectedListener != null)
			{
				mOnItemSelectedListener.onItemSelected(position);
			}
		}

		// Losing the selection is not reported to the settings listener.
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	/**
	 * resID is a string resource id.
	 */
	public void setTitle(int resID){
		mTitle.setText(resID);
	}

}
