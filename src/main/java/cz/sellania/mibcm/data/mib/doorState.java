package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Object for doors.
 */
public class doorState extends DataObject {
    /**
     * Door count as a Double, e.g. 4.0; converting with intValue for loops or indexing throws when
     * it is null.
     */
    private Double numberOfDoors;
    
    /** Whether vehicle are locked or unlocked. */
    private String lockstate;
    
    /** Whether driver's door is open. */
    private String driverDoorState;
    
    /** Whether co-driver's door is open. */
    private String coDriverDoorState;
    
    /** Whether left door at the back is open. */
    private String fondDoorLeftState;
    
    /** Whether right door at the back is open. */
    private String fondDoorRightState;
    
    /** Whether hood (capo of trank) is open. */
    private String hoodState;
    
    /** Whether trunk is open. */
    private String trunkState;
    
    public Double getnumberOfDoors () {
        return numberOfDoors;
    }
    
    public void setnumberOfDoors(Double numberOfDoors) {
        this.numberOfDoors = numberOfDoors;
    }
    
    /**
     * The lock and door states are text, not Boolean, despite the "whether" wording; compare with
     * equals.
     */
    public String getlockstate () {
        return lockstate;
    }
    
    public void setlockstate(String lockstate) {
        this.lockstate = lockstate;
    }
    
    /**
     * Each door field is set independently; nothing here ties them to numberOfDoors.
     */
    public String getdriverDoorState () {
        return driverDoorState;
    }
    
    public void setdriverDoorState(String driverDoorState) {
        this.driverDoorState = driverDoorState;
    }
    
    public String getcoDriverDoorState () {
        return coDriverDoorState;
    }
    
    public void setcoDriverDoorState(String coDriverDoorState) {
        this.coDriverDoorState = coDriverDoorState;
    }
    
    public String getfondDoorLeftState () {
        return fondDoorLeftState;
    }
    
    public void setfondDoorLeftState(String fondDoorLeftState) {
        this.fondDoorLeftState = fondDoorLeftState;
    }
    
    public String getfondDoorRightState () {
        return fondDoorRightState;
    }
    
    public void setfondDoorRightState(String fondDoorRightState) {
        this.fondDoorRightState = fondDoorRightState;
    }
    
    /**
     * Hood and trunk follow the same text convention as the doors.
     */
    public String gethoodState () {
        return hoodState;
    }
    
    public void sethoodState(String hoodState) {
        this.hoodState = hoodState;
    }
    
    public String gettrunkState () {
        return trunkState;
    }
    
    public void settrunkState(String trunkState) {
        this.trunkState = trunkState;
    }
}
