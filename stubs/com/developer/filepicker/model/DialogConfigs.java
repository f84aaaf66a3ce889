// Stand-in for the file picker library (not served here): its selection modes.
package com.developer.filepicker.model;

public class DialogConfigs {
    public static final int SINGLE_MODE = 0;
}
