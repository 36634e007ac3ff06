/*
 * Keeps the level as a String under the field recupLevel, so the accessors are getrecupLevel and
 * setrecupLevel.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class recuperationLevel extends DataObject {

    private String recupLevel;

    public String getrecupLevel() {
        return recupLevel;
    }

    public void setrecupLevel(String recupLevel) {
        this.recupLevel = recupLevel;
    }
}
