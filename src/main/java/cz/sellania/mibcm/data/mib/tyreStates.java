/*
 * Holds seven Strings: a state for each of the four wheels and the spare, one for system, and one
 * for compoundState. Every field is set and read on its own and stored exactly as passed in. The
 * compound value is stored, not computed from the five wheel states.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class tyreStates extends DataObject {

    private String stateFrontLeft;
    private String stateFrontRight;
    private String stateRearLeft;
    private String stateRearRight;
    private String stateSpareWheel;
    /**
     * Separate from the wheel states, with no link checked between them.
     */
    private String system;
    /**
     * Not derived from the per-wheel fields, so a caller that changes a wheel state must also
     * update this value if the two are to agree.
     */
    private String compoundState;

    public String getstateFrontLeft() {
        return stateFrontLeft;
    }

    public void setstateFrontLeft(String stateFrontLeft) {
        this.stateFrontLeft = stateFrontLeft;
    }

    public String getstateFrontRight() {
        return stateFrontRight;
    }

    public void setstateFrontRight(String stateFrontRight) {
        this.stateFrontRight = stateFrontRight;
    }

    public String getstateRearLeft() {
        return stateRearLeft;
    }

    public void setstateRearLeft(String stateRearLeft) {
        this.stateRearLeft = stateRearLeft;
    }

    public String getstateRearRight() {
        return stateRearRight;
    }

    public void setstateRearRight(String stateRearRight) {
        this.stateRearRight = stateRearRight;
    }

    public String getstateSpareWheel() {
        return stateSpareWheel;
    }

    public void setstateSpareWheel(String stateSpareWheel) {
        this.stateSpareWheel = stateSpareWheel;
    }

    public String getcompoundState() {
        return compoundState;
    }

    public void setcompoundState(String compoundState) {
        this.compoundState = compoundState;
    }

    public String getsystem() {
        return system;
    }

    public void setsystem(String system) {
        this.system = system;
    }
}
