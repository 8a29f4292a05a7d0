/*
 * Links this phone to a remote owner account by key and password, or re-sends an existing link
 * with a new password. onCreate starts in edit mode when the app already holds a client owner;
 * onSaveButtonClick then goes to DoEdit. Otherwise it validates the fields, posts them to the
 * server's regphone.php, builds a TableClientOwner from each "computer" element of the XML reply,
 * shows a static progress dialog and starts registration on a background thread. The outcome
 * arrives as a broadcast, which the receiver (registered only between onResume and onPause) turns
 * into a success dialog or an error toast. The static flag MidaLinApp.m_bNewClientOwner ties the
 * save step to that receiver.
 */
package com.example.midalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midalin.pro.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClientActivity extends Activity {
	private MidaLinApp  app;
    /**
     * Not changed in this class, so it stays -1; it is only copied into the delete result built in
     * onYesButtonClick.
     */
    private Integer m_ID = -1;
    /**
     * A non-null value at start means an owner is already held, which puts the screen in edit
     * mode. It is replaced by the owner built from the server reply on save.
     */
    private TableClientOwner m_pClientOwner = null;
    private MyDatabaseHelper m_dbHelper=null;
    /**
     * Read only by DoExit when m_bEdit is set, to compare the fields with a stored name and
     * password.
     */
    private TableComputers m_pComputer = null;
    private Button saveCtrl=null;
    private EditText nameCtrl=null;
    private EditText passwordCtrl=null;
    
    /**
     * Returned as the "key" extra of the delete result in onYesButtonClick.
     */
    private String m_Key="";
    ConnectionDetector m_cd;
    boolean bExit=false;
    /**
     * Selects which exit check DoExit runs and is returned as "edit". It is separate from
     * m_bInEdit, which drives the save button.
     */
    boolean m_bEdit=false;
    /**
     * Drops a second tap while a registration is being sent. Every early return in the
     * registration path, and the end of it, resets this flag.
     */
    private boolean m_binSaving=false;
    /**
     * True while the name field is locked to the stored key and the button reads Edit. DoEdit
     * clears it after a reply that parses as XML, so the next tap runs a full registration.
     */
    private boolean m_bInEdit=false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        app = (MidaLinApp)getApplication();
        m_pClientOwner = app.getClientOwner();
        m_dbHelper = app.getDatabase();
        m_binSaving=false;
        saveCtrl=findViewById(R.id.selectButton);
        nameCtrl=findViewById(R.id.strname);
        passwordCtrl=findViewById(R.id.strpassword);
        // With an owner already held, the key is shown read-only and the button switches to Edit,
        // so a tap goes to DoEdit instead of a new registration.
        if(m_pClientOwner!=null)  {
            nameCtrl.setText(m_pClientOwner.getKey());
            nameCtrl.setEnabled(false);
            saveCtrl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit, 0, 0, 0);
            saveCtrl.setText(getResources().getString(R.string.edit));
            m_bInEdit=true;
        }
        else {
            saveCtrl.setText(getResources().getString(R.string.save));

        }
        UpdateLanguage();
        // onSaveButtonClick and the receiver both use this detector to check connectivity before
        // talking to the server.
        m_cd = new ConnectionDetector(getApplicationContext());
    }

    /**
     * Fills the title and labels from string resources, which Android resolves by locale, then
     * sets text alignment by the app's language setting.
     */
    public void UpdateLanguage(){
        TextView titleMainCtrl =findViewById(R.id.Logo_TitleMain);
        TextView nameLabel =findViewById(R.id.catname);
        TextView passwordLabel =findViewById(R.id.catpas);
        TextView txtTitle =findViewById(R.id.texttitle);

        String text=getResources().getString(R.string.client_title);
        txtTitle.setText(text);
        titleMainCtrl.setText(getResources().getString(R.string.define_remote_phone));

        nameLabel.setText(getResources().getString(R.string.client_phone_key));
        passwordLabel.setText(getResources().getString(R.string.enter_password));

        // The comparison ignores case. Hebrew right-aligns both labels and the title; every other
        // language left-aligns only the labels, leaving the title at its layout gravity.
        if(MidaLinApp.getLanguage().compareToIgnoreCase("he")==0) {
            nameLabel.setGravity(Gravity.RIGHT);
            passwordLabel.setGravity(Gravity.RIGHT);
            txtTitle.setGravity(Gravity.RIGHT);
        }
        else {
            nameLabel.setGravity(Gravity.LEFT);
            passwordLabel.setGravity(Gravity.LEFT);
        }

    }
    public void DoEnableCtrl(boolean bEnabled) {


    }

    /**
     * Called by the receiver once a new registration has produced an owner with a positive ID. Its
     * single button only closes the dialog.
     */
    public void AfterRegistrationMsg() {
        String strName;
        strName=getResources().getString(R.string.client_register_ok);
        String strYes=getResources().getString(R.string.ok);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(strName).setCancelable(true).setPositiveButton(strYes ,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
    /**
     * Called by DoEdit after the server reply parses into an XML Document.
     */
    public void AfterEditMsg() {
        String strName;
        strName=getResources().getString(R.string.client_edit_done);
        String strYes=getResources().getString(R.string.ok);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(strName).setCancelable(true).setPositiveButton(strYes ,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Handles the registration-finished broadcast and acts only on message type 1. It closes the
     * progress dialog left by onSaveButtonClick. If this screen started the registration
     * (m_bNewClientOwner), the result is judged by the static owner's ID: a positive ID counts as
     * success, anything else shows a server-error toast. The flag is cleared either way, so a
     * later broadcast doesn't repeat the message.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras() is dereferenced directly, so the broadcast must carry extras. A missing
            // "message" key reads as 0 and is ignored.
            int iType=intent.getExtras().getInt("message");
            if(iType ==1) {
                if(MidaLinApp.m_pDialog!=null)
                    MidaLinApp.m_pDialog.dismiss();
                if(MidaLinApp.m_pClientOwner!=null && MidaLinApp.m_pClientOwner.getID()>0 && MidaLinApp.m_bNewClientOwner) {
                    AfterRegistrationMsg();
                    if(m_cd.isConnectingToInternet()){
                        app.SendToServer(MidaLinApp.enType_SendKeepAlive);
                    }
                    // The delay is in milliseconds: 10000L schedules the lock-check alarm 10
                    // seconds ahead. This happens whether or not the keep-alive was sent.
                    app.ActivateAlarm(10000L,MidaLinApp.enAlarm_CheckLock);

                }
                else if(MidaLinApp.m_bNewClientOwner){
                    // error
                    String strErr=getResources().getString(R.string.server_error);
                    Toast.makeText(ClientActivity.this, strErr,
							Toast.LENGTH_LONG).show();                }
                MidaLinApp.m_bNewClientOwner=false;

            }

        }
    };
    /**
     * The receiver is registered here and removed in onPause, so result broadcasts reach this
     * screen only while it is in the foreground.
     */
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        registerReceiver(mHandleMessageReceiver, new IntentFilter(
                CommonUtilities.HANDLE_NEW_CLIENT_REGISTRATION));

    }
    protected void onPause() {
        // This runs before super.onPause, mirroring onResume. unregisterReceiver throws if the
        // receiver isn't registered, so each pause must follow a resume.
        unregisterReceiver(mHandleMessageReceiver);
        super.onPause();

    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        return;
    }

    public void onEditButtonClick(View v) {


    }
    /**
     * Re-sends the stored key with a new password. The name field is disabled in edit mode, so
     * name still holds the key set in onCreate. After the password check, a failed reply shows the
     * invalid-password dialog. A reply that parses to a Document unlocks the name field, switches
     * the button back to Save and clears m_bInEdit.
     */
    public void DoEdit(){
            String name=nameCtrl.getText().toString();
            String password=passwordCtrl.getText().toString();
            name=name.trim();
            password=password.trim();
            String strOK=getResources().getString(R.string.ok);
            String strTitle=getResources().getString(R.string.client_edit_key);
            if(!MidaLinApp.isValidPassword(password))  {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String strQ=getResources().getString(R.string.client_invalid_password);
                alertDialogBuilder.setTitle(strTitle);
                alertDialogBuilder.setMessage(strQ).setCancelable(false).setPositiveButton(strOK,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                return;
            }

            // The capacity of 2 matches the two pairs, key and password, posted to regphone.php.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("key", name));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            String serverName= MidaLinApp.getServerPath();
            // The current time in milliseconds is appended as "unique", so each request URL
            // normally differs from the previous one.
            String url=serverName+"regphone.php?unique="+String.valueOf(System.currentTimeMillis());
            // The call returns the reply string before the method continues, so the UI thread
            // waits here until it completes.
            String errStr=Utilities.sendToUrl(url, nameValuePairs, false,this);
            // Failure test: any reply containing "<html", or shorter than 10 characters (an empty
            // reply has length 0), is rejected.
            if(errStr.contains("<html") || errStr.length()<10)  {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String strQ=getResources().getString(R.string.client_invalid_password);
                alertDialogBuilder.setTitle(strTitle);
                alertDialogBuilder.setMessage(strQ).setCancelable(false).setPositiveButton(strOK,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                return;
            }
            else
            {
                // Only NumberFormatException is caught. A null Document leaves edit mode unchanged
                // and shows no message.
                try {

                    Document data = XMLfunctions.XMLfromString(errStr);
                    if(data!=null) {
                        nameCtrl.setEnabled(true);
                        m_bInEdit=false;
                        saveCtrl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.save, 0, 0, 0);
                        saveCtrl.setText(getResources().getString(R.string.save));
                        AfterEditMsg();
                    }
                }
                catch (NumberFormatException e) {
                }
            }

    }
    /**
     * Handler for the Save/Edit button. Connectivity is checked first, in both modes. In edit mode
     * it delegates to DoEdit; otherwise it runs registration. Registration sets m_bNewClientOwner
     * before validating, so the receiver treats the next result broadcast as belonging to this
     * screen.
     */
    public void onSaveButtonClick(View v) {
        if(!m_cd.isConnectingToInternet()){
            // Internet connection required
            String strErr=getResources().getString(R.string.server_error);
            Toast.makeText(this, strErr,Toast.LENGTH_LONG).show();

            return;
       }

        if(m_bInEdit)
        {
            DoEdit();
        }
        else {
            if(m_binSaving)
                return;
            m_binSaving=true;
            MidaLinApp.m_bNewClientOwner=true;


            String name=nameCtrl.getText().toString();
            String password=passwordCtrl.getText().toString();
            name=name.trim();
            password=password.trim();
            String strOK=getResources().getString(R.string.ok);
            String strTitle=getResources().getString(R.string.client_title_2);

            // Only emptiness of the trimmed key is checked, so a key of just spaces is rejected as
            // well.
            if(name.length()<1)  {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String strQ=getResources().getString(R.string.client_invalid_key);
                alertDialogBuilder.setTitle(strTitle);
                alertDialogBuilder.setMessage(strQ).setCancelable(false).setPositiveButton(strOK,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                m_binSaving=false;

                return;
            }
            if(!MidaLinApp.isValidPassword(password))  {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String strQ=getResources().getString(R.string.client_invalid_password);
                alertDialogBuilder.setTitle(strTitle);
                alertDialogBuilder.setMessage(strQ).setCancelable(false).setPositiveButton(strOK,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                m_binSaving=false;

                return;
            }

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("key", name));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            String serverName= MidaLinApp.getServerPath();
            String url=serverName+"regphone.php?unique="+String.valueOf(System.currentTimeMillis());

            String errStr=Utilities.sendToUrl(url, nameValuePairs, false,this);
            // Same failure test as in DoEdit, but the message here covers both the key and the
            // password.
            if(errStr.contains("<html") || errStr.length()<10)  {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String strQ=getResources().getString(R.string.client_invalid_key_password);
                alertDialogBuilder.setTitle(strTitle);
                alertDialogBuilder.setMessage(strQ).setCancelable(false).setPositiveButton(strOK,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                m_binSaving=false;

                return;
            }
            else
            {
                try {

                    Document data = XMLfunctions.XMLfromString(errStr);
                    if(data!=null) {
                        // Each <computer> element of the reply is one match. An empty list is
                        // reported with the invalid key/password message.
                        NodeList nodes = data.getElementsByTagName("computer");

                        int iLength = nodes.getLength();
                        if(iLength==0)
                        {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            String strQ=getResources().getString(R.string.client_invalid_key_password);
                            alertDialogBuilder.setTitle(strTitle);
                            alertDialogBuilder.setMessage(strQ).setCancelable(false).setPositiveButton(strOK,new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            m_binSaving=false;

                            return;
                        }
                        // With several elements, each pass replaces the owner and the dialog and
                        // starts its own background registration; the last element's values are
                        // the ones left in the static fields.
                        for(int i=0;i<iLength;i++) {
                            Element e = (Element) nodes.item(i);
                            app.GetUniqueIDStr();
                            String strOwner_Phone=XMLfunctions.getValue(e, "ownerphone");
                            String strPhone1=XMLfunctions.getValue(e, "phone1");
                            String strPhone2=XMLfunctions.getValue(e,"phone2");

                            // The first argument is 0. The receiver reports success only once the
                            // static owner's getID() is above 0.
                            m_pClientOwner=new TableClientOwner(0,name,password,strOwner_Phone,strPhone1,strPhone2);
                            // Stored in the static field that the receiver reads when the result
                            // broadcast arrives.
                            MidaLinApp.m_pClientOwner=m_pClientOwner;
                            // The dialog is not cancelable and is kept in a static field of the
                            // app, where the receiver closes it. One that an earlier element of
                            // this reply left there is closed here before it is replaced.
                            if(MidaLinApp.m_pDialog!=null)
                                MidaLinApp.m_pDialog.dismiss();
                            MidaLinApp.m_pDialog = new ProgressDialog(this);
                            MidaLinApp.m_pDialog.setMessage(getResources().getString(R.string.client_registering));
                            MidaLinApp.m_pDialog.setCancelable(false);
                            MidaLinApp.m_pDialog.show();
                            // Registration runs off the UI thread. The loop counter and stored
                            // registration id are reset first so it starts from scratch. The
                            // receiver above closes the progress dialog when the result broadcast
                            // arrives.
                            new Thread(new Runnable() {
                                public void run() {
                                        MidaLinApp.g_iGoogleRegIdLoop=0;
                                        app.g_strGoogleRegId="";
                                        app.GoogleClientRegister();
                                      }
                                }).start();
                        }
                    }
                }
                catch (NumberFormatException e) {
                }

                // Cleared right after the threads are started, not when registration finishes, so
                // the guard covers only the synchronous part of the save.
                m_binSaving=false;

            }
        }
    }
    public void onVoicimClick(View v) {
    }
    /**
     * Handles Yes on the app's shared yes/no dialog. For enYesNoID_1 it returns a delete result
     * carrying m_ID, m_Key and m_bEdit with empty name, password and description. For enYesNoID_2,
     * which DoExit raises, it just closes the screen.
     */
    public void onYesButtonClick(View v) {
        app.DoCloseYesNoDlg();
        if(MidaLinApp.m_iYesNoID==MidaLinApp.enYesNoID_1)
        {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("delete",true);
            returnIntent.putExtra("name","");
            returnIntent.putExtra("password","");
            returnIntent.putExtra("description","");
            returnIntent.putExtra("id",m_ID);
            returnIntent.putExtra("key",m_Key);
            returnIntent.putExtra("edit",m_bEdit);
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setResult(RESULT_OK,returnIntent);
            finish();
            return;
        }
        else if(MidaLinApp.m_iYesNoID==MidaLinApp.enYesNoID_2)
        {
            finish();
            return;
        }
    }
    /**
     * The dialog is closed and the screen stays as it was.
     */
    public void onNoButtonClick(View v) {
        app.DoCloseYesNoDlg();
    }

    /**
     * Closes at once when nothing would be lost: with m_bEdit false, both fields must be empty;
     * with m_bEdit true, the fields must match m_pComputer's name and password. Otherwise it asks
     * through the app's yes/no dialog with enYesNoID_2, whose Yes lands in onYesButtonClick. Edit
     * mode with a null m_pComputer always asks.
     */
    public void DoExit(int keyCode,KeyEvent event)
    {
        String name=nameCtrl.getText().toString();
        String password=passwordCtrl.getText().toString();
        if(!m_bEdit){
            // The text is compared untrimmed, so a field holding only spaces counts as content.
            if(name.length()<1 && password.length()<1) {
                ExitNow(keyCode,event);
                return;
            }
        }
        else if(m_pComputer!=null) {
            String strCurName=m_pComputer.getName();
            String strCurPass=m_pComputer.getPassword();
            if(name.equals(strCurName) && password.equals(strCurPass)) {
                ExitNow(keyCode,event);
                return;
            }
        }
        String strTitle= getResources().getString(R.string.back);
        String strQ=getResources().getString(R.string.exit_configuration);
        app.getYesNoWithExecutionStop(strTitle, strQ, MidaLinApp.enYesNoID_2, this);


    }

    public void ExitNow(int keyCode,KeyEvent event)
    {
        finish();

    }
    /**
     * Back moves the task to the background and finishes this screen; the key event is still
     * passed on to super afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult=false;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            moveTaskToBack(true);

            finish();
        }
        bResult=super.onKeyDown(keyCode, event);

        return bResult;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up a drawable by resource name at run time. getIdentifier returns 0 when no drawable
     * of that name exists.
     */
    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }
}
