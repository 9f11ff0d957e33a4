/*
 * Hosts the customer balance layout under a title taken from the cusname extra. It keeps the cusid
 * and leeid extras, readable through getters, and shows each error the fragment reports as a
 * warning.
 */
package gr.mivilin.merchandize;

import android.os.Bundle;

import gr.mivilin.actionbarlibrary.core.CheckIfCrashedActivity;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.fragments.CustomerBalanceFragment;

public class CustomerBalanceFragmentActivity extends CheckIfCrashedActivity implements CustomerBalanceFragment.OnErrorOccuredListener 
{
	
	
	String cusid,leeid;
		
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_balance_layout);
        setTitle(getIntent().getExtras().getString("cusname"));
        initializeLogic();
    }

   
    
    
    
	
	
    /**
     * Set in initializeLogic during onCreate, so it is null before onCreate runs.
     */
    public   String getCusid()
    {
    	
    	return cusid;
    }
    public String getLeeid()
    {
    	return leeid;
    }
    
    
	private void initializeLogic() {
		// Both ids go through the default-value helper with an empty-string default.
		cusid =Utils.returnDefaultValueToNullString(getIntent().getExtras().getString("cusid"),"");
		leeid =Utils.returnDefaultValueToNullString(getIntent().getExtras().getString("leeid"),"");
		
	}





	


	@Override
	public void OnErrorOccured(String message) 
	{
		showWarning(message);
		
	}
}
