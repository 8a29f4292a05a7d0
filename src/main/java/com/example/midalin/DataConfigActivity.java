/*
 * Screen for naming a computer entry and registering it with the server. onCreate reads the
 * target's ID and key from the starting intent and loads the stored computer for that key.
 * onSaveButtonClick posts owner, name, description and password to addcomputer.php. When the
 * reply's leading ID parses above zero, it returns the new ID, the fields, the registration key
 * and the stored item's type to the caller. Delete and back both confirm through an AlertDialog
 * before finishing; delete returns only the ID with a delete flag.
 */
package com.example.midalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.midalin.pro.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DataConfigActivity extends Activity {
	private MidaLinApp  app;
    /**
     * Parsed from the "ID" string extra. A value of 0 hides the delete button, and the delete
     * result returns this value as "id".
     */
    private Integer m_ID = -1;
    private MyDatabaseHelper m_dbHelper=null;
    private EditText nameCtrl=null;
    private EditText descriptionCtrl=null;
    private EditText passwordCtrl=null;

    boolean bExit=false;
    /**
     * Registration key from the starting intent, used to load gItem from the database.
     */
    private String m_Key="";
    /**
     * Loaded by registration key in onCreate; only its type ID is read, when building the save
     * result.
     */
    private TableComputers gItem=null;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dataconfig);
        app = (MidaLinApp)getApplication();
        m_dbHelper = app.getDatabase();
        Intent data = getIntent();
        if(data!=null) {
            // The ID arrives as a string extra. A missing or non-numeric value makes parseInt
            // throw NumberFormatException here.
            m_ID = Integer.parseInt(data.getStringExtra("ID"));
            m_Key = data.getStringExtra("key");
        }
        nameCtrl = findViewById(R.id.strname);
        descriptionCtrl = findViewById(R.id.strdescription);
        passwordCtrl = findViewById(R.id.strpassword);
        gItem = m_dbHelper.getComputerByRegKey(m_Key);
        ImageButton button = findViewById(R.id.dummy1Button);
        // INVISIBLE rather than GONE, so the hidden delete button still takes its space in the
        // layout.
        if (m_ID==0) {
            button = findViewById(R.id.deleteButton);
            button.setVisibility(View.INVISIBLE);
        }
        InitActivity();

    }

    public void InitActivity() {


    }
    public void DoEnableCtrl(boolean bEnabled) {

    }
    public void onSaveButtonClick(View v) {
        String name=nameCtrl.getText().toString();
        String description=descriptionCtrl.getText().toString();
        String password=passwordCtrl.getText().toString();
        // Only an empty name is rejected. Description and password may be empty and, unlike in
        // ClientActivity, are not trimmed.
        if(name.length()<1)  {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Reminder");

            alertDialogBuilder.setMessage("Invalid reminder name").setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return;
        }
        String registrationkey="";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
        // Five pairs, matching the capacity: owner ID and full phone from the app, then the three
        // form fields.
        nameValuePairs.add(new BasicNameValuePair("ownerid", String.valueOf(app.getOwnerID())));
        nameValuePairs.add(new BasicNameValuePair("ownerphone",app.getOwnerFullPhone()));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("description", description));
        nameValuePairs.add(new BasicNameValuePair("password", password));

        String serverName= MidaLinApp.getServerPath();
        String url=serverName+"addcomputer.php?unique="+String.valueOf(System.currentTimeMillis());
        String errStr=Utilities.sendToUrl(url, nameValuePairs, false, app);

        String strID="";
        int isItValidUserID=0;

        // An HTML reply counts as failure by leaving isItValidUserID at 0. Otherwise the text
        // before the first '|' is the ID and the rest is the key: "42|ABC" gives ID 42 and key
        // "ABC". With no '|', or a '|' at index 0, the whole reply is parsed as the ID, so "|ABC"
        // fails to parse.
        if(!(errStr.contains("<html"))) {
            int iSplit =0;
            for(int i=0;i<errStr.length();i++){
                char chr=errStr.charAt(i);
                if(chr == '|') {
                    iSplit=i;
                    break;
                }
            }
            registrationkey="";
            // Reply format: "<id>|<registration key>"
            if(iSplit>0) {
                strID=errStr.substring(0, iSplit);
                registrationkey=errStr.substring(iSplit+1,errStr.length());
            }
            else
                strID=errStr;
            // A non-numeric ID leaves isItValidUserID at 0, which falls into the failure toast
            // below.
            try {
                isItValidUserID=Integer.parseInt(strID);

            }
            catch (NumberFormatException e) {
            }
        }
        // Zero or negative IDs, including every parse failure, show the toast and keep the screen
        // open for another try.
        if(isItValidUserID<=0) {
            Toast.makeText(this, "Can't connect to server, try to register computer again in a few seconds",Toast.LENGTH_LONG).show();
            return;
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("id",isItValidUserID);
        returnIntent.putExtra("name",name);
        returnIntent.putExtra("password",password);
        returnIntent.putExtra("description",description);
        returnIntent.putExtra("key",registrationkey);
        returnIntent.putExtra("delete",false);
        // gItem comes from getComputerByRegKey in onCreate and must be non-null here for the
        // result to be built.
        returnIntent.putExtra("type",gItem.getTypeID());
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK,returnIntent);

        finish();

    }
    public void onVoicimClick(View v) {
    }
    /**
     * Asks for confirmation first. Yes returns a result flagged delete with m_ID and an empty
     * name; No just closes the dialog.
     */
    public void onDeleteButtonClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Delete Reminder");
        alertDialogBuilder.setMessage("Are you sure you want to delete the reminder?").setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("delete",true);
                        returnIntent.putExtra("name","");
                        returnIntent.putExtra("id",m_ID);
                        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        setResult(RESULT_OK,returnIntent);

                        finish();
                    }
                }).setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
    /**
     * Asks before leaving without saving. Yes finishes through ExitNow without setting a result;
     * No sets bExit and keeps the screen open.
     */
    public void DoExit(final int keyCode, final KeyEvent event)
    {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Exit Reminder");
        alertDialogBuilder.setMessage("Are you sure you want to exit without saving the reminder?").setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        ExitNow(keyCode,event) ;
                    }
                }).setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        bExit=true;
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return;
    }

    public void ExitNow(int keyCode,KeyEvent event)
    {
        finish();

    }
    /**
     * Back is consumed (returns true) and replaced by the prompt in DoExit; bExit is reset before
     * each prompt.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult=false;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            bExit=false;
            DoExit(keyCode,event);
            return true;
        }
        else
            bResult=super.onKeyDown(keyCode, event);

        return bResult;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * getIdentifier returns 0 when the package has no drawable with this name.
     */
    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }
}
