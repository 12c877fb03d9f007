/*
 * Lets the user pick a font family, a size, a text color and a background color, shows a preview
 * of each choice, and saves the choices to shared preferences when the screen closes.
 * afterOnCreate reads the saved values from the preference service, maps them to spinner
 * positions, and wires all four spinners to one FontChangedListener. That listener restyles the
 * preview text for whichever spinner changed. beforeFinish compares the final selections with the
 * saved values to set the result code, then writes all four to shared preferences. The color
 * spinners show names from color_names while the values come from color_values at the same
 * position, so the two arrays must stay parallel.
 */
package com.alnenex.android.common.ui.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.EreaderActivity;
import com.alnenex.android.common.util.Preferences;
import com.alnenex.common.util.EreaderApplications;

import java.util.ArrayList;
import java.util.List;

import org.obtebex.android.util.Typefaces;
import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;
import org.obtebex.mobile.util.text.Text;

/**
 *A screen displaying the available fonts, sizes, and colors to the user.
 */
public class FontActivity extends EreaderActivity {
	
	public FontActivity(){
		super();
	}
	
	
	/**
	 * Builds the size choices "1" through "72" as strings in ascending order, so size n sits at
	 * position n - 1.
	 */
	private static List<String> getSizeStrings() {
		List<String> sizes = new ArrayList<String>();
		
		for (int size = 1; size <= 72; size++)
		{
			sizes.add("" + size);
		}
		
		return sizes;
	}
	
    /**
     * 
     * @param savedInstanceState the saved instance state
     */
	@Override
	protected void afterOnCreate(Bundle savedInstanceState)
	{
		super.afterOnCreate(savedInstanceState);
		
		setContentView(CommonR.layout.fontactivity_common);
             
        FontDescriptor fontDescriptor = EreaderApplications.getApplication().getPreferenceService()
                .getFontDescriptor();
        
        
        int textColorIntValue = EreaderApplications.getApplication().getPreferenceService().getFontColor();
        
        int backgroundColorIntValue = EreaderApplications.getApplication()
        		.getPreferenceService().getBackgroundColor();
        
        int[] colorValues = getResources().getIntArray(CommonR.array.color_values);
        
        // Falls back to the first color when the saved value is not in color_values.
        int textColorIndex = 0;
        
        for (int i = 0; i < colorValues.length; i++) {
			if (textColorIntValue == colorValues[i])
			{
				textColorIndex = i;
				// Setting i to the array length ends the loop, so the first matching position is
				// kept; for example, a saved color equal to colorValues[3] gives index 3.
				i=colorValues.length;
			}
		}
        
        int backgroundColorIndex = 0;
        
        for (int i = 0; i < colorValues.length; i++) {
        	if (backgroundColorIntValue == colorValues[i])
        	{
        		backgroundColorIndex = i;
        		i=colorValues.length;
        	}
        }
        // The saved size is turned into a string so it can be matched against the size spinner's
        // string items; a saved size of 12 becomes "12", found at position 11.
        String savedFontSizeString = Integer.toString(fontDescriptor.getSize());
        String savedFontFamilyString = fontDescriptor.getFamily();
        
        
        // One listener serves all four spinners and tells them apart by view id.
        FontChangedListener listener = new FontChangedListener();

        Spinner fontSize = (Spinner) getView(CommonR.id.fontsizeselection);
        FontSizeAdapter fsa = new FontSizeAdapter(this, android.R.layout.simple_spinner_item, getSizeStrings());
        fsa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSize.setAdapter(fsa);
        fontSize.setOnItemSelectedListener(listener);
        fontSize.setSelection(getSizeStrings().indexOf(savedFontSizeString));
        
        Spinner fontFamily = (Spinner) getView(CommonR.id.typeface);
        // The family spinner lists whatever Typefaces reports as available, and the saved family
        // is found among them by name.
        List<String> typefaceStrings = Typefaces.getAvailableFamilies();
        FontAdapter fa = new FontAdapter(this, android.R.layout.simple_spinner_item, typefaceStrings);
        fa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontFamily.setAdapter(fa);
        fontFamily.setOnItemSelectedListener(listener);
        fontFamily.setSelection(typefaceStrings.indexOf(savedFontFamilyString));
        
         
        Spinner textColor = (Spinner) getView(CommonR.id.textcolorselection);
        // Both color spinners show the names from color_names; the matching int values are looked
        // up by position in color_values.
        ArrayAdapter<CharSequence> textColorAdapter = ArrayAdapter.createFromResource(
                this, CommonR.array.color_names, android.R.layout.simple_spinner_item);
        textColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textColor.setAdapter(textColorAdapter);
        textColor.setOnItemSelectedListener(listener);
        textColor.setSelection(textColorIndex);
        
        
        Spinner backgroundColor = (Spinner) getView(CommonR.id.backgroundcolorselection);
        ArrayAdapter<CharSequence> backgroundColorAdapter = ArrayAdapter.createFromResource(
                this, CommonR.array.color_names, android.R.layout.simple_spinner_item);
        backgroundColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        backgroundColor.setAdapter(backgroundColorAdapter);
        backgroundColor.setOnItemSelectedListener(listener);
        backgroundColor.setSelection(backgroundColorIndex);

	}
	
	/**
	 * Called right before the activity closes, gets the current font information, and stores
	 * it in an editor. Sets the result code to Activity.RESULT_OK if the user selects
	 * a new font, otherwise it is Activity.RESULT_CANCELED
	 */
	@Override
	protected void beforeFinish(){
		Spinner fontFamily = (Spinner) getView(CommonR.id.typeface);
		Spinner fontSize = (Spinner) getView(CommonR.id.fontsizeselection);
		Spinner textColor = (Spinner) getView(CommonR.id.textcolorselection);
		Spinner backgroundColor = (Spinner) getView(CommonR.id.backgroundcolorselection);
		
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sharedPreferences = this.getSharedPreferences(Preferences.PREFERENCES, 0);
		
		String selectedFamily = (String) fontFamily.getSelectedItem();
		String selectedSize = (String) fontSize.getSelectedItem();
		
		// The selected position in the color_names spinner indexes color_values to get the color
		// int.
		int selectedTextColorValue = getResources().getIntArray(
				CommonR.array.color_values)[textColor.getSelectedItemPosition()];
		
		int selectedBackgroundColorValue = getResources().getIntArray(
				CommonR.array.color_values)[backgroundColor.getSelectedItemPosition()];
        
		
		FontDescriptor fontDescriptor = EreaderApplications.getApplication().getPreferenceService().getFontDescriptor();
		String savedSize = Integer.toString(fontDescriptor.getSize());
		String savedFamily = fontDescriptor.getFamily();
		
		int savedTextColorValue = EreaderApplications.getApplication().getPreferenceService().getFontColor();
		
		int savedBackgroundColorValue = EreaderApplications.getApplication().getPreferenceService().getBackgroundColor(); 
		
		// The screen counts as changed when any one of the four selections differs from its saved
		// value; for example, keeping family and colors but moving the size from "12" to "14"
		// yields RESULT_OK.
		boolean fontChanged = (!(selectedFamily.equals(savedFamily) && selectedSize.equals(savedSize) && 
									selectedTextColorValue == (savedTextColorValue) && 
									selectedBackgroundColorValue == (savedBackgroundColorValue)));
		
		if (fontChanged){
			this.setResult(RESULT_OK);
		}
		else{
			this.setResult(RESULT_CANCELED);
		}
		
		// The selections are written even when nothing changed, with family and size in the same
		// string form the spinners hold.
		SharedPreferences.Editor editor = sharedPreferences.edit();
        
        editor.putString(Preferences.FONT_FAMILY, (String) fontFamily.getSelectedItem());
        editor.putString(Preferences.FONT_SIZE, (String) fontSize.getSelectedItem());
        editor.putInt(Preferences.FONT_COLOR, selectedTextColorValue);
        editor.putInt(Preferences.BACKGROUND_COLOR, selectedBackgroundColorValue);
        // commit writes the edits synchronously, so they are stored before the activity finishes.
        editor.commit();
	}
	
	/**
	 * Updates the font preview to reflect what the user selects.
	 */
	private class FontChangedListener implements AdapterView.OnItemSelectedListener{
		
		
		/**
		 * A listener for all of the spinners on the activity: the font family, the size,
		 * the font color, and the background color. The spinner that changed is applied
		 * to the preview text.
		 * @param adapterview the spinner changed by the user
		 * @param view the selected item's view
		 * @param position the position on the spinner which the user has selected
		 * @param id the row id of the selected item
		 */
		public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id)
		{
			TextView fontPreview = (TextView) getView(CommonR.id.fontpreview);
			
			// If the layout has no preview view, selection changes do nothing.
			if (fontPreview != null){
				
				if (adapterview.getId() == CommonR.id.fontsizeselection){
					Spinner spinner = (Spinner) adapterview;
					// Size items are digit strings from getSizeStrings, and the parsed number
					// becomes the preview text size in scaled pixels; for example, "18" gives
					// setTextSize(18).
					Integer fontSize = Integer.parseInt((String) spinner.getSelectedItem());
					fontPreview.setTextSize(fontSize.intValue());
				}
				else if (adapterview.getId() == CommonR.id.typeface){
					Spinner spinner = (Spinner) adapterview;
					String selectedFontString = (String) spinner.getSelectedItem();
					// A family name that Text.isNull rejects leaves the current typeface in place.
					if (!Text.isNull(selectedFontString)){
						Typeface newTypeface = Typefaces.create(selectedFontString, Typeface.NORMAL);
						fontPreview.setTypeface(newTypeface);
					}
				}
				else if (adapterview.getId() == CommonR.id.textcolorselection){
					Spinner spinner = (Spinner) adapterview;
					// Same position-to-value lookup as in beforeFinish, applied only to the
					// preview.
					int selectedTextColorValue = getResources().getIntArray(
							CommonR.array.color_values)[spinner.getSelectedItemPosition()];
					
					fontPreview.setTextColor(selectedTextColorValue);
				}
				else if (adapterview.getId() == CommonR.id.backgroundcolorselection)
				{
					Spinner spinner = (Spinner) adapterview;
					int selectedBackgroundColorValue = getResources().getIntArray(
							CommonR.array.color_values)[spinner.getSelectedItemPosition()];
					fontPreview.setBackgroundColor(selectedBackgroundColorValue);
				}

				
			}
			
		}
		
		/**
		 * Unimplemented, here to meet the requirements of AdapterView.OnItemSelectedListener.
		 */
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	private class FontAdapter extends ArrayAdapter<String>{

		public FontAdapter(Context context, int textViewResourceId, List<String> objects)
		{
			super(context, textViewResourceId, objects);
		}
		
	}
	
	/**
	 * Takes its items from getSizeStrings in place of the passed list.
	 */
	private class FontSizeAdapter extends ArrayAdapter<String>{
		public FontSizeAdapter(Context context, int textViewResourceId, List<String> objects)
		{
			super(context, textViewResourceId, getSizeStrings());
		}
		
		
	}


}
