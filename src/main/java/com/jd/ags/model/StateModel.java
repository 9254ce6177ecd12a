/*
 * One state entry with its id, its name and the id of the country it belongs to.
 */
package com.jd.ags.model;

import java.io.Serializable;

public class StateModel implements Serializable {

    public String state_id = "";
    public String state_name = "";
    public String COUNTRYID = "";

}
