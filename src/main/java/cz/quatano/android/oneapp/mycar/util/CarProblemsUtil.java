/*
 * Turns vehicle warning entries into display models for a car-problem screen. getCarProblems
 * filters a vehicle state's entries through isAcceptedEntry, and getCarProblemsModel maps one
 * entry's warning ID to a localized title, an optional service-check flag and an ErrorMark. That
 * ErrorMark and the car model then pick CarPointModel markers from per-model coordinate tables via
 * getCarPointModelListFor. When no entry is given, the model instead carries the car name, the
 * formatted total distance and an engine description built by the createEngineText overloads.
 * Every method is static and no fields are kept, so calls need no particular order; the only
 * outside state read is resources reached through the passed Context and the units setting from
 * Application.getInstance().
 */
package cz.quatano.android.oneapp.mycar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannedString;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.model.CarPointModel;
import cz.quatano.android.oneapp.mycar.model.CarProblemsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class. Preparation of data for better user experience.
 */
public class CarProblemsUtil {

    /**
     * Part of the car where a problem is shown.
     */
    public enum ErrorMark {
        /**
         * Error is related to engine.
         */
        ENGINE,
        /**
         * Error is related to cockpit.
         */
        COCKPIT,
        /**
         * Error is related to brakes.
         */
        BRAKES,
        /**
         * Error is related to fuel tank.
         */
        FUEL_TANK,
        /**
         * Error is related to front wheel.
         */
        FRONT_WHEEL,
        /**
         * Error is related to rear wheel.
         */
        REAR_WHEEL,
        /**
         * Error is related to engine bottom.
         */
        ENGINE_BOTTOM,
        /**
         * Error is related to front and rear wheel.
         */
        FRONT_REAR_WHEEL,
        /**
         * There is no problem.
         */
        NO_PROBLEM
    }

    /**
     * Get model for picture, where is shown, where in the model car is point problem.
     *
     * @param errorMark information about where is a problem
     * @param carEnum   car model
     * @return list with information about point of problem
     */
    public static List<CarPointModel> getCarPointModelListFor(ErrorMark errorMark, SkodaModelEnum carEnum) {
        // A null carEnum has to be caught here, because a Java switch on a null enum reference
        // throws NullPointerException. NO_PROBLEM also returns at once; the per-model methods
        // would give the same empty result, since none of their switches has a NO_PROBLEM case.
        // Both paths hand back a fresh mutable ArrayList, so a caller may add to it without
        // touching anything shared.
        if (carEnum == null || errorMark == ErrorMark.NO_PROBLEM)
            return new ArrayList<>();

        // Each constant listed here has its own coordinate table. All tables use the same
        // groupings (ENGINE_BOTTOM shares the ENGINE case, BRAKES shares the FRONT_REAR_WHEEL
        // case) and differ only in pixel numbers. A constant without a case falls out of the
        // switch to the KODIAQ table below.
        switch (carEnum) {
            // KAROQ and KODIAQ have separate methods but the same numbers in every case; for
            // example COCKPIT gives one point at 1202,363 on the 2407 by 1283 reference for both,
            // so a change meant for both must be made twice.
            case KAROQ:
                return getCarPointModelListFor_KAROQ(errorMark);
            case KODIAQ:
                return getCarPointModelListFor_KODIAQ(errorMark);
            case RAPID:
                return getCarPointModelListFor_RAPID(errorMark);
            // SUPERB and SUPERB_COMBI agree in every case except FUEL_TANK, where SUPERB uses
            // 1900,420 and SUPERB_COMBI uses 1850,471.
            case SUPERB:
                return getCarPointModelListFor_SUPERB(errorMark);
            case SUPERB_COMBI:
                return getCarPointModelListFor_SUPERB_COMBI(errorMark);
            // FABIA and FABIA_COMBI share no coordinates at all: ENGINE, for instance, is 756,528
            // for FABIA but 670,540 for FABIA_COMBI, so the two tables have to be tuned
            // independently.
            case FABIA:
                return getCarPointModelListFor_FABIA(errorMark);
            case FABIA_COMBI:
                return getCarPointModelListFor_FABIA_COMBI(errorMark);
            // OCTAVIA and OCTAVIA_RS share the COCKPIT point 1183,421 and the ENGINE point
            // 655,538; their wheel and fuel tank points differ by a few pixels, e.g. REAR_WHEEL is
            // 2028,703 for OCTAVIA and 2028,694 for OCTAVIA_RS.
            case OCTAVIA:
                return getCarPointModelListFor_OCTAVIA(errorMark);
            case OCTAVIA_COMBI:
                return getCarPointModelListFor_OCTAVIA_COMBI(errorMark);
            // RAPID_SPACEBACK repeats the RAPID numbers except the rear wheel x, 2011 instead of
            // 2020; because the two-wheel case reuses that point, BRAKES and FRONT_REAR_WHEEL
            // shift as well.
            case RAPID_SPACEBACK:
                return getCarPointModelListFor_RAPID_SPACEBACK(errorMark);
            // OCTAVIA_COMBI_RS keeps the OCTAVIA_COMBI ENGINE point 657,538 but moves COCKPIT from
            // 1189,414 to 1179,417 and nudges both wheels and the fuel tank.
            case OCTAVIA_COMBI_RS:
                return getCarPointModelListFor_OCTAVIA_COMBI_RS(errorMark);
            case OCTAVIA_RS:
                return getCarPointModelListFor_OCTAVIA_RS(errorMark);
            // The YETI table is reached through getCarpointModelListFor_YETI, spelled with a
            // lower-case p unlike the other table methods, so a search for
            // getCarPointModelListFor_ will miss it.
            case YETI:
                return getCarpointModelListFor_YETI(errorMark);
        }

        // Reached for any enum constant without a case above. Such a car gets the KODIAQ
        // coordinates rather than an empty list, so the caller still receives points, placed by
        // the KODIAQ numbers.
        return getCarPointModelListFor_KODIAQ(errorMark);
    }

    /**
     * Create and fill an object of {@link CarProblemsModel} by given information.
     *
     * @param entry       car problem
     * @param carEnum     car model type
     * @param context     current context
     * @param maxPower    engine maximal power
     * @param totalDist   current car state of total distance
     * @param engineTypes detail information about car engine
     * @param carName     car name
     * @param image       car picture
     * @return filled object of {@link CarProblemsModel}
     */
    public static CarProblemsModel getCarProblemsModel(@NonNull CarVehicleState.Entry entry, SkodaModelEnum carEnum,
            Context context, MaxOutputPower maxPower, TotalDistance totalDist, EngineTypes engineTypes,
            String carName, Bitmap image) {
        // Starts as NO_PROBLEM and changes only in the cases that name a car area; every other ID,
        // unknown ones included, leaves it unchanged and so ends with an empty carPointModelList.
        ErrorMark errorMark = ErrorMark.NO_PROBLEM;
        // A new model is built on every call; nothing is cached or shared between entries, so two
        // calls never alias the same object.
        CarProblemsModel carProblemsModel = new CarProblemsModel();

        // Set before the null check so that both the OK-state model and the problem model carry
        // the same picture.
        carProblemsModel.image = image;

        // A null entry is read as having no current problem: the model is filled with car summary
        // data instead of a warning title, and the warning-ID switch is never reached.
        // isAcceptedEntry returns true for null, so a null entry that survives getCarProblems ends
        // up on this path.
        if (entry == null) {
            // Only this branch assigns isInOKstate; a problem model keeps whatever value
            // CarProblemsModel gives the field by default.
            carProblemsModel.isInOKstate = true;
            // The car name is copied only into the OK-state model; the problem path below never
            // assigns it.
            carProblemsModel.carName = carName;

            // DistanceUnit.format receives the stored distance, its unit and the units setting
            // from Application.getInstance(), and the element at index 2 of the returned array is
            // kept. Without a TotalDistance the field becomes a SpannedString holding a single
            // dash, so a missing distance turns into "-" rather than null.
            carProblemsModel.carDistance = (totalDist != null
                    ? DistanceUnit.format(context, totalDist.getDistance(), totalDist.getUnit(),
                    Application.getInstance().getUnits())[2] : new SpannedString("-"));
            // Delegates to the MaxOutputPower/EngineTypes overload, which accepts null for both;
            // when neither is known the text is the unknown-engine string alone.
            carProblemsModel.carEngine = CarProblemsUtil.createEngineText(maxPower, engineTypes, context);
            // Returns before title and carPointModelList are assigned, so in the OK-state model
            // those fields keep their defaults.
            return carProblemsModel;
        }

        // Normalized to an empty string so the format-argument calls below never receive null; an
        // ID whose title takes this value gets an empty substitution when the vehicle sends none.
        String dynamicValue = (entry.getDynamicValue() != null) ? entry.getDynamicValue() : "";

        //region Error message
        switch ((int) entry.getWarnID()) {
            // Each case loads a title resource named after the ID in lower-case hex. Case order is
            // irrelevant to a switch, which is why 0xA101 can precede 0xA100. An ID added here
            // should also be added to isAcceptedEntry, otherwise getCarProblems filters it out.
            case 0xA101: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a101);
                break;
            }
            // Title-only case: errorMark stays NO_PROBLEM, so this ID yields no point markers
            // whatever the car model.
            case 0xA100: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a100);
                break;
            }
            // One of the IDs that also sets serviceCheck. Trace for 0xA102 on KODIAQ: the title is
            // loaded, serviceCheck becomes true, errorMark becomes FRONT_WHEEL, and
            // getCarPointModelListFor then returns one point at 1115,937 on the 2407 by 1283
            // reference.
            case 0xA102: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a102);
                carProblemsModel.serviceCheck = true;
                errorMark = ErrorMark.FRONT_WHEEL;
                break;
            }
            // Title only; serviceCheck is never set here, so the model keeps the field's default
            // value.
            case 0xA103: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a103);
                break;
            }

            // Title-only ID between two marked ones; its entry produces text but
            // getCarPointModelListFor receives NO_PROBLEM and returns an empty list before looking
            // at the car model.
            case 0xA104: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a104);
                break;
            }
            // ENGINE mark. On OCTAVIA this yields one point at 655,538, the same point
            // ENGINE_BOTTOM would give there, since every table handles the two marks in a single
            // case.
            case 0xA106: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a106);
                errorMark = ErrorMark.ENGINE;
                break;
            }
            case 0xA107: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a107);
                break;
            }
            // Title only; no area mark and no service flag.
            case 0xA108: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a108);
                break;
            }
            case 0xA10A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a10a);
                break;
            }
            // Another ENGINE mark without serviceCheck; the flag is set only where a case assigns
            // it explicitly.
            case 0xA110: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a110);
                errorMark = ErrorMark.ENGINE;
                break;
            }
            // FUEL_TANK mark. On SUPERB_COMBI the single point is 1850,471, while on SUPERB it
            // would be 1900,420.
            case 0xA113: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a113);
                errorMark = ErrorMark.FUEL_TANK;
                break;
            }
            // Same FUEL_TANK mark as the previous ID, so both produce identical point lists and
            // differ only in their title text.
            case 0xA114: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a114);
                errorMark = ErrorMark.FUEL_TANK;
                break;
            }
            case 0xA115: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a115);
                break;
            }
            // Title only; the model carries text but no markers.
            case 0xA122: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a122);
                break;
            }
            // ENGINE_BOTTOM, which every coordinate table handles together with ENGINE; on FABIA
            // this gives the point 756,528.
            case 0xA123: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a123);
                errorMark = ErrorMark.ENGINE_BOTTOM;
                break;
            }
            case 0xA125: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a125);
                break;
            }
            // Start of a few title-only IDs; none sets a mark or a service flag.
            case 0xA130: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a130);
                break;
            }
            case 0xA131: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a131);
                break;
            }
            case 0xA135: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a135);
                break;
            }
            case 0xA136: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a136);
                break;
            }
            case 0xA137: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a137);
                break;
            }
            case 0xA138: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a138);
                break;
            }
            // ENGINE mark; on YETI the point is 717,595.
            case 0xA13C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a13c);
                errorMark = ErrorMark.ENGINE;
                break;
            }
            case 0xA13D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a13d);
                break;
            }
            case 0xA13E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a13e);
                break;
            }
            case 0xA13F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a13f);
                break;
            }
            // ENGINE mark; on RAPID and on RAPID_SPACEBACK the point is 663,534 for both.
            case 0xA140: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a140);
                errorMark = ErrorMark.ENGINE;
                break;
            }
            // Title only, despite sitting next to an ENGINE-marked ID.
            case 0xA141: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a141);
                break;
            }
            case 0xA147: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a147);
                break;
            }
            case 0xA15A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a15a);
                break;
            }
            // FRONT_REAR_WHEEL yields two points, front first and rear second. On RAPID this
            // traces to 1127,913 followed by 2020,700.
            case 0xA201: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a201);
                errorMark = ErrorMark.FRONT_REAR_WHEEL;
                break;
            }
            // FRONT_WHEEL, one point: on FABIA_COMBI that is 1110,910.
            case 0xA202: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a202);
                errorMark = ErrorMark.FRONT_WHEEL;
                break;
            }
            // Same FRONT_WHEEL mark as the previous ID.
            case 0xA203: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a203);
                errorMark = ErrorMark.FRONT_WHEEL;
                break;
            }
            // REAR_WHEEL, one point: on KAROQ that is 2063,702, identical to KODIAQ.
            case 0xA204: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a204);
                errorMark = ErrorMark.REAR_WHEEL;
                break;
            }
            // Same REAR_WHEEL mark as the previous ID.
            case 0xA205: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a205);
                errorMark = ErrorMark.REAR_WHEEL;
                break;
            }
            // Two-point FRONT_REAR_WHEEL again; the front-then-rear order comes from the order of
            // the add calls in each table.
            case 0xA206: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a206);
                errorMark = ErrorMark.FRONT_REAR_WHEEL;
                break;
            }
            // Back to title-only IDs after the wheel run.
            case 0xA207: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a207);
                break;
            }
            case 0xA209: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a209);
                break;
            }
            case 0xA20B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a20b);
                break;
            }
            // ENGINE_BOTTOM; on SUPERB this gives 616,552, a point SUPERB_COMBI shares.
            case 0xA20C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a20c);
                errorMark = ErrorMark.ENGINE_BOTTOM;
                break;
            }
            case 0xA20F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a20f);
                break;
            }
            case 0xA213: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a213);
                break;
            }
            case 0xA215: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a215);
                break;
            }
            // Title only; part of a run with no marks.
            case 0xA216: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a216);
                break;
            }
            case 0xA217: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a217);
                break;
            }
            case 0xA218: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a218);
                break;
            }
            case 0xA219: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a219);
                break;
            }
            case 0xA21A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a21a);
                break;
            }
            case 0xA21C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a21c);
                break;
            }
            // Sets serviceCheck together with the COCKPIT mark; on YETI the point is 1215,465 and
            // on FABIA 1240,400.
            case 0xA21D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a21d);
                carProblemsModel.serviceCheck = true;
                errorMark = ErrorMark.COCKPIT;
                break;
            }
            case 0xA21E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a21e);
                break;
            }
            case 0xA21F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a21f);
                break;
            }
            // ENGINE mark without serviceCheck; on OCTAVIA_COMBI the point is 657,538.
            case 0xA220: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a220);
                errorMark = ErrorMark.ENGINE;
                break;
            }
            case 0xA221: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a221);
                break;
            }
            // First ID whose title takes the dynamic value as a format argument;
            // Resources.getString(int, Object...) substitutes it into the string resource, so an
            // absent value arrives as an empty string.
            case 0xA222: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a222, dynamicValue);
                break;
            }
            case 0xA223: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a223);
                break;
            }
            case 0xA224: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a224);
                break;
            }
            case 0xA225: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a225);
                break;
            }
            case 0xA226: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a226);
                break;
            }
            case 0xA227: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a227);
                break;
            }
            case 0xA228: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a228);
                break;
            }
            // Title-only IDs; no dynamic value is passed to these resources.
            case 0xA22B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a22b);
                break;
            }
            case 0xA22C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a22c);
                break;
            }
            // Combines a dynamic-value title with a FUEL_TANK mark, so the model receives both the
            // formatted text and a fuel tank point, for example 1834,455 on RAPID.
            case 0xA232: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a232, dynamicValue);
                errorMark = ErrorMark.FUEL_TANK;
                break;
            }
            // Dynamic-value title without an area mark; the value only changes the text.
            case 0xA233: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a233, dynamicValue);
                break;
            }
            case 0xA234: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a234);
                break;
            }
            // Dynamic-value title, again with no area mark.
            case 0xA235: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a235, dynamicValue);
                break;
            }
            case 0xA23B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a23b);
                break;
            }
            // Start of a run of wheel marks: this ID uses FRONT_REAR_WHEEL, the next two
            // FRONT_WHEEL, the two after REAR_WHEEL and the last FRONT_REAR_WHEEL again. None of
            // them sets serviceCheck.
            case 0xA244: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a244);
                errorMark = ErrorMark.FRONT_REAR_WHEEL;
                break;
            }
            case 0xA245: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a245);
                errorMark = ErrorMark.FRONT_WHEEL;
                break;
            }
            case 0xA246: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a246);
                errorMark = ErrorMark.FRONT_WHEEL;
                break;
            }
            case 0xA247: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a247);
                errorMark = ErrorMark.REAR_WHEEL;
                break;
            }
            case 0xA248: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a248);
                errorMark = ErrorMark.REAR_WHEEL;
                break;
            }
            case 0xA249: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a249);
                errorMark = ErrorMark.FRONT_REAR_WHEEL;
                break;
            }
            // BRAKES plus serviceCheck. No table has a dedicated brakes point: BRAKES shares the
            // FRONT_REAR_WHEEL case, so on OCTAVIA this gives 1108,922 and 2028,703.
            case 0xA253: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a253);
                carProblemsModel.serviceCheck = true;
                errorMark = ErrorMark.BRAKES;
                break;
            }
            // Title-only IDs follow; only some neighbours carry marks.
            case 0xA255: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a255);
                break;
            }
            case 0xA256: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a256);
                break;
            }
            case 0xA258: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a258);
                break;
            }
            case 0xA259: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a259);
                break;
            }
            // ENGINE plus serviceCheck; on KODIAQ that is a single point at 700,483.
            case 0xA25D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a25d);
                carProblemsModel.serviceCheck = true;
                errorMark = ErrorMark.ENGINE;
                break;
            }
            case 0xA260: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a260);
                break;
            }
            case 0xA262: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a262);
                break;
            }
            // Dynamic-value title; errorMark stays NO_PROBLEM.
            case 0xA263: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a263, dynamicValue);
                break;
            }
            // FUEL_TANK mark; on OCTAVIA_RS the point is 1850,454.
            case 0xA265: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a265);
                errorMark = ErrorMark.FUEL_TANK;
                break;
            }
            // Dynamic-value title without a mark.
            case 0xA266: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a266, dynamicValue);
                break;
            }
            case 0xA267: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a267);
                break;
            }
            // Dynamic-value title without a mark.
            case 0xA268: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a268, dynamicValue);
                break;
            }
            // serviceCheck with FUEL_TANK; on FABIA the point is 1864,490.
            case 0xA269: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a269);
                carProblemsModel.serviceCheck = true;
                errorMark = ErrorMark.FUEL_TANK;
                break;
            }
            // Dynamic-value title without a mark.
            case 0xA26A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a26a, dynamicValue);
                break;
            }
            // Title only.
            case 0xA26C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a26c);
                break;
            }
            case 0xA26F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a26f);
                break;
            }
            // Second run with the same wheel pattern as before: FRONT_REAR_WHEEL here, then two
            // FRONT_WHEEL and two REAR_WHEEL IDs.
            case 0xA271: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a271);
                errorMark = ErrorMark.FRONT_REAR_WHEEL;
                break;
            }
            case 0xA272: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a272);
                errorMark = ErrorMark.FRONT_WHEEL;
                break;
            }
            case 0xA273: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a273);
                errorMark = ErrorMark.FRONT_WHEEL;
                break;
            }
            case 0xA274: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a274);
                errorMark = ErrorMark.REAR_WHEEL;
                break;
            }
            case 0xA275: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a275);
                errorMark = ErrorMark.REAR_WHEEL;
                break;
            }
            case 0xA27B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a27b);
                break;
            }
            // FUEL_TANK mark; on OCTAVIA_COMBI the point is 1866,453.
            case 0xA27E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a27e);
                errorMark = ErrorMark.FUEL_TANK;
                break;
            }
            case 0xA27F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a27f);
                break;
            }
            case 0xA280: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a280);
                break;
            }
            case 0xA281: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a281);
                break;
            }
            // BRAKES plus serviceCheck, like the earlier brakes ID; on YETI it traces to 1199,991
            // and then 2063,769.
            case 0xA282: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a282);
                carProblemsModel.serviceCheck = true;
                errorMark = ErrorMark.BRAKES;
                break;
            }
            case 0xA283: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a283);
                break;
            }
            // Title only.
            case 0xA293: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a293);
                break;
            }
            case 0xA29D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a29d);
                break;
            }
            // Dynamic-value title.
            case 0xA2A2: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2a2, dynamicValue);
                break;
            }
            case 0xA2A7: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2a7);
                break;
            }
            case 0xA2A8: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2a8);
                break;
            }
            // Start of a run of consecutive title-only IDs; none sets a mark or serviceCheck.
            case 0xA2C0: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2c0);
                break;
            }
            case 0xA2C1: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2c1);
                break;
            }
            case 0xA2C2: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2c2);
                break;
            }
            case 0xA2C3: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2c3);
                break;
            }
            case 0xA2C4: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2c4);
                break;
            }
            case 0xA2C5: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2c5);
                break;
            }
            case 0xA2C6: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2c6);
                break;
            }
            case 0xA2C7: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2c7);
                break;
            }
            case 0xA2C8: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2c8);
                break;
            }
            case 0xA2C9: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2c9);
                break;
            }
            case 0xA2CA: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2ca);
                break;
            }
            case 0xA2CB: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2cb);
                break;
            }
            // Title only; the numbering jumps between neighbouring cases, and any skipped ID goes
            // to the default branch.
            case 0xA2D0: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2d0);
                break;
            }
            case 0xA2D1: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2d1);
                break;
            }
            case 0xA2D2: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2d2);
                break;
            }
            case 0xA2DA: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2da);
                break;
            }
            case 0xA2FE: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a2fe);
                break;
            }
            // A long title-only run begins here. Gaps in the numbering, such as the missing 0xA316
            // case, send such an ID to the default branch and its generic unknown title.
            case 0xA300: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a300);
                break;
            }
            case 0xA301: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a301);
                break;
            }
            case 0xA302: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a302);
                break;
            }
            case 0xA303: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a303);
                break;
            }
            case 0xA304: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a304);
                break;
            }
            case 0xA305: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a305);
                break;
            }
            case 0xA306: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a306);
                break;
            }
            case 0xA307: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a307);
                break;
            }
            case 0xA308: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a308);
                break;
            }
            case 0xA309: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a309);
                break;
            }
            case 0xA30A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a30a);
                break;
            }
            case 0xA30B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a30b);
                break;
            }
            case 0xA30C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a30c);
                break;
            }
            case 0xA30D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a30d);
                break;
            }
            case 0xA30E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a30e);
                break;
            }
            case 0xA30F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a30f);
                break;
            }
            // Still inside the title-only run.
            case 0xA310: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a310);
                break;
            }
            case 0xA311: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a311);
                break;
            }
            case 0xA312: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a312);
                break;
            }
            case 0xA313: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a313);
                break;
            }
            case 0xA314: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a314);
                break;
            }
            case 0xA315: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a315);
                break;
            }
            // Resumes after the gap at 0xA316; that ID also has no case in isAcceptedEntry, so the
            // filter rejects it.
            case 0xA317: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a317);
                break;
            }
            case 0xA318: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a318);
                break;
            }
            case 0xA319: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a319);
                break;
            }
            case 0xA31A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a31a);
                break;
            }
            case 0xA31B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a31b);
                break;
            }
            case 0xA31C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a31c);
                break;
            }
            case 0xA31D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a31d);
                break;
            }
            case 0xA31E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a31e);
                break;
            }
            case 0xA31F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a31f);
                break;
            }
            case 0xA320: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a320);
                break;
            }
            case 0xA321: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a321);
                break;
            }
            case 0xA322: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a322);
                break;
            }
            case 0xA323: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a323);
                break;
            }
            case 0xA324: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a324);
                break;
            }
            case 0xA325: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a325);
                break;
            }
            case 0xA326: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a326);
                break;
            }
            case 0xA327: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a327);
                break;
            }
            // Title only.
            case 0xA328: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a328);
                break;
            }
            case 0xA329: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a329);
                break;
            }
            case 0xA32A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a32a);
                break;
            }
            case 0xA32B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a32b);
                break;
            }
            case 0xA32C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a32c);
                break;
            }
            case 0xA32D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a32d);
                break;
            }
            case 0xA32E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a32e);
                break;
            }
            case 0xA32F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a32f);
                break;
            }
            case 0xA330: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a330);
                break;
            }
            case 0xA331: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a331);
                break;
            }
            case 0xA332: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a332);
                break;
            }
            // Title-only IDs continue after a gap in the numbering.
            case 0xA339: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a339);
                break;
            }
            case 0xA33A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a33a);
                break;
            }
            case 0xA33B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a33b);
                break;
            }
            case 0xA33C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a33c);
                break;
            }
            case 0xA33E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a33e);
                break;
            }
            // Title only.
            case 0xA3E3: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a3e3);
                break;
            }
            case 0xA3E4: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a3e4);
                break;
            }
            case 0xA3FE: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a3fe);
                break;
            }
            case 0xA3FF: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a3ff);
                break;
            }
            // COCKPIT mark without serviceCheck; on OCTAVIA_COMBI_RS the point is 1179,417.
            case 0xA401: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a401);
                errorMark = ErrorMark.COCKPIT;
                break;
            }
            case 0xA407: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a407);
                break;
            }
            // FRONT_REAR_WHEEL; on FABIA this gives 1181,894 followed by 2011,691.
            case 0xA408: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a408);
                errorMark = ErrorMark.FRONT_REAR_WHEEL;
                break;
            }
            // Same two-wheel mark as the previous ID.
            case 0xA409: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a409);
                errorMark = ErrorMark.FRONT_REAR_WHEEL;
                break;
            }
            case 0xA40A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a40a);
                break;
            }
            case 0xA40B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a40b);
                break;
            }
            // Title only.
            case 0xA40D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a40d);
                break;
            }
            case 0xA40E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a40e);
                break;
            }
            case 0xA410: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a410);
                break;
            }
            case 0xA411: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a411);
                break;
            }
            case 0xA415: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a415);
                break;
            }
            case 0xA424: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a424);
                break;
            }
            case 0xA425: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a425);
                break;
            }
            case 0xA426: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a426);
                break;
            }
            case 0xA427: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a427);
                break;
            }
            case 0xA428: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a428);
                break;
            }
            case 0xA429: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a429);
                break;
            }
            // Title-only run.
            case 0xA433: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a433);
                break;
            }
            case 0xA434: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a434);
                break;
            }
            case 0xA435: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a435);
                break;
            }
            case 0xA436: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a436);
                break;
            }
            case 0xA439: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a439);
                break;
            }
            case 0xA43B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a43b);
                break;
            }
            case 0xA43C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a43c);
                break;
            }
            case 0xA43D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a43d);
                break;
            }
            case 0xA442: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a442);
                break;
            }
            case 0xA446: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a446);
                break;
            }
            case 0xA467: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a467);
                break;
            }
            case 0xA468: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a468);
                break;
            }
            case 0xA46D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a46d);
                break;
            }
            case 0xA46E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a46e);
                break;
            }
            // BRAKES without serviceCheck, unlike the other two brakes IDs; the point list is
            // still the two-wheel list.
            case 0xA46F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a46f);
                errorMark = ErrorMark.BRAKES;
                break;
            }
            // FRONT_WHEEL mark; on SUPERB the point is 1075,927.
            case 0xA470: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a470);
                errorMark = ErrorMark.FRONT_WHEEL;
                break;
            }
            // Same FRONT_WHEEL mark as the previous ID.
            case 0xA471: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a471);
                errorMark = ErrorMark.FRONT_WHEEL;
                break;
            }
            case 0xA482: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a482);
                break;
            }
            case 0xA49F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a49f);
                break;
            }
            // Title only.
            case 0xA4A0: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4a0);
                break;
            }
            case 0xA4A1: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4a1);
                break;
            }
            case 0xA4A2: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4a2);
                break;
            }
            case 0xA4A7: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4a7);
                break;
            }
            case 0xA4A9: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4a9);
                break;
            }
            case 0xA4AA: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4aa);
                break;
            }
            case 0xA4AB: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4ab);
                break;
            }
            case 0xA4AC: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4ac);
                break;
            }
            case 0xA4AE: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4ae);
                break;
            }
            case 0xA4AF: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4af);
                break;
            }
            case 0xA4B5: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4b5);
                break;
            }
            case 0xA4DF: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4df);
                break;
            }
            case 0xA4E8: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4e8);
                break;
            }
            // COCKPIT mark; on RAPID the point is 1179,403.
            case 0xA4E9: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4e9);
                errorMark = ErrorMark.COCKPIT;
                break;
            }
            // Same COCKPIT mark as the previous ID.
            case 0xA4EA: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4ea);
                errorMark = ErrorMark.COCKPIT;
                break;
            }
            case 0xA4EB: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4eb);
                break;
            }
            case 0xA4EC: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a4ec);
                break;
            }
            // ENGINE mark; on FABIA_COMBI this gives 670,540.
            case 0xA501: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a501);
                errorMark = ErrorMark.ENGINE;
                break;
            }
            case 0xA502: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a502);
                break;
            }
            case 0xA503: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a503);
                break;
            }
            case 0xA504: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a504);
                break;
            }
            case 0xA509: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a509);
                break;
            }
            case 0xA50E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a50e);
                break;
            }
            // Title only.
            case 0xA51A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a51a);
                break;
            }
            case 0xA51B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a51b);
                break;
            }
            case 0xA51E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a51e);
                break;
            }
            case 0xA53A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a53a);
                break;
            }
            case 0xA53B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a53b);
                break;
            }
            case 0xA53C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a53c);
                break;
            }
            case 0xA540: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a540);
                break;
            }
            case 0xA548: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a548);
                break;
            }
            case 0xA54A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a54a);
                break;
            }
            case 0xA550: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a550);
                break;
            }
            case 0xA551: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a551);
                break;
            }
            // Title-only run.
            case 0xA563: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a563);
                break;
            }
            case 0xA564: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a564);
                break;
            }
            case 0xA565: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a565);
                break;
            }
            case 0xA566: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a566);
                break;
            }
            case 0xA568: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a568);
                break;
            }
            case 0xA569: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a569);
                break;
            }
            case 0xA56A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a56a);
                break;
            }
            case 0xA56C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a56c);
                break;
            }
            case 0xA56E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a56e);
                break;
            }
            case 0xA56F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a56f);
                break;
            }
            case 0xA59D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a59d);
                break;
            }
            case 0xA5A4: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a5a4);
                break;
            }
            case 0xA5AD: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a5ad);
                break;
            }
            // Dynamic-value title.
            case 0xA600: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a600, dynamicValue);
                break;
            }
            case 0xA602: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a602);
                break;
            }
            case 0xA603: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a603);
                break;
            }
            case 0xA625: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a625);
                break;
            }
            case 0xA627: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a627);
                break;
            }
            case 0xA628: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a628);
                break;
            }
            // Six consecutive IDs, 0xA640 to 0xA645, format the dynamic value into their titles;
            // the three after them pass no argument.
            case 0xA640: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a640, dynamicValue);
                break;
            }
            case 0xA641: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a641, dynamicValue);
                break;
            }
            case 0xA642: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a642, dynamicValue);
                break;
            }
            case 0xA643: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a643, dynamicValue);
                break;
            }
            case 0xA644: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a644, dynamicValue);
                break;
            }
            case 0xA645: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a645, dynamicValue);
                break;
            }
            // No dynamic value from here on in this group, even though the numbers continue.
            case 0xA646: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a646);
                break;
            }
            case 0xA647: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a647);
                break;
            }
            case 0xA648: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a648);
                break;
            }
            case 0xA650: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a650);
                break;
            }
            case 0xA651: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a651);
                break;
            }
            case 0xA652: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a652);
                break;
            }
            case 0xA653: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a653);
                break;
            }
            case 0xA657: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a657);
                break;
            }
            // Title only.
            case 0xA670: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a670);
                break;
            }
            case 0xA675: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a675);
                break;
            }
            case 0xA676: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a676);
                break;
            }
            case 0xA681: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a681);
                break;
            }
            case 0xA682: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a682);
                break;
            }
            case 0xA683: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a683);
                break;
            }
            case 0xA684: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a684);
                break;
            }
            case 0xA689: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a689);
                break;
            }
            case 0xA68A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a68a);
                break;
            }
            case 0xA68B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a68b);
                break;
            }
            case 0xA68C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a68c);
                break;
            }
            // Title-only run up to the fuel tank ID.
            case 0xA6A0: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6a0);
                break;
            }
            case 0xA6A1: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6a1);
                break;
            }
            case 0xA6A2: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6a2);
                break;
            }
            case 0xA6A3: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6a3);
                break;
            }
            // The last ID in the switch that sets an errorMark; every case after this one is
            // title-only, so any later ID produces an empty point list.
            case 0xA6A4: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6a4);
                errorMark = ErrorMark.FUEL_TANK;
                break;
            }
            case 0xA6B1: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6b1);
                break;
            }
            case 0xA6BB: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6bb);
                break;
            }
            case 0xA6BC: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6bc);
                break;
            }
            case 0xA6BD: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6bd);
                break;
            }
            case 0xA6BE: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6be);
                break;
            }
            case 0xA6BF: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6bf);
                break;
            }
            case 0xA6C0: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6c0);
                break;
            }
            case 0xA6C1: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6c1);
                break;
            }
            case 0xA6C3: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6c3);
                break;
            }
            case 0xA6C4: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6c4);
                break;
            }
            case 0xA6C5: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6c5);
                break;
            }
            case 0xA6C6: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6c6);
                break;
            }
            case 0xA6C7: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6c7);
                break;
            }
            case 0xA6C8: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6c8);
                break;
            }
            case 0xA6C9: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6c9);
                break;
            }
            case 0xA6CB: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6cb);
                break;
            }
            case 0xA6CC: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6cc);
                break;
            }
            case 0xA6CD: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6cd);
                break;
            }
            case 0xA6CE: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6ce);
                break;
            }
            case 0xA6CF: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6cf);
                break;
            }
            case 0xA6D7: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6d7);
                break;
            }
            // Title only.
            case 0xA6F3: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6f3);
                break;
            }
            case 0xA6F4: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6f4);
                break;
            }
            case 0xA6F5: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6f5);
                break;
            }
            case 0xA6F6: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6f6);
                break;
            }
            case 0xA6F7: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a6f7);
                break;
            }
            case 0xA76A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a76a);
                break;
            }
            case 0xA777: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a777);
                break;
            }
            case 0xA7B7: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a7b7);
                break;
            }
            // Last four-hex-digit ID; the cases that follow use five hex digits.
            case 0xA800: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_a800);
                break;
            }
            // Five-digit IDs begin here. Many share their low digits with an earlier ID, yet none
            // sets serviceCheck or an errorMark; 0x1A102, for example, only sets a title, while
            // 0xA102 also sets serviceCheck and FRONT_WHEEL.
            case 0x1A100: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a100);
                break;
            }
            case 0x1A101: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a101);
                break;
            }
            case 0x1A102: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a102);
                break;
            }
            case 0x1A103: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a103);
                break;
            }
            case 0x1A104: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a104);
                break;
            }
            case 0x1A106: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a106);
                break;
            }
            case 0x1A10A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a10a);
                break;
            }
            // Title only.
            case 0x1A10B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a10b);
                break;
            }
            case 0x1A110: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a110);
                break;
            }
            case 0x1A116: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a116);
                break;
            }
            // Two consecutive dynamic-value titles start here.
            case 0x1A14A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a14a, dynamicValue);
                break;
            }
            case 0x1A14B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a14b, dynamicValue);
                break;
            }
            case 0x1A207: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a207);
                break;
            }
            case 0x1A209: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a209);
                break;
            }
            case 0x1A20B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a20b);
                break;
            }
            case 0x1A20C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a20c);
                break;
            }
            case 0x1A20F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a20f);
                break;
            }
            case 0x1A213: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a213);
                break;
            }
            case 0x1A215: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a215);
                break;
            }
            case 0x1A216: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a216);
                break;
            }
            case 0x1A217: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a217);
                break;
            }
            case 0x1A218: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a218);
                break;
            }
            case 0x1A219: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a219);
                break;
            }
            case 0x1A21C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a21c);
                break;
            }
            case 0x1A21E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a21e);
                break;
            }
            case 0x1A21F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a21f);
                break;
            }
            case 0x1A221: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a221);
                break;
            }
            // Dynamic-value title, like 0xA222 but with its own string.
            case 0x1A222: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a222, dynamicValue);
                break;
            }
            case 0x1A223: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a223);
                break;
            }
            // Dynamic-value title, whereas 0xA224 passes no argument.
            case 0x1A224: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a224, dynamicValue);
                break;
            }
            case 0x1A225: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a225);
                break;
            }
            case 0x1A226: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a226);
                break;
            }
            case 0x1A227: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a227);
                break;
            }
            case 0x1A22B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a22b);
                break;
            }
            case 0x1A22D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a22d);
                break;
            }
            case 0x1A22E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a22e);
                break;
            }
            case 0x1A234: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a234);
                break;
            }
            case 0x1A23B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a23b);
                break;
            }
            // Title only.
            case 0x1A244: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a244);
                break;
            }
            case 0x1A259: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a259);
                break;
            }
            case 0x1A25D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a25d);
                break;
            }
            case 0x1A27B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a27b);
                break;
            }
            case 0x1A29A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a29a);
                break;
            }
            case 0x1A2A9: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a2a9);
                break;
            }
            // Run of title-only IDs in the same pattern as the 0xA300 run, including a gap where
            // 0x1A316 would be.
            case 0x1A300: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a300);
                break;
            }
            case 0x1A301: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a301);
                break;
            }
            case 0x1A302: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a302);
                break;
            }
            case 0x1A303: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a303);
                break;
            }
            case 0x1A304: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a304);
                break;
            }
            case 0x1A305: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a305);
                break;
            }
            case 0x1A306: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a306);
                break;
            }
            case 0x1A307: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a307);
                break;
            }
            case 0x1A308: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a308);
                break;
            }
            case 0x1A309: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a309);
                break;
            }
            case 0x1A30A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a30a);
                break;
            }
            case 0x1A30B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a30b);
                break;
            }
            case 0x1A30C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a30c);
                break;
            }
            case 0x1A30D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a30d);
                break;
            }
            case 0x1A30E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a30e);
                break;
            }
            case 0x1A30F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a30f);
                break;
            }
            case 0x1A310: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a310);
                break;
            }
            case 0x1A311: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a311);
                break;
            }
            // Still inside the title-only run.
            case 0x1A312: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a312);
                break;
            }
            case 0x1A313: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a313);
                break;
            }
            case 0x1A314: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a314);
                break;
            }
            case 0x1A315: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a315);
                break;
            }
            case 0x1A317: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a317);
                break;
            }
            case 0x1A318: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a318);
                break;
            }
            case 0x1A319: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a319);
                break;
            }
            case 0x1A31A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a31a);
                break;
            }
            case 0x1A31B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a31b);
                break;
            }
            case 0x1A31C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a31c);
                break;
            }
            case 0x1A31D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a31d);
                break;
            }
            case 0x1A31E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a31e);
                break;
            }
            case 0x1A31F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a31f);
                break;
            }
            case 0x1A320: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a320);
                break;
            }
            case 0x1A321: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a321);
                break;
            }
            case 0x1A322: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a322);
                break;
            }
            case 0x1A323: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a323);
                break;
            }
            case 0x1A324: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a324);
                break;
            }
            // Title only.
            case 0x1A325: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a325);
                break;
            }
            case 0x1A326: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a326);
                break;
            }
            case 0x1A327: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a327);
                break;
            }
            case 0x1A328: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a328);
                break;
            }
            case 0x1A329: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a329);
                break;
            }
            case 0x1A32A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a32a);
                break;
            }
            case 0x1A32B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a32b);
                break;
            }
            case 0x1A32C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a32c);
                break;
            }
            case 0x1A32D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a32d);
                break;
            }
            case 0x1A32E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a32e);
                break;
            }
            case 0x1A32F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a32f);
                break;
            }
            case 0x1A330: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a330);
                break;
            }
            case 0x1A331: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a331);
                break;
            }
            case 0x1A332: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a332);
                break;
            }
            case 0x1A33B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a33b);
                break;
            }
            case 0x1A33C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a33c);
                break;
            }
            // Unlike 0xA401, this ID sets no COCKPIT mark.
            case 0x1A401: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a401);
                break;
            }
            case 0x1A407: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a407);
                break;
            }
            case 0x1A40A: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a40a);
                break;
            }
            case 0x1A40B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a40b);
                break;
            }
            case 0x1A410: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a410);
                break;
            }
            case 0x1A411: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a411);
                break;
            }
            case 0x1A417: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a417);
                break;
            }
            case 0x1A418: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a418);
                break;
            }
            // Title only.
            case 0x1A424: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a424);
                break;
            }
            case 0x1A425: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a425);
                break;
            }
            case 0x1A433: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a433);
                break;
            }
            case 0x1A434: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a434);
                break;
            }
            case 0x1A435: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a435);
                break;
            }
            case 0x1A436: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a436);
                break;
            }
            case 0x1A43B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a43b);
                break;
            }
            case 0x1A43C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a43c);
                break;
            }
            case 0x1A43D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a43d);
                break;
            }
            case 0x1A43F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a43f);
                break;
            }
            case 0x1A440: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a440);
                break;
            }
            case 0x1A441: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a441);
                break;
            }
            case 0x1A442: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a442);
                break;
            }
            case 0x1A446: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a446);
                break;
            }
            case 0x1A44D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a44d);
                break;
            }
            case 0x1A44E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a44e);
                break;
            }
            case 0x1A463: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a463);
                break;
            }
            case 0x1A467: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a467);
                break;
            }
            // Title only.
            case 0x1A468: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a468);
                break;
            }
            case 0x1A46D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a46d);
                break;
            }
            case 0x1A46E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a46e);
                break;
            }
            case 0x1A50E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a50e);
                break;
            }
            case 0x1A51B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a51b);
                break;
            }
            case 0x1A52B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a52b);
                break;
            }
            case 0x1A540: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a540);
                break;
            }
            case 0x1A548: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a548);
                break;
            }
            case 0x1A556: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a556);
                break;
            }
            case 0x1A557: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a557);
                break;
            }
            // Dynamic-value title; 0xA602, by contrast, passes no argument.
            case 0x1A602: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a602, dynamicValue);
                break;
            }
            case 0x1A603: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1a603);
                break;
            }
            // IDs starting with 0x1C begin here; all of them are title-only.
            case 0x1C002: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c002);
                break;
            }
            case 0x1C003: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c003);
                break;
            }
            case 0x1C004: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c004);
                break;
            }
            case 0x1C005: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c005);
                break;
            }
            case 0x1C00D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c00d);
                break;
            }
            case 0x1C00F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c00f);
                break;
            }
            case 0x1C011: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c011);
                break;
            }
            case 0x1C01B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c01b);
                break;
            }
            case 0x1C01F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c01f);
                break;
            }
            // Title only.
            case 0x1C020: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c020);
                break;
            }
            case 0x1C025: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c025);
                break;
            }
            case 0x1C02B: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c02b);
                break;
            }
            case 0x1C02C: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c02c);
                break;
            }
            case 0x1C02D: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c02d);
                break;
            }
            case 0x1C02E: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c02e);
                break;
            }
            case 0x1C02F: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c02f);
                break;
            }
            case 0x1C050: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c050);
                break;
            }
            // The last listed ID, and one that passes the dynamic value.
            case 0x1C053: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_1c053, dynamicValue);
                break;
            }
            // Any ID without a case lands here. The title is formatted with the ID in lower-case
            // hexadecimal, without a 0x prefix or leading zeros: an int of 0xA999 becomes "a999",
            // and a negative int such as -1 becomes "-1". errorMark stays NO_PROBLEM.
            default: {
                carProblemsModel.title = context.getResources().getString(R.string.mycar_error_title_unknown,
                        Integer.toString((int) entry.getWarnID(), 16));
                break;
            }
        }
        //endregion

        carProblemsModel.carPointModelList = getCarPointModelListFor(errorMark, carEnum);
        // carPointModelList was filled from errorMark and carEnum just above;
        // getCarPointModelListFor returns a new list on every path, including a null carEnum, so
        // this field is never null in a problem model.
        return carProblemsModel;
    }

    /**
     * Make a string description of the car engine based on given attribute.
     *
     * @param maxPower    engine maximal power
     * @param engineTypes detail information about car engine
     * @param context     current context
     * @return string description of the car engine
     */
    public static String createEngineText(MaxOutputPower maxPower, EngineTypes engineTypes,
            Context context) {
        // Unwraps the power; a missing MaxOutputPower becomes a null Double, which the next
        // overload reads as "no power to print".
        Double power = (maxPower != null ? maxPower.getPower() : null);
        // Both engine types come from the same EngineTypes object; a null container gives null for
        // both, which makes the name fall back to the unknown-engine string.
        EngineType primary = (engineTypes != null ? engineTypes.getPrimary() : null);
        EngineType secondary = (engineTypes != null ? engineTypes.getSecondary() : null);

        // Only the three unwrapped values are passed on, so callers that already hold raw values
        // can call the next overload directly.
        return createEngineText(power, primary, secondary, context);
    }

    /**
     * Make a string description of the car engine based on given attribute.
     *
     * @param power     engine power in kilowatt number format
     * @param primary   code enum value primary engine in car
     * @param secondary code enum value secondary engine in car
     * @param context   current context
     * @return string description of the car engine
     */
    public static String createEngineText(Double power, EngineType primary, EngineType secondary,
            Context context) {
        // The type name is resolved first, then completed with the fallback and the power text.
        String engine = createEngineText(primary, secondary, context);

        // A null from the type lookup, whether from missing types or a type without a case,
        // becomes the unknown-engine string, so the returned text is never null.
        if (engine == null)
            engine = context.getString(R.string.mycar_engine_unknown);
        // Power is appended only when known, joined by one space. Example: a petrol type with
        // power 110.0 gives the petrol string, a space, then mycar_engine_output_power_kw
        // formatted with 110.0 by Context.getString.
        if (power != null)
            engine = String.format("%s %s", engine,
                    context.getString(R.string.mycar_engine_output_power_kw, power));

        // Without power the result is only the type name, for example the unknown-engine string
        // alone when nothing is known.
        return engine;
    }

    /**
     * Create appropriate string description for the given car primary or secondary engine.
     *
     * @param primary   code enum value primary engine in car
     * @param secondary code enum value secondary engine in car
     * @param ctx       current context
     * @return appropriate name of the given engine type
     */
    @Nullable
    public static String createEngineText(EngineType primary, EngineType secondary, Context ctx) {
        // Stays null unless a case below matches, which is why this overload is marked @Nullable.
        String ret = null;
        // The primary type wins and the secondary is used only when the primary is null. Example:
        // primary null with secondary electric gives the electric string; primary petrol_diesel
        // with secondary electric gives the diesel string.
        EngineType mainEngine = (primary != null ? primary : secondary);

        // Needed because a switch on a null enum would throw NullPointerException.
        if (mainEngine != null) {
            // Several constants share one label, and any EngineType value not listed leaves ret
            // null.
            switch (mainEngine) {
                // petrol and petrol_gasoline fall through to the same petrol string.
                case petrol:
                case petrol_gasoline:
                    ret = ctx.getString(R.string.mycar_engine_petrol);
                    break;
                // petrol_diesel gets the diesel string, not the petrol one, despite its name
                // prefix.
                case petrol_diesel:
                    ret = ctx.getString(R.string.mycar_engine_diesel);
                    break;
                // gas alone gets a general gas string; gas_CNG and gas_LPG below each have their
                // own.
                case gas:
                    ret = ctx.getString(R.string.mycar_engine_gas);
                    break;
                case gas_CNG:
                    ret = ctx.getString(R.string.mycar_engine_cng);
                    break;
                case gas_LPG:
                    ret = ctx.getString(R.string.mycar_engine_lpg);
                    break;
                // electric is the last listed type.
                case electric:
                    ret = ctx.getString(R.string.mycar_engine_electric);
                    break;
            }
        }

        return ret;
    }

    /**
     * Get car problem list for given car.
     *
     * @param carState exact car state of importance car parameters
     * @return filtered list of car problems
     */
    public static List<CarVehicleState.Entry> getCarProblems(CarVehicleState carState) {
        // Always a new list, returned even when nothing is accepted, so callers need no null
        // check.
        List<CarVehicleState.Entry> carProblems = new ArrayList<>();

        // A null state yields the empty list.
        if (carState != null) {
            List<CarVehicleState.Entry> problems = carState.getEntries();
            // Null or empty entry lists also leave the result empty; otherwise the loop keeps the
            // entries in their original order.
            if (problems != null && !problems.isEmpty()) {
                for (CarVehicleState.Entry entry : problems) {
                    // isAcceptedEntry keeps entries whose warning ID is on its list and also keeps
                    // null entries, which getCarProblemsModel later turns into the OK-state model.
                    // Duplicates are not merged: each accepted entry is added once per occurrence.
                    if (isAcceptedEntry(entry))
                        carProblems.add(entry);
                }
            }
        }
        return carProblems;
    }

    /**
     * Check whether the given car problem entry has a known warning id.
     *
     * @param entry entry from list of car problems
     * @return true when car problem is appropriate to accept or is important for us
     */
    public static boolean isAcceptedEntry(CarVehicleState.Entry entry) {
        // Null counts as accepted, so a null entry passes the filter.
        if (entry == null)
            return true;

        // The ID is cast to int before matching, the same cast getCarProblemsModel applies, so
        // both methods compare the same value. Example: 0xA102 returns true, while 0xA316, which
        // has no case, returns false.
        switch ((int) entry.getWarnID()) {
            // An ID accepted here but missing from the title switch in getCarProblemsModel would
            // get the unknown-ID text there; an ID titled there but missing here is filtered out
            // by getCarProblems before it can be shown.
            case 0xA100:
            case 0xA101:
            case 0xA102:
            case 0xA103:
            case 0xA104:
            case 0xA106:
            case 0xA107:
            case 0xA108:
            case 0xA10A:
            case 0xA110:
            case 0xA113:
            case 0xA114:
            case 0xA115:
            case 0xA122:
            case 0xA123:
            case 0xA125:
            case 0xA130:
            case 0xA131:
            case 0xA135:
            case 0xA136:
            case 0xA137:
            case 0xA138:
            case 0xA13C:
            case 0xA13D:
            case 0xA13E:
            case 0xA13F:
            case 0xA140:
            case 0xA141:
            case 0xA147:
            case 0xA15A:
            case 0xA201:
            case 0xA202:
            case 0xA203:
            case 0xA204:
            case 0xA205:
            case 0xA206:
            case 0xA207:
            case 0xA209:
            case 0xA20B:
            case 0xA20C:
            case 0xA20F:
            case 0xA213:
            case 0xA215:
            case 0xA216:
            case 0xA217:
            case 0xA218:
            case 0xA219:
            case 0xA21A:
            case 0xA21C:
            case 0xA21D:
            case 0xA21E:
            case 0xA21F:
            case 0xA220:
            case 0xA221:
            case 0xA222:
            case 0xA223:
            case 0xA224:
            case 0xA225:
            case 0xA226:
            case 0xA227:
            case 0xA228:
            case 0xA22B:
            case 0xA22C:
            case 0xA232:
            case 0xA233:
            case 0xA234:
            case 0xA235:
            case 0xA23B:
            case 0xA244:
            case 0xA245:
            case 0xA246:
            case 0xA247:
            case 0xA248:
            case 0xA249:
            case 0xA253:
            case 0xA255:
            case 0xA256:
            case 0xA258:
            case 0xA259:
            case 0xA25D:
            case 0xA260:
            case 0xA262:
            case 0xA263:
            case 0xA265:
            case 0xA266:
            case 0xA267:
            case 0xA268:
            case 0xA269:
            case 0xA26A:
            case 0xA26C:
            case 0xA26F:
            case 0xA271:
            case 0xA272:
            case 0xA273:
            case 0xA274:
            case 0xA275:
            case 0xA27B:
            case 0xA27E:
            case 0xA27F:
            case 0xA280:
            case 0xA281:
            case 0xA282:
            case 0xA283:
            case 0xA293:
            case 0xA29D:
            case 0xA2A2:
            case 0xA2A7:
            case 0xA2A8:
            case 0xA2C0:
            case 0xA2C1:
            case 0xA2C2:
            case 0xA2C3:
            case 0xA2C4:
            case 0xA2C5:
            case 0xA2C6:
            case 0xA2C7:
            case 0xA2C8:
            case 0xA2C9:
            case 0xA2CA:
            case 0xA2CB:
            case 0xA2D0:
            case 0xA2D1:
            case 0xA2D2:
            case 0xA2DA:
            case 0xA2FE:
            case 0xA300:
            case 0xA301:
            case 0xA302:
            case 0xA303:
            case 0xA304:
            case 0xA305:
            case 0xA306:
            case 0xA307:
            case 0xA308:
            case 0xA309:
            case 0xA30A:
            case 0xA30B:
            case 0xA30C:
            case 0xA30D:
            case 0xA30E:
            case 0xA30F:
            case 0xA310:
            case 0xA311:
            case 0xA312:
            case 0xA313:
            case 0xA314:
            case 0xA315:
            case 0xA317:
            case 0xA318:
            case 0xA319:
            case 0xA31A:
            case 0xA31B:
            case 0xA31C:
            case 0xA31D:
            case 0xA31E:
            case 0xA31F:
            case 0xA320:
            case 0xA321:
            case 0xA322:
            case 0xA323:
            case 0xA324:
            case 0xA325:
            case 0xA326:
            case 0xA327:
            case 0xA328:
            case 0xA329:
            case 0xA32A:
            case 0xA32B:
            case 0xA32C:
            case 0xA32D:
            case 0xA32E:
            case 0xA32F:
            case 0xA330:
            case 0xA331:
            case 0xA332:
            case 0xA339:
            case 0xA33A:
            case 0xA33B:
            case 0xA33C:
            case 0xA33E:
            case 0xA3E3:
            case 0xA3E4:
            case 0xA3FE:
            case 0xA3FF:
            case 0xA401:
            case 0xA407:
            case 0xA408:
            case 0xA409:
            case 0xA40A:
            case 0xA40B:
            case 0xA40D:
            case 0xA40E:
            case 0xA410:
            case 0xA411:
            case 0xA415:
            case 0xA424:
            case 0xA425:
            case 0xA426:
            case 0xA427:
            case 0xA428:
            case 0xA429:
            case 0xA433:
            case 0xA434:
            case 0xA435:
            case 0xA436:
            case 0xA439:
            case 0xA43B:
            case 0xA43C:
            case 0xA43D:
            case 0xA442:
            case 0xA446:
            case 0xA467:
            case 0xA468:
            case 0xA46D:
            case 0xA46E:
            case 0xA46F:
            case 0xA470:
            case 0xA471:
            case 0xA482:
            case 0xA49F:
            case 0xA4A0:
            case 0xA4A1:
            case 0xA4A2:
            case 0xA4A7:
            case 0xA4A9:
            case 0xA4AA:
            case 0xA4AB:
            case 0xA4AC:
            case 0xA4AE:
            case 0xA4AF:
            case 0xA4B5:
            case 0xA4DF:
            case 0xA4E8:
            case 0xA4E9:
            case 0xA4EA:
            case 0xA4EB:
            case 0xA4EC:
            case 0xA501:
            case 0xA502:
            case 0xA503:
            case 0xA504:
            case 0xA509:
            case 0xA50E:
            case 0xA51A:
            case 0xA51B:
            case 0xA51E:
            case 0xA53A:
            case 0xA53B:
            case 0xA53C:
            case 0xA540:
            case 0xA548:
            case 0xA54A:
            case 0xA550:
            case 0xA551:
            case 0xA563:
            case 0xA564:
            case 0xA565:
            case 0xA566:
            case 0xA568:
            case 0xA569:
            case 0xA56A:
            case 0xA56C:
            case 0xA56E:
            case 0xA56F:
            case 0xA59D:
            case 0xA5A4:
            case 0xA5AD:
            case 0xA600:
            case 0xA602:
            case 0xA603:
            case 0xA625:
            case 0xA627:
            case 0xA628:
            case 0xA640:
            case 0xA641:
            case 0xA642:
            case 0xA643:
            case 0xA644:
            case 0xA645:
            case 0xA646:
            case 0xA647:
            case 0xA648:
            case 0xA650:
            case 0xA651:
            case 0xA652:
            case 0xA653:
            case 0xA657:
            case 0xA670:
            case 0xA675:
            case 0xA676:
            case 0xA681:
            case 0xA682:
            case 0xA683:
            case 0xA684:
            case 0xA689:
            case 0xA68A:
            case 0xA68B:
            case 0xA68C:
            case 0xA6A0:
            case 0xA6A1:
            case 0xA6A2:
            case 0xA6A3:
            case 0xA6A4:
            case 0xA6B1:
            case 0xA6BB:
            case 0xA6BC:
            case 0xA6BD:
            case 0xA6BE:
            case 0xA6BF:
            case 0xA6C0:
            case 0xA6C1:
            case 0xA6C3:
            case 0xA6C4:
            case 0xA6C5:
            case 0xA6C6:
            case 0xA6C7:
            case 0xA6C8:
            case 0xA6C9:
            case 0xA6CB:
            case 0xA6CC:
            case 0xA6CD:
            case 0xA6CE:
            case 0xA6CF:
            case 0xA6D7:
            case 0xA6F3:
            case 0xA6F4:
            case 0xA6F5:
            case 0xA6F6:
            case 0xA6F7:
            case 0xA76A:
            case 0xA777:
            case 0xA7B7:
            case 0xA800:
            // Five-digit IDs are accepted as well; every listed value fits in an int, so the cast
            // leaves them unchanged.
            case 0x1A100:
            case 0x1A101:
            case 0x1A102:
            case 0x1A103:
            case 0x1A104:
            case 0x1A106:
            case 0x1A10A:
            case 0x1A10B:
            case 0x1A110:
            case 0x1A116:
            case 0x1A14A:
            case 0x1A14B:
            case 0x1A207:
            case 0x1A209:
            case 0x1A20B:
            case 0x1A20C:
            case 0x1A20F:
            case 0x1A213:
            case 0x1A215:
            case 0x1A216:
            case 0x1A217:
            case 0x1A218:
            case 0x1A219:
            case 0x1A21C:
            case 0x1A21E:
            case 0x1A21F:
            case 0x1A221:
            case 0x1A222:
            case 0x1A223:
            case 0x1A224:
            case 0x1A225:
            case 0x1A226:
            case 0x1A227:
            case 0x1A22B:
            case 0x1A22D:
            case 0x1A22E:
            case 0x1A234:
            case 0x1A23B:
            case 0x1A244:
            case 0x1A259:
            case 0x1A25D:
            case 0x1A27B:
            case 0x1A29A:
            case 0x1A2A9:
            case 0x1A300:
            case 0x1A301:
            case 0x1A302:
            case 0x1A303:
            case 0x1A304:
            case 0x1A305:
            case 0x1A306:
            case 0x1A307:
            case 0x1A308:
            case 0x1A309:
            case 0x1A30A:
            case 0x1A30B:
            case 0x1A30C:
            case 0x1A30D:
            case 0x1A30E:
            case 0x1A30F:
            case 0x1A310:
            case 0x1A311:
            case 0x1A312:
            case 0x1A313:
            case 0x1A314:
            case 0x1A315:
            case 0x1A317:
            case 0x1A318:
            case 0x1A319:
            case 0x1A31A:
            case 0x1A31B:
            case 0x1A31C:
            case 0x1A31D:
            case 0x1A31E:
            case 0x1A31F:
            case 0x1A320:
            case 0x1A321:
            case 0x1A322:
            case 0x1A323:
            case 0x1A324:
            case 0x1A325:
            case 0x1A326:
            case 0x1A327:
            case 0x1A328:
            case 0x1A329:
            case 0x1A32A:
            case 0x1A32B:
            case 0x1A32C:
            case 0x1A32D:
            case 0x1A32E:
            case 0x1A32F:
            case 0x1A330:
            case 0x1A331:
            case 0x1A332:
            case 0x1A33B:
            case 0x1A33C:
            case 0x1A401:
            case 0x1A407:
            case 0x1A40A:
            case 0x1A40B:
            case 0x1A410:
            case 0x1A411:
            case 0x1A417:
            case 0x1A418:
            case 0x1A424:
            case 0x1A425:
            case 0x1A433:
            case 0x1A434:
            case 0x1A435:
            case 0x1A436:
            case 0x1A43B:
            case 0x1A43C:
            case 0x1A43D:
            case 0x1A43F:
            case 0x1A440:
            case 0x1A441:
            case 0x1A442:
            case 0x1A446:
            case 0x1A44D:
            case 0x1A44E:
            case 0x1A463:
            case 0x1A467:
            case 0x1A468:
            case 0x1A46D:
            case 0x1A46E:
            case 0x1A50E:
            case 0x1A51B:
            case 0x1A52B:
            case 0x1A540:
            case 0x1A548:
            case 0x1A556:
            case 0x1A557:
            case 0x1A602:
            case 0x1A603:
            // IDs starting with 0x1C, up to 0x1C053, close the list.
            case 0x1C002:
            case 0x1C003:
            case 0x1C004:
            case 0x1C005:
            case 0x1C00D:
            case 0x1C00F:
            case 0x1C011:
            case 0x1C01B:
            case 0x1C01F:
            case 0x1C020:
            case 0x1C025:
            case 0x1C02B:
            case 0x1C02C:
            case 0x1C02D:
            case 0x1C02E:
            case 0x1C02F:
            case 0x1C050:
            case 0x1C053:
                // Every listed ID shares this single true result.
                return true;
            // Everything else, including IDs outside the listed ranges, is rejected.
            default:
                return false;
        }
    }

    /**
     * Create point for picture, where is shown, where in the model car is point problem.
     *
     * @param realWidth  real image width for compare
     * @param realHeight real image height for compare
     * @param x          position x number
     * @param y          position y number
     * @return new instance of {@link CarPointModel}
     */
    private static CarPointModel createCarPointModel(int realWidth, int realHeight, int x, int y) {
        // Forwards the four ints unchanged to the CarPointModel constructor. Every table passes
        // 2407 and 1283 as the width and height values.
        return new CarPointModel(realWidth, realHeight, x, y);
    }

    //region Get the list of the car point models

    /**
     * Create point for picture of Kodiaq, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_KODIAQ(ErrorMark errorMark) {
        // A new list per call. NO_PROBLEM has no case and so returns the list empty. This table is
        // also the fallback used by getCarPointModelListFor for models without their own method.
        List<CarPointModel> points = new ArrayList<>();

        // An ErrorMark without a case adds nothing, so the returned list holds 0, 1 or 2 points.
        switch (errorMark) {
            // One point; x 1202 is close to half of 2407.
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1202, 363));
                break;
            }
            // ENGINE_BOTTOM falls through to the ENGINE case, so both marks give the same single
            // point.
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 700, 483));//vstredka
                break;
            }
            // The rear wheel point, 2063,702, has a smaller y than the front wheel point,
            // 1115,937.
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2063, 702));//kolo
                break;
            }
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1115, 937));//kolo
                break;
            }
            // Fuel tank point 1900,420, a value SUPERB reuses.
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1900, 420));//nadrze
                break;
            }
            // BRAKES falls through to FRONT_REAR_WHEEL and produces two points, front wheel first,
            // then rear. Both reuse the single-wheel numbers above, so a change to a wheel must be
            // made in both places.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1115, 937));//kolo
                points.add(createCarPointModel(2407, 1283, 2063, 702));//kolo
                break;
            }
        }
        // Returned without copying; each call builds its own list.
        return points;
    }

    /**
     * Create point for picture of Skoda Karoq, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_KAROQ(ErrorMark errorMark) {
        // Every number in this table equals the KODIAQ table.
        List<CarPointModel> points = new ArrayList<>();

        // Same case layout as the KODIAQ table; NO_PROBLEM returns empty.
        switch (errorMark) {
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1202, 363));
                break;
            }
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 700, 483));//vstredka
                break;
            }
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2063, 702));//kolo
                break;
            }
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1115, 937));//kolo
                break;
            }
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1900, 420));//nadrze
                break;
            }
            // Two points, front 1115,937 then rear 2063,702, the same as its single-wheel cases.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1115, 937));//kolo
                points.add(createCarPointModel(2407, 1283, 2063, 702));//kolo
                break;
            }
        }
        // Returns 0, 1 or 2 points depending on the mark.
        return points;
    }

    /**
     * Create point for picture of Skoda Superb, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_SUPERB(ErrorMark errorMark) {
        // Coordinates shared with SUPERB_COMBI except the fuel tank.
        List<CarPointModel> points = new ArrayList<>();

        switch (errorMark) {
            // Cockpit point 1159,418, the same in SUPERB_COMBI.
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1159, 418));
                break;
            }
            // ENGINE_BOTTOM shares this 616,552 point with ENGINE.
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 616, 552));//vstredka
                break;
            }

            // Rear wheel 2049,700; the two-wheel case below repeats it as its second point.
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2049, 700));//kolo
                break;
            }
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1075, 927));//kolo
                break;
            }
            // Fuel tank 1900,420, identical to the KODIAQ and KAROQ tables and different from
            // SUPERB_COMBI.
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1900, 420));//nadrze
                break;
            }
            // BRAKES and FRONT_REAR_WHEEL give front 1075,927 then rear 2049,700.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1075, 927));//kolo
                points.add(createCarPointModel(2407, 1283, 2049, 700));//kolo
                break;
            }
        }
        return points;
    }

    /**
     * Create point for picture of Superb Combi, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_SUPERB_COMBI(ErrorMark errorMark) {
        // Differs from the SUPERB table only in the fuel tank point.
        List<CarPointModel> points = new ArrayList<>();

        switch (errorMark) {
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1159, 418));
                break;
            }
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 616, 552));//vstredka
                break;
            }
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2049, 700));//kolo
                break;
            }
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1075, 927));//kolo
                break;
            }
            // Fuel tank 1850,471, the one value that sets this table apart from SUPERB.
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1850, 471));//nadrze
                break;
            }
            // Two points, 1075,927 then 2049,700, same as SUPERB.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1075, 927));//kolo
                points.add(createCarPointModel(2407, 1283, 2049, 700));//kolo
                break;
            }
        }
        return points;
    }

    /**
     * Create point for picture of Skoda Rapid, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_RAPID(ErrorMark errorMark) {
        // Shares most numbers with RAPID_SPACEBACK; only the rear wheel x differs.
        List<CarPointModel> points = new ArrayList<>();

        switch (errorMark) {
            // Cockpit point 1179,403, shared with RAPID_SPACEBACK.
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1179, 403));
                break;
            }
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 663, 534));//vstredka
                break;
            }
            // Rear wheel 2020,700; RAPID_SPACEBACK uses 2011,700.
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2020, 700));//kolo
                break;
            }
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1127, 913));//kolo
                break;
            }
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1834, 455));//nadrze
                break;
            }
            // Two points: front 1127,913 then rear 2020,700.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1127, 913));//kolo
                points.add(createCarPointModel(2407, 1283, 2020, 700));//kolo
                break;
            }
        }
        return points;
    }

    /**
     * Create point for picture of Rapid Spaceback, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_RAPID_SPACEBACK(ErrorMark errorMark) {
        // Same as the RAPID table except the rear wheel.
        List<CarPointModel> points = new ArrayList<>();

        switch (errorMark) {
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1179, 403));
                break;
            }
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 663, 534));//vstredka
                break;
            }
            // Rear wheel x is 2011 here, 9 less than in RAPID.
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2011, 700));//kolo
                break;
            }
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1127, 913));//kolo
                break;
            }
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1834, 455));//nadrze
                break;
            }
            // Two points: 1127,913 then 2011,700.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1127, 913));//kolo
                points.add(createCarPointModel(2407, 1283, 2011, 700));//kolo
                break;
            }
        }
        return points;
    }

    /**
     * Create point for picture of Octavia, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_OCTAVIA(ErrorMark errorMark) {
        // Also shares its COCKPIT and ENGINE points with OCTAVIA_RS.
        List<CarPointModel> points = new ArrayList<>();

        switch (errorMark) {
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1183, 421));
                break;
            }
            // ENGINE_BOTTOM and ENGINE both give 655,538.
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 655, 538));//vstredka
                break;
            }
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2028, 703));//kolo
                break;
            }
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1108, 922));//kolo
                break;
            }
            // Fuel tank 1860,457; OCTAVIA_RS uses 1850,454.
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1860, 457));//nadrze
                break;
            }
            // Two points: front 1108,922 then rear 2028,703.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1108, 922));//kolo
                points.add(createCarPointModel(2407, 1283, 2028, 703));//kolo
                break;
            }
        }
        return points;
    }

    /**
     * Create point for picture of Octavia Combi, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_OCTAVIA_COMBI(ErrorMark errorMark) {
        // Shares its ENGINE point with OCTAVIA_COMBI_RS; the other points differ.
        List<CarPointModel> points = new ArrayList<>();

        switch (errorMark) {
            // Cockpit 1189,414; OCTAVIA_COMBI_RS uses 1179,417.
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1189, 414));
                break;
            }
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 657, 538));//vstredka
                break;
            }
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2029, 700));//kolo
                break;
            }
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1107, 921));//kolo
                break;
            }
            // Fuel tank 1866,453.
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1866, 453));//nadrze
                break;
            }
            // Two points: front 1107,921 then rear 2029,700.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1107, 921));//kolo
                points.add(createCarPointModel(2407, 1283, 2029, 700));//kolo
                break;
            }
        }
        return points;
    }

    /**
     * Create point for picture of Octavia Combi RS, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_OCTAVIA_COMBI_RS(ErrorMark errorMark) {
        // Same x for both wheels as OCTAVIA_COMBI, with slightly smaller y values.
        List<CarPointModel> points = new ArrayList<>();

        switch (errorMark) {
            // Cockpit 1179,417.
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1179, 417));
                break;
            }
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 657, 538));//vstredka
                break;
            }
            // Rear wheel 2029,696, 4 less in y than OCTAVIA_COMBI.
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2029, 696));//kolo
                break;
            }
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1107, 913));//kolo
                break;
            }
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1850, 455));//nadrze
                break;
            }
            // Two points: front 1107,913 then rear 2029,696.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1107, 913));//kolo
                points.add(createCarPointModel(2407, 1283, 2029, 696));//kolo
                break;
            }
        }
        return points;
    }

    /**
     * Create point for picture of Octavia RS, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_OCTAVIA_RS(ErrorMark errorMark) {
        // Shares COCKPIT 1183,421 and ENGINE 655,538 with OCTAVIA.
        List<CarPointModel> points = new ArrayList<>();

        switch (errorMark) {
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1183, 421));
                break;
            }
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 655, 538));//vstredka
                break;
            }
            // Rear wheel 2028,694, 9 less in y than OCTAVIA.
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2028, 694));//kolo
                break;
            }
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1108, 912));//kolo
                break;
            }
            // Fuel tank 1850,454.
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1850, 454));//nadrze
                break;
            }
            // Two points: front 1108,912 then rear 2028,694.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1108, 912));//kolo
                points.add(createCarPointModel(2407, 1283, 2028, 694));//kolo
                break;
            }
        }
        return points;
    }

    /**
     * Create point for picture of Yeti, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarpointModelListFor_YETI(ErrorMark errorMark) {
        // Every Y value in this table is larger than the matching KODIAQ value, e.g. cockpit 465
        // against 363.
        List<CarPointModel> points = new ArrayList<>();

        switch (errorMark) {
            // Cockpit 1215,465.
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1215, 465));
                break;
            }
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 717, 595));//vstredka
                break;
            }
            // Rear wheel 2063,769; the x matches KODIAQ, the y does not.
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2063, 769));//kolo
                break;
            }
            // Front wheel 1199,991, the largest y of any table.
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1199, 991));//kolo
                break;
            }
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1895, 509));//nadrze
                break;
            }
            // Two points: front 1199,991 then rear 2063,769.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1199, 991));//kolo
                points.add(createCarPointModel(2407, 1283, 2063, 769));//kolo
                break;
            }
        }
        return points;
    }

    /**
     * Create point for picture of Fabia, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_FABIA(ErrorMark errorMark) {
        // No coordinate here is shared with FABIA_COMBI.
        List<CarPointModel> points = new ArrayList<>();

        switch (errorMark) {
            // Cockpit 1240,400.
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1240, 400));
                break;
            }
            // ENGINE_BOTTOM and ENGINE both give 756,528.
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 756, 528));//vstredka
                break;
            }
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 2011, 691));//kolo
                break;
            }
            // Front wheel 1181,894.
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1181, 894));//kolo
                break;
            }
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1864, 490));//nadrze
                break;
            }
            // Two points: front 1181,894 then rear 2011,691.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1181, 894));//kolo
                points.add(createCarPointModel(2407, 1283, 2011, 691));//kolo
                break;
            }
        }
        return points;
    }

    /**
     * Create point for picture of Fabia Combi, where is shown, where in the model car is point problem.
     *
     * @param errorMark place where is a problem
     * @return list of point positions
     */
    private static List<CarPointModel> getCarPointModelListFor_FABIA_COMBI(ErrorMark errorMark) {
        // Independent of the FABIA table; each value must be edited here on its own.
        List<CarPointModel> points = new ArrayList<>();

        switch (errorMark) {
            case COCKPIT: {
                points.add(createCarPointModel(2407, 1283, 1164, 408));
                break;
            }
            case ENGINE_BOTTOM:
            case ENGINE: {
                points.add(createCarPointModel(2407, 1283, 670, 540));//vstredka
                break;
            }
            // Rear wheel 1963,703, the smallest rear x of any table.
            case REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1963, 703));//kolo
                break;
            }
            case FRONT_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1110, 910));//kolo
                break;
            }
            // Fuel tank 1801,473.
            case FUEL_TANK: {
                points.add(createCarPointModel(2407, 1283, 1801, 473));//nadrze
                break;
            }
            // Two points: front 1110,910 then rear 1963,703.
            case BRAKES:
            case FRONT_REAR_WHEEL: {
                points.add(createCarPointModel(2407, 1283, 1110, 910));//kolo
                points.add(createCarPointModel(2407, 1283, 1963, 703));//kolo
                break;
            }
        }
        // Returns 0, 1 or 2 points; NO_PROBLEM reaches no case and gives an empty list.
        return points;
    }

    //endregion
}
