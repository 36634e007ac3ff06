/*
 * Captures the vehicle's door count, its lock state, and the states of the driver, co-driver, two
 * fond doors, hood and trunk. The constructor converts each raw string once into a LockState or
 * DoorStateEnum value. Equality compares the count and all seven converted states.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DoorStateEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.LockState;

import java.util.Objects;

/**
 * <h3>Description:</h3>
 * Status of doors and locks.
 */
public class DoorState extends DataObject {

    /**
     * Stored as a double, so equality uses exact floating-point comparison.
     */
    private final double mNumberOfDoors;
    private final LockState mLockState;
    private final DoorStateEnum mDriverDoorState;
    private final DoorStateEnum mCoDriverDoorState;
    private final DoorStateEnum mFondDoorLeftState;
    private final DoorStateEnum mFondDoorRightState;
    private final DoorStateEnum mHoodState;
    private final DoorStateEnum mTrunkState;

    /**
     * Each string passes through its lookup method at construction; only the converted values are
     * kept, so the original strings cannot be read back.
     */
    public DoorState(
            double numberOfDoors,
            String lockState,
            String driverDoorState,
            String coDriverDoorState,
            String fondDoorLeftState,
            String fondDoorRightState,
            String hoodState,
            String trunkState
    ) {
        mNumberOfDoors = numberOfDoors;
        mLockState = LockState.getLockState(lockState);
        // All six openings use the same DoorStateEnum.getDoorState lookup, so they share one set
        // of states.
        mDriverDoorState = DoorStateEnum.getDoorState(driverDoorState);
        mCoDriverDoorState = DoorStateEnum.getDoorState(coDriverDoorState);
        mFondDoorLeftState = DoorStateEnum.getDoorState(fondDoorLeftState);
        mFondDoorRightState = DoorStateEnum.getDoorState(fondDoorRightState);
        mHoodState = DoorStateEnum.getDoorState(hoodState);
        mTrunkState = DoorStateEnum.getDoorState(trunkState);
    }

    public double getNumberOfDoors() {
        return mNumberOfDoors;
    }

    public LockState getLockState() {
        return mLockState;
    }

    public DoorStateEnum getDriverDoorState() {
        return mDriverDoorState;
    }

    public DoorStateEnum getCoDriverDoorState() {
        return mCoDriverDoorState;
    }

    public DoorStateEnum getFondDoorLeftState() {
        return mFondDoorLeftState;
    }

    public DoorStateEnum getFondDoorRightState() {
        return mFondDoorRightState;
    }

    public DoorStateEnum getHoodState() {
        return mHoodState;
    }

    public DoorStateEnum getTrunkState() {
        return mTrunkState;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        DoorState doorStateObject = (DoorState)dataObject;

        // Objects.equals lets any converted state be null on both sides without throwing; all
        // eight checks must hold for a match.
        return  doorStateObject.getNumberOfDoors() == getNumberOfDoors() &&
                Objects.equals(doorStateObject.getLockState(), getLockState()) &&
                Objects.equals(doorStateObject.getDriverDoorState(), getDriverDoorState()) &&
                Objects.equals(doorStateObject.getCoDriverDoorState(), getCoDriverDoorState()) &&
                Objects.equals(doorStateObject.getFondDoorLeftState(), getFondDoorLeftState()) &&
                Objects.equals(doorStateObject.getFondDoorRightState(), getFondDoorRightState()) &&
                Objects.equals(doorStateObject.getHoodState(), getHoodState()) &&
                Objects.equals(doorStateObject.getTrunkState(), getTrunkState());
    }
}
