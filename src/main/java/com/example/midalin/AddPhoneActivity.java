/*
 * Adds or edits a remote phone entry by posting its name and password to a server, then returns
 * the server's answer to the calling activity. The "ID" extra picks the mode: 1 loads the stored
 * record by key, fills the fields and locks the password; 0 hides Delete. Saving validates the
 * input, posts to addphone.php or editphone.php, parses an "<id>|<key>" reply and returns those
 * values in a result intent. Delete and Back both open the application's yes/no dialog, and
 * onYesButtonClick tells them apart by m_iYesNoID: enYesNoID_1 returns a delete result, and
 * enYesNoID_2 just closes.
 */
package com.example.midalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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

public class AddPhoneActivity extends Activity {


	private MidaLinApp app;
	private Integer m_ID = -1;
    private MyDatabaseHelper m_dbHelper = null;
    private TableComputers m_pComputer = null;     
    private EditText nameCtrl = null;	
    private EditText passwordCtrl = null;	
    private String m_Key = "";
    private String m_Name = "";
    private String m_Phone1 = "";
    private String m_Phone2 = "";
	boolean bExit = false;
	/**
	 * True only when ID was 1. It selects editphone.php over addphone.php and sets how DoExit
	 * compares the fields.
	 */
	boolean m_bEdit = false;
	private TableComputers gItem = null;
	/**
	 * Blocks a second save while one is running; every return path of onSaveButtonClick clears it
	 * again.
	 */
	private boolean m_binSaving = false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_addphone);
	    app = (MidaLinApp) this.getApplication();
	    m_dbHelper = app.getDatabase();
	    m_binSaving = false;
	    nameCtrl = findViewById(R.id.strname);
	    passwordCtrl = findViewById(R.id.strpassword);
	    Intent data = getIntent();
	    if (data != null)
	    {
		    String strID = data.getStringExtra("ID");
		    m_ID = Integer.parseInt(strID);   		
		    // Only ID 1 loads the record. m_pComputer is used right away, so the "key" extra must
		    // match a stored row.
		    if (m_ID == 1)
		    {
			    m_bEdit = true;
			    m_Key = data.getStringExtra("key");
			    m_Name = data.getStringExtra("name");
			    m_Phone1 = data.getStringExtra("phone1");
			    m_Phone2 = data.getStringExtra("phone2");
			    m_pComputer = m_dbHelper.getComputerByRegKey(m_Key);
			    nameCtrl.setText(m_pComputer.getName());
			    passwordCtrl.setText(m_pComputer.getPassword());
			    // In edit mode the password cannot be changed, but its stored value is still read
			    // back and posted on save.
			    passwordCtrl.setEnabled(false);
		    }
	    }


	    TextView txtTitle = findViewById(R.id.texttitle);
	    // Any ID other than 0 gets the edit title and a visible Delete button, although only ID 1
	    // sets m_bEdit and loads the record.
	    if (m_ID == 0)
	    {
            Button btnDelete = findViewById(R.id.deleteButton);
            btnDelete.setVisibility(android.view.View.INVISIBLE);
            
	    	String text = this.getResources().getString(R.string.add_phone_title);
	        String language = MidaLinApp.getLanguage();
	    	int iLang = language.compareToIgnoreCase("he");
	    	// A result of 0 means the language is "he" (any case), so the title is right-aligned.
	    	if (iLang == 0)
	    	{
	    		txtTitle.setGravity(Gravity.RIGHT);
	    	}
	    	txtTitle.setText(text);
	    }
	    else
	    {
            Button btnDelete = findViewById(R.id.deleteButton);
            btnDelete.setVisibility(android.view.View.VISIBLE);
	    	String text = this.getResources().getString(R.string.edit_phone_title);
	        String language = MidaLinApp.getLanguage();
	    	int iLang = language.compareToIgnoreCase("he");
	    	if (iLang == 0)
	    	{
	    		txtTitle.setGravity(Gravity.RIGHT);
	    	}
	    	txtTitle.setText(text);
	    }
  	    InitActivity();
		UpdateLanguage();
	}

	public void UpdateLanguage()
	{
		TextView proCtrl = findViewById(R.id.Logo_TitleMain);
		TextView nameLabel = findViewById(R.id.catname);
		TextView passwordLabel = findViewById(R.id.catpas);
		Button selectCtrl = findViewById(R.id.selectButton);
		Button deleteCtrl = findViewById(R.id.deleteButton);
		Resources myResources = getResources();
		String strtitle = myResources.getString(R.string.define_remote_phone);
	    proCtrl.setText(strtitle);
	    nameLabel.setText(myResources.getString(R.string.enter_remote_phone_name));
	    passwordLabel.setText(myResources.getString(R.string.enter_password));
	    String selname = myResources.getString(R.string.save);
	    selectCtrl.setText(selname);
	    String delname = myResources.getString(R.string.delete);
	    deleteCtrl.setText(delname);
	    
	    String language = MidaLinApp.getLanguage();
    	int iLang = language.compareToIgnoreCase("he");
    	// Hebrew right-aligns the labels, the title and both inputs. Otherwise only the two labels
    	// are set to left, and the other views keep their layout gravity.
    	if (iLang == 0)
    	{
	    	nameLabel.setGravity(Gravity.RIGHT);
	    	passwordLabel.setGravity(Gravity.RIGHT);
	    	proCtrl.setGravity(Gravity.RIGHT);
	    	nameLabel.setGravity(Gravity.RIGHT);
	    	passwordLabel.setGravity(Gravity.RIGHT);
	    	nameCtrl.setGravity(Gravity.RIGHT);
	    	passwordCtrl.setGravity(Gravity.RIGHT);
    	}
    	else
    	{
	    	nameLabel.setGravity(Gravity.LEFT);
	    	passwordLabel.setGravity(Gravity.LEFT);
    	}

	    
	    
	}


    public void InitActivity()
    {
    }
    
    public void DoEnableCtrl(boolean bEnabled)
    {
    }

    
    public void onSaveButtonClick(View view) 
    {
    	if (m_binSaving)
    		return;
    	m_binSaving = true;
    	String name = nameCtrl.getText().toString();
    	String password = passwordCtrl.getText().toString();
    	// Trimming comes before the length check, so a name made only of spaces counts as empty
    	// and is rejected.
    	name = name.trim();
    	password = password.trim();
    	if (name.length() < 1)
    	{
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    		String strTitle = getResources().getString(R.string.create_phone_key);
        	String strQ = getResources().getString(R.string.invalid_phone_name);
        	String strOK = getResources().getString(R.string.ok);
        	alertDialogBuilder.setTitle(strTitle);
        	// set dialog message
        	alertDialogBuilder
        		.setMessage(strQ)
        		.setCancelable(false)
        		.setPositiveButton(strOK,new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,int id) {
        				dialog.cancel();
        			}
        		  });
        	 	    	// create alert dialog
        	AlertDialog alertDialog = alertDialogBuilder.create();

        	// show it
        	alertDialog.show();
    		m_binSaving = false;
    		return;
    	}
    	// The password rule lives in MidaLinApp.isValidPassword. On failure a dialog is shown and
    	// the server is never contacted.
    	if (!MidaLinApp.isValidPassword(password))
    	{
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    		String strTitle = getResources().getString(R.string.create_phone_key);
        	String strQ = getResources().getString(R.string.invalid_password);
        	String strOK = getResources().getString(R.string.ok);
        	alertDialogBuilder.setTitle(strTitle);
        	// set dialog message
        	alertDialogBuilder
        		.setMessage(strQ)
        		.setCancelable(false)
        		.setPositiveButton(strOK,new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,int id) {
        				dialog.cancel();
        			}
        		  });
        	 	    	// create alert dialog
        	AlertDialog alertDialog = alertDialogBuilder.create();

        	// show it
        	alertDialog.show();
    		m_binSaving = false;
    		return;
    	}

    	   
    	String strRegisteration = "";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
        // In add mode m_Key keeps its initial value, since only ID 1 reads the "key" extra.
        nameValuePairs.add(new BasicNameValuePair("key", m_Key));
        nameValuePairs.add(new BasicNameValuePair("ownerid", String.valueOf(app.getOwnerID())));
        nameValuePairs.add(new BasicNameValuePair("ownerphone", app.getOwnerFullPhone()));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("description", ""));
    	nameValuePairs.add(new BasicNameValuePair("password", password));
    	
		String strServerName = MidaLinApp.getServerPath();
    	String myURL="";
    	// The "unique" parameter is the current time in milliseconds, so every request URL
    	// differs.
    	if (m_bEdit)
    		myURL = strServerName + "editphone.php?unique=" + System.currentTimeMillis();
    	else
    		myURL = strServerName + "addphone.php?unique=" + System.currentTimeMillis();
        String strR = Utilities.sendToUrl(myURL, nameValuePairs, false, app);
        int iValid = 0;
     	// A reply containing "<html" counts as a failure: iValid stays 0 and the error toast below
     	// is shown.
     	if (strR.contains("<html"))
     	{
     		
     	}
     	else
     	{
     		// the reply is "<id>|<registration key>"
     		int iPos = 0;
     		// Finds the first '|' in the reply.
     		for (int i = 0; i < strR.length(); i++)
     		{
     			char chr = strR.charAt(i);
     			if (chr == '|')
     			{
     				iPos = i;
     				break;
     			}
     		} 
     		 
     		strRegisteration = "";
     		String strID;
     		// Example: "42|ABC" gives iPos 2, strID "42" and key "ABC". With no bar, the whole
     		// reply is the ID and the key stays empty. For "|X" iPos is 0, so strID is "|X", which
     		// fails to parse.
     		if (iPos > 0)
     		{
     			strID = strR.substring(0, iPos);
     			strRegisteration = strR.substring(iPos+1, strR.length());
     		}
     		else
     		{
     			strID = strR;
     		}
			
     		// A non-numeric ID leaves iValid at 0 without further notice.
     		try {
     			iValid = Integer.parseInt(strID);
     		   } catch (NumberFormatException e) {
     		}
     	}
     	// Zero, negative and unparsable IDs are all reported as a server error. The fields keep
     	// their text, so the user can tap Save again.
     	if (iValid <= 0)
     	{
     		Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();    	      
     		m_binSaving = false;
	       	return;
     	}

		
     	{
				// The result carries the server's ID and key, delete=false, the edit flag, type 1
				// and empty phone fields.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("id",iValid);
    			returnIntent.putExtra("name",name);
    			returnIntent.putExtra("password",password);
    			returnIntent.putExtra("description","");
    			returnIntent.putExtra("key",strRegisteration);
    			returnIntent.putExtra("delete",false);
    			returnIntent.putExtra("edit",m_bEdit);
    			returnIntent.putExtra("phone1","");
    			returnIntent.putExtra("phone2","");
    			returnIntent.putExtra("type",1);
				returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				setResult(RESULT_OK,returnIntent); 
				
     	}
		m_binSaving = false;
		finish();
    	
    }
    

    
    public void onVoicimClick(View view) 
    {
    	
    }
    

    
    

    public void onYesButtonClick(View view) 
    {
    	app.DoCloseYesNoDlg();
    	// enYesNoID_1 comes from the Delete dialog: it returns delete=true with the ID, key and
    	// phones read at launch. enYesNoID_2 comes from the Back dialog and closes without setting
    	// a result.
    	if (MidaLinApp.m_iYesNoID == MidaLinApp.enYesNoID_1)
    	{
				Intent returnIntent = new Intent();
				returnIntent.putExtra("delete",true);
    			returnIntent.putExtra("name","");
    			returnIntent.putExtra("password","");
    			returnIntent.putExtra("description","");
    			returnIntent.putExtra("id",m_ID);
    			returnIntent.putExtra("key",m_Key);
    			returnIntent.putExtra("edit",m_bEdit);
    			returnIntent.putExtra("phone1",m_Phone1);
    			returnIntent.putExtra("phone2",m_Phone2);
    			returnIntent.putExtra("type",1);
				returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(RESULT_OK,returnIntent); 
   		    	finish();
        }
        else if (MidaLinApp.m_iYesNoID == MidaLinApp.enYesNoID_2)
        {
        	finish();
        }
    }

    
    public void onNoButtonClick(View view) 
    {
    	app.DoCloseYesNoDlg();

    }
    
    
    public void onDeleteButtonClick(View view) 
    {
		String strTitle = getResources().getString(R.string.delete_phone_key);
		String strQ = getResources().getString(R.string.delete_phone_key_text);
		// Nothing is deleted here; the deletion is only signalled when Yes is pressed in the
		// dialog.
		app.getYesNoWithExecutionStop(strTitle, strQ, MidaLinApp.enYesNoID_1, this);
		return;
    }
    
    
    public void DoExit(int keyCode, KeyEvent event)
    {
    	String name = nameCtrl.getText().toString();
    	String password = passwordCtrl.getText().toString();
    	// In add mode the screen closes quietly only if both untrimmed fields are empty. In edit
    	// mode it does so only if name and password exactly match the stored record. Every other
    	// case asks for confirmation using enYesNoID_2.
    	if (!m_bEdit)
    	{
    		if (name.length() < 1 && password.length() < 1)
    		{
    			ExitNow(keyCode, event);
    			return;
    		}
    	}
    	else
    	{
    		if (m_pComputer != null)
    		{
    			String strCurName = m_pComputer.getName();
    			String strCurPass = m_pComputer.getPassword();
    	    	if (name.equals(strCurName) && password.equals(strCurPass))
        		{
        			ExitNow(keyCode, event);
        			return;
        		}    			
    		}
    	}
    		String strTitle = getResources().getString(R.string.back);
    		String strQ = getResources().getString(R.string.exit_configuration);
    		app.getYesNoWithExecutionStop(strTitle, strQ, MidaLinApp.enYesNoID_2, this);
    		return;
    }
    
    public void ExitNow(int keyCode, KeyEvent event)
    {
    	finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back is consumed, so DoExit alone decides whether the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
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
  	 
  	public static int getImageId(Context context, String imageName) 
  	{
  	    // Returns 0 when no drawable with that name exists in this package.
  	    return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
  	}
  	
  	
  	/**
  	 * Results from any activity started from here are ignored.
  	 */
  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// Do nothing
  		return;
  	}
    
      	  
}
