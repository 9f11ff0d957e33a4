/*
 * Renders each customer-visit action as a list row. A row layout is inflated only when no recycled
 * view is passed in. Each call puts the task description in a text view, puts an icon chosen from
 * the action name in an image view, and shows a second image for a tick or a location status.
 * Items are read by position from the array given to the constructor, which is the same array
 * passed to the ArrayAdapter superclass.
 */
package gr.mivilin.merchandizeAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

public class CustomCusActionsAdapter extends ArrayAdapter<CustomerActionListItems> {

    private Context context;
    /**
     * Same array handed to the superclass; getView indexes it directly by position.
     */
    private CustomerActionListItems[] todoItems;
    
    public CustomCusActionsAdapter(Context _context, int textViewResourceId,
            CustomerActionListItems[] dataItems) {
        super(_context, textViewResourceId, dataItems);
        this.context = _context;
        this.todoItems = dataItems;
    }

    public View getView(int position, View convertView, ViewGroup parent){

         if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated with a null parent, so layout params on the XML root are not applied;
                // the view is reused on later calls through convertView.
                convertView = inflater.inflate(R.layout.cus_visit_actions_item, null);;
        }

         String item_text = todoItems[position].getTaskDescription();
         
         TextView itemTextView = (TextView) convertView.findViewById(R.id.CusVisitActionItemText);
         itemTextView.setText(item_text);

         // The action icon is found by searching for an ImageView rather than by id; see
         // findImageView.
         ImageView actionImage=findImageView(convertView,parent);

         // Action names are compared case-insensitively and in this fixed order, so "survey" and
         // "SURVEY" both select the survey icon.
         if (todoItems[position].getAction().equalsIgnoreCase("Survey")){
        	 
        	 actionImage.setImageResource(R.drawable.visitactions_survey);
         	 actionImage.setVisibility(View.VISIBLE);
         	 
         } else if (todoItems[position].getAction().equalsIgnoreCase("Merchandise")){
        	 
        	 actionImage.setImageResource(R.drawable.visitactions_merch);
         	 actionImage.setVisibility(View.VISIBLE);
         	 
         } else if (todoItems[position].getAction().equalsIgnoreCase("BLANK")){

        	 // BLANK still assigns an image but hides it with INVISIBLE, which keeps the icon's
        	 // space in the row.
        	 actionImage.setImageResource(R.drawable.black);
         	 actionImage.setVisibility(View.INVISIBLE);
         	 
         } else if (todoItems[position].getAction().equalsIgnoreCase("COMMENTS")){
        	 
        	 actionImage.setImageResource(R.drawable.visitactions_comments);
         	 actionImage.setVisibility(View.VISIBLE);
         	 
         } else if (todoItems[position].getAction().equalsIgnoreCase("ENDVISIT")){
        	 
        	 actionImage.setImageResource(R.drawable.visitactions_endvisit);
         	 actionImage.setVisibility(View.VISIBLE);
         	 
         } else if (todoItems[position].getAction().equalsIgnoreCase("Photo")){
        	 
        	 actionImage.setImageResource(R.drawable.visitactions_camera);
         	 actionImage.setVisibility(View.VISIBLE);
         } else if (todoItems[position].getAction().equalsIgnoreCase("MoneyCollection")){
        	 
        	 actionImage.setImageResource(R.drawable.money);
         	 actionImage.setVisibility(View.VISIBLE);

         } else if (todoItems[position].getAction().equalsIgnoreCase("Sales")){
        	 
        	 actionImage.setImageResource(R.drawable.visitactions_sales);
         	 actionImage.setVisibility(View.VISIBLE);
        	 
         } else if (todoItems[position].getAction().equalsIgnoreCase("Location")){
        	 
        	 actionImage.setImageResource(R.drawable.visitactions_location);
         	 actionImage.setVisibility(View.VISIBLE);
        	 
         } else if (todoItems[position].getAction().equalsIgnoreCase("FIELDSERVICE")){
        	 
        	 actionImage.setImageResource(R.drawable.field_service_call);
         	 actionImage.setVisibility(View.VISIBLE);
        	 
         } else if (todoItems[position].getAction().equalsIgnoreCase("Signature")){

        	 actionImage.setImageResource(R.drawable.e_signature);
        	 actionImage.setVisibility(View.VISIBLE);

         } else if (todoItems[position].getAction().equalsIgnoreCase("EXVANVIEW")){

        	 // EXVANVIEW and ExvanSales reuse the Sales icon.
        	 actionImage.setImageResource(R.drawable.visitactions_sales);
        	 actionImage.setVisibility(View.VISIBLE);

         } else if (todoItems[position].getAction().equalsIgnoreCase("ExvanSales")){

        	 actionImage.setImageResource(R.drawable.visitactions_sales);
        	 actionImage.setVisibility(View.VISIBLE);

         } else if (todoItems[position].getAction().equalsIgnoreCase("COLLECTION")){

        	 actionImage.setImageResource(R.drawable.collection_icon);
        	 actionImage.setVisibility(View.VISIBLE);

         } else if (todoItems[position].getAction().equalsIgnoreCase("MUSICUSES")){
        	 
        	 // The image and its visibility are both set here, as the recycled view may be hidden.
        	 actionImage.setImageResource(R.drawable.visitactions_merch);
        	 actionImage.setVisibility(View.VISIBLE);
        	 
         }

         ImageView tickImage=(ImageView) convertView.findViewById(R.id.CusVisitActionTickImage);

         // imageToShow selects the status image: 1 gives finding_location, 2 gives location_found,
         // and any other value gives the tick.
         if (todoItems[position].getImageToShow()==1){
        	 
       	 	tickImage.setImageResource(R.drawable.finding_location);

         } else if (todoItems[position].getImageToShow()==2){
            
    	 	tickImage.setImageResource(R.drawable.location_found);
        	 
         } else {
        	 
        	 tickImage.setImageResource(R.drawable.tick_active);
        	 
         }
         
         // The status image is shown when the action is done or a location state (1 or 2) is set.
         // For example, actionDone false with imageToShow 0 sets the tick but hides it, while
         // imageToShow 2 shows location_found even if the action is not done.
         if (todoItems[position].getActionDone()==true || todoItems[position].getImageToShow()==1 || todoItems[position].getImageToShow()==2){
        	 
        	 tickImage.setVisibility(View.VISIBLE);
        	 
         } else {
        	 
        	 tickImage.setVisibility(View.INVISIBLE);
        	 
         }

        return (convertView);
        
    }

    /**
     * Returns v itself if it is an ImageView. Otherwise it takes the first direct ImageView child
     * of the parent, and only if there is none, the first direct ImageView child of the row, which
     * must then be a ViewGroup for the cast to succeed. Returns null when neither holds one.
     */
    private ImageView findImageView(View v,ViewGroup p) {
        
    	ImageView img;
        
    	if(v instanceof ImageView){
        
    		img=(ImageView)v;
        
    	} else {
        
    		img=findImageViewInGroup(p);
            
    		if (img==null){
            
    			img=findImageViewInGroup((ViewGroup)v);
            
    		}
        
    	}

    	return img;
    	
    }

    /**
     * Scans only direct children in index order, not nested descendants, and returns the first
     * ImageView; a group with no such child yields null.
     */
    private ImageView findImageViewInGroup(ViewGroup vg){

    	int len=vg.getChildCount();
    	for(int i=0;i<len;i++){
    		
    		if(vg.getChildAt(i) instanceof ImageView){
    			
    			return (ImageView)vg.getChildAt(i);
    			
    		}

    	}

    	return null;

    }
}
