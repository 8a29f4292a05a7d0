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
 * Adapter for the task rows. Each row shows what the task does and for how long, and the control
 * that removes it.
 */
public class ListTaskItem  extends ArrayAdapter<TableTask>
{
	private ArrayList<TableTask> m_Orders;
	private Context context = null;
	
	public ListTaskItem(Context context, int textViewResourceId, ArrayList<TableTask> orders, Context appContext) 
	{
		super(context, textViewResourceId, orders);
		m_Orders = orders;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is always inflated, since the remove control's id is changed below
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.list_task, null);
		TableTask order = m_Orders.get(position);
		
		// btnPlay_Click reads the position back from the id.
		ImageButton removeBtn = v.findViewById(R.id.btnTask);
		removeBtn.setId(position);
		
		String strName = order.getProcessName();
		if (order.getTypeID() == MidaLinApp.enType_ShutDown)
			strName = context.getResources().getString(R.string.task_shutdown);
		else if (order.getTypeID() == MidaLinApp.enType_ClientBlock)
			strName = context.getResources().getString(R.string.task_block_phone);
		((TextView)v.findViewById(R.id.title)).setText(strName);
		
		String strNote = context.getResources().getString(R.string.task_just_once);
		if (order.getHandleID() == MidaLinApp.enHandleType_TerminateAlways)
			strNote = context.getResources().getString(R.string.task_always);
		else if (order.getHandleID() == MidaLinApp.enHandleType_Duration)
			strNote = context.getResources().getString(R.string.task_until) + " " 
				+ Utilities.GetDateAndTime(order.getReportTime() + order.getDuration());
		((TextView)v.findViewById(R.id.notes)).setText(strNote);
		return v;
	 }
}
