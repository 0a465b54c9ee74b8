/*
 * Preference that adds a seek bar, a value label, unit labels and a checkbox beside the summary,
 * and persists an int value. onCreateView inflates the extra layout and wires the bar and the
 * checkbox to this object; onBindView pushes the fields into those widgets; onSetInitialValue
 * loads or seeds the value. A checked checkbox disables the bar, and both handlers consult the
 * change listener first and roll back when it refuses.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
	public int max = 100;
	public int min = 0;
	public int step = 1;
	public String leftUnits = "";
	public String rightUnits = "";
	public String checkBoxLabel = "";
	public boolean checked = false;
	
	private SeekBar seekBar;
	private TextView valueLabel;
	private TextView rightUnitsLabel;
	private TextView leftUnitsLabel;
	private CheckBox checkBox;
	
	/**
	 * Held in real units; the bar shows this value minus min.
	 */
	private int value;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
	}
	
	protected void updateViews() {
		if (valueLabel != null) {
			valueLabel.setText(String.valueOf(this.value));
			valueLabel.setMinimumWidth(30);
		}
		
		if (seekBar != null) {
			seekBar.setProgress(this.value - min);
		}
		
		// updateViews only disables the bar; onCheckedChanged is what re-enables it.
		if (checked) {
			seekBar.setEnabled(false);
		}

		if (rightUnitsLabel != null) {
			rightUnitsLabel.setText(rightUnits);
		}
		
		if (leftUnitsLabel != null) {
			leftUnitsLabel.setText(leftUnits);
		}
		
		if (checkBox != null) {
			checkBox.setText(checkBoxLabel);
			checkBox.setChecked(checked);
		}
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);

		// The seek bar layout is added next to the summary text
		final View layout = view.findViewById(android.R.id.summary);
		if (layout != null) {
			final ViewParent layoutParent = layout.getParent();
			if (layoutParent instanceof ViewGroup) {
				final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.seek_bar_preference, (ViewGroup)layoutParent);
				
				seekBar = (SeekBar)((ViewGroup)layoutParent).findViewById(R.id.seekBar);
				// The bar's range is 0 to max minus min; for example, min 10 and max 60 gives 0 to
				// 50.
				seekBar.setMax(max - min);
				seekBar.setOnSeekBarChangeListener(this);
				
				valueLabel = (TextView)((ViewGroup)layoutParent).findViewById(R.id.seekBarPrefValue);
				
				rightUnitsLabel = (TextView)((ViewGroup)layoutParent).findViewById(R.id.seekBarPrefUnitsRight);
				leftUnitsLabel = (TextView)((ViewGroup)layoutParent).findViewById(R.id.seekBarPrefUnitsLeft);
				checkBox = (CheckBox)((ViewGroup)layoutParent).findViewById(R.id.seekBarPrefCheckBox);
				checkBox.setOnCheckedChangeListener(this);
			}
		}
		
		return view;
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		updateViews();
	}

    @Override 
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Falls back to 50 when the default attribute is absent.
        return a.getInt(index, 50);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is mapped back to real units by adding min, then clamped, or else rounded to
        // the nearest multiple of step.
        int newValue = min + progress;
    	
        if (newValue > max) {
           newValue = max;
        } else if (newValue < min) {
           newValue = min;
        } else if (step != 1) {
            // Example with min 0 and step 5: progress 12 gives 2.4, which rounds to 2, so the
            // value is 10; progress 13 gives 2.6, which rounds to 3, so the value is 15.
            newValue = (int)(Math.round(newValue / (float)step) * step);
        }
        
        // A refused value snaps the bar back to the stored value; that setProgress call enters
        // this handler again with the old value.
        if (!callChangeListener(Integer.valueOf(newValue))) {
           seekBar.setProgress(value - min);
           return;
        }
        
        value = newValue;
        if (valueLabel != null) {
        	valueLabel.setText(String.valueOf(newValue));
        }
        persistInt(newValue);
     }
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        // Notifying only when the drag ends rebinds the views once instead of at every progress
        // step.
        notifyChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		checked = isChecked;
    	 // The change listener receives the unchanged int value, so it has to read checked to see
    	 // what changed; a refusal flips checked back.
    	 if (callChangeListener(Integer.valueOf(this.value))) {
            seekBar.setEnabled(!checked);
    	 } else {
    		 checked =! checked;
    	 }
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		if (restore) {
			// Restoring reads the saved int, falling back to the current field value.
			value = getPersistedInt(value);
		} else {
			// A default that is not an Integer, null included, is stored as 0.
			int temp = 0;
			if (defaultValue instanceof Integer) {
	            temp = (Integer)defaultValue;
			}
	           
	     	persistInt(temp);
	     	value = temp;
		}
	}
}
