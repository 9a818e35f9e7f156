/*
 * Shows the notification settings screen and keeps its controls consistent with each other.
 * onCreate loads the preference layout, registers for shared-preference changes and styles the
 * action bar. LoadObjets then looks up the preferences by key, attaches change listeners and sets
 * the initial summaries and enabled states. The CheckBox preference acts as a master switch for
 * the time list, the day list and the vibrate, sound and ringtone entries, and the sound checkbox
 * in turn gates the ringtone picker. onSharedPreferenceChanged refreshes the two list summaries,
 * and the listener is active only between onResume and onPause.
 */
package com.callaro.bordeaux;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.view.MenuItem;

public class preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener  {

	public ListPreference listPref;
	public ListPreference listDay;
	public RingtonePreference ringtone_pref;
	public CheckBoxPreference CheckSon;
	public CheckBoxPreference CheckBox;
	public CheckBoxPreference CheckVibre;

	 public Vibrator vibration;	
			 
		    /**
		     * Field initialisers run in declaration order, so these lengths must stay above
		     * pattern, which copies their values when it is built.
		     */
		    int dot = 200;      // Length of a Morse Code "dot" in milliseconds
		    int dash = 500;     // Length of a Morse Code "dash" in milliseconds
		    int short_gap = 200;    // Length of Gap Between dots/dashes
		    int medium_gap = 500;   // Length of Gap Between Letters
		    int long_gap = 1000;    // Length of Gap Between Words
		    /**
		     * Alternating off and on durations in milliseconds, starting with an off time of 0;
		     * played once as a test when vibration is switched on.
		     */
		    long[] pattern = {
		        0,  // Start immediately
		        dot, short_gap, dot, short_gap, dot,    // s
		        medium_gap, 
		        dash, short_gap, dash, short_gap, dash, // o
		        medium_gap, 
		        dot, short_gap, dot, short_gap, dot,    // s
		        long_gap
		    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        // Must run before LoadObjets, which looks up and casts preferences by key in this screen;
        // a missing key gives null and a NullPointerException when a listener is attached.
        addPreferencesFromResource(R.xml.preferences);
        
        
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar, so these calls need a theme
        // that provides one.
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(getResources().getString(R.string.app_name));
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.mauve_clair));
        
        LoadObjets();
        
	}
	
	public void LoadObjets()
	{

        //Pour le vibreur de test des notifications.
        vibration = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Each key must match a preference of the cast type in the preferences resource, or the
        // cast throws ClassCastException.
        listDay = (ListPreference) getPreferenceScreen().findPreference("default_day");
        listPref = (ListPreference) getPreferenceScreen().findPreference("default_category");
        ringtone_pref = (RingtonePreference) this.getPreferenceScreen().findPreference("ringtone_pref");
        CheckSon = (CheckBoxPreference) this.getPreferenceScreen().findPreference("son");
        CheckVibre = (CheckBoxPreference) this.getPreferenceScreen().findPreference("vibre");
        
        CheckVibre.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object o) {
	                // A checkbox delivers its new value as a Boolean, so this is true only when
	                // the box is being checked; the pattern plays once because the repeat index is
	                // -1.
	                if (o.equals(true))
	                {
	                	vibration.vibrate(pattern, -1);
	                }
	                // Returning true lets the new value be stored; returning false would reject
	                // it.
	                return true;
	            }
	        });
        
        CheckBox = (CheckBoxPreference) this.getPreferenceScreen().findPreference("CheckBox");
        CheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object o) {
	                if (o.equals(true))
	                {
	                	listPref.setEnabled(true);
	                	CheckVibre.setEnabled(true);
	                	CheckSon.setEnabled(true);
	                	listDay.setEnabled(true);
	                	// Re-enabling restores the ringtone picker only if sound is checked, which
	                	// keeps the rule that sound gates the ringtone.
	                	ringtone_pref.setEnabled(CheckSon.isChecked());
	                }
	                else
	                {
	                	listPref.setEnabled(false);
	                	CheckVibre.setEnabled(false);
	                	CheckSon.setEnabled(false);
	                	listDay.setEnabled(false);
	                	ringtone_pref.setEnabled(false);
	                }
	                return true;
	            }
	        });
        
        // Keeps the ringtone picker enabled exactly when sound is on. While the master switch is
        // off, this checkbox is itself disabled and cannot fire.
        CheckSon.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object o) {
	                if (o.equals(true))
	                {
	                	ringtone_pref.setEnabled(true);
	                }
	                else
	                {
	                	ringtone_pref.setEnabled(false);
	                }
	                return true;
	            }
	        });
		

        //EntrySummaries
        //Mise à jour de la liste des heures des notifications.
        listPref.setSummary(listPref.getValue());
        // The raw value set just above is replaced either by a default text, when the stored value
        // matches no entry, or by that entry's label.
        if (listPref.getEntry() == null)
        {
        	listPref.setSummary(getResources().getString(R.string.perf_time_notifs_sub));
        }
        else
        {
        	listPref.setSummary(listPref.getEntry());
        }
        
        //Mise à jour de la liste des jours des notifications.
        listDay.setSummary(listDay.getValue());
        if (listDay.getEntry() == null)
        {
        	listDay.setSummary(getResources().getString(R.string.perf_day_notifs_sub));
        }
        else
        {
            // An entry containing the perf_day_the_day text gets the fixed same-day summary; any
            // other entry is wrapped between the sub_3 and sub_4 texts.
            if(listDay.getEntry().toString().contains(getResources().getString(R.string.perf_day_the_day)))
            {
            	listDay.setSummary(getResources().getString(R.string.perf_day_notifs_sub_2));
            }
            else
            {
            	listDay.setSummary(getResources().getString(R.string.perf_day_notifs_sub_3) + " " + listDay.getEntry() + " " + getResources().getString(R.string.perf_day_notifs_sub_4));
            }
        }
        
        //Permettre de sélectionner une sonnerie que si "Avec sonnerie" est coché.
        if (CheckSon.isChecked()){
        	// The sound state sets the ringtone picker first, and the master-switch block below
        	// may disable it again.
        	ringtone_pref.setEnabled(true);
            }else{
            	ringtone_pref.setEnabled(false);
          }
        
        //INITIALISATION
        if (CheckBox.isChecked()){
        	// Unlike the listener, the checked branch leaves the ringtone picker as it was set
        	// just above.
        	listPref.setEnabled(true);
        	CheckVibre.setEnabled(true);
        	CheckSon.setEnabled(true);
        	listDay.setEnabled(true);
            }else{
            	listPref.setEnabled(false);
            	CheckVibre.setEnabled(false);
            	CheckSon.setEnabled(false);
               	listDay.setEnabled(false);
               	ringtone_pref.setEnabled(false);
          }
	}
	
	/**
	 * Called after the new value is stored, so getEntry already reflects it. Only the two list
	 * keys are handled here, because the checkboxes have their own listeners.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
       //APPEL SI ONE DES PREFERENCES EST MODIFIEE

        //Mise à jour de la liste des horaires de déclenchement de l'alerte.
        if(key.equals("default_category")) {
            // Overwritten at once by one of the two branches below.
            listPref.setSummary(listPref.getEntry());
            
            if (listPref.getEntry() == null)
            {
            	listPref.setSummary(getResources().getString(R.string.perf_time_notifs_sub));
            }
            else
            {
            	listPref.setSummary(listPref.getEntry());
            }
        }
        
        //Mise à jour de la liste des jours de déclenchement de l'alerte.
        if(key.equals("default_day")) {
            listDay.setSummary(listDay.getEntry());
            
            if (listDay.getEntry() == null)
            {
            	listDay.setSummary(getResources().getString(R.string.perf_day_notifs_sub));
            }
            else
            {
	            if(listDay.getEntry().toString().contains(getResources().getString(R.string.perf_day_the_day)))
	            {
	            	listDay.setSummary(getResources().getString(R.string.perf_day_notifs_sub_2));
	            }
	            else
	            {
	            	listDay.setSummary(getResources().getString(R.string.perf_day_notifs_sub_3) + " " + listDay.getEntry() + " " + getResources().getString(R.string.perf_day_notifs_sub_4));
	            }
            }
        }
	}
       
			@SuppressLint("NewApi")
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
 
				//Méthode appelée automatiquement lorsqu'on appuie sur un des éléments (items) de l'ActionBar
				switch (item.getItemId()) {
				// The Up button finishes the activity, and the item is still passed on to the
				// superclass.
				case android.R.id.home:
					this.finish();
					break;
				default:
					break;
				}
				return super.onOptionsItemSelected(item);
			}
		    
		    @Override
		    public void onBackPressed()
		    {
		    	super.onBackPressed();
		    }
		    
		    
		    // Appelé comme méthode du cycle de vie
		    @Override
		    public void onResume() {
		            super.onResume();
		            // Registered again on each resume because onPause removes the listener, so
		            // summaries update only while the screen is in the foreground.
		            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		    }

		    // Appelé comme méthode du cycle de vie
		    @Override
		    public void onPause() {
		            super.onPause();
		            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		    }
}
