// Stand-in for the file picker library (not served here): told the paths the user picked.
package com.developer.filepicker.controller;

public interface DialogSelectionListener {
    void onSelectedFilePaths(String[] files);
}
