/*
 * Holds a single key string as the public constant DEVELOPER_KEY for other classes to read.
 */
package com.jd.ags;

public class DeveloperKey {
    
    public static final String DEVELOPER_KEY = "YOUR_API_KEY";
}
