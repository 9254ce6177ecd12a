/*
 * Declares an empty model class with no fields or behavior.
 */
package com.jd.ags.Retrofit;

public class UserModel {
}
