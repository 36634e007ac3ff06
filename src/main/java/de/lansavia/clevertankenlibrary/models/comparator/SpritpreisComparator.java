/*
 * Orders Spritpreis entries by the order value of the Spritsorte that matches each entry's fuel
 * group id, lowest first.
 */
package de.lansavia.clevertankenlibrary.models.comparator;

import de.lansavia.clevertankenlibrary.models.Spritpreis;
import de.lansavia.clevertankenlibrary.models.enums.Spritsorte;

import java.util.Comparator;

public class SpritpreisComparator  implements Comparator<Spritpreis> {

    @Override
    public int compare(Spritpreis preisLeft, Spritpreis preisRight) {
        Spritsorte spLeft = Spritsorte.getSpritsorteById(preisLeft.getSpritSorte().getSpritsortenGruppenId());
        Spritsorte spRight = Spritsorte.getSpritsorteById(preisRight.getSpritSorte().getSpritsortenGruppenId());
        int orderLeft = spLeft.getOrder();
        int orderRight = spRight.getOrder();

        if (orderLeft > orderRight) {
            return 1;
        } else if (orderLeft < orderRight) {
            return -1;
        }
        return 0;
    }
}
