/*
 * Holds vehicle warnings as a list of generic ObjectValue maps and converts them on request into
 * typed Car_vehicleStateEntry objects, one per warning.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;
import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;

import java.util.ArrayList;
import java.util.List;

public class Car_vehicleState extends DataObject {

    /**
     * Example:
     * <pre>
     * {
     *      "Warning": [
     *          {
     *              "WarnID": 4,
     *              "dynamicValue": "6682 km"
     *          },
     *          {
     *              "WarnID": 5,
     *              "dynamicValue": "525 km"
     *          }
     *      ]
     *  }
     * </pre>
     */

    public Class childChlass = Car_vehicleStateEntry.class;

    /**
     * Named after the "Warning" key of the example payload above.
     */
    private List<ObjectValue> Warning;

    /* Constructor */
    public Car_vehicleState() {
    }

    public List<Car_vehicleStateEntry> getWarningList() {
        List<Car_vehicleStateEntry> list = new ArrayList<>();

        if (Warning != null) {
            for (ObjectValue objectValue : Warning) {
                // Each map must hold WarnID as a Double and dynamicValue as a String, or these
                // casts fail. For example, WarnID 4 arrives as 4.0. A new list is built on every
                // call, and it is empty when Warning is null.
                Double warnId = (Double) objectValue.get("WarnID").getVal();
                String dynamicValue = (String) objectValue.get("dynamicValue").getVal();

                list.add(new Car_vehicleStateEntry(warnId, dynamicValue));
            }
        }

        return list;
    }
}
