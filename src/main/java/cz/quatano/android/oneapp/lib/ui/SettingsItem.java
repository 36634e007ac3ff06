package cz.quatano.android.oneapp.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

/**
 * Settings row with a title, a value text, a chevron and a switch, all looked up from
 * R.layout.ui_settings_item. The view fields stay null until onFinishInflate has run.
 */
public class SettingsItem extends FrameLayout
{

	TextView mTitle;
	TextView mValue;
	ImageView mChevron;
	ViewGroup mLayout;
	Switch mSwitch;
	private Runnable mPendingSwitchState;

	/**
	 * Simple constructor to use when creating a view from code.
	 *
	 * @param context The Context the view is running in, through which it can
	 *                access the current theme, resources, etc.
	 */
	public SettingsItem(Context context)
	{
		super(context);
		init(null);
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
	 * @param attrs   The attributes of the XML tag that is inflating the view.
	 */
	public SettingsItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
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
	 * @param context      The Context the view is running in, through which it
	 *                     can access the current theme, resources, etc.
	 * @param attrs        The attributes of the XML tag that is inflating the
	 *                     view.
	 * @param defStyleAttr An attribute in the current theme that contains a
	 *                     reference to a style resource that supplies default
	 *                     values for the view. Can be 0 to not look for
	 *                     defaults.
	 */
	public SettingsItem(Context context, AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(attrs);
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
	 * @param context      The Context the view is running in, through which it
	 *                     can access the current theme, resources, etc.
	 * @param attrs        The attributes of the XML tag that is inflating the
	 *                     view.
	 * @param defStyleAttr An attribute in the current theme that contains a
	 *                     reference to a style resource that supplies default
	 *                     values for the view. Can be 0 to not look for
	 *                     defaults.
	 * @param defStyleRes  A resource identifier of a style resource that
	 *                     supplies default values for the view, used only if
	 *                     defStyleAttr is 0 or can not be found in the theme.
	 *                     Can be 0 to not look for defaults.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SettingsItem(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(@Nullable AttributeSet attrs)
	{
		// Inflating into this view does not trigger this view's own onFinishInflate, so it is
		// called by hand to look up the children before the attributes below are applied. When the
		// row itself comes from XML, onFinishInflate runs again later and finds the same children.
		inflate(getContext(), R.layout.ui_settings_item, this);
		onFinishInflate();


		if (attrs != null)
		{
			TypedArray attr =
					getContext().obtainStyledAttributes(attrs, R.styleable.SettingsItem);
			if (attr != null)
			{

				String title = attr.getString(R.styleable.SettingsItem_settings_title);
				String value = attr.getString(R.styleable.SettingsItem_settings_value);
				// Without these attributes the chevron is shown and the switch is hidden.
				boolean chevronVisibility = attr.getBoolean(R.styleable.SettingsItem_settings_chevron_visible, true);
				boolean switchVisibility = attr.getBoolean(R.styleable.SettingsItem_settings_switch_visible, false);

				// The values have already been copied out, so the array can be recycled before
				// they are used.
				attr.recycle();

				// A missing attribute keeps whatever text the layout sets.
				if (title != null) {mTitle.setText(title);}
				if (value != null) {mValue.setText(value);}

				if(switchVisibility){
					mSwitch.setVisibility(VISIBLE);
				}else{
					mSwitch.setVisibility(GONE);
				}

				mChevron.setVisibility(chevronVisibility ? VISIBLE : GONE);
			}
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		mTitle = (TextView) findViewById(R.id.item_title);
		mValue = (TextView) findViewById(R.id.item_value);
		mChevron = (ImageView) findViewById(R.id.chevron);
		mLayout = (ViewGroup) findViewById(R.id.layout);
		mSwitch = (Switch) findViewById(R.id.item_switch);
	}

	public void setTitle(@NonNull String title)
	{
		mTitle.setText(title);
	}

	public void setValue(@NonNull String value)
	{
		mValue.setText(value);
	}

	@Override
	public void setOnClickListener(@Nullable OnClickListener l)
	{
		// Clicks go to the inner R.id.layout view. Only when that view has not been found does the
		// listener go to this view itself.
		if (mLayout != null)
		{
			mLayout.setOnClickListener(l);
		}
		else
		{
			super.setOnClickListener(l);
		}
	}

	/**
	 * Sets the switch without notifying anyone. The old listener is removed first so that
	 * setChecked does not report this change. After 50 ms the state is applied again, and only
	 * then is the new listener attached. Changes made in that window, while no listener is set,
	 * are overwritten and never reported.
	 */
	public void setStateOfSwitch(boolean state, @Nullable final CompoundButton.OnCheckedChangeListener listener){
		mSwitch.removeCallbacks(mPendingSwitchState);
		mSwitch.setOnCheckedChangeListener(null);
		mSwitch.setChecked(state);
		mPendingSwitchState = () ->
		{
			mSwitch.setChecked(state);
			mSwitch.setOnCheckedChangeListener(listener);
		};
		mSwitch.postDelayed(mPendingSwitchState, 50);
	}

}
