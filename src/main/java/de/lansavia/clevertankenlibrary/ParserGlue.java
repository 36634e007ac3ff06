/*
 * Interface a parser uses to hand parsed advertisements (per placement) and the global campaign to
 * its host, and to read an int count back.
 */
package de.lansavia.clevertankenlibrary;

import de.lansavia.clevertankenlibrary.models.GlobaleKampagne;
import de.lansavia.clevertankenlibrary.models.advertisment.Advertisement;

public interface ParserGlue {
    public void setAdvertisement(Advertisement.AdPlacement placement, Advertisement advertisement);
    public void clearAdvertisement(Advertisement.AdPlacement placement);
    public void setKampagne(GlobaleKampagne kampagne);
    public int getVeralteteAnzeigen();
}
