/*
 * Holds state for the whole process: the database helper, the owner or client-owner registration
 * fields kept in static members, and the computer list that the launcher fills. onCreate loads the
 * owner and then checks whether a client-owner row exists. A client takes its key, password and
 * phone from that row, while an owner phone registers with GCM straight away. Server calls send
 * name/value pairs to paths under getServerPath. Tasks come back as XML and are parsed into
 * TableTask objects, which CheckLock and FindTaskAndRemove walk. The guid, the blocked flag and
 * the kept times all live in one preferences file.
 */
package com.example.midalin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.midalin.pro.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The application: holds the database, the owner's and the client owner's fields, the kept times,
 * and the calls to the server that the screens and the GCM service share.
 */
public class MidaLinApp extends Application {
	// Report and task types, shared with the server. Types 1 and 50 are not reports.
	static final int enType_NewURL = 0;
	static final int enType_AppLoaded = 2;
	static final int enType_NewProcess = 3;
	static final int enType_DeleteProcess = 4;
	static final int enType_ShutDown = 5;
	static final int enType_FirstLoading = 6;
	static final int enType_Logon = 7;
	static final int enType_Logoff = 8;
	static final int enType_LogonRemote = 9;
	static final int enType_SendKeepAlive = 10;
	static final int enType_UnInstall = 11;
	static final int enType_ClientBlock = 12;
	static final int enType_ClientUnblock = 13;
	static final int enType_ClientMessage = 14;

	/**
	 * Handle types for a task. FindTaskAndRemove drops only terminate-now tasks, and a duration
	 * task lasts until its report time plus its duration.
	 */
	static final int enHandleType_TerminateNow = 0;
	static final int enHandleType_TerminateAlways = 1;
	static final int enHandleType_Duration = 2;

	static final int enYesNoID_1 = 1;
	static final int enYesNoID_2 = 2;

	/**
	 * This is the only id that ActivateAlarm's listener acts on; an alarm with any other id fires
	 * and does nothing.
	 */
	static final int enAlarm_CheckLock = 1;

	/**
	 * The one preferences file that holds the guid, the blocked flag and the last-value, last-type
	 * and last-shutdown times.
	 */
	private static final String PREFS = "MidaLinPrefs";

	/**
	 * Set to true when a client-owner row exists at start, or once GoogleClientRegister runs.
	 */
	static boolean m_bClientVersion = false;
	// The task screens of this app are the lite ones; the pro screens belong to the paid version.
	static boolean m_bLiteVersion = true;
	static TableClientOwner m_pClientOwner = null;
	static boolean m_bNewClientOwner = false;
	static ProgressDialog m_pDialog = null;
	static int m_iYesNoID = 0;
	static int g_iGoogleRegIdLoop = 0;
	// Registration fields sent to the server with the GCM registration id.
	static int id = 0;
	static String name = "";
	static String password = "";
	static String phone = "";
	static String email = "";
	static String key = "";
	static String guid = "";

	/**
	 * Set in onCreate so static helpers such as readBannerPrefs can reach resources; it is null
	 * before then.
	 */
	private static MidaLinApp m_pApp = null;
	private static Dialog m_pYesNoDlg = null;

	String g_strGoogleRegId = "";
	/**
	 * Rebuilt by MainActivity.InitComputers, and its order is the row order of the launcher list.
	 */
	ArrayList<TableComputers> m_pComputers = new ArrayList<TableComputers>();
	private MyDatabaseHelper m_dbHelper = null;
	private boolean m_bAfterInit = false;

	@Override
	public void onCreate() {
		super.onCreate();
		m_pApp = this;
		m_dbHelper = new MyDatabaseHelper(this);
		// Runs before anything else reads the statics, so guid is set before any registration or
		// server call.
		GetUniqueIDStr();
		TableOwner pOwner = m_dbHelper.getOwner();
		if (pOwner != null) {
			id = pOwner.getID();
			name = pOwner.getName();
			password = pOwner.getPassword();
			phone = pOwner.getFullPhone();
			email = pOwner.getEmail();
		}
		// Client mode takes priority: the client owner's password and phone replace the owner's in
		// the shared statics, while id, name and email stay the owner's.
		m_pClientOwner = getClientOwner();
		m_bClientVersion = (m_pClientOwner != null);
		if (m_bClientVersion) {
			key = m_pClientOwner.getKey();
			password = m_pClientOwner.getPassword();
			phone = m_pClientOwner.getPhone();
		}
		else {
			// Only a phone without a client-owner row registers with GCM here; a client does not
			// register at start.
			GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
		}
		// Marks that onCreate has finished, for IsAfterInit.
		m_bAfterInit = true;
	}

	MyDatabaseHelper getDatabase() {
		return m_dbHelper;
	}

	TableClientOwner getClientOwner() {
		return m_dbHelper.getClientOwner();
	}

	int getOwnerID() {
		TableOwner pOwner = m_dbHelper.getOwner();
		// Reads the database on every call and returns 0 when no owner row exists, which is the
		// value that new entries from MainActivity then store.
		return (pOwner == null) ? 0 : pOwner.getID();
	}

	String getOwnerFullPhone() {
		TableOwner pOwner = m_dbHelper.getOwner();
		return (pOwner == null) ? "" : pOwner.getFullPhone();
	}

	static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The server's base address. The system property midalin.server points it elsewhere.
	 */
	static String getServerPath() {
		return System.getProperty("midalin.server", "http://127.0.0.1:8080/");
	}

	/**
	 * Four or more characters, letters and digits only.
	 */
	static boolean isValidPassword(String strPassword) {
		// For example "ab12" passes, while "abc" fails for being too short and "ab-12" fails
		// because of the hyphen; a null argument throws.
		return strPassword.matches("[A-Za-z0-9]{4,}");
	}

	static String readBannerPrefs(int iBanner) {
		// The banner number is not used, so every banner gets the same ad unit id.
		return m_pApp.getString(R.string.banner_ad_unit_id);
	}

	String getProversionURL() {
		return "market://details?id=" + getPackageName();
	}

	boolean IsAfterInit() {
		return m_bAfterInit;
	}

	/**
	 * This install's id: made on the first call and kept.
	 */
	String GetUniqueIDStr() {
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		guid = prefs.getString("guid", "");
		// The first call finds no stored guid, makes a random UUID and commits it, so later calls
		// and restarts return the same value.
		if (guid.length() == 0) {
			guid = UUID.randomUUID().toString();
			prefs.edit().putString("guid", guid).commit();
		}
		return guid;
	}

	/**
	 * Registers this phone with GCM as the client of m_pClientOwner; GCMIntentService.onRegistered
	 * then tells the server.
	 */
	void GoogleClientRegister() {
		// m_pClientOwner must be set, or this throws; its fields are copied into the statics that
		// the server registration reads afterwards.
		key = m_pClientOwner.getKey();
		password = m_pClientOwner.getPassword();
		phone = m_pClientOwner.getPhone();
		GetUniqueIDStr();
		// Client mode is switched on before the GCM registration is requested, so it is already on
		// when the registration completes.
		m_bClientVersion = true;
		GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
	}

	void SendToServer(int iType) {
		// The phone is identified by the client key and the install guid, and the type is one of
		// the enType values.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("key", key));
		nameValuePairs.add(new BasicNameValuePair("guid", guid));
		nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(iType)));
		// The current time in milliseconds goes into the query, so each request URL is different.
		Utilities.sendToUrl(getServerPath() + "clientmessage.php?unique=" + System.currentTimeMillis(),
				nameValuePairs, false, this);
	}

	/**
	 * An alarm after lTime ms. The check-lock alarm makes the phone's blocked state follow its
	 * tasks on the server.
	 */
	void ActivateAlarm(long lTime, final int iAlarmID) {
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// The alarm counts elapsed real time and wakes the device. No handler is given, so
		// onAlarm, and with it CheckLock, runs on the main looper.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + lTime,
				"CheckLock", new AlarmManager.OnAlarmListener() {
			public void onAlarm() {
				if (iAlarmID == enAlarm_CheckLock)
					CheckLock();
			}
		}, null);
	}

	/**
	 * Blocks the phone while one of its block tasks on the server has not ended.
	 */
	void CheckLock() {
		boolean bBlock = false;
		// A block task holds while now is before its report time plus its duration: a task
		// reported at 1000 with a duration of 500 blocks at 1499 but not at 1500.
		long curTime = System.currentTimeMillis();
		// Reads the tasks stored under this phone's own key; a reply that yields no tasks leads to
		// unblocking.
		for (TableTask pTask : ParseTasks(ReadTasksFromServer(key))) {
			if (pTask.getTypeID() == enType_ClientBlock && curTime < pTask.getReportTime() + pTask.getDuration())
				bBlock = true;
		}
		// One of the two branches runs on every check, so the notification is posted again even
		// when the state has not changed.
		if (bBlock)
			DoAddClientTask();
		else
			DoRemoveClientTask();
	}

	void DoAddClientTask() {
		// The blocked flag is written synchronously with commit before the notice is shown.
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("ClientBlocked", true).commit();
		String strMsg = getString(R.string.phone_block, key);
		// Block and unblock use different notification ids, so each one replaces only its own
		// earlier notice.
		ShowNotificationDebug(strMsg, strMsg, enType_ClientBlock, true, false);
	}

	void DoRemoveClientTask() {
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("ClientBlocked", false).commit();
		String strMsg = getString(R.string.phone_active, key);
		ShowNotificationDebug(strMsg, strMsg, enType_ClientUnblock, true, false);
	}

	/**
	 * Shows the shared yes/no dialog; its buttons call the activity's onYesButtonClick and
	 * onNoButtonClick.
	 */
	void getYesNoWithExecutionStop(String strTitle, String strText, int iYesNoID, Activity activity) {
		// The id stays in m_iYesNoID after the dialog closes, so code that handles the answer can
		// read which question was asked.
		m_iYesNoID = iYesNoID;
		// Any dialog that is still open is dismissed first, so only one yes/no dialog shows at a
		// time.
		DoCloseYesNoDlg();
		m_pYesNoDlg = new Dialog(activity);
		m_pYesNoDlg.setContentView(R.layout.yesno_dlg);
		// Back presses and taps outside the dialog do not close it.
		m_pYesNoDlg.setCancelable(false);
		((TextView)m_pYesNoDlg.findViewById(R.id.title)).setText(strTitle);
		((TextView)m_pYesNoDlg.findViewById(R.id.message)).setText(strText);
		m_pYesNoDlg.show();
	}

	void DoCloseYesNoDlg() {
		if (m_pYesNoDlg != null)
			m_pYesNoDlg.dismiss();
		m_pYesNoDlg = null;
	}

	long readLastValuePrefs(int iKey) {
		// Each key number has its own preference, named "LastValue" followed by the number; a key
		// that was never written reads as 0.
		return getSharedPreferences(PREFS, MODE_PRIVATE).getLong("LastValue" + iKey, 0);
	}

	void writeLastValuePrefs(int iKey, long lValue) {
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putLong("LastValue" + iKey, lValue).commit();
	}

	long readLastShutdownPrefs() {
		return getSharedPreferences(PREFS, MODE_PRIVATE).getLong("LastShutdown", 0);
	}

	void writeLastShutdownPrefs(long lValue) {
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putLong("LastShutdown", lValue).commit();
	}

	long readLastTypePrefs(int iType) {
		return getSharedPreferences(PREFS, MODE_PRIVATE).getLong("LastType" + iType, 0);
	}

	/**
	 * The value comes before the type here, the reverse of writeLastValuePrefs, where the key
	 * comes first.
	 */
	void writeLastTypePrefs(long lValue, int iType) {
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putLong("LastType" + iType, lValue).commit();
	}

	/**
	 * Posts a notification, one for each type; only a beep one makes a sound.
	 */
	void ShowNotificationDebug(String strTitle, String strText, int iType, boolean bBeep, boolean bDebug) {
		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// There is one channel for each sound choice, and its id is also its name.
		String strChannel = bBeep ? "beep" : "silent";
		NotificationChannel channel = new NotificationChannel(strChannel, strChannel, NotificationManager.IMPORTANCE_DEFAULT);
		if (!bBeep)
			channel.setSound(null, null);
		else
			channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
		manager.createNotificationChannel(channel);
		// The type also serves as the notification id, so a new notice of a type replaces the
		// previous notice of that type.
		manager.notify(iType, new android.app.Notification.Builder(this, strChannel)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(strTitle)
				.setContentText(strText)
				.setAutoCancel(true)
				.build());
	}

	String ReadTasksFromServer(String strKey) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("key", strKey));
		// The reply is the raw XML text that ParseTasks reads.
		return Utilities.sendToUrl(getServerPath() + "gettasks.php?unique=" + System.currentTimeMillis(),
				nameValuePairs, false, this);
	}

	/**
	 * The server keeps the task under a new id, which the task then carries.
	 */
	void DefineNewTask(TableDatas pData, TableTask pTask) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
		nameValuePairs.add(new BasicNameValuePair("key", pTask.getRegistartionKey()));
		nameValuePairs.add(new BasicNameValuePair("changedbyphone", pTask._changed_by_phone));
		nameValuePairs.add(new BasicNameValuePair("typeid", String.valueOf(pTask.getTypeID())));
		nameValuePairs.add(new BasicNameValuePair("processid", String.valueOf(pTask.getProcessID())));
		nameValuePairs.add(new BasicNameValuePair("procname", pTask.getProcessName()));
		nameValuePairs.add(new BasicNameValuePair("handletype", String.valueOf(pTask.getHandleID())));
		nameValuePairs.add(new BasicNameValuePair("updatetime", String.valueOf(pTask.getReportTime())));
		nameValuePairs.add(new BasicNameValuePair("timestart", String.valueOf(pTask.getStartTime())));
		nameValuePairs.add(new BasicNameValuePair("timeend", String.valueOf(pTask.getEndTime())));
		nameValuePairs.add(new BasicNameValuePair("duration", String.valueOf(pTask.getDuration())));
		// The server replies with the new task's id as text; a reply that is not a number leaves
		// the task's id unchanged.
		String strR = Utilities.sendToUrl(getServerPath() + "addtask.php?unique=" + System.currentTimeMillis(),
				nameValuePairs, false, this);
		try {
			pTask.SetTaskIDOnServer(Integer.parseInt(strR.trim()));
		} catch (NumberFormatException e) {
		}
	}

	void RemoveTask(TableTask pTask) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// Only the id is sent, so the task must carry its server id, as tasks from ParseTasks do.
		nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(pTask.getTaskIDOnServer())));
		Utilities.sendToUrl(getServerPath() + "deletetask.php?unique=" + System.currentTimeMillis(),
				nameValuePairs, false, this);
	}

	/**
	 * Removes the terminate-now tasks that a report ends: those of the process for a process id of
	 * 0 or more, those of the type for -1.
	 */
	void FindTaskAndRemove(String strKey, int iType, int iProcessID) {
		for (TableTask pTask : ParseTasks(ReadTasksFromServer(strKey))) {
			if (pTask.getHandleID() != enHandleType_TerminateNow)
				continue;
			// For example, a process id of 42 removes the terminate-now tasks of process 42
			// whatever their type, while -1 with type 5 removes the terminate-now shutdown tasks.
			if ((iProcessID >= 0) ? (pTask.getProcessID() == iProcessID) : (pTask.getTypeID() == iType))
				RemoveTask(pTask);
		}
	}

	/**
	 * The tasks of a reply of ReadTasksFromServer, each with its id on the server.
	 */
	ArrayList<TableTask> ParseTasks(String strXML) {
		ArrayList<TableTask> pTasks = new ArrayList<TableTask>();
		Document doc = XMLfunctions.XMLfromString(strXML);
		// A null document gives an empty list, so callers just see no tasks.
		if (doc == null)
			return pTasks;
		// Each task arrives as a "computer" element.
		NodeList nodes = doc.getElementsByTagName("computer");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element)nodes.item(i);
			// If any number field is missing or is not a number, that element is skipped entirely
			// and parsing goes on with the next one.
			try {
				// The local index starts at 0, and the server id is set on the next step.
				TableTask pTask = new TableTask(0, XMLfunctions.getValue(e, "computerkey"),
						XMLfunctions.getValue(e, "changedbyphone"),
						Integer.parseInt(XMLfunctions.getValue(e, "typeid")),
						Integer.parseInt(XMLfunctions.getValue(e, "processid")),
						XMLfunctions.getValue(e, "procname"),
						Integer.parseInt(XMLfunctions.getValue(e, "handletype")),
						Long.parseLong(XMLfunctions.getValue(e, "updatetime")),
						Long.parseLong(XMLfunctions.getValue(e, "timestart")),
						Long.parseLong(XMLfunctions.getValue(e, "timeend")),
						Long.parseLong(XMLfunctions.getValue(e, "duration")));
				pTask.SetTaskIDOnServer(Integer.parseInt(XMLfunctions.getValue(e, "id")));
				pTasks.add(pTask);
			} catch (NumberFormatException nfe) {
			}
		}
		return pTasks;
	}
}
