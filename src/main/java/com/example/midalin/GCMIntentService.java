package com.example.midalin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.midalin.pro.R;

import java.io.FileNotFoundException;

/**
 * Receives GCM callbacks. Registration is sent to the server in one of two forms, chosen by
 * MidaLinApp.m_bClientVersion. Push messages are decoded later by MyRunnable.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * This Handler is bound to the looper of the thread that builds the service, which is the main
	 * thread. Posts therefore run there, not on the worker thread that calls onMessage.
	 * handleMessage is never reached, because only post() is used.
	 */
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg){
		}
	};
	public GCMIntentService() {
		// The sender id given to the base class decides which GCM project this device registers
		// with.
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);

        Log.d("NAME", MidaLinApp.name);
        // The client build registers with key and guid. The other build registers with its numeric
        // id, name and email.
        if (MidaLinApp.m_bClientVersion)
        {
            ServerUtilities.registerClient(context, MidaLinApp.key, MidaLinApp.password, MidaLinApp.phone, MidaLinApp.guid, registrationId);
            if (MidaLinApp.m_pClientOwner != null)
            {
                if (MidaLinApp.m_bNewClientOwner)
                {
                    // ClientActivity's receiver clears the flag once it has handled the broadcast,
                    // so a later re-registration does not repeat the new-owner handling.
                    CommonUtilities.handleNewClientRegistration(context, 1);
                }
            }
        }
        else
        {
            ServerUtilities.register(context, String.valueOf(MidaLinApp.id), MidaLinApp.name, MidaLinApp.password, MidaLinApp.phone, MidaLinApp.email, registrationId);
        }
    }

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
		Log.i(TAG, "Device unregistered");
        // The server is told which build is unregistering, so it can drop the right kind of
        // record.
        ServerUtilities.unregister(context, registrationId, MidaLinApp.m_bClientVersion);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
        
        // The intent is handed over as is and read only when the runnable runs on the handler's
        // thread.
        MyRunnable obj = new MyRunnable(context, intent);
        handler.post(obj);
        
    }


	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		generateNotification(context, message, false);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Returning the base result keeps the library's own retry decision.
		return super.onRecoverableError(context, errorId);
	}

	private static void generateNotification(Context context, String message, boolean bMoreAccuracy) {
		((MidaLinApp)context).ShowNotificationDebug(context.getString(R.string.app_name), message,
				MidaLinApp.enType_ClientMessage, false, false);
	}
	/**
	 * Decodes one push by its "type" extra. All extras arrive as strings and are parsed here.
	 */
	public class MyRunnable  implements Runnable
	{
		private Context context;
		 private Intent intent;
		 private MidaLinApp app;

		 
		private	MyDatabaseHelper m_dbHelper = null;		   

		public MyRunnable(Context _context, Intent _intent)
	    {
			context = _context;
			intent = _intent;
			// The cast holds only when the context is the MidaLinApp application object; any
			// other Context throws ClassCastException. Without a shared helper, a private
			// MyDatabaseHelper is built.
			app = (MidaLinApp)context;
			if (app != null)
			{
				 m_dbHelper = app.getDatabase();

			}
			if (m_dbHelper == null)
			{
				m_dbHelper = new MyDatabaseHelper(app);
			}
	    }
		
			@Override
			public void run() {
		 	
				String type = intent.getExtras().getString("type");
				// A missing or non-numeric "type" throws NumberFormatException and ends the run
				// before anything is stored.
				int iType = Integer.valueOf(type);
	            
	            // The client build acts only on block, unblock and keep-alive; every other type is
	            // ignored.
	            if (MidaLinApp.m_bClientVersion)
	            {
	                if (iType == MidaLinApp.enType_ClientBlock)
	                {
	                    app.DoAddClientTask();
	                }
	                else if (iType == MidaLinApp.enType_ClientUnblock)
	                {
	                    app.DoRemoveClientTask();
	                }
	                else if (iType == MidaLinApp.enType_SendKeepAlive)
	                {
	                    app.SendToServer(iType);
	                }
	               
	            }
	            else
	            {

				if (iType == 1 || iType == 50)
				{
					
				}
				else
				{
					String username = intent.getExtras().getString("name");
					String comuter_key = intent.getExtras().getString("key");
					String computerName = username+" ("+ intent.getExtras().getString("compname") +")";
					String ownerPhone = intent.getExtras().getString("owner");
					String strTime = intent.getExtras().getString("time");
					// A missing "start" counts as true, so an AppLoaded push without it resets the
					// computer's stored data.
					String strStart = intent.getExtras().getString("start");
					if (strStart == null)
					{
						strStart = "true";
					}
					
					String title = "";
					// Process names are appended after a "|". For computer "ann (PC1)" with
					// processes a and b, data becomes "ann (PC1) - |a|b".
					String data = computerName+" - ";	
					boolean bStart = Boolean.valueOf(strStart);
					if (app == null)
					{
						
					}
					else 
					{
						
						long iTime = Long.valueOf(strTime);
						
						if (app != null)
						{
							if (m_dbHelper == null)
							{
								m_dbHelper = app.getDatabase();
								if (m_dbHelper == null)
								{
									m_dbHelper = new MyDatabaseHelper(app);
								}
							}
						}
						long curTime = System.currentTimeMillis();
						boolean bBeep = false;
						// Beeps are throttled through the preference under key 1000. The window is
						// 1000*60*60*3 = 10,800,000 ms. The time is written only when a beep is
						// granted: with a beep at t, a push at t+2h stays silent and a push at
						// t+3h beeps and restarts the window.
						long lTime = app.readLastValuePrefs(1000);
						if (lTime > 0)
						{
							// Beep at most once every three hours
							if (curTime < (lTime + (1000*60*60*3)))
							{
								
							}
							else
							{
								app.writeLastValuePrefs(1000, curTime);
								bBeep = true;
							}
						}
						else
						{
							app.writeLastValuePrefs(1000, curTime);
							bBeep = true;
						}

						TableComputers pCurComputer = m_dbHelper.getComputerByRegKey(comuter_key);
						if (pCurComputer != null)
						{
							
							pCurComputer.SetLastCheck(curTime);
							// The cached computer with this key, matched case-insensitively, gets the
							// same time.
							if (app.m_pComputers.size() > 0)
							{
								for (int i=0; i<app.m_pComputers.size(); i++)
								{
									TableComputers pAppComputer = app.m_pComputers.get(i);
									if (pAppComputer.getRegistartionKey().compareToIgnoreCase(pCurComputer.getRegistartionKey()) == 0)
									{
										pAppComputer.SetLastCheck(curTime);
										app.m_pComputers.set(i, pAppComputer);
										break;
									}
								}
							}
						}
						if (iType == MidaLinApp.enType_NewURL || iType == MidaLinApp.enType_AppLoaded || iType == MidaLinApp.enType_NewProcess)
						{
							// A row already stored at exactly this time means the batch was
							// handled before. Nothing is added and no notification is shown.
							TableDatas pTableDatas = m_dbHelper.getDataByTime(iTime);
							if (pTableDatas == null)
							{
								boolean bFirstTime = false;
								if (iType == MidaLinApp.enType_NewURL)
								{
									title = "new Link - NetBox-System";
								}
								else if (iType == MidaLinApp.enType_AppLoaded)
								{
									// A start push for a key longer than two characters wipes that
									// computer's data. A FirstLoading row dated 1000*60*3 =
									// 180,000 ms (three minutes) earlier is then written, so it
									// sorts before the batch.
									if (comuter_key.length() > 2)
									{
										if (bStart)
										{
											m_dbHelper.ResetData(comuter_key);
											bFirstTime = true;
										}
									}
									title = "Init - NetBox-System";
								}
								else if (iType == MidaLinApp.enType_NewProcess)
								{
									title = "new Process - NetBox-System";
								}
								
								// "total" counts 1-based key groups. For total=2 the keys read are
								// procid1, procn1, procd1, procid2, procn2 and procd2. A missing
								// or non-numeric "total" throws.
								String total = intent.getExtras().getString("total");
								int iTotal = Integer.valueOf(total);
								if (bFirstTime)
								{
									title = "First connection - NetBox-System";
									TableDatas item = new TableDatas(0, comuter_key, computerName,
											MidaLinApp.enType_FirstLoading, 0, title, "0",
											ownerPhone, iTime-(1000 * 60 * 3), 0,0);
									try {
										m_dbHelper.AddData(item, app);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
								}
								
								if (iTotal > 0)
								{
									for (int i=0; i<iTotal; i++)
									{
										String keyprocid = "procid"+String.valueOf(i+1);
										String strProcID = intent.getExtras().getString(keyprocid);
										int iProcessId = Integer.valueOf(strProcID);
										String keyprocname = "procn"+String.valueOf(i+1);
										String strProcName =  intent.getExtras().getString(keyprocname);
										String keyprocd = "procd"+String.valueOf(i+1);
										String strProcDescription =  intent.getExtras().getString(keyprocd);
										if (iType == MidaLinApp.enType_AppLoaded || iType == MidaLinApp.enType_NewProcess)
										{
											// ".exe" is stripped the same way the delete branch
											// strips it, so names stored here match later deletes.
											// URL names keep it.
											strProcName = strProcName.replace(".exe", "");
										}
										// Entries already stored under the same key, id, name and
										// time are skipped and left out of the notification text.
										TableDatas item= m_dbHelper.getDataByKeyAndProcess(comuter_key, iProcessId, 
												strProcName, strTime);	 
										if (item == null)
										{
									
											item = new TableDatas(0, comuter_key, computerName, 
													iType, iProcessId, strProcName, strProcDescription,
													ownerPhone, iTime, 0,0);
											try {
												m_dbHelper.AddData(item, app);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}
										
											if (data.length() > 0)
											{
												data += "|";
											}
											data += strProcName;
										}
									}
								}
								// Only the first-connection notification may beep; the others pass
								// false.
								if (bFirstTime)
								{
									app.ShowNotificationDebug(title, data, MidaLinApp.enType_FirstLoading, bBeep, false);
								}
								else
								{
									app.ShowNotificationDebug(title, data, iType, false, false);    
								}
							}
						}
						else if (iType == MidaLinApp.enType_DeleteProcess)
						{
							title = "Delete Process - NetBox-System";
							String total = intent.getExtras().getString("total");
							int iTotal = Integer.valueOf(total);
							if (iTotal > 0)
							{
								
								for (int i=0; i<iTotal; i++)
								{
									String keyprocid = "procid"+String.valueOf(i+1);
									String strProcID = intent.getExtras().getString(keyprocid);
									int iProcessId = Integer.valueOf(strProcID);
									String keyprocname = "procn"+String.valueOf(i+1);
									String strProcName =  intent.getExtras().getString(keyprocname);

									strProcName = strProcName.replace(".exe", "");
									
									m_dbHelper.SetDeletedData(comuter_key, iProcessId, strProcName);
									
									if (data.length()>0)
									{
										data += "|";
									}
									data += strProcName;
									app.FindTaskAndRemove(comuter_key,iType, iProcessId);
								}
							}
							
							
							app.ShowNotificationDebug(title, data, iType, false, false);
						}
						else if (iType == MidaLinApp.enType_ShutDown)
						{
							long lTime1 = app.readLastShutdownPrefs();
							if (lTime1 > 0)
							{
								// Shutdown pushes within 10*1000 = 10,000 ms of the last one are
								// dropped without storing anything.
								if (lTime1+(10* 1000) > curTime)
								{
									return;
								}
							}
							// The time is written before the extras are parsed, so a push that
							// fails to parse still starts the ten-second window.
							app.writeLastShutdownPrefs(curTime);
							String sleppType = intent.getExtras().getString("sleeptype");
							String sleppStatus = intent.getExtras().getString("sleepstatus");
							// A missing "sleeptype" becomes 999 with status 0, giving "Shutdown by
							// command". A present type with a missing status throws on parse.
							if (sleppType == null)
							{
								sleppType = "999";
								sleppStatus = "0";
							}
							int iSleepType = Integer.valueOf(sleppType);
							int iSleepStatus = Integer.valueOf(sleppStatus);
							
							if (iSleepType == 0)
							{
								title = "Sleep Mode Unknown - NetBox-System";
							}
							else if (iSleepType == 1)
							{
								if (iSleepStatus == 0)
								{
									title = "Sleep Mode Off - NetBox-System";
								}
								else 
								{
									title = "Sleep Mode On - NetBox-System";
								}
							}
							else if (iSleepType == 2)
							{
								if (iSleepStatus == 0)
								{
									title = "Login - NetBox-System";
								}
								else 
								{
									title = "Shutdown - NetBox-System";
								}
							}
							else if (iSleepType == 999)
							{
								title = "Shutdown by command - NetBox-System";
							}
							else 
							{
								// For any other sleep type, the raw status string becomes the
								// title.
								title = sleppStatus;
							}
							
							TableDatas item = new TableDatas(0, comuter_key, computerName, iType, iSleepType,
									title, String.valueOf(iSleepStatus), ownerPhone, iTime, 0,1);
							try {
								m_dbHelper.AddData(item, app);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}			
							app.FindTaskAndRemove(comuter_key, iType, -1);
							data = computerName;
							app.ShowNotificationDebug(title, data, iType, bBeep, false);    
							
						}
						else if(iType == MidaLinApp.enType_FirstLoading)
						{
							// nothing to do for first loading
						}
						else if (iType == MidaLinApp.enType_Logon || iType == MidaLinApp.enType_Logoff 
								|| iType == MidaLinApp.enType_LogonRemote)
						{
							// Each of the three types has its own ten-second window, so a logoff
							// right after a logon is still shown.
							long lTime1 = app.readLastTypePrefs(iType);
							if (lTime1 > 0)
							{
								if (lTime1+(10* 1000) > curTime)
								{
									return;
								}
							}
							app.writeLastTypePrefs(curTime, iType);
							if (iType == MidaLinApp.enType_Logon)
							{
								title = "User Logon";
							}
							else if (iType == MidaLinApp.enType_Logoff)
							{
								title = "User Logoff";
							}
							else if (iType == MidaLinApp.enType_LogonRemote)
							{
								title = "Remote Connection";
							}
							
							TableDatas item = new TableDatas(0, comuter_key, computerName, iType, 0,
									title, "", ownerPhone, iTime,0,1);
							try {
								m_dbHelper.AddData(item, app);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}			
							data = computerName;
							app.ShowNotificationDebug(title, data, iType, bBeep, false);    
						}
						else  if (iType == MidaLinApp.enType_SendKeepAlive)
						{

							// These notices appear only for computers already in the database, and
							// they always beep, ignoring the three-hour throttle.
							if (pCurComputer != null)
							{
								app.ShowNotificationDebug(getResources().getString(R.string.device_connected, pCurComputer.getName()),
										getResources().getString(R.string.device_connected, pCurComputer.getName()),iType, true, false);

							}
						}
						else  if (iType == MidaLinApp.enType_UnInstall)
						{

							if (pCurComputer != null)
							{
								app.ShowNotificationDebug(getResources().getString(R.string.uninstall_app, pCurComputer.getName()),
										getResources().getString(R.string.uninstall_app, pCurComputer.getName()),iType, true, false);

							}
						}
						else  if (iType == MidaLinApp.enType_ClientBlock)
						{

							if (pCurComputer != null)
							{
								app.ShowNotificationDebug(getResources().getString(R.string.phone_block, pCurComputer.getName()),
										getResources().getString(R.string.phone_block, pCurComputer.getName()),iType, true, false);

							}
						}
						else  if (iType == MidaLinApp.enType_ClientUnblock)
						{

							if (pCurComputer != null)
							{
		                   		app.ShowNotificationDebug(getResources().getString(R.string.phone_active, pCurComputer.getName()),
										getResources().getString(R.string.phone_active, pCurComputer.getName()),iType, true, false);

							}
						}
						else  if (iType == MidaLinApp.enType_ClientMessage)
						{
                        			
		                    	if (pCurComputer != null)
                        		{
                        			app.ShowNotificationDebug(getResources().getString(R.string.phone_want_to_connect, pCurComputer.getName()),
											getResources().getString(R.string.phone_want_to_connect, pCurComputer.getName()),iType, true, false);
                        			
                        		}
						}
						
						// This also runs for duplicate process batches. It does not run after the
						// early returns above.
						if ((iType != MidaLinApp.enType_SendKeepAlive) &&  (iType != MidaLinApp.enType_UnInstall) && (iType != MidaLinApp.enType_FirstLoading)
								&& (iType != MidaLinApp.enType_ShutDown && iType != MidaLinApp.enType_ClientBlock && iType != MidaLinApp.enType_ClientUnblock && iType != MidaLinApp.enType_ClientMessage)) 
						{
							CommonUtilities.handleNewNotification(context, iType);
						}
					}
				}
			}
		}
	}
	
}
