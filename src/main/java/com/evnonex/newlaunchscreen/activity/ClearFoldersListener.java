/*
 * Handles a dialog button that deletes three working folders, locks every sticker category, resets
 * the shared recreation flag, dismisses the dialog and finishes the activity. Folder-deletion
 * errors are caught and logged, so the locking, dismissal and finish still happen; both fields
 * must be set before a click.
 */
package com.evnonex.newlaunchscreen.activity;

import android.app.Dialog;
import android.view.View;

import com.evnonex.photoeditorformen.util.AppUtils;

import java.io.File;

class ClearFoldersListener implements View.OnClickListener {
    Dialog dialog;
    LaunchActivityNew1 activity;

    @Override
    public void onClick(View v) {

        try {
            File bichooser = new File(AppUtils.BICHOOSER_PATH);
            File temp = new File(AppUtils.TEMP_PATH);
            File cropPath = new File(AppUtils.CROP_FOLDER);
            activity.deleteFolder(bichooser);
            activity.deleteFolder(temp);
            activity.deleteFolder(cropPath);
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

        activity.lockAllStickerCategories();

        LaunchActivityNew1.IsActivityRecreated = false;
        dialog.dismiss();
        activity.finish();
    }
}
