/*
 * Display values for one workshop; price starts as null while the others start empty.
 */
package com.jd.ags.model;

import java.io.Serializable;

public class WorkShop implements Serializable {
    public String City = "";
    public String Date = "";
    public String Address = "";
    public String price;

}
