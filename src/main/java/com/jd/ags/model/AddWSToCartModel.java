/*
 * Form values for adding a workshop to the cart; price is sent as text.
 */
package com.jd.ags.model;

import java.io.Serializable;

public class AddWSToCartModel implements Serializable {

    public String id = "";
    public String name = "";
    public String qty = "";
    public  int price = 0;
}
