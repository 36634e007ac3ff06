/*
 * Holds resources as a list of generic ObjectValue maps and converts them, on each call, into a
 * new list of ExAc_resourceListItem objects.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;
import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;

import java.util.ArrayList;
import java.util.List;

public class ExAc_Resources extends DataObject {

    private List<ObjectValue> resources;

    /* Constructor */
    public ExAc_Resources() {
    }

    public List<ExAc_resourceListItem> getResourcesList() {
        List<ExAc_resourceListItem> list = new ArrayList<>();

        if (resources != null) {
            for (ObjectValue objectValue : resources) {
                ExAc_resourceListItem resourceListItem = new ExAc_resourceListItem();
                // Each map needs remainingTime and token as Double and resourceID as String, or
                // these casts fail. The result is an empty list when resources is null.
                resourceListItem.setremainingTime((Double) objectValue.get("remainingTime").getVal());
                resourceListItem.setresourceID((String) objectValue.get("resourceID").getVal());
                resourceListItem.settoken((Double) objectValue.get("token").getVal());

                list.add(resourceListItem);
            }
        }

        return list;
    }
}
