/*
 * A text field for prices that also acts as an input filter on itself. The filter keeps the text
 * to at most 8 integer digits and at most 2 decimals, and it turns a comma into a dot.
 * setDoubleValue and getDoubleValue convert between Double and text with a US-locale NumberFormat
 * that uses the same digit limits and no grouping.
 */
package cz.quatano.android.oneapp.addon.logbook.app.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edit Text with input price format
 */
public class PriceEditText extends TextInputEditText implements InputFilter {

    /**
     * The pattern matches either up to 8 digits with an optional dot and up to 2 digits, or a lone
     * dot or empty text; "12345678.99" and ".5" match, while "123456789" and "1.234" do not.
     */
    private static final String FILTER_REGEX = "[0-9]{0,8}+(((\\.)[0-9]{0,2})?)|(\\.)?";
    private static final int NUMBERS_COUNT = 8;
    private static final int DECIMALS_COUNT = 2;


    private Pattern mPattern;
    private NumberFormat mValueFormat;

    public PriceEditText(Context context) {
        super(context);
        init(null);
    }

    public PriceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PriceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Builds the pattern and the formatter before addFilter runs, because the filter's matching
     * depends on mPattern.
     */
    private void init(@Nullable AttributeSet attrs) {

        mPattern = Pattern.compile(FILTER_REGEX);
        mValueFormat = NumberFormat.getInstance(Locale.US);
        mValueFormat.setMaximumIntegerDigits(NUMBERS_COUNT);
        mValueFormat.setMaximumFractionDigits(DECIMALS_COUNT);
        mValueFormat.setGroupingUsed(false);
        mValueFormat.setParseIntegerOnly(false);

        addFilter();
    }

    /**
     * Append price filter to keep track of user input
     */
    private void addFilter() {

        InputFilter[] filters = getFilters();
        InputFilter[] newFilters;
        int last = 0;
        if (filters != null) {
            last = filters.length;
            newFilters = Arrays.copyOf(filters, last + 1);

        } else {
            newFilters = new InputFilter[last + 1];
        }

        newFilters[last] = this;
        setFilters(newFilters);
    }

    // ---------------------------------------------------------------------------------------------

    public void setDoubleValue(Double value) {
        if (value != null) {

            String current = mValueFormat.format(value);
            setText(current);
            setSelection(current.length());

        } else {
            setText(null);
        }
    }

    @Nullable
    public Double getDoubleValue() {

        String estimatedPrice = getText().toString();

        if (estimatedPrice.isEmpty()) {
            return null;

        } else {

            try {

                return mValueFormat.parse(estimatedPrice).doubleValue();

            } catch (ParseException ex) {
                return null;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // InputFilter implementation
    // ---------------------------------------------------------------------------------------------

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {

        String input = source.subSequence(start, end).toString().replaceAll(",", ".");
        String newString = dest.subSequence(0, dstart).toString() + input
                + dest.subSequence(dend, dest.length()).toString();

        Matcher matcher = mPattern.matcher(newString);
        if (matcher.matches()) {
            return input;
        }

        if (TextUtils.isEmpty(source)) {
            return dest.subSequence(dstart, dend);
        } else {
            return "";
        }
    }
}
