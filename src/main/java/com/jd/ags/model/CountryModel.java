/*
 * One country entry, holding its id and name as text.
 */
package com.jd.ags.model;

import java.io.Serializable;

public class CountryModel implements Serializable {
    public String country_id = "";
    public String country_name = "";
}
