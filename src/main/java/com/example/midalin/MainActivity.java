/*
 * Lists the stored computers and phones and sends each one to its task, edit or configuration
 * screen. onResume rebuilds the app-wide m_pComputers list and the report list from the database,
 * then gives both to the list adapter. Tapping an entry keeps it in m_pComputer and opens an
 * action dialog whose list uses this activity as its click listener; the parent view tells the two
 * clicks apart. The add, edit and configuration screens are started with request code 100, and
 * onActivityResult writes their results to the database before onResume shows the list again.
 */
package com.example.midalin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midalin.pro.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * The launcher: lists the stored computers and phones, adds them, and opens each one's actions.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {
	private MidaLinApp app = null;
	private MyDatabaseHelper m_dbHelper = null;
	private ListView listView = null;
	private TableComputers m_pComputer = null;
	private Dialog m_pActionDlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (MidaLinApp)getApplication();
		m_dbHelper = app.getDatabase();
		listView = findViewById(R.id.ListViewId);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so entries added, edited or deleted by the screens
		// started from here appear when the user comes back.
		InitComputers();
	}

	//**********************************************************************************************
	// The computers and phones of the database, with their reports for the unread counts
	//**********************************************************************************************
	public void InitComputers() {
		// m_pComputers is shared through the app object and is indexed by row position in
		// onItemClick, so it must match the list rows; clearing it first keeps a repeated call
		// from adding duplicates.
		app.m_pComputers.clear();
		Cursor c = m_dbHelper.getComputers();
		// A null cursor adds nothing, which leaves the list empty.
		while (c != null && c.moveToNext()) {
			app.m_pComputers.add(new TableComputers(c.getInt(c.getColumnIndex(MyDatabaseHelper.Computer_Index)),
				c.getInt(c.getColumnIndex(MyDatabaseHelper.Computer_ID)), c.getInt(c.getColumnIndex(MyDatabaseHelper.Computer_Owner_ID)),
				c.getInt(c.getColumnIndex(MyDatabaseHelper.Computer_Type_ID)), c.getString(c.getColumnIndex(MyDatabaseHelper.Computer_Registration_Key)),
				c.getString(c.getColumnIndex(MyDatabaseHelper.Computer_Name)), c.getString(c.getColumnIndex(MyDatabaseHelper.Computer_Password)),
				c.getString(c.getColumnIndex(MyDatabaseHelper.Computer_Description)), c.getString(c.getColumnIndex(MyDatabaseHelper.Computer_User_Phone)),
				c.getLong(c.getColumnIndex(MyDatabaseHelper.Computer_Last_Activity)), c.getLong(c.getColumnIndex(MyDatabaseHelper.Computer_Last_Check)),
				c.getString(c.getColumnIndex(MyDatabaseHelper.Computer_Block_Phone1)), c.getString(c.getColumnIndex(MyDatabaseHelper.Computer_Block_Phone2))));
		}
		if (c != null)
			c.close();
		ArrayList<TableDatas> pDatas = new ArrayList<TableDatas>();
		c = m_dbHelper.getDatas("");
		while (c != null && c.moveToNext()) {
			pDatas.add(new TableDatas(c.getInt(c.getColumnIndex(MyDatabaseHelper.Data_Index)), c.getString(c.getColumnIndex(MyDatabaseHelper.Data_Registration_Key)),
				c.getString(c.getColumnIndex(MyDatabaseHelper.Data_Computer_Name)), c.getInt(c.getColumnIndex(MyDatabaseHelper.Data_Type_ID)),
				c.getInt(c.getColumnIndex(MyDatabaseHelper.Data_Process_ID)), c.getString(c.getColumnIndex(MyDatabaseHelper.Data_Process_Name)),
				c.getString(c.getColumnIndex(MyDatabaseHelper.Data_Process_Description)), c.getString(c.getColumnIndex(MyDatabaseHelper.Data_Owner_Phone)),
				c.getLong(c.getColumnIndex(MyDatabaseHelper.Data_Time)), c.getInt(c.getColumnIndex(MyDatabaseHelper.Data_Read)), c.getInt(c.getColumnIndex(MyDatabaseHelper.Data_Deleted))));
		}
		if (c != null)
			c.close();
		// The adapter gets the same m_pComputers list object, so its rows line up with the indexes
		// that onItemClick reads.
		listView.setAdapter(new ListComputerItem(this, R.layout.list_computers, app.m_pComputers, pDatas, app));
	}

	public void btnAdd_Click(View v) {
		Intent intent = new Intent(this, AddComputerActivity.class);
		// Adding passes ID "0", while the action dialog passes "1" for an existing entry.
		intent.putExtra("ID", "0");
		startActivityForResult(intent, 100);
	}

	public void btnAddPhone_Click(View v) {
		Intent intent = new Intent(this, AddPhoneActivity.class);
		intent.putExtra("ID", "0");
		startActivityForResult(intent, 100);
	}

	//**********************************************************************************************
	// An entry opens its actions: its tasks, its edit screen and its configuration
	//**********************************************************************************************
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This activity listens to both the main list and the dialog's action list, so the parent
		// view shows which of the two was tapped.
		if (parent == listView) {
			m_pComputer = app.m_pComputers.get(position);
			// Type 1 picks the phone wording for all three actions; any other type gets the
			// computer wording.
			boolean bPhone = m_pComputer.getTypeID() == 1;
			ArrayList<TableActions> pActions = new ArrayList<TableActions>();
			pActions.add(new TableActions(R.drawable.img_task48, getString(bPhone ? R.string.menu_phone_open_tasks : R.string.menu_comp_open_tasks)));
			pActions.add(new TableActions(R.drawable.img_edit48, getString(bPhone ? R.string.menu_phone_edit_configuration : R.string.menu_comp_edit_configuration)));
			pActions.add(new TableActions(R.drawable.img_settings32, getString(bPhone ? R.string.menu_phone_configuration : R.string.menu_comp_configuration)));
			m_pActionDlg = new Dialog(this);
			m_pActionDlg.setContentView(R.layout.action_computer_dlg);
			ListView actionList = m_pActionDlg.findViewById(R.id.ListViewId);
			actionList.setAdapter(new ListActionItem(this, R.layout.useractionarraylist, pActions, app.getOwnerID(), app));
			actionList.setOnItemClickListener(this);
			m_pActionDlg.show();
			return;
		}
		// Only the action dialog reaches this point, and it exists only after an entry was tapped,
		// so m_pComputer is set. The dialog is dismissed before the next screen starts.
		m_pActionDlg.dismiss();
		Intent intent;
		// Positions follow the order in which the actions were added: 0 opens the tasks, 1 opens
		// the edit screen, and any other position opens the configuration screen.
		if (position == 0) {
			intent = new Intent(this, TaskActivity.class);
		}
		else if (position == 1) {
			// The edit screen matching the entry's kind also gets the entry's two block phones.
			intent = new Intent(this, (m_pComputer.getTypeID() == 1) ? AddPhoneActivity.class : AddComputerActivity.class);
			intent.putExtra("phone1", m_pComputer.getBlockPhone1());
			intent.putExtra("phone2", m_pComputer.getBlockPhone2());
		}
		else {
			intent = new Intent(this, DataConfigActivity.class);
		}
		// Every action screen gets the chosen entry's key and name.
		intent.putExtra("ID", "1");
		intent.putExtra("key", m_pComputer.getRegistartionKey());
		intent.putExtra("name", m_pComputer.getName());
		startActivityForResult(intent, 100);
	}

	//**********************************************************************************************
	// What the add, edit and configuration screens return is kept
	//**********************************************************************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is shown again in onResume, which follows.
		if (resultCode != RESULT_OK || data == null)
			return;
		String strKey = data.getStringExtra("key");
		if (data.getBooleanExtra("delete", false)) {
			// The configuration screen's delete carries no key: it is the entry whose actions were opened.
			m_dbHelper.DeleteComputer(strKey != null ? strKey : m_pComputer.getRegistartionKey());
		}
		else {
			// The row index and both activity times start at 0 and the user phone starts empty.
			// The owner is the current owner id, or 0 with no owner row. Every other field comes
			// from the result's extras, with id and type set to 0 when they are missing.
			TableComputers item = new TableComputers(0, data.getIntExtra("id", 0), app.getOwnerID(),
				data.getIntExtra("type", 0), strKey, data.getStringExtra("name"), data.getStringExtra("password"),
				data.getStringExtra("description"), "", 0, 0, data.getStringExtra("phone1"), data.getStringExtra("phone2"));
			try {
				// An "edit" flag updates the stored entry; otherwise the entry is added. A
				// FileNotFoundException from either call is swallowed, and the reload in onResume
				// then shows whatever the database holds.
				if (data.getBooleanExtra("edit", false))
					m_dbHelper.UpdateComputerID(item, app.getOwnerID());
				else
					m_dbHelper.AddComputer(item, app);
			} catch (FileNotFoundException e) {
			}
		}
	}
}
