/*
 * Holds context states as a list of generic ObjectValue maps and turns them, on each call, into
 * Context_State objects that carry a name and a state string.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;
import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;

import java.util.ArrayList;
import java.util.List;

public class Context_States extends DataObject {

    /**
     * Example:
     * <pre>
     * {
     *      "Contexts": [
     *          {
     *              "Name": "ClimateControl",
     *              "State": "NotActive"
     *          },
     *          {
     *              "Name": "MediaControl",
     *              "State": "NotActive"
     *          },
     *          {
     *              "Name": "PhoneControl",
     *              "State": "NotActive"
     *          }
     *      ]
     *  }
     * </pre>
     */

    private List<ObjectValue> Contexts;

    /* Constructor */
    public Context_States() {

    }

    public List<Context_State> getContexts() {
        // A fresh list is built on every call, so callers may change it. It is empty when Contexts
        // is null.
        List<Context_State> list = new ArrayList<>();

        if (Contexts != null) {
            for (ObjectValue objectValue : Contexts) {
                // Each map must have "Name" and "State" keys holding strings. With the example
                // above, the result is three Context_State objects (ClimateControl, MediaControl
                // and PhoneControl), each with state NotActive, in payload order.
                String name = (String) objectValue.get("Name").getVal();
                String context = (String) objectValue.get("State").getVal();

                Context_State context_state = new Context_State();
                context_state.setName(name);
                context_state.setState(context);
                list.add(context_state);
            }
        }

        return list;
    }
}
