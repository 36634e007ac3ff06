/*
 * Builds a DoorState addon object from a raw door reading of the MIB. The object holds the door
 * count, the lock state and the states of each door, the hood and the trunk, paired with the
 * DoorState class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.DoorState;
import cz.sellania.mibcm.data.mib.doorState;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.DoorState} MIB data listener
 */

public class DoorStateListener extends MibDataListener<doorState> {
    /**
     * Hands the raw doorState class to the base listener.
     */
    public DoorStateListener() {
        super(doorState.class);
    }

    /**
     * Only the number of doors guards the result, and null gives null. The lock, door, hood and
     * trunk states are not checked and are passed unchanged, in the order shown, to DoorState.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull doorState data) {
        return data.getnumberOfDoors() != null ? new Pair<Class<? extends DataObject>, DataObject>(DoorState.class, new DoorState(data.getnumberOfDoors(),
                data.getlockstate(),
                data.getdriverDoorState(),
                data.getcoDriverDoorState(),
                data.getfondDoorLeftState(),
                data.getfondDoorRightState(),
                data.gethoodState(),
                data.gettrunkState()
        )) : null;
    }
}
