/*
 * Schedules a timed block task for one computer. The user picks hours and minutes, and
 * onSaveButtonClick builds a data record and a task for the key passed in the intent. It sets the
 * chosen duration and hands both to the application through DefineNewTask before returning. The
 * pickers are configured and disabled in onCreate and only enabled by InitActivity, so that call
 * must follow finding them. Back always asks for confirmation through the application's yes/no
 * prompt, and onYesButtonClick finishes when the answer carries tag enYesNoID_1.
 */
package com.example.midalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.midalin.pro.R;

public class AddLitePhoneTaskActivity extends Activity {
    private MidaLinApp app = null;
    private Integer m_ID = -1;
    /**
     * Task kind from the "type" extra: 1 replaces the main caption with the phone-block warning,
     * and other values keep the layout's text.
     */
    private Integer m_iType = 0;
    private String m_Key = "";
    /**
     * Guards against starting a second save while one is being handled; cleared when validation
     * fails.
     */
    boolean m_bInAction = false;
    boolean bExit = false;
    private NumberPicker numberPickerCtrlH = null;
    private NumberPicker numberPickerCtrlM = null;

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addlitephonetask);

        app = (MidaLinApp)getApplication();

        Intent data = getIntent();

        if (data != null) {
            m_ID = Integer.parseInt(data.getStringExtra("ID"));
            m_Key = data.getStringExtra("key");
            m_iType = data.getIntExtra("type", 0);
        }

        numberPickerCtrlH = findViewById(R.id.numberPickerH);
        numberPickerCtrlH.setMaxValue(23);
        numberPickerCtrlH.setMinValue(0);
        numberPickerCtrlH.setFocusable(true);
        numberPickerCtrlH.setFocusableInTouchMode(true);
        // Hours run 0–23 and start at 1; minutes run 0–59 and start at 0, so the default duration
        // is one hour.
        numberPickerCtrlH.setValue(1);

        numberPickerCtrlM = findViewById(R.id.numberPickerM);
        numberPickerCtrlM.setMaxValue(59);
        numberPickerCtrlM.setMinValue(0);
        numberPickerCtrlM.setFocusable(true);
        numberPickerCtrlM.setFocusableInTouchMode(true);


        numberPickerCtrlH.setEnabled(false);
        numberPickerCtrlM.setEnabled(false);

        InitActivity();
        UpdateLanguage();
    }

    public void UpdateLanguage() {
        TextView nameCtrl1 = findViewById(R.id.Logo_TitleMain);
        TextView proCtrl1 = findViewById(R.id.mainPro);
        TextView nameCtrl2 = findViewById(R.id.maintitle);
        TextView nameCtrl4 = findViewById(R.id.title32);
        TextView nameCtrl5 = findViewById(R.id.title33);
        TextView radioCtrl3 = findViewById(R.id.samititle);
        Button btnCtrl1 = findViewById(R.id.saveButton);

        String add_task = getResources().getString(R.string.add_task);
        nameCtrl1.setText(add_task);

        String strPro = getResources().getString(R.string.pro_task_warning);
        proCtrl1.setText(strPro);

        String strHours = getResources().getString(R.string.hours);
        nameCtrl4.setText(strHours);

        String strMinutes = getResources().getString(R.string.minutes);
        nameCtrl5.setText(strMinutes);

        String strRemove_after = getResources().getString(R.string.task_remove_after);
        radioCtrl3.setText(strRemove_after);

        String strActivate = getResources().getString(R.string.task_activate);
        btnCtrl1.setText(strActivate);

        if (m_iType == 1) {
            String strBlock = getResources().getString(R.string.phone_block_warning);
            nameCtrl2.setText(strBlock);
        }

        if (MidaLinApp.getLanguage().compareToIgnoreCase("he") == 0) {
            nameCtrl2.setGravity(Gravity.RIGHT);
            nameCtrl4.setGravity(Gravity.RIGHT);
            nameCtrl5.setGravity(Gravity.RIGHT);
            proCtrl1.setGravity(Gravity.RIGHT);


            nameCtrl2.setGravity(Gravity.RIGHT);
        }
        else {
            nameCtrl2.setGravity(Gravity.LEFT);
            nameCtrl4.setGravity(Gravity.LEFT);
            nameCtrl5.setGravity(Gravity.LEFT);
            nameCtrl2.setGravity(Gravity.LEFT);
            proCtrl1.setGravity(Gravity.LEFT);
        }
    }

    public void InitActivity() {

        numberPickerCtrlH.setEnabled(true);
        numberPickerCtrlM.setEnabled(true);
    }

    public void DoEnableCtrl(boolean bEnabled) {


    }

    public String extractHostname(String url) {
        String hostname;

        if (url.indexOf("://") > -1) {
            hostname = url.split("/")[2];
        }
        else {
            hostname = url.split("/")[0];
        }

        return hostname.split(":")[0].split("\\?")[0];
    }

    public String extractRootDomain(String url) {
        String domain = extractHostname(url);
        String[] splitArr = domain.split("\\.");
        int arrLen = splitArr.length;

        if (arrLen > 2) {
            domain = splitArr[arrLen - 2] + "." + splitArr[arrLen - 1];
        }

        return domain;
    }

    public void onSaveButtonClick(View v) {
        if (m_bInAction == false) {
            m_bInAction = true;
            long curTime = System.currentTimeMillis();
            String pName = "Shutdown";
            // The record and the task are built before validation. The task starts as
            // terminate-now and is switched to a duration task only once the chosen time is
            // non-zero.
            TableDatas pData = new TableDatas(0, m_Key, pName, MidaLinApp.enType_ClientBlock, 0, "null", "null", app.getOwnerFullPhone(), curTime, 0, 0);
            TableTask pOrder = new TableTask(0, m_Key, app.getOwnerFullPhone(), pData.getTypeID(), pData.getProcessID(), pData.getProcessName(), MidaLinApp.enHandleType_TerminateNow, curTime, 0L, 0L, 0L);

            int iValH = numberPickerCtrlH.getValue();
            int iValM = numberPickerCtrlM.getValue();

            // A duration of 0 h and 0 min is rejected with a dialog; the pickers can't go
            // negative, so this is the only invalid case.
            if (iValH < 1 && iValM < 1) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                final String strTitle = getResources().getString(R.string.duration);
                final String strQ = getResources().getString(R.string.duration_error);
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

                m_bInAction = false;
            }
            else {
                // Duration in milliseconds
                long duration = iValH * 60 * 60 * 1000 + iValM * 60 * 1000;
                pOrder.SetDuration(duration);
                pOrder.SetHandleID(MidaLinApp.enHandleType_Duration);

                // The task is handed to the application, and the result returned to the caller
                // carries only the name.
                app.DefineNewTask(pData, pOrder);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("name", pName);
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setResult(RESULT_OK, returnIntent);
                m_bInAction = true;
                finish();
            }


        }
    }

    public void onVoicimClick(View v) {
    }

    public void onYesButtonClick(View v) {
        app.DoCloseYesNoDlg();

        if (MidaLinApp.m_iYesNoID == MidaLinApp.enYesNoID_1) {
            finish();
        }
    }

    public void onNoButtonClick(View v) {

        app.DoCloseYesNoDlg();
    }

    /**
     * There is no unchanged-input shortcut here: Back always raises the confirmation prompt with
     * tag enYesNoID_1.
     */
    public void DoExit(int keyCode, KeyEvent event) {

        final String strTitle = getResources().getString(R.string.back);
        final String strQ = getResources().getString(R.string.exit_task);
        app.getYesNoWithExecutionStop(strTitle, strQ, MidaLinApp.enYesNoID_1, this);
    }

    public void ExitNow(int keyCode, KeyEvent event) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back so that only the prompt's yes answer closes the screen.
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

    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName,
                null, context.getPackageName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Opens the application's pro-version URL in whichever app handles ACTION_VIEW for it.
     */
    public void btnProVersion_Click(View v) {
        Intent browserAction = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getProversionURL()));
        startActivity(browserAction);
    }
}
