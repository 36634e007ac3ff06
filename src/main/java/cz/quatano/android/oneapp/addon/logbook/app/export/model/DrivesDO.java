/*
 * Groups the drives of one export with their shared units.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.model;

import java.util.ArrayList;
import java.util.List;

/**
 * DrivesDO <br />
 * Drives data
 */
@SuppressWarnings("unused")
public class DrivesDO{

    public UnitsDO units;

    public List<DriveDO> drives = new ArrayList<>();

    /**
     * Returns false for both a null list and an empty one.
     */
    public boolean hasDrives(){
       return drives != null && !drives.isEmpty();
    }
}
