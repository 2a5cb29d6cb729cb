/*
 * Serializable record with a numeric id, parent id, child count and two text fields.
 */
package ru.dravonex.dravonex.apimodels;

import java.io.Serializable;

public class OKCListItem implements Serializable {
  public  int ID;
  public  String PSNAME;
  public  String PSCODE;
  public int PARENT_ID;
  public int SUB_COUNT;

}
