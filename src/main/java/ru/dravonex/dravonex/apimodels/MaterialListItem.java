/*
 * Serializable material record tied to a catalog through CATALOG_ID, with all data in public
 * fields.
 */
package ru.dravonex.dravonex.apimodels;

import java.io.Serializable;

public class MaterialListItem implements Serializable {

    public String MATERIAL_DESCRIPTION;
    public String MATERIAL_TITLE;
    public boolean MATERIAL_ASTATUS;
    public String MATERIAL_ISTATUS;
    public int MATERIAL_ID;
    public int CATALOG_ID;

    @Override
    public String toString() {
        // Gives three lines: title, description, then MATERIAL_ISTATUS; a null field prints as
        // "null".
        return MATERIAL_TITLE + "\n" + MATERIAL_DESCRIPTION + "\n" + MATERIAL_ISTATUS;
    }
}
