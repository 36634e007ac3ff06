/*
 * Defines the root XML element of a detail export, which holds the drive list under a drives
 * element and a single units element.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Data <br />
 * Data XML logbook detail export model
 */
@SuppressWarnings("unused")
@Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance")
@Root(name = "data")
public class DataDetail {

    @ElementList(name = "drives")
    public ArrayList<DriveDetail> drives;

    @Element
    public UnitsDetail units;

    public void addDrive(DriveDetail drive){
        // Creates the list on the first addDrive, so drives stays null until a drive is added.
        if (drives == null){
            drives = new ArrayList<>();
        }
        drives.add(drive);
    }
}
