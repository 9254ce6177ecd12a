package com.jd.ags.utils;

/**
 * Constants shared by the classes that implement it.
 */
public interface AppConstants {
}
