/*
 * Display values for one book or CD item; only ImageName and ItemName start non-null.
 */
package com.jd.ags.model;

import java.io.Serializable;

public class BooksOrCD implements Serializable {

    public String ImageName = "";
    public String ItemName = "";
    public String rating;
    public String delivery;
    public String Price;
}
