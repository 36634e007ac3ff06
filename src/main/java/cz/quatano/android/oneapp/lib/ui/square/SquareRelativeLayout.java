package cz.quatano.android.oneapp.lib.ui.square;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout that measures with one spec for both axes. When both specs have the same mode,
 * it is a square whose side is the smaller dimension.
 */
@SuppressWarnings("unused")
public class SquareRelativeLayout extends RelativeLayout
{

	/**
	 * Simple constructor to use when creating a view from code.
	 *
	 * @param context The Context the view is running in, through which it can
	 *                access the current theme, resources, etc.
	 */
	public SquareRelativeLayout(Context context)
	{
		super(context);
		// init runs inside the constructor, before a subclass's own field initialisers and
		// constructor body. An override must therefore not rely on its subclass's fields being
		// set.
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
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public SquareRelativeLayout(Context context, AttributeSet attrs)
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
	public SquareRelativeLayout(Context context, AttributeSet attrs, @AttrRes int defStyleAttr)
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
	public SquareRelativeLayout(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	/**
	 * Subclass can override and extend functionality, but must call this
	 * implementation
	 *
	 * @param attrs Attributes
	 */
	protected void init(@Nullable AttributeSet attrs)
	{
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The comparison is on the packed specs with their mode bits included. With both EXACTLY,
		// 300 and 500 px give 300 x 300. UNSPECIFIED (mode 0) wins over EXACTLY. AT_MOST is
		// negative as an int because of its top bit, so it wins over both. The winning spec's mode
		// is used for both axes.
		int measureSpec = Math.min(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(measureSpec, measureSpec);
	}
}
