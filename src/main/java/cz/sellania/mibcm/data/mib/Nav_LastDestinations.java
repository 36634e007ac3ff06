/*
 * Holds recent destinations as a list of generic ObjectValue maps and turns them, on each call,
 * into Nav_LastDestination objects with a descriptor string and an optional numeric id.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;
import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;

import java.util.ArrayList;
import java.util.List;

public class Nav_LastDestinations extends DataObject {

    /*
{
    "Destinations":[
        {
            "Descriptor":"UndescribedDestination50.000000, 14.000000",
            "id":null
        },
        {
            "Descriptor":"Example Street 1, Example City",
            "id":14
        }
    ]
}*/
    private List<ObjectValue> Destinations;

    /* Constructor */
    public Nav_LastDestinations() {
    }

    public List<Nav_LastDestination> getDestinations() {
        List<Nav_LastDestination> list = new ArrayList<>();

        if (Destinations != null) {
            for (ObjectValue objectValue : Destinations) {
                Nav_LastDestination nav_lastDestination = new Nav_LastDestination();
                nav_lastDestination.setDescriptor((String) objectValue.get("Descriptor").getVal());

                // The id may be JSON null, as in the first example entry. Any value that is not a
                // Double becomes a null id instead of failing a cast. With the example, the second
                // entry gets id 14.0 and the first gets null.
                Object id = objectValue.get("id").getVal();
                if (id instanceof Double) {
                    nav_lastDestination.setid((Double) id);
                } else {
                    nav_lastDestination.setid(null);
                }
                list.add(nav_lastDestination);
            }
        }

        return list;
    }

}
