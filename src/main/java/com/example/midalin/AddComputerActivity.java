/*
 * Collects a computer's name and password and registers them with the server. The fields start
 * blank for a new entry, or are preloaded from the local database by registration key when the
 * launching intent carries ID 1. onSaveButtonClick validates the fields and posts them to
 * addcomputer.php or editcomputer.php. It then parses the numeric id and optional key from the
 * reply and returns them to the caller as the activity result. Delete and discard-changes both use
 * the application's yes/no prompt, and onYesButtonClick tells them apart by the prompt tag in
 * MidaLinApp.m_iYesNoID.
 */
package com.example.midalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalin.pro.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddComputerActivity extends Activity {
    private MidaLinApp app = null;
    /**
     * Mode selector read from the launching intent's "ID" extra: 0 gives the add layout and 1
     * loads an existing record for editing. Any other non-zero value still gets the edit title and
     * the delete button.
     */
    private Integer m_ID = -1;
    private MyDatabaseHelper m_dbHelper = null;
    /**
     * Stored record loaded in edit mode; DoExit compares the current field text against it to
     * decide whether leaving needs confirmation.
     */
    private TableComputers m_pComputer = null;
    private EditText nameCtrl = null;
    private EditText passwordCtrl = null;
    /**
     * Registration key of the computer being edited. It stays empty for a new computer, is sent to
     * the server as the "key" field, and is returned in the delete result.
     */
    private String m_Key = "";
    private String m_Name = "";
    boolean bExit = false;
    boolean m_bEdit = false;
    private TableComputers gItem = null;
    /**
     * Set while a save is being processed so repeated taps are ignored; every path that doesn't
     * finish the activity clears it again.
     */
    private boolean m_binSaving = false;

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcomputer);

        app = (MidaLinApp)getApplication();
        m_dbHelper = app.getDatabase();
        m_binSaving = false;

        nameCtrl = findViewById(R.id.strname);
        passwordCtrl = findViewById(R.id.strpassword);


        Intent data = getIntent();

        if (data != null) {
            // The "ID" extra arrives as a string and is parsed here; a missing or non-numeric
            // value makes parseInt throw.
            m_ID = Integer.parseInt(data.getStringExtra("ID"));
            // ID 1 means editing an existing computer
            if (m_ID == 1) {
                m_bEdit = true;
                m_Key = data.getStringExtra("key");
                m_Name = data.getStringExtra("name");

                // The record is looked up by registration key rather than by name, and its stored
                // name and password prefill the fields. The password field is then disabled, so in
                // edit mode only the name can be changed.
                m_pComputer = m_dbHelper.getComputerByRegKey(m_Key);
                nameCtrl.setText(m_pComputer.getName());
                passwordCtrl.setText(m_pComputer.getPassword());
                passwordCtrl.setEnabled(false);
            }
        }

        TextView txtTitle = this.findViewById(R.id.texttitle);

        // Add mode hides the delete button and the empty-selection image; Hebrew layouts
        // right-align the title in both branches.
        if (m_ID == 0) {
            Button btnDelete = this.findViewById(R.id.deleteButton);
            btnDelete.setVisibility(View.GONE);

            ImageView btnEmpty = this.findViewById(R.id.selectEmpty);
            btnEmpty.setVisibility(View.GONE);

            String text = getResources().getString(R.string.add_comp_title);

            if (MidaLinApp.getLanguage().compareToIgnoreCase("he") == 0) {
                txtTitle.setGravity(Gravity.RIGHT);
            }
            txtTitle.setText(text);
        }
        else {
            Button btnDelete = this.findViewById(R.id.deleteButton);
            btnDelete.setVisibility(View.VISIBLE);

            String text = getResources().getString(R.string.edit_comp_title);
            if (MidaLinApp.getLanguage().compareToIgnoreCase("he") == 0) {
                txtTitle.setGravity(Gravity.RIGHT);
            }
            txtTitle.setText(text);
        }

        InitActivity();
        UpdateLanguage();
    }

    /**
     * Sets every label from string resources. When the app language is "he" it right-aligns the
     * labels and both input fields; otherwise it left-aligns only the two field captions.
     */
    public void UpdateLanguage() {
        TextView nameCtrl1 = this.findViewById(R.id.Logo_TitleMain);
        TextView nameCtrl2 = this.findViewById(R.id.catname);
        TextView nameCtrl3 = this.findViewById(R.id.catpas);
        Button btnCtrl1 = this.findViewById(R.id.selectButton);
        Button btnCtrl2 = this.findViewById(R.id.deleteButton);

        String add_computer = getResources().getString(R.string.add_computer);
        nameCtrl1.setText(add_computer);

        String save = getResources().getString(R.string.save);
        btnCtrl1.setText(save);

        String delete = getResources().getString(R.string.delete);
        btnCtrl2.setText(delete);

        String comp_name = getResources().getString(R.string.enter_comp_name);
        nameCtrl2.setText(comp_name);

        String password = getResources().getString(R.string.enter_password);
        nameCtrl3.setText(password);

        if (MidaLinApp.getLanguage().compareToIgnoreCase("he") == 0) {
            nameCtrl2.setGravity(Gravity.RIGHT);
            nameCtrl3.setGravity(Gravity.RIGHT);

            nameCtrl1.setGravity(Gravity.RIGHT);
            nameCtrl2.setGravity(Gravity.RIGHT);
            nameCtrl3.setGravity(Gravity.RIGHT);
            nameCtrl.setGravity(Gravity.RIGHT);
            passwordCtrl.setGravity(Gravity.RIGHT);
        }
        else {
            nameCtrl2.setGravity(Gravity.LEFT);
            nameCtrl3.setGravity(Gravity.LEFT);
        }
    }

    public void InitActivity() {
    }

    public void DoEnableCtrl(boolean bEnabled) {


    }

    /**
     * Validation checks the name first and then the password through MidaLinApp.isValidPassword,
     * so at most one error dialog appears per tap. Both fields are trimmed before checking and
     * sending, so a name made only of spaces counts as empty.
     */
    public void onSaveButtonClick(View v) {
        if (m_binSaving == false) {
            m_binSaving = true;
            String name = nameCtrl.getText().toString();
            String password = passwordCtrl.getText().toString();

            name = name.trim();
            password = password.trim();

            if (name.length() < 1) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                final String strTitle = getResources().getString(R.string.create_comp_key);
                final String strQ = getResources().getString(R.string.invalid_comp_name);
                final String strOK = getResources().getString(R.string.ok);

                // set title
                alertDialogBuilder.setTitle(strTitle);

                // set dialog message
                alertDialogBuilder
                        .setMessage(strQ)
                        .setCancelable(false)
                        .setPositiveButton(strOK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, close

                                dialog.cancel();
                            }
                        });

                // create alert dialog
                final AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

                // Cleared right after show() because the dialog doesn't block; the user can retry
                // once it is dismissed.
                m_binSaving = false;
            }
            else if (MidaLinApp.isValidPassword(password) == false) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                final String strTitle = getResources().getString(R.string.create_comp_key);
                final String strQ = getResources().getString(R.string.invalid_password);
                final String strOK = getResources().getString(R.string.ok);

                // set title
                alertDialogBuilder.setTitle(strTitle);

                // set dialog message
                alertDialogBuilder
                        .setMessage(strQ)
                        .setCancelable(false)
                        .setPositiveButton(strOK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, close

                                dialog.cancel();
                            }
                        });

                // create alert dialog
                final AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

                m_binSaving = false;
            }
            else {
                String registrationkey = "";
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                int isItValidUserID = 0;

                // All good!
                nameValuePairs.add(new BasicNameValuePair("key", m_Key));
                // The owner id and full phone come from the application object and associate the
                // computer with this account in the request.
                nameValuePairs.add(new BasicNameValuePair("ownerid", String.valueOf(app.getOwnerID())));
                nameValuePairs.add(new BasicNameValuePair("ownerphone", app.getOwnerFullPhone()));
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("description", ""));
                nameValuePairs.add(new BasicNameValuePair("password", password));

                // The current time is appended as "unique" so that consecutive requests never
                // share the same URL.
                long ltime = System.currentTimeMillis();
                String tPath = MidaLinApp.getServerPath();

                if (m_bEdit) {
                    tPath = tPath + "editcomputer.php?unique=" + String.valueOf(ltime);
                }
                else {
                    tPath = tPath + "addcomputer.php?unique=" + String.valueOf(ltime);
                }

                // The reply is read as text and used at once. A reply containing "<html" is
                // treated as an error page and leaves the id at 0.
                String errStr = Utilities.sendToUrl(tPath, nameValuePairs, false, app);
                // Server answers "id" or "id|registrationkey"
                if (errStr.contains("<html") == false) {
                    int iSplit = 0;
                    int i = 0;
                    char chr;

                    // Finds the first '|'. Example: "42|AB12" gives iSplit 2, id "42" and key
                    // "AB12"; "42" alone has no separator, is parsed whole and leaves the key
                    // empty. A '|' at index 0 leaves iSplit at 0, so the whole reply goes to
                    // parseInt and fails.
                    for (i = 0; i < errStr.length(); i++) {
                        chr = errStr.charAt(i);

                        if (chr == '|') {
                            iSplit = i;
                            break;
                        }
                    }

                    if (iSplit > 0) {
                        String sid = errStr.substring(0, iSplit);
                        registrationkey = errStr.substring(iSplit + 1, errStr.length());
                        try {
                            isItValidUserID = Integer.parseInt(sid);
                        } catch(NumberFormatException e) {
                        }
                    }
                    else {
                        try {
                            isItValidUserID = Integer.parseInt(errStr);
                        } catch(NumberFormatException e) {
                        }
                    }
                }

                // An id of zero or below counts as failure, including a reply that failed to
                // parse. The user gets a toast and can save again.
                if (isItValidUserID <= 0) {
                    Toast.makeText(this, "Can't connect to server, try to register computer again " +
                            "in a few seconds", Toast.LENGTH_LONG).show();
                    m_binSaving = false;
                }
                else {
                    // The result carries the server-assigned id and key plus the trimmed name and
                    // password. "edit" reports which mode was used, and "delete" is false, which
                    // separates it from the delete result built in onYesButtonClick.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("id", isItValidUserID);
                    returnIntent.putExtra("name", name);
                    returnIntent.putExtra("password", password);
                    returnIntent.putExtra("description", "");
                    returnIntent.putExtra("key", registrationkey);
                    returnIntent.putExtra("delete", false);
                    returnIntent.putExtra("edit", m_bEdit);
                    returnIntent.putExtra("phone1", "");
                    returnIntent.putExtra("phone2", "");
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    setResult(RESULT_OK, returnIntent);
                    m_binSaving = false;
                    finish();
                }
            }
        }
    }

    public void onVoicimClick(View v) {
    }

    /**
     * Handles the yes answer of the application's prompt. Tag enYesNoID_1 is the delete
     * confirmation from onDeleteButtonClick and returns a result with "delete" true, m_ID and
     * m_Key. Tag enYesNoID_2 is the discard prompt from DoExit and finishes without setting a
     * result.
     */
    public void onYesButtonClick(View v) {
        app.DoCloseYesNoDlg();

        if (MidaLinApp.m_iYesNoID == MidaLinApp.enYesNoID_1) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("delete", true);
            returnIntent.putExtra("name", "");
            returnIntent.putExtra("password", "");
            returnIntent.putExtra("description", "");
            returnIntent.putExtra("id", m_ID);
            returnIntent.putExtra("key", m_Key);
            returnIntent.putExtra("edit", m_bEdit);
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        else if (MidaLinApp.m_iYesNoID == MidaLinApp.enYesNoID_2) {
            finish();
        }
    }

    /**
     * Only closes the prompt; the activity stays open with its edits intact.
     */
    public void onNoButtonClick(View v) {

        app.DoCloseYesNoDlg();
    }

    public void onDeleteButtonClick(View v) {
        final String strTitle = getResources().getString(R.string.delete_comp_key);
        final String strQ = getResources().getString(R.string.delete_comp_key_text);

        app.getYesNoWithExecutionStop(strTitle, strQ, MidaLinApp.enYesNoID_1, this);
    }

    /**
     * Leaves at once only when nothing would be lost. In add mode both fields must be empty; in
     * edit mode the untrimmed field text must equal the stored name and password. Anything else,
     * including a missing stored record, raises the discard prompt.
     */
    public void DoExit(int keyCode, KeyEvent event) {
        String name = nameCtrl.getText().toString();
        String password = passwordCtrl.getText().toString();

        if (m_bEdit == false) {
            if (name.length() < 1 && password.length() < 1) {
                ExitNow(keyCode, event);

                return;
            }
        }
        else {
            if (m_pComputer != null) {
                String sName = m_pComputer.getName();
                String sPassword = m_pComputer.getPassword();

                if (name.equals(sName) && password.equals(sPassword)) {
                    ExitNow(keyCode, event);

                    return;
                }
            }
        }

        final String strTitle = getResources().getString(R.string.back);
        final String strQ = getResources().getString(R.string.exit_configuration);
        app.getYesNoWithExecutionStop(strTitle, strQ, MidaLinApp.enYesNoID_2, this);
    }

    public void ExitNow(int keyCode, KeyEvent event) {
        finish();
    }

    /**
     * Intercepts Back and returns true so the system doesn't finish the activity itself; DoExit
     * decides whether to confirm first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            bExit = false;

            DoExit(keyCode, event);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Looks up a drawable by name in this package; getIdentifier returns 0 when no such resource
     * exists.
     */
    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName,
                null, context.getPackageName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
