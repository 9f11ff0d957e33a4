/*
 * Builds an Android toolbox view: a full-width 30dp white divider, then a horizontal row of
 * Buttons, each with a label and a drawable. Buttons are described through the constructor or
 * setButtons, and size and text position through setters. createToolBox must run after that, since
 * it creates the real Button views. Until createToolBox runs, getButtons returns an array of
 * nulls.
 */
package gr.mivilin.toolbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class CustomToolbox extends LinearLayout {

	/**
	 * Text position codes for setPositionOfTheText; only DOWN_POSITION_CODE changes layout, and
	 * any other value behaves as up.
	 */
	public final static int UP_POSITION_CODE     = 1;
	public final static int DOWN_POSITION_CODE   = 2;

	private int                        numberOfButtons;
	private ArrayList<ButtonForToolBox>     buttons           = new ArrayList<ButtonForToolBox>(); 
	private Button []                  buttonsArray;
	
	private int positionCode = 1;

	private Context context;

	/**
	 * A value of 0 means automatic: prepareVariables sizes the buttons from the drawables.
	 */
	private int height = 0;
	private int width  = 0;
	
	private boolean isCreated = false;

	/**
	 * names and images must each hold at least numberOfButtons entries, or the loop throws.
	 */
	public CustomToolbox(Context context, int numberOfButtons, String[] names, Drawable[] images) {
		super(context);

		this.context            = context;
		this.numberOfButtons    = numberOfButtons;

		buttonsArray = new Button[numberOfButtons];
		
		for (int i = 0; i < numberOfButtons; i++) {
			buttons.add(new ButtonForToolBox(names[i], images[i], i));
		}

	}
	
	/**
	 * This layout-inflation constructor leaves the button list empty and the count at 0, so
	 * setButtons must be called before createToolBox.
	 */
	public CustomToolbox(Context context, AttributeSet attrs) {
    	super(context, attrs);

    	this.context = context;
    	
    	
    	
    }
	
	public int getNumberOfButtons(){
		
		return this.numberOfButtons;
		
	}
	
	/**
	 * Replaces the button descriptions and resets buttonsArray to nulls; the Button views only
	 * appear after createToolBox runs again.
	 */
	public void setButtons(int numberOfButtons, String[] names, Drawable[] images){
		
		ArrayList<ButtonForToolBox> bufferButtons = new ArrayList<ButtonForToolBox>();
		
		for (int i = 0; i < numberOfButtons; i++) {
			
			bufferButtons.add(new ButtonForToolBox(names[i], images[i], i));
			
		}
		
		this.buttons = bufferButtons;
		this.numberOfButtons = numberOfButtons;
		this.buttonsArray = new Button[numberOfButtons];
		
	}

	/**
	 * Sizes are in pixels; passing 0 keeps automatic sizing for that dimension.
	 */
	public void setSizeOfTheButtons(int widthMDS, int heightMDS) {
		this.width = widthMDS;
		this.height = heightMDS;
	}

	public void setPositionOfTheText(int code) {

		this.positionCode = code;

	}

	/**
	 * Matches by label, ignoring case, so with duplicate names the first index wins; -1 means no
	 * match.
	 */
	public int getPosition(Button button){
		for(int i = 0; i < this.buttons.size() ; i++)
			if(button.getText().toString().equalsIgnoreCase(this.buttons.get(i).getName()))
				return i;
		return -1;
	}

	public Button[] getButtons() {

		return this.buttonsArray;

	}

	public void createToolBox() {

		prepareVariables();
		
		//Create the parentView AND Set The parentView LayoutParams 
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		//Set the Custom Buttons
		for (int i = 0; i < numberOfButtons; i++) {

			//Set parentView Variables
			Button newButton = new Button(context);
			newButton.setLayoutParams(new LayoutParams(width, height));
			newButton.setText(buttons.get(i).getName());
			newButton.setTextSize(14.0f);
			newButton.setSingleLine(true);
			newButton.setHorizontallyScrolling(false);
			newButton.setEllipsize(TextUtils.TruncateAt.END);
			// With a drawable at the bottom, the 15px padding goes at the bottom; otherwise the
			// drawable and padding go on top.
			if(positionCode == DOWN_POSITION_CODE){
				newButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, buttons.get(i).getImage());
				newButton.setPadding(0, 0, 0, 15);
			}
			else{
				newButton.setCompoundDrawablesWithIntrinsicBounds(null, buttons.get(i).getImage(), null, null);
				newButton.setPadding(0, 15, 0, 0);
			}


			//Add the buttons to the parentView
			mainLayout.addView(newButton);

			//Copy buttons to buttonsArray
			buttonsArray[i] = newButton;
		}
		
		//Add the separator to the main view...
		addView(createDivider());
		
		//Set CustomToolBox Layout...
		addView(mainLayout);
		
		//Flag the isCreated = true
		this.isCreated = true;

	}
	
	public boolean isCreated(){
		return isCreated;
	}
	
	private void prepareVariables() {
		
		// Takes twice the largest minimum drawable height, so drawables of 24 and 32 give 64. Each
		// drawable must be non-null here.
		if(this.height == 0){
			for(int i = 0 ; i < this.buttons.size() ; i++){
				if(this.height < this.buttons.get(i).getImage().getMinimumHeight() * 2){
					this.height = this.buttons.get(i).getImage().getMinimumHeight() * 2;
				}
			}
		}
		
		if(this.width == 0){ 
			for(int i = 0 ; i < this.buttons.size() ; i++){
				if(this.width < this.buttons.get(i).getImage().getMinimumWidth() * 2){
					this.width = this.buttons.get(i).getImage().getMinimumWidth() * 2;
				}
			}
		}
		
	}

	private View createDivider(){
		
		View divider = new View(context);
		divider.setBackgroundColor(0xFFFFFFFF);
		// The height is 30dp converted to pixels, so a density of 2.0 gives 60px.
		divider.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (30 * getResources().getDisplayMetrics().density)));
		
		return divider;
	}
	
}
