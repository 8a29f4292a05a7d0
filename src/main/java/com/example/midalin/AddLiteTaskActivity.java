/*
 * Lets the user arm a shutdown task for the entry whose key arrives in the launch intent. onCreate
 * reads the intent extras, checks the "always" radio button by default and fills in localized
 * texts. The save button builds a TableDatas record, derives a matching TableTask from it, hands
 * both to the application object, returns RESULT_OK with the task name and finishes. The Back key
 * does not close the screen directly; it opens the application's yes/no dialog, and
 * onYesButtonClick finishes only when that dialog carries enYesNoID_1.
 */
package com.example.midalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midalin.pro.R;

public class AddLiteTaskActivity extends Activity {


	private MidaLinApp app;
	private Integer m_ID = -1;
	private Integer m_iType = 0;
    private MyDatabaseHelper m_dbHelper = null;
    private EditText nameCtrl = null;	
    private String m_Key = "";
    private String m_Name = "";
	boolean bExit = false;
	boolean m_bInAction = false;
	private TableComputers gItem = null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_addlitetask);
	    app = (MidaLinApp) this.getApplication();
	    m_dbHelper = app.getDatabase();
	    Intent data = getIntent();
	    if (data != null)
	    {
		    String strID = data.getStringExtra("ID");
		    // Precondition: the launching intent must carry "ID" as a decimal string, since
		    // Integer.parseInt throws on a missing or non-numeric value and onCreate would fail
		    // here.
		    m_ID = Integer.parseInt(strID);   		
		    m_Key = data.getStringExtra("key");
		    m_Name = data.getStringExtra("name");
		    // The type falls back to 0 when the extra is absent.
		    m_iType = data.getIntExtra("type", 0);
	    }
  	    // Both calls look up views, so they depend on setContentView having run above.
  	    InitActivity();
		UpdateLanguage();
	}

	public void UpdateLanguage()
	{
		TextView proCtrl = findViewById(R.id.Logo_TitleMain);
		TextView mainproCtrl = findViewById(R.id.mainPro);
		Resources myResources = getResources();
		TextView tvMaintitle = findViewById(R.id.maintitle);
		TextView tvMainWarning = findViewById(R.id.mainwar);
		RadioButton rb1 = findViewById(R.id.radioGroup3Button1);
		RadioButton rb2 = findViewById(R.id.radioGroup3Button2);

		Button saveCtrl = findViewById(R.id.saveButton);
		TextView cbTxt = findViewById(R.id.checknotfy);
		     
		cbTxt.setText(myResources.getString(R.string.display_notification));
		
	    tvMaintitle.setText(myResources.getString(R.string.lite_add_task_title));
	    tvMainWarning.setText(myResources.getString(R.string.computer_response));

	    rb1.setText(myResources.getString(R.string.task_just_once));
	    rb2.setText(myResources.getString(R.string.task_always));
	    
	    String strPro = myResources.getString(R.string.pro_comp_task_warning);
	    mainproCtrl.setText(strPro);

	    
	    String add_task = myResources.getString(R.string.add_task);
	    proCtrl.setText(add_task);
		     
		saveCtrl.setText(myResources.getString(R.string.task_activate));
	    
	}


    public void InitActivity()
    {
    	nameCtrl = findViewById(R.id.strname);
    	RadioButton rbAlways = findViewById(R.id.radioGroup3Button2);
    	// This default decides the task's handle type: onSaveButtonClick keeps TerminateNow only
    	// when this button is unchecked.
    	rbAlways.setChecked(true);
    	
    }
    
    public void DoEnableCtrl(boolean bEnabled)
    {
    }

    
    public void onSaveButtonClick(View view) 
    {
    	// m_bInAction turns away a second tap while a save is in progress; it is cleared again
    	// just before finish().
    	if (m_bInAction)
    		return;
    	
    	CheckBox checkShutDown = findViewById(R.id.checkboxSelect2);
    	m_bInAction = true;
    	long curTime = System.currentTimeMillis();
    	String name = "Shutdown";
    	String desc = "Shutdown in:";
    	
    	String language = MidaLinApp.getLanguage();
    	// compareToIgnoreCase returns 0 only for equal text, so both "he" and "HE" select the
    	// Hebrew description.
    	int iLang = language.compareToIgnoreCase("he");
    	if (iLang == 0)
    	{
    		desc = "כיבוי בעוד:";
    	}
	   	int iShow = checkShutDown.isChecked() ? 1 : 0;
    	// With the notification box unchecked, iShow is 0 and desc becomes the literal text
    	// "null", not a Java null.
    	if (iShow == 0)
    		desc = "null";
    	TableDatas newItem = new TableDatas(0, m_Key, name, MidaLinApp.enType_ShutDown, iShow, desc, "null" , app.getOwnerFullPhone(), curTime, 0, 0);
    	// The task copies type ID, process ID and process name from newItem, so it must be built
    	// after newItem. It starts as enHandleType_TerminateNow; for example, "just once" keeps
    	// TerminateNow, while "always" switches it to TerminateAlways below.
    	TableTask taskItem = new TableTask(0, m_Key, app.getOwnerFullPhone(), newItem.getTypeID(), newItem.getProcessID(), newItem.getProcessName(), MidaLinApp.enHandleType_TerminateNow, curTime, 0L, 0L, 0L);
    	RadioButton rbOnce = findViewById(R.id.radioGroup3Button1);
    	RadioButton rbAlways = findViewById(R.id.radioGroup3Button2);

    	
    	if (rbAlways.isChecked())
    	{
    		taskItem.SetHandleID(MidaLinApp.enHandleType_TerminateAlways);
    	}
    	
    	// The handle type has to be final before this call, because both records are handed over
    	// here.
    	app.DefineNewTask(newItem, taskItem);
    	{
							Intent returnIntent = new Intent();
							returnIntent.putExtra("name", name);
							returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							setResult(RESULT_OK,returnIntent); 
            	
    	}
		m_bInAction = false;
		finish();
    	
    }
    
    public void onVoicimClick(View view) 
    {
    }

    
    

    public void onYesButtonClick(View view) 
    {
    	app.DoCloseYesNoDlg();
    	// m_iYesNoID is static state on the application that records which dialog is open; DoExit
    	// opens it with enYesNoID_1, so Yes closes the screen without setting a result.
    	if (MidaLinApp.m_iYesNoID == MidaLinApp.enYesNoID_1)
    	{
        	
    		finish();
        }
    }

    
    public void onNoButtonClick(View view) 
    {
    	app.DoCloseYesNoDlg();

    }
    
    
    public void DoExit(int keyCode, KeyEvent event)
    {
    		String strTitle = getResources().getString(R.string.back);
    		String strQ = getResources().getString(R.string.exit_task);
    		app.getYesNoWithExecutionStop(strTitle, strQ, MidaLinApp.enYesNoID_1, this);
    		return;
    }
    
    public void ExitNow(int keyCode, KeyEvent event)
    {
    	finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Returning true consumes Back, so the default finish is skipped and the confirmation
        // dialog decides instead.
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
  	    // getIdentifier looks up "drawable/<name>" in this package and returns 0 when no such
  	    // resource exists.
  	    return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
  	}
  	
  	
  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// Do nothing
  		return;
  	}
    
      public void btnProVersion_Click(View view) 
      {
   		 // The URL comes from the application object and opens in whatever activity handles
   		 // ACTION_VIEW.
   		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getProversionURL()));
   		 startActivity(browserIntent);    		
      }
      
  	  	  
}
