package cz.quatano.android.oneapp.addon.logbook.app.export.model;

/**
 * DriveDetailDO <br />
 * Drive detail data
 */
@SuppressWarnings("unused")
public class DriveDetailDO extends DriveDO {

}
