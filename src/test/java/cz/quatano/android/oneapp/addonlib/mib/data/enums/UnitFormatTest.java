/*
 * Checks how prices and distances are formatted into arrays of Spanned parts under a US default
 * locale, which setUp sets and tearDown restores so other tests keep their own locale. In the
 * cases checked, index 0 holds the bare number and index 2 the number with its unit or currency
 * symbol.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitFormatTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private Locale mLocale;

    @Before
    public void setUp() {
        mLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void pricesUseTheCurrencyDecimalsSymbolSideAndCoefficient() {
        // CZK is shown without decimals, so 1234.5 rounds to 1,235; the default coefficient leaves
        // the amount unchanged.
        Spanned[] koruna = Currency.CZK.format(mContext, 1234.5, Currency.DEFAULT_CURRENCY_COEFFICIENT);
        // A coefficient of 2 doubles 12.5 to 25.00, shown with two decimals and the euro sign
        // before the number.
        Spanned[] euro = Currency.EUR.format(mContext, 12.5, 2);

        assertEquals("1,235", koruna[0].toString());
        assertEquals("1,235 Kč", koruna[2].toString());
        assertEquals("25.00", euro[0].toString());
        assertEquals("€ 25.00", euro[2].toString());
        assertEquals("EUR - Euro", Currency.EUR.getFullName(mContext));
    }

    @Test
    public void distanceIsShownInTheAppUnitOrElseInItsOwn() {
        // With IMPERIAL, 100 km becomes 62 mi, rounded to whole miles. With a null app unit, the
        // value stays in km.
        Spanned[] miles = DistanceUnit.format(mContext, 100, DistanceUnit.km, AppUnitEnum.IMPERIAL);
        Spanned[] unchanged = DistanceUnit.format(mContext, 100, DistanceUnit.km, null);

        assertEquals("62 mi", miles[2].toString());
        assertEquals("100 km", unchanged[2].toString());
    }
}
