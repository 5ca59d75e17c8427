/*
 * Handles a dialog button that opens a store search by publisher, locks every sticker category and
 * deletes three working folders. It then resets the shared recreation flag, dismisses the dialog
 * and finishes the activity; both fields must be set before a click arrives.
 */
package com.evnonex.newlaunchscreen.activity;

import android.app.Dialog;
import android.view.View;

import com.evnonex.photoeditorformen.util.AppUtils;

import java.io.File;

class ClearFoldersAndExitListener implements View.OnClickListener {
    Dialog dialog;
    LaunchActivityNew1 activity;

    @Override
    public void onClick(View v) {
        activity.actionView("market://search?q=pub:Example Studio");
        activity.lockAllStickerCategories();

        // Any deletion error is caught and logged, so the dialog is still dismissed and the
        // activity still finishes.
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

        LaunchActivityNew1.IsActivityRecreated = false;
        dialog.dismiss();
        activity.finish();
    }
}
