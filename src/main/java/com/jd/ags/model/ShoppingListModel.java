/*
 * One shopping-list row: a cart entry plus a flag that defaults to book.
 */
package com.jd.ags.model;

import java.io.Serializable;

public class ShoppingListModel  implements Serializable{

    public boolean isBook = true;
    public GetCartModel.CartModel book_ws;
}
