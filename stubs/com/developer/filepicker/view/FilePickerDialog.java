// Stand-in for the file picker library (not served here): a dialog that lists the files under the
// properties' root whose names end with one of their extensions, lets the user pick one, and hands
// its absolute path to the selection listener on the positive button; the negative button closes.
package com.developer.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilePickerDialog extends Dialog {
    private final ListView list;
    private final Button positive;
    private final Button negative;
    private final ArrayList<String> paths = new ArrayList<>();
    private DialogSelectionListener listener;

    public FilePickerDialog(Context context) {
        super(context);
        list = new ListView(context);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        positive = new Button(context);
        positive.setId(android.R.id.button1);
        negative = new Button(context);
        negative.setId(android.R.id.button2);
        positive.setOnClickListener(v -> {
            int checked = list.getCheckedItemPosition();
            if (checked != ListView.INVALID_POSITION && listener != null) {
                listener.onSelectedFilePaths(new String[]{paths.get(checked)});
            }
            dismiss();
        });
        negative.setOnClickListener(v -> dismiss());
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(negative);
        buttons.addView(positive);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setProperties(DialogProperties properties) {
        paths.clear();
        collect(properties.root, properties.extensions);
        Collections.sort(paths);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, paths));
    }

    /**
     * Walks every subfolder and builds one flat list of matching files, sorted by full path. The
     * library's picker instead shows one folder at a time and lets the user open subfolders.
     */
    private void collect(File folder, String[] extensions) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, extensions);
                continue;
            }
            for (String extension : extensions) {
                if (file.getName().endsWith(extension)) {
                    paths.add(file.getAbsolutePath());
                    break;
                }
            }
        }
    }

    public void setPositiveBtnName(CharSequence name) {
        positive.setText(name);
    }

    public void setNegativeBtnName(CharSequence name) {
        negative.setText(name);
    }

    public void setDialogSelectionListener(DialogSelectionListener listener) {
        this.listener = listener;
    }
}
