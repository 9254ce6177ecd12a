/*
 * Form values for adding a book or CD to the cart; the two int amounts are sent as text.
 */
package com.jd.ags.model;

import java.io.Serializable;

public class AddBookToCartModel implements Serializable {

    public String id = "";
    public String name = "";
    public String qty = "";
    public  int price = 0;
    public  int shipping_price = 0;
}
