// Stand-in for the file picker library (not served here): what the picker lists.
package com.developer.filepicker.model;

import java.io.File;

public class DialogProperties {
    public int selection_mode = DialogConfigs.SINGLE_MODE;
    /** Name endings of the files listed, such as ".srt". */
    public String[] extensions;
    /** The folder whose files, and those of its subfolders, are listed. */
    public File root;
}
