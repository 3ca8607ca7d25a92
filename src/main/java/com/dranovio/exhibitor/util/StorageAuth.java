/*
 * Guards admin actions with a password dialog and keeps a device ID in plain files.
 * checkPolicyPassword makes sure the policy file exists, decoding it from its encoded copy if
 * needed, then shows a dialog and reports the outcome to a listener when the dialog closes.
 * readStoredPassword and promptAssetId keep the ID both as the app's saved value and in a file,
 * and migrate it from an encoded file when only that exists. Every file here is resolved against
 * getStorageRoot. That is the public Documents folder under scoped storage and the storage root
 * otherwise.
 */
package com.dranovio.exhibitor.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranovio.exhibitor.AppConstants;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.R;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public abstract class StorageAuth {

    private static final String logTag = "z";
    /**
     * Static so that the button handlers and the dismiss listener share it. Reset to false at the
     * start of each check.
     */
    static boolean passwordAccepted;

    public interface PasswordResultListener {
        void onPasswordResult(boolean passwordAccepted, View selectedView);
    }

    /**
     * Shows the admin password dialog; the result is delivered to the listener when the dialog is dismissed.
     */
    public static boolean checkPolicyPassword(final Context context, final PasswordResultListener listener, final View view) {
        AppLogger.info(logTag, context.getClass().toString());
        passwordAccepted = false;
        File dir = getStorageRoot();

        File policyFile = new File(dir, AppConstants.POLICY_FILE_NAME);
        // Without the plain file, the method tries to create it from the encoded copy. It returns
        // false unless the copy was decoded, written out and deleted.
        if (!policyFile.exists()) {
            if (copyEncodedFile(AppConstants.POLICY_FILE_NAME, AppConstants.ENCODED_POLICY_FILE_NAME, false)) {
                policyFile = new File(dir, AppConstants.POLICY_FILE_NAME);
            }
            else return false;
        }

        // No password file was found.
        if (!policyFile.exists()) { return passwordAccepted; }

        AppLogger.debug(logTag, "policyFile.canRead()" + policyFile.canRead());
        AppLogger.debug(logTag, "Contoso rented device");
        BufferedReader br = null;
        String password = "";
        StringBuilder scratch = new StringBuilder();
        String line;
        // Held in a one-element array so the click listener, which can only capture effectively
        // final variables, can flip it.
        final boolean visible[] = new boolean[]{false};
        try {

            // A readable file supplies the expected password. If it cannot be read, a built-in
            // encrypted value is decrypted instead and the file text stays empty.
            if (policyFile.canRead()) {
                br = new BufferedReader(new FileReader(policyFile));
                while ((line = br.readLine()) != null) {
                    scratch.append(line);
                }
            } else {
                password = EncryptionUtils.decrypt("EDixZrRqcc0lLxoEGFs7Xs==");
            }

            // Empty when the file was unreadable; the OK handler then skips the file comparison.
            final String storedPassword = scratch.toString();

            final CustomFontAwesomeTextView visiblePassword;
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogEditTextView = inflater.inflate(R.layout.edittext_dialog, null);
            final EditText passwordEditText = dialogEditTextView.findViewById(R.id.enter_password_edittext);
            visiblePassword = dialogEditTextView.findViewById(R.id.password_visible);
            visiblePassword.setVisibility(View.VISIBLE);
            // Starts masked. The eye icon switches between masked and plain text.
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            visiblePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (visible[0]) {
                        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        visiblePassword.setIcon(context.getString(R.string.eye_close),context,
                                R.color.toolbarBackgroundColor, 24);
                        visible[0] = false;
                    }
                    else {
                        passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        visiblePassword.setIcon(context.getString(R.string.eye_open),context,
                                R.color.toolbarBackgroundColor, 24);
                        visible[0] = true;
                    }
                    /**
                     * This will make sure cursor in EditText will
                     * not jump/moved to start position.
                     * It will always put cursor at the end of inputted text.
                     */
                    passwordEditText.setSelection(passwordEditText.getText().length());
                }
            });

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

            final String finalPassword = password;
            builder.setView(dialogEditTextView)
                    // Add action buttons
                    .setPositiveButton(context.getResources().getString(R.string.ok_button),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Accepts a non-empty file password matched exactly, or the
                                    // decrypted built-in value matched ignoring case. The
                                    // emptiness checks stop a blank entry from matching an empty
                                    // value.
                                    if ((storedPassword.length() > 0 && passwordEditText.getText().toString().equals(storedPassword))
                                            ||
                                            (!TextUtils.isEmpty(finalPassword) && finalPassword.equalsIgnoreCase(passwordEditText.getText().toString()))) {
                                        passwordAccepted = true;
                                        dialog.dismiss();

                                    } else {
                                        // Buttons set through the builder close the dialog after
                                        // their handler runs. So a wrong entry shows the toast,
                                        // and the listener then gets false.
                                        passwordAccepted = false;
                                        Toast.makeText(context,
                                                context.getResources().getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    .setNegativeButton(context.getResources().getString(R.string.cancel_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    passwordAccepted = false;
                                    dialog.dismiss();
                                }
                            });


            AlertDialog dialog = builder.create();
            dialog.setTitle(context.getResources().getString(R.string.admin_password_title));
            // Reporting from here means the listener fires once whether the dialog closes by OK,
            // Cancel or back, and it reads the flag's final value.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onPasswordResult(passwordAccepted, view);
                }
            });
            dialog.show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // show returns before the user answers, so this is the flag's reset value, false. The real
        // outcome reaches the caller only through the listener.
        return passwordAccepted;
    }

    public static String readStoredPassword() {
        String assetId = ExhibitorApp.getSavedPassword();
        File dir = getStorageRoot();
        File passwordFile = new File(dir, AppConstants.ASSET_ID_FILE_NAME);

        // There was a saved value, so go with that
        if (!TextUtils.isEmpty(assetId)){
            // If the file already exists the saved value is returned as is, without comparing it
            // to the file.
            if (passwordFile.exists()) { return assetId; }

            // If the write succeeds, the encoded file is removed because the plain file now holds
            // the ID. If it fails, control falls through to the encoded-file path.
            boolean fileWriteSuccess = writeFileText(AppConstants.ASSET_ID_FILE_NAME, assetId);
            if (fileWriteSuccess) {
                File oldPasswordFile = new File(dir,
                        AppConstants.ENCODED_ASSET_ID_FILE_NAME);
                if (oldPasswordFile.exists()) { oldPasswordFile.delete(); }

                return assetId;
            }
        }

        // Otherwise fall back to decoding the encoded file.
        if (!(assetId.equals("") || assetId.length() == 0) || !passwordFile.exists()) {
            // Called with deleteSrcFile true, the copy also stores the decoded ID as the saved
            // value. The recursive call then finds both that value and the written file and
            // returns at the first branch. A missing or empty encoded file gives null.
            if (copyEncodedFile(AppConstants.ASSET_ID_FILE_NAME, AppConstants.ENCODED_ASSET_ID_FILE_NAME, true)) {
                return readStoredPassword();
            }
            else { return null; }
        }

        BufferedReader br = null;

        String line;
        StringBuilder scratch = new StringBuilder();
        try {
            // Reached only with no saved value and an existing plain file. Its joined lines become
            // the saved value. An empty or unreadable file gives null.
            if (passwordFile.canRead()) {
                br = new BufferedReader(new FileReader(passwordFile));
                while ((line = br.readLine()) != null) {
                    scratch.append(line);
                }
                String password = scratch.toString();
                if (password.length() > 0) {
                    ExhibitorApp.setSavedPassword(password);
                    return password;
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }



    public static File getStorageRoot() {
        return PermissionUtils.isScopedStorage() ?
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) :
                Environment.getExternalStorageDirectory();
    }

    public static File getAppDirectory() {
        File dir = getStorageRoot();
        // Resolves to the app folder, then the current show's short name, under the storage root,
        // and creates missing folders on first use. A current show must be set.
        File appDir = new File(dir, File.separatorChar +
                AppConstants.APP_FOLDER_NAME + File.separatorChar + ExhibitorApp.getCurrentShow().getShowShortName());
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        return appDir;
    }

    public static boolean hasPolicyFile(Context context) {

        boolean externalMounted = isExternalStorageMounted();

        // Under scoped storage with media mounted, this block decides the result on its own.
        // Otherwise the write permission is needed. In both blocks an existing plain file is
        // enough; if it is missing, the outcome of decoding the encoded copy is returned.
        if (externalMounted && PermissionUtils.isScopedStorage()) {
            File dir = getStorageRoot();
            File policyFile = new File(dir, AppConstants.POLICY_FILE_NAME);
            if (policyFile.exists()) { return true; }

            if (!policyFile.exists()) {
                return copyEncodedFile(AppConstants.POLICY_FILE_NAME, AppConstants.ENCODED_POLICY_FILE_NAME, false);
            }
        }

        if (externalMounted && PermissionUtils.checkPermission(ExhibitorApp.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File dir = getStorageRoot();
            File policyFile = new File(dir, AppConstants.POLICY_FILE_NAME);
            if (policyFile.exists()) { return true; }

            if (!policyFile.exists()) {
                return copyEncodedFile(AppConstants.POLICY_FILE_NAME, AppConstants.ENCODED_POLICY_FILE_NAME, false);
            }
        }

        return false;
    }

    /**
     * Sets the saved value first and then the file. A failed file write is not reported, so the
     * two can differ.
     */
    public static void savePassword(String password) {
        ExhibitorApp.setSavedPassword(password);
        writeFileText(AppConstants.ASSET_ID_FILE_NAME, password);
    }

    public static void promptAssetId(Activity activity){
        String staticId =  readStoredPassword();

        // An ID that can already be found, saved or in a file, means no prompt is shown.
        if (staticId != null) return;

        final AlertDialog dialog;
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogEditTextView = inflater.inflate(R.layout.edittext_dialog, null);
        final EditText editText = dialogEditTextView.findViewById(R.id.enter_password_edittext);
        editText.setHint(activity.getString(R.string.assetid_edittext_hint));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialogEditTextView.findViewById(R.id.separator1).setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogEditTextView)
                // Add action buttons
                .setPositiveButton(activity.getResources().getString(R.string.ok_button),
                        (dialogInterface, id) -> noOp(dialogInterface, id));

        dialog = builder.create();
        dialog.setTitle(activity.getString(R.string.assetid_title));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogi) {

                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (editText.getText() != null && editText.getText().length() > 0) {
                            String assetId = editText.getText().toString();
                            // Keeps only the last seven characters, so 123456789 becomes 3456789.
                            if (assetId.length() > 7) {
                                assetId = assetId.substring(assetId.length() - 7, assetId.length());
                            }
                            ExhibitorApp.setSavedPassword(assetId);
                            StorageAuth.savePassword(assetId);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        // Leaving the prompt without an ID, for example with back, also finishes the calling
        // activity.
        dialog.setOnCancelListener(dialogInterface -> activity.finish());

        dialog.show();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    private static void noOp(DialogInterface dialogInterface, int id) { }

    /**
     * Decrypts srcName into destName and returns true only if the source was then deleted. False
     * covers a missing or empty source, a failed write and a failed delete. The source is deleted
     * in either case; deleteSrcFile only decides whether the decrypted text also becomes the saved
     * value.
     */
    private static boolean copyEncodedFile(String destName, String srcName, boolean deleteSrcFile) {
        boolean copied = false;
        String message = readFileText(srcName);
        if (!TextUtils.isEmpty(message)) {
            message = EncryptionUtils.decrypt(message);
            if (deleteSrcFile) { ExhibitorApp.setSavedPassword(message); }
            boolean success = writeFileText(destName, message);
            if (success) {
                File dir = getStorageRoot();
                File r = new File(dir, srcName);
                if (r.exists()) {
                    copied = r.delete();
                }
            }
        }
        return copied;
    }

    private static boolean writeFileText(String destName, String text) {
        // Null or empty text writes nothing and returns false. Otherwise the file is overwritten
        // from the start with the text's bytes in the default charset.
        if (!TextUtils.isEmpty(text)) {
            File dir = getStorageRoot();
            File file = new File(dir, destName);
            try {
                if (!file.exists()) { file.createNewFile(); }
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(text.getBytes());
                outputStream.close();
                return true;
            } catch (IOException e) { }
        }
        return false;
    }

    private static String readFileText(String srcName) {
        File dir = getStorageRoot();
        File file = new File(dir, srcName);
        // Lines are joined without newlines. A missing or unreadable file gives null, and an empty
        // file gives an empty string.
        if (!file.exists()) { return null; }

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
