package cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.overview;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Data <br />
 * Data XML logbook overview export model
 */
@SuppressWarnings("unused")
@Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance")
@Root(name = "data")
public class Data {

    /**
     * Required when written; addDrive creates the list on first use.
     */
    @ElementList(name = "drives", entry = "drive")
    public ArrayList<Drive> drives;

    @Element
    public Units units;

    public void addDrive(Drive drive){
        if (drives == null){
            drives = new ArrayList<>();
        }
        drives.add(drive);
    }
}
