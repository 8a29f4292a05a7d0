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
 * Adapter for the action rows. Each row shows the action's image and text.
 */
public class ListActionItem  extends ArrayAdapter<TableActions>  implements View.OnClickListener
{
	private ArrayList<TableActions> actions;
	private Context context = null;
	private long m_iOwnerID;
	private MidaLinApp app;
	
	public ListActionItem(Context context, int textViewResourceId, ArrayList<TableActions> actions,long iOwnerID, MidaLinApp app) 
	{
		super(context, textViewResourceId, actions);
		this.actions = actions;
		this.context = context;
		this.m_iOwnerID = iOwnerID;
		this.app = app;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is always inflated, since child ids are changed below
		View v = null;
		 
		{
		    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    if (vi != null)
		    {
		    	// Passing a null parent means the root layout params from the XML are not applied.
		    	v = vi.inflate(R.layout.useractionarraylist, null);
		    }
		}
		
		TableActions action = actions.get(position);
		
		if (action != null) {
		    	TextView name = v.findViewById(R.id.name);
		    	ImageButton actionBtn = v.findViewById(R.id.btnAction);
		    	
		    	if (actionBtn != null) {
		    		// The child ids are replaced by the row position, so R.id lookups fail on any
		    		// view that was recycled. That is why every call inflates a new row.
		    		actionBtn.setId(position);
		    		actionBtn.setImageResource(action.getImage());
		    	}
		    	
		    	
		        
		        if (name != null) {
                      name.setId(position);
                      String strName = action.getText();
                      name.setText(strName);
                 }
		}
          
		return v;
	 }

	@Override
	public void onClick(View view) {
		// The view's tag must be an Integer. A view without a tag throws NullPointerException
		// here.
		Integer index=(Integer)view.getTag();
		index.intValue();
		
		 
	}
	 
}
