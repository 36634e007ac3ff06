/*
 * Immutable holder for one or two display lines and a severity state; the second line is null when
 * only one line is used.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.model;

public class OilProblemsModel {

    public enum State {
        warning,
        stop
    }

    public final String firstLineText;
    public final String secondLineText;
    public final State state;

    public OilProblemsModel(final String firstLineText, final String secondLineText, final State state) {
        this.firstLineText = firstLineText;
        this.secondLineText = secondLineText;
        this.state = state;
    }
}
