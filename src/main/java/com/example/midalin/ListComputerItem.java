package com.example.midalin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midalin.pro.R;

import java.util.ArrayList;

/**
 * Adapter for the computer rows. Each row shows the name, the key and how many activities for that
 * key are unread.
 */
public class ListComputerItem  extends ArrayAdapter<TableComputers>  implements View.OnClickListener
{
	private ArrayList<TableComputers> m_Computers;
	private ArrayList<TableDatas> m_Data;
	private Context context = null;
	private long m_iOwnerID;
	
	public ListComputerItem(Context context, int textViewResourceId, ArrayList<TableComputers> computers, 
			ArrayList<TableDatas> data, Context appContext) 
	{
		super(context, textViewResourceId, computers);
		m_Computers = computers;
		m_Data = data;
		this.context = context;
	}
	
	/**
	 * Resolves a drawable by name at runtime. getIdentifier returns 0 when no such drawable
	 * exists.
	 */
	public static int getImageId(Context context, String imageName) {
	    return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is always inflated, since child ids are changed below
		View v = null;
		 
		{
		    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    if (vi != null)
		    {
		    	v = vi.inflate(R.layout.list_computers, null);
		    }
		}
		
		// The position tag is what onClick reads back to find the computer.
		v.setTag(position);
		TableComputers computer = m_Computers.get(position);
		
		if (computer != null) {
			int iNum = FindUnreadData(computer.getRegistartionKey());
		    	TextView title = v.findViewById(R.id.title);
		    	if (title != null) {
		    		// Ids are overwritten with the position, so each row must come from a fresh
		    		// inflate; a recycled row would no longer find R.id.title.
		    		title.setId(position);
		    	}
		    	TextView noteCtrl = v.findViewById(R.id.notes);
		    	
		    	if (noteCtrl != null) {
		    		noteCtrl.setId(position);
		    	}
		        ImageButton imageBtn = v.findViewById(R.id.btncategoryimg);
		        
		        if (imageBtn != null) {
                      imageBtn.setId(position);
		        }
		        
		        ImageButton statusBtn = v.findViewById(R.id.btnAlarm);
		        
		        if (statusBtn != null) {
                      statusBtn.setId(position);
                      // TypeID 1 swaps in the phone image. Other types keep the layout's default
                      // icon.
                      if (computer.getTypeID() == 1) {
                    	  statusBtn.setImageResource(R.drawable.img_phone64);
                      }
		        }
		        
		        if (title != null) {
		        	String strName = computer.getName();
		        	
		        	strName += "\nKey: " + computer.getRegistartionKey();
                     title.setText(strName);
                }
                 if (noteCtrl != null) {
                     String strName = "";
                     // With no unread entries, the notes line stays blank.
                     if (iNum > 0) {
                    	 strName = context.getResources().getString(R.string.new_activities_reported, iNum);
                     }
                     noteCtrl.setText(strName);
                 }
		}
          
		return v;
	 }

	@Override
	public void onClick(View view) {
		Integer index=(Integer)view.getTag();
		int item=index.intValue();
		TableComputers computer = m_Computers.get(item);
	}
	/**
	 * Counts entries whose key matches case-insensitively and whose isRead is 0. Null entries are
	 * skipped. The whole data list is scanned once for every row drawn.
	 */
	int FindUnreadData(String key)
	{
		int iTotalNew = 0;
		for (int i=0; i<m_Data.size(); i++){
			TableDatas pData = m_Data.get(i);
	        if (pData != null){
	        	if (pData.getRegistartionKey().compareToIgnoreCase(key) == 0)
	        	{
	                if (pData.getIsRead() == 0)
	                {
	                    iTotalNew++;
	                }
	               
	            }
	        }
		}
		return iTotalNew;
	}
	
}
