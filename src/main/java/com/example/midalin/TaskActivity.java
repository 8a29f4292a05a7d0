/*
 * Shows the task list for one computer, which is chosen by the "key" extra of the starting intent.
 * onCreate loads the computer record and then calls InitComputerData, which copies that computer's
 * local data rows into m_pDatas. It then calls InitData, which reads task XML from the server
 * through the app, filters every entry against m_pDatas and the clock, sorts what is kept newest
 * first and binds it to the list. InitComputerData must run first, because the terminate-now
 * filter reads m_pDatas. The yes/no dialog is shared through the static MidaLinApp.m_iYesNoID and
 * leads either to deleting all tasks or to opening an add-task form. Add-form results and a
 * shutdown broadcast, which is received only between onResume and onPause, both trigger InitData
 * again.
 */
package com.example.midalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.midalin.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//**************************************************************************************************
//**************************************************************************************************
public class TaskActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Application object that supplies the database, the server task reads, task removal and the
	 * yes/no dialog.
	 */
	private MidaLinApp app = null;
	
	private MyDatabaseHelper m_dbHelper = null;
	/**
	 * Backing list of the adapter: the server tasks that passed the filters in InitData, rebuilt
	 * on every call. Row positions index this list after sorting.
	 */
	public ArrayList<TableTask> m_pOrders = new ArrayList<TableTask>(); 
	/**
	 * Looked up in onCreate by registration key and dereferenced straight away for the title and
	 * the type.
	 */
	private TableComputers m_pComputer = null;
    private ListView listView = null;
    /**
     * Registration key from the "key" extra; it selects the database rows and the server tasks,
     * and it is passed on to the add-task forms.
     */
    private String m_Key = "";
    private String m_Name = "";
    /**
     * Computer type; the value 1 selects the phone wording and the phone variants of the add-task
     * forms.
     */
    private Integer m_iType = 0;
    /**
     * Local data rows of this computer; InitData checks them to decide whether a terminate-now
     * task is still needed.
     */
    public ArrayList<TableDatas> m_pDatas = new ArrayList<TableDatas>(); 
	/**
	 * Number of tasks shown after the last InitData; zero disables the delete button and triggers
	 * the add prompt in onCreate.
	 */
	private int mCount = 0;
	private long mLastMinute = 0;
	Button m_deleteBtn = null;
	TextView m_TitleText = null;
	AdView mAdView = null;
	AdRequest adRequest = null;
	private ListAdapter mAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);            // set the content of the Activity
        
		app = (MidaLinApp)getApplication();
		listView = findViewById(R.id.ListViewId);
        m_dbHelper = app.getDatabase();
        
        Intent data = getIntent();
        if(data != null) {
        	m_Key = data.getStringExtra("key");
        	m_Name = data.getStringExtra("name");
        	// The computer returned here is used without a null check, so the key must match a
        	// stored computer.
        	m_pComputer = m_dbHelper.getComputerByRegKey(m_Key);
        	
        	String strName = m_pComputer.getName();
        	// The title shows the name, with the registration key on a second line.
        	strName += ("\n" + m_pComputer.getRegistartionKey());
        	TextView title = findViewById(R.id.title);
        	title.setText(strName);
        	
        	// Kept so that later add-task requests open the form matching the device type.
        	m_iType = m_pComputer.getTypeID();
        }
        
        m_deleteBtn = findViewById(R.id.btnDelete);
        // The button stays disabled and grey until InitData finds at least one task.
        m_deleteBtn.setEnabled(false);
        m_deleteBtn.setTextColor(Color.GRAY);
        
        m_TitleText = findViewById(R.id.message);
        
        // Create the AdMob AdView
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        // The ad unit id comes from the app's stored banner preferences rather than from a
        // constant.
        mAdView.setAdUnitId(MidaLinApp.readBannerPrefs(4));
        
        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        RelativeLayout adContainer = findViewById(R.id.adView123);
        adContainer.addView(mAdView);
        
        // Create an ad request.
        adRequest = new AdRequest.Builder().build();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Local rows are loaded before the server tasks because InitData's terminate-now filter
		// compares against m_pDatas.
		InitComputerData();
		InitData();
		UpdateLanguage();
		
		// With no tasks, the user is asked whether to add one; enYesNoID_2 makes onYesButtonClick
		// open the add-task form. The question ends with phone wording for type 1 and computer
		// wording otherwise.
		if(mCount == 0) {
			String strTitle = getResources().getString(R.string.no_tasks_activated);
	        String strTxt = getResources().getString(R.string.add_tasks_q);
	        strTxt += " ";
	        strTxt += (m_pComputer.getTypeID() == 1)?getResources().getString(R.string.phone_q):getResources().getString(R.string.comp_q);
			app.getYesNoWithExecutionStop(strTitle, strTxt, MidaLinApp.enYesNoID_2, this);
		}

	}

	/**
	 * Row clicks are ignored here; the row actions are handled by the btn*_Click methods.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	//**********************************************************************************************
	// Set the texts of the title and the buttons
	//**********************************************************************************************
	public void UpdateLanguage() {
		// Strings are resolved at call time, so calling this again applies the current locale's
		// resources.
		TextView nameCtrl1 = findViewById(R.id.Logo_TitleMain);
		Button btnCtrl1 = findViewById(R.id.btnAddTask);
		Button btnCtrl2 = findViewById(R.id.btnDelete);
		
        String tasksname = getResources().getString(R.string.tasksname);
        nameCtrl1.setText(tasksname);
        btnCtrl1.setText(getResources().getString(R.string.add_task_btn));
        btnCtrl2.setText(getResources().getString(R.string.del_task_btn));
	}
	
	public void AddNewCategory(TableComputers item) {}

	//**********************************************************************************************
    //-----------------------------------------------------------------------------------------------
	// Init data list of this computer from Database
    //-----------------------------------------------------------------------------------------------
	//**********************************************************************************************
	public void InitComputerData() {
		// Cleared first so that repeated calls do not append duplicate rows.
		m_pDatas.clear();
		// Stays true for a null cursor or zero rows, which skips the read loop and leaves m_pDatas
		// empty.
		boolean bDBEmpty = true;
		Cursor c = m_dbHelper.getDatas(m_Key);
		if(c != null) {
	    	int iSize = c.getCount();
	    	if(iSize > 0) 
	    		bDBEmpty = false;
	    }
		
    	try {
			if((bDBEmpty != true) && (c != null)) {
		        while (c.moveToNext()) {
		        	// Column indices are looked up again for each row; a missing column makes the
		        	// following get call throw, which the catch below absorbs.
		        	int index1 = c.getColumnIndex(MyDatabaseHelper.Data_Index);
		        	int index2 = c.getColumnIndex(MyDatabaseHelper.Data_Owner_Phone);
		        	int index3 = c.getColumnIndex(MyDatabaseHelper.Data_Registration_Key);
		        	int index4 = c.getColumnIndex(MyDatabaseHelper.Data_Computer_Name);
		        	int index5 = c.getColumnIndex(MyDatabaseHelper.Data_Type_ID);
		        	int index6 = c.getColumnIndex(MyDatabaseHelper.Data_Process_ID);
		        	int index7 = c.getColumnIndex(MyDatabaseHelper.Data_Process_Name);
		        	int index8 = c.getColumnIndex(MyDatabaseHelper.Data_Process_Description);
		        	int index9 = c.getColumnIndex(MyDatabaseHelper.Data_Time);
		        	int index10 = c.getColumnIndex(MyDatabaseHelper.Data_Read);
		        	int index11 = c.getColumnIndex(MyDatabaseHelper.Data_Deleted);
		        	
		        	int iUserIndex = c.getInt(index1);
		        	int itypeID = c.getInt(index5);
		        	int iProcessID = c.getInt(index6);
		        	long iTime = c.getLong(index9);
		        	int iRead = c.getInt(index10);
		        	int iDeleted = c.getInt(index11);
		        	
		        	// The argument order differs from the column order: key, computer name, type,
		        	// process id, process name, description, owner phone, time, read flag, deleted
		        	// flag.
		        	TableDatas item = new TableDatas(iUserIndex, c.getString(index3), c.getString(index4), itypeID, iProcessID, 
		        		c.getString(index7), c.getString(index8), c.getString(index2), iTime, iRead, iDeleted);
		        	m_pDatas.add(item);
		        } //****** while
			} 
		} catch (Exception e) {
			// An exception while reading leaves m_pDatas holding the rows added so far.
		} finally {
			// The cursor is closed on every path, including after an exception.
			if(c != null)
				c.close();
		}
        
	}
	
	//**********************************************************************************************
    //-----------------------------------------------------------------------------------------------
	// Init tasks list of this computer from the server
    //-----------------------------------------------------------------------------------------------
	//**********************************************************************************************
	public void InitData() {	
		hideSoftKeyboard();
		// Old tasks are dropped so the list reflects only this server reply.
		if(m_pOrders != null) {
			if(m_pOrders.size() > 0)
				m_pOrders.clear();
		}
		
		// Raw server reply, parsed as XML below.
		String sReturn = app.ReadTasksFromServer(m_Key);
		
		// A reply containing "<html" or shorter than 10 characters is treated as having no tasks.
		// The list then stays empty but is still bound, so the screen shows "no tasks".
		if((sReturn.contains("<html") != true) && (sReturn.length() >= 10)) {	
	     	Document doc = null;
	     	
	    	try {
				doc = XMLfunctions.XMLfromString(sReturn);
		
				//****** checking for null
				if(doc != null) {		    	
			    	// getting all nodes by name
			    	NodeList nodes = doc.getElementsByTagName("computer");
					
		            //****** looping through the tasks
					int iLength = nodes.getLength();
			    	for (int i = 0; i < iLength; i++){
			    		Element e = (Element)nodes.item(i);
			    		String strTaskID = XMLfunctions.getValue(e, "id");
				    	     		
			    		String strCompKey = XMLfunctions.getValue(e, "computerkey");
				    		
				    	String strUpdateTime = XMLfunctions.getValue(e, "updatetime");
			    		String strType_ID = XMLfunctions.getValue(e, "typeid");
			    		String strProc_ID = XMLfunctions.getValue(e, "processid");
			    		String strName = XMLfunctions.getValue(e, "procname");
				    	String strPhone = XMLfunctions.getValue(e, "changedbyphone");
				    	String strHandleType = XMLfunctions.getValue(e, "handletype");
				    	String strTimeStart = XMLfunctions.getValue(e, "timestart");
				    	String strTimeEnd = XMLfunctions.getValue(e, "timeend");
				    	String strDuration = XMLfunctions.getValue(e, "duration");
				    					    	
				    	// Parsing rules: an empty field counts as 0. Id and type must be at least
				    	// 1, and the process id, handle type, times and duration must not be
				    	// negative, otherwise the entry is skipped. A non-numeric field throws
				    	// NumberFormatException, which is caught outside the loop, so the rest of
				    	// the reply is abandoned while tasks already added are kept.
				    	int iTaskId = 0;
				    	if(strTaskID.length() > 0)
				    		iTaskId = Integer.parseInt(strTaskID);
				    			
				    	if(iTaskId < 1)
				    		continue;

				    	int iTypeId = 0;
				    	if(strType_ID.length() > 0)
				    		iTypeId = Integer.parseInt(strType_ID);
				    		
				    	if(iTypeId < 1)
				    		continue;				    	
				    		
				    	int iProcessId = 0;
				    	if(strProc_ID.length() > 0)
				    		iProcessId = Integer.parseInt(strProc_ID);
				    		
				    	if(iProcessId < 0)
				    		continue;
				    		
				    	int iHandleTypeId = 0;
				    	if(strHandleType.length() > 0)
				    		iHandleTypeId = Integer.parseInt(strHandleType);
				    		
				    	if(iHandleTypeId < 0)
				    		continue;
				    		
				    	long iUpdatedTime = 0;
				    	if(strUpdateTime.length() > 0)
				    		iUpdatedTime = Long.parseLong(strUpdateTime);
				    		
				    	if(iUpdatedTime < 0)
				    		continue;
				    		
				    	long iStart = 0;
				    	if(strTimeStart.length() > 0)
				    		iStart = Long.parseLong(strTimeStart);
				    			
				    	if(iStart < 0)
				    		continue;
				    		
				    	long iEnd = 0;
				    	if(strTimeEnd.length() > 0)
				    		iEnd = Long.parseLong(strTimeEnd);
		    			
				    	if(iEnd < 0)
				    		continue;
				    		
				    	long iDuration = 0;
				    	if(strDuration.length() > 0)
				    		iDuration = Long.parseLong(strDuration);
				    			
				    	if(iDuration < 0)
				    		continue;
				    		
				    	int iType = -1;
				    	if(strType_ID.length() > 0)
				    		iType = Integer.parseInt(strType_ID);
				    		
				    	if(iType < 0)
				    		continue;
				    		
				    	boolean bAdd = true;
				    	// A terminate-now task is dropped when a local row marked deleted matches
				    	// it. For example, a task for process 42 "notepad" is dropped if a deleted
				    	// row has process id 42 and the name "notepad".
				    	if(iHandleTypeId == MidaLinApp.enHandleType_TerminateNow) {
				    		for(int j = 0; j < m_pDatas.size(); j++) {
				    			TableDatas compItem = m_pDatas.get(j);
				    			if(compItem.getIsDeleted() == 1) {
				    				// Any deleted shutdown row suppresses every terminate-now
				    				// task, whatever its process.
				    				if(compItem.getTypeID() == MidaLinApp.enType_ShutDown) {
				    					bAdd = false;
				    					break;
				    				}
				    				else {
				    					if(compItem.getProcessID() == iProcessId) {
				    						if(compItem.getProcessName().contentEquals(strName)) {
				    							bAdd = false;
				    							break;
				    						}
				    					}
				    				}
				    			}
				    		}
				    	}

				    	// Duration tasks expire at update time plus duration, compared with
				    	// currentTimeMillis in milliseconds. For example, updated 1,000,000 plus
				    	// duration 60,000 expires once the clock passes 1,060,000.
				    	if(iHandleTypeId == MidaLinApp.enHandleType_Duration) {
				    		long curTime = System.currentTimeMillis();
				    		long expiryTime = iUpdatedTime + iDuration;
				    		if(curTime > expiryTime)
				    			bAdd = false;
				    	}
				    	
				    	// Built with local index 0 and the owner's phone from the app; the
				    	// server's task id is attached on the next line.
				    	TableTask pOrder = new TableTask(0, strCompKey, app.getOwnerFullPhone(), iTypeId, iProcessId, strName, 
				    		iHandleTypeId, iUpdatedTime, iStart, iEnd, iDuration);
				    	pOrder.SetTaskIDOnServer(iTaskId);
				    	// Filtered tasks are not just hidden: they are handed to app.RemoveTask.
				    	if(bAdd == true)
				    		m_pOrders.add(pOrder);
				    	else
				    		app.RemoveTask(pOrder);
			    	} //****** for (int i = 0; i < ...
		    	}
	    	}
	    	catch(NumberFormatException nfe) {}
		}
    	
  		// Sort the data specifying the comparator.
       	Collections.sort(m_pOrders, new CustomDataComparator());		
		
		// A fresh adapter is created on every reload, with this activity passed to the row views.
		mAdapter = new ListTaskItem(this, R.layout.list_task, m_pOrders, this);
		listView.setAdapter(mAdapter);		
				
		// Update number of orders
		mCount = m_pOrders.size();
		String strTxt = "";
		// The title is formatted with the task count, and the delete button is enabled only when
		// the count is above zero.
		if(mCount > 0) {
			m_deleteBtn.setEnabled(true);
			m_deleteBtn.setTextColor(Color.BLACK);
			strTxt = getResources().getString(R.string.tasks_activated, mCount);
			m_TitleText.setText(strTxt);
		}
		else {
			m_deleteBtn.setEnabled(false);
			m_deleteBtn.setTextColor(Color.GRAY);
	        strTxt = getResources().getString(R.string.no_tasks_activated);
	        m_TitleText.setText(strTxt);
			
		}
	}
	
	//**********************************************************************************************
	// YES clears the task list or opens the add task form
	//**********************************************************************************************
	public void onYesButtonClick(View v) {
    	// The dialog is closed before acting on the answer.
    	app.DoCloseYesNoDlg();
    	// m_iYesNoID is a static field on MidaLinApp and tells which dialog was answered.
    	// enYesNoID_1 comes from btnDelete_Click and removes every listed task, then reloads.
    	if(MidaLinApp.m_iYesNoID == MidaLinApp.enYesNoID_1) {
			// Each listed task is removed through the app. The UI is then reset to empty, and
			// InitData rebuilds it from whatever the server still returns.
			for(int j = 0; j < m_pOrders.size(); j++) {
				TableTask pOrder = m_pOrders.get(j);
				if(pOrder != null) {
					app.RemoveTask(pOrder);
				}
			} //****** for(int j = 0; ...
        
			mCount = 0;
			m_deleteBtn.setEnabled(false);
			m_deleteBtn.setTextColor(Color.GRAY);
	        String strName = getResources().getString(R.string.no_tasks_activated);
	        m_TitleText.setText(strName);
	        InitData();
        }
    	
        // This branch, from the onCreate prompt, opens the same add-task form as
        // btnAddOrder_Click. The static lite flag chooses lite or pro, and type 1 chooses the
        // phone variant.
        if(MidaLinApp.m_iYesNoID == MidaLinApp.enYesNoID_2) {
        	Intent intent;
			
			if(MidaLinApp.m_bLiteVersion)  {
				intent = new Intent(this, 
					(m_iType.intValue() == 1) ? AddLitePhoneTaskActivity.class : AddLiteTaskActivity.class);		
			}
			else {
				intent = new Intent(this, 
					(m_iType.intValue() == 1) ? AddProPhoneTaskActivity.class : AddProTaskActivity.class);		
			}
			// The form receives "ID" as the string "0", together with the key, the name and the
			// type as an Integer; request code 102 is handled in onActivityResult.
			intent.putExtra("ID", "0");
			intent.putExtra("key", m_Key);
			intent.putExtra("name", m_Name);
			intent.putExtra("type", m_iType);
			startActivityForResult(intent, 102); 
        }
    } //****** onYesButtonClick

	//**********************************************************************************************
	// NO just closes the dialog
	//**********************************************************************************************
	public void onNoButtonClick(View v) {
    	app.DoCloseYesNoDlg();
    }

	//**********************************************************************************************
	//**********************************************************************************************
	public void btnDelete_Click(View v) {
    	// With nothing listed there is nothing to delete, so no dialog is shown.
    	if(mCount == 0)
    		return;
    	
        String strTitle = getResources().getString(R.string.delete_task_list);
        String strQ = getResources().getString(R.string.delete_task_list_text);
        
		// enYesNoID_1 routes the Yes answer to the delete-all branch of onYesButtonClick.
		app.getYesNoWithExecutionStop(strTitle, strQ, MidaLinApp.enYesNoID_1, this);
	}
	
	//**********************************************************************************************
	//**********************************************************************************************
	public void btnAlarm_Click(View v) {
    	
    	ImageButton btnButton = (ImageButton)v;
    	// The button's view id is used as the list position of its row.
    	int iItemPositionId = btnButton.getId();
        
    	ListView listView = findViewById(R.id.ListViewId);
    	TableDatas pData = (TableDatas)listView.getItemAtPosition(iItemPositionId);
    	if(pData != null) {
    		if(pData.getTypeID() == MidaLinApp.enType_NewURL) {
    			String url = pData.getProcessName();
                if(!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            	startActivity(browserIntent);
    		}
    	}
    }
	
    protected void DisplayDetails(TableComputers pComputer) {
    }
    
	//**********************************************************************************************
	//**********************************************************************************************
	public void btnTitleEdit_Click(View v) {
    	
    	TextView txtButton = (TextView)v;
    	// Same position-from-id lookup and URL opening as btnAlarm_Click, started from the row's
    	// title text.
    	int iItemPositionId = txtButton.getId();
        
    	ListView listView = findViewById(R.id.ListViewId);
    	TableDatas pData = (TableDatas)listView.getItemAtPosition(iItemPositionId);
    	if(pData != null) {
    		if(pData.getTypeID() == MidaLinApp.enType_NewURL) {
    			String url = pData.getProcessName();
                if(!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            	startActivity(browserIntent);
    		}
    	}
    }
    
	//**********************************************************************************************
	//**********************************************************************************************
	public void btnEdit_Click(View v) {
    	
    	ImageButton btnButton = (ImageButton)v;
    	// Same position-from-id lookup and URL opening as btnAlarm_Click, started from the edit
    	// button.
    	int iItemPositionId = btnButton.getId();
        
    	ListView listView = findViewById(R.id.ListViewId);
    	TableDatas pData = (TableDatas)listView.getItemAtPosition(iItemPositionId);

    	if(pData != null) {
    		if(pData.getTypeID() == MidaLinApp.enType_NewURL) {
    			String url = pData.getProcessName();
                if(!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            	startActivity(browserIntent);
    		}
    	}
    }
	
    //**********************************************************************************************
    //**********************************************************************************************
    public View getViewByPosition(int position, ListView listView) {
        // Visible rows return their attached child; other positions get a new, unattached view
        // from the adapter. For example, with first visible 5 and 4 children, positions 5 to 8 are
        // visible and position 7 maps to child 2.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        View view;
        if (position < firstListItemPosition || position > lastListItemPosition )
              view = listView.getAdapter().getView(position, null, listView);
        else {
              final int childIndex = position - firstListItemPosition;
              view = listView.getChildAt(childIndex);
        }
    	return view;
    }    
    
    //**********************************************************************************************
    // Helper method to return the ID of an image from the res/drawables folder
    //**********************************************************************************************
    public static int getImageId(Context context, String imageName) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }
    
    //**********************************************************************************************
    //**********************************************************************************************
    private void updateItemAtPosition(TableComputers item) {
    }

	//**********************************************************************************************
    //**********************************************************************************************
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
        if (requestCode == 100) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Of these extras, only the delete flag leads to action here: when it is true the
                // list is reloaded.
                String name = data.getStringExtra("name");
                String password = data.getStringExtra("password");
                String description = data.getStringExtra("description");
                int id = data.getIntExtra("id", 0);
                boolean bDelete = data.getBooleanExtra("delete", false);
                if(bDelete == true) {
	        		InitData();
                	return;
                }
            }
        }
        
        // Request 102 comes from the add-task forms; a successful result reloads the list, and a
        // cancel leaves it as it is.
        if(requestCode == 102) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                InitData();		
            }
        }
	}
	
    //**********************************************************************************************
    //**********************************************************************************************
	public void btnAddOrder_Click(View v) {	
		Intent intent;
		
		// Same form selection and extras as the enYesNoID_2 branch of onYesButtonClick.
		if(MidaLinApp.m_bLiteVersion)  {
			intent = new Intent(this, 
				(m_iType.intValue() == 1) ? AddLitePhoneTaskActivity.class : AddLiteTaskActivity.class);		
		}
		else {
			intent = new Intent(this, 
				(m_iType.intValue() == 1) ? AddProPhoneTaskActivity.class : AddProTaskActivity.class);		
		}
		
		intent.putExtra("ID", "0");
		intent.putExtra("key", m_Key);
		intent.putExtra("name", m_Name);
		intent.putExtra("type", m_iType);
		startActivityForResult(intent, 102); 
	}
	    
    //**********************************************************************************************
    //**********************************************************************************************
	public void btnAdd_Click(View v) {
    }
    
    /**
     * Created on the activity's thread, so the runnables it posts run on that thread.
     */
    private Handler customHandler = new Handler();  
    private newMessage messageReceiver = new newMessage();  
	
	  //*************************************************************************************
	  //---------------------------------------------------------------------------------
	  // Timer 
	  //---------------------------------------------------------------------------------
	  //*************************************************************************************
	private Runnable updateTimerThread = new Runnable() {
	    // Re-posts itself every 1000 ms until app.IsAfterInit returns true, then stops.
	    public void run() {
	        // Check if after download of data
	        if(app.IsAfterInit() == true) {
	        	// WE ARE DONE
	        	return;
	        }
	        else
		        customHandler.postDelayed(this, 1000);
	    }
	};
	
	private Handler MyAlertHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
		 }
	};	

	//---------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------
	public void btnPlay_Click(View v) {
		// The position is read from the id of an ImageButton or a TextView; any other view keeps
		// -1 and does nothing.
		int iItemPositionId = -1;
    	if(v instanceof ImageButton) {
	    	ImageButton btnButton = (ImageButton)v;
	    	iItemPositionId = btnButton.getId();
    	}
    	else if(v instanceof TextView) {
	    	TextView txtButton = (TextView)v;
	    	iItemPositionId = txtButton.getId();
    	}

    	if(iItemPositionId >= 0) {
	    	ListView listView = findViewById(R.id.ListViewId);
	    	TableTask pOrder = (TableTask)listView.getItemAtPosition(iItemPositionId);
	    	if(pOrder != null) {
				// Removes just this task and then reloads the list from the server.
				app.RemoveTask(pOrder);
	    		InitData();
	    	}
    	}
    }
	
    //*************************************************************************
    // Overrided method for the Broadcast
    //*************************************************************************
    public class newMessage extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    }
    }	
    
	//***********************************************************************************************
	//***********************************************************************************************
	@Override 
	protected void onResume() {
	  // Receive broadcast messages
	  mAdView.loadAd(adRequest);
	  IntentFilter filter = new IntentFilter();
	  // From API 33 the receiver is registered as not exported, so only broadcasts from within the
	  // app reach it.
	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		  registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.HANDLE_NEW_NOTIFICATION), 
			  Context.RECEIVER_NOT_EXPORTED);
	  }
	  else {
		  // Registering in onResume pairs with unregistering in onPause, so notifications are
		  // handled only while the screen is in front.
		  registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.HANDLE_NEW_NOTIFICATION));
	  }
	  
	  super.onResume();
	}

	//***********************************************************************************************
    // pause activity
	//***********************************************************************************************
	@Override 
	protected void onPause() {
	  // Stop receiving broadcast messages
	  unregisterReceiver(mHandleMessageReceiver);
	  super.onPause();
	}

	  //*********************************************************************************************
	  // Receive task notifications
	  //*********************************************************************************************
	  private final BroadcastReceiver	mHandleMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      // Reads the int "message" extra; only shutdown notifications are acted on.
	      int iType = intent.getExtras().getInt("message");
	      if(iType == MidaLinApp.enType_ShutDown) {
	    		// First find and delete all previously created shutdown tasks from the list
	    		for(int j = 0; j < m_pOrders.size(); j++) {
	    			TableTask taskItem = m_pOrders.get(j);
	    			if(taskItem.getTypeID() == iType) {
	    				if((iType == MidaLinApp.enType_ShutDown) && (taskItem.getHandleID() == MidaLinApp.enHandleType_TerminateNow)) {
		    				app.RemoveTask(taskItem);
	    				}
	    			}
	    		}
	    		
	    		InitData();
				// InitData has already installed a new adapter, so this notifies that new one; the
				// cast assumes ListTaskItem is an ArrayAdapter.
				ArrayAdapter<TableTask> mAdapter = (ArrayAdapter<TableTask>)listView.getAdapter();
				mAdapter.notifyDataSetChanged();
	    	}
	    }
	  }; //***** BroadcastReceiver   
    
    //*************************************************************************************
	//*************************************************************************************
  	public class CustomDataComparator implements Comparator<TableTask> {
    		/**
    		 * Orders by report time in whole seconds, descending. For example, o1 at 1000 s and o2
    		 * at 2000 s gives a positive result, so o2 comes first.
    		 */
    		@Override
		    public int compare(TableTask o1, TableTask o2) {
      			// Here compare will be first division in seconds then integer will be big enough
		       return (int)(o2.getReportTime() / 1000) - (int)(o1.getReportTime() / 1000);
    		}
  	}
  	
  	//*******************************************************************************************
  	// Close the soft keyboard
  	//*******************************************************************************************
  	public void hideSoftKeyboard() {
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if(getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = 
				(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(), 0);
		}
	}  	
  	
  	
	//*************************************************************************************
	// Back key closes the activity
	//*************************************************************************************
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
 
        // Back finishes the activity and reports the key as consumed; every other key goes to the
        // default handling.
        boolean bRet = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        else {
        	bRet = super.onKeyDown(keyCode, event);
        }
        
        return bRet;
    }
}
