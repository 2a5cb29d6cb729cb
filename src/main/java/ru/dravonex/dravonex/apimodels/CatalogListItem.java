/*
 * Serializable catalog record with a numeric id, title and description; its text form is the title
 * alone.
 */
package ru.dravonex.dravonex.apimodels;

import java.io.Serializable;

public class CatalogListItem implements Serializable {

    public String CATALOG_DESCRIPTION;
    public String CATALOG_TITLE;
    public int CATALOG_ID;

    @Override
    public String toString() {
        return CATALOG_TITLE;
    }
}
