/*
 * Plain, non-serializable pair of a field title and its value.
 */
package ru.dravonex.dravonex.apimodels;

public class MaterialValueListItem {

    public String VALUE_VALUE;
    public String FIELD_TITLE;

}
