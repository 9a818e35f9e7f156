/*
 * Backs a home-screen collection widget with the feed rows dated today. The service gives each
 * host request a ListProvider. The host calls onDataSetChanged to rebuild listItemList, then reads
 * it through getCount and getViewAt. onDataSetChanged rereads the preference fields, then
 * LoadDatas downloads the semicolon-separated feed and keeps the rows whose second field equals
 * today's dd/MM/yyyy date. Any failure during the load replaces the list with a single error item,
 * and a load that matches nothing leaves a single informational item.
 */
package com.callaro.bordeaux;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi")
public class WidgetService extends RemoteViewsService {

	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// Each call builds a fresh provider with an empty list; nothing is loaded until the host
		// calls onDataSetChanged.
		return new ListProvider(getApplicationContext(), intent);
	}

	class ListProvider implements RemoteViewsFactory {
		
		@SuppressLint("NewApi")
		public ListProvider(Context context, Intent intent) {
			
		    // Installs a policy on the constructing thread that detects every violation type and
		    // resets the VM policy to one with nothing enabled; the allow call then lifts the
		    // disk-read check for that thread.
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			StrictMode.allowThreadDiskReads();
			
			mContext = context;
			// INVALID_APPWIDGET_ID is the fallback when the launching intent carries no widget id.
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
			
		}

		private Context mContext;
		public int mAppWidgetId;
		/**
		 * Per-row scratch state overwritten by LoadDatas for each line: mytab holds the split
		 * fields, MytabHeureD and MytabHeureA the third and fourth fields, and datelevee the
		 * normalised date.
		 */
		public String[] mytab;
		public String datelevee="";
		public String MytabHeureD;
		public String MytabHeureA;
		/**
		 * Today's date as dd/MM/yyyy, set at the start of each load and compared with every row's
		 * date.
		 */
		public String dateaujourdhui;	
		public Date date;
		/**
		 * Filled by getPreferences on each refresh; default_category falls back to "21" and
		 * CheckBox to true when nothing is stored.
		 */
		protected String default_category;
		protected Boolean CheckBox;

	    /**
	     * Cleared and refilled by every onDataSetChanged, so the positions used by getCount and
	     * getViewAt always refer to the latest load.
	     */
	    private ArrayList<ListItem> listItemList = new ArrayList<ListItem>();

	    @Override
	    public void onCreate() {
	    	
	    }

		// Initialisation des préférences
	    public void getPreferences() {
	    	
 	    	try {
	            // Any error while reading is swallowed, leaving the fields as they were, which is
	            // null before the first successful read.
	            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	            default_category = mPrefs.getString("default_category","21");
	            CheckBox = mPrefs.getBoolean("CheckBox", true);
 	    	}
 	    	catch (Throwable e)
 	    	{
 	    	}
	    }

	    @Override
	    public RemoteViews getLoadingView() {
	    	
	        // Null makes the host show its default loading view.
	        return null;
	    }

		@Override
	    public int getCount() {
			
	        return listItemList.size();
	    }

	    @Override
	    public long getItemId(int position) {
			
	        // Ids are list positions, and hasStableIds below reports them as stable across
	        // refreshes.
	        return position;
	    }

	    @Override
	    public RemoteViews getViewAt(int position) {
	    	
	    	// An out-of-range position or any failure while building the view returns null instead
	    	// of a view.
	    	try{
		        // Create new remote view
	        	RemoteViews mView = new RemoteViews(mContext.getPackageName(),R.layout.itemlistview_widget);

		        // Get the list item to display
		        ListItem listItem = listItemList.get(position);

		        // Set the content of the remote view from the list item information
	    		mView.setTextViewText(R.id.text_titre_widget, listItem.text_titre_widget);
	    		mView.setTextViewText(R.id.text_titre_widget_aucun, listItem.text_titre_widget_aucun);
	    		mView.setTextViewText(R.id.text_date_widget, listItem.text_date_widget);
	    		mView.setTextViewText(R.id.text_heures_widget, listItem.text_heures_widget);
	    		mView.setImageViewResource(R.id.ImageLogoPrincipal, listItem.ImageLogoPrincipal);
	    		
		        return mView;
	    	}
	    	catch (Throwable e) { return null; }
	    }

	    @Override
	    public int getViewTypeCount() {

	        return 1;
	    }

	    @Override
	    public boolean hasStableIds() {
	    	
	        return true;
	    }

	    @Override
	    public void onDataSetChanged() {
	    	
	    	// Preferences are reread before each load, and the list is emptied first so that rows
	    	// from an earlier load never survive a failed one.
	    	getPreferences();
			
	    	listItemList.clear();
			
	    	try{

	    		LoadDatas();

	    	}
	    	catch (Throwable e)
	    	{
				
				// LoadDatas may have added rows before failing, so the list is cleared again
				// before the single error item is added; getString here resolves through the
				// enclosing service.
				listItemList.clear();
				ListItem listItem = new ListItem();		
				listItem.text_titre_widget = getString(R.string.error_info);
				listItem.text_date_widget = getString(R.string.dialog_error_network);
				listItem.ImageLogoPrincipal = R.drawable.ic_action_error_sync;
				listItemList.add(listItem);
				
	    	}

	    }
	    
		//parcours du tableau Query Result ///////////////////////////////////////////			    
	    private void LoadDatas() {
	    	
	    	Date myDate = new Date();									// Date Système
	    	
	    	DateFormatSymbols symbols = new DateFormatSymbols();		// Pour analyser la date ("Samedi" ou "Saturday" selon la locale)
	    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",symbols);
	    	
	    	// Uses the same dd/MM/yyyy pattern that normalises row dates below, so the same day
	    	// yields the same string.
	    	dateaujourdhui = sdf.format(myDate);
	    	
			// The feed address comes from the bordeaux.feed system property when it is set,
			// otherwise from the built-in default.
			HttpGet httpGet = new HttpGet(System.getProperty("bordeaux.feed", "http://data.bordeaux-metropole.fr/files.php?gid=489&format=6"));

        	HttpClient httpclient = new DefaultHttpClient();

        	// Create a response handler
        	ResponseHandler<String> responseHandler = new BasicResponseHandler();
        	String myresponse = null;
        	try {
        	        // On a protocol or I/O error, the trace is printed and myresponse stays null;
        	        // new Scanner(null) then throws NullPointerException, which onDataSetChanged
        	        // turns into the error item.
        	        myresponse = httpclient.execute(httpGet, responseHandler);
        	} catch (ClientProtocolException e) {
        	        e.printStackTrace();
        	} catch (IOException e) {
        	        e.printStackTrace();
        	}
        	// Runs once the single request has returned or its error was caught.
        	httpclient.getConnectionManager().shutdown();

	        listItemList.clear();
	       
	        Scanner sc = null;
	        
	        try{
	        	//Lire le resultat  ligne a ligne.
	        	sc = new Scanner(myresponse);
	            
	        	//Lire les lignes non Vides qui contiennent les valeurs.
	        	int nombreLignes = 0;
	            while (sc.hasNextLine() ) {
	            	
	            	ListItem listItem = new ListItem();		
	                String data = sc.nextLine();
	            	
	                // Any line with four separators in a row, that is three or more adjacent empty
	                // fields, is skipped entirely.
	                if (!data.contains(";;;;"))
	                {
	                	if (data != null)
		                {	                		
		                	// Every row that gets here needs at least four fields, and a row
		                	// matching today needs a fifth; empty last fields count. A shorter
		                	// row throws and aborts the whole load.
		                	mytab = data.split(";", -1);
		                	
							// On enregistre les heures dans deux strings
							MytabHeureD = mytab[2];
							MytabHeureA = mytab[3];	                			
	
							SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
							try
							{
							    // Parsing and reformatting normalises the text because
							    // SimpleDateFormat is lenient by default, so 1/3/YYYY becomes
							    // 01/03/YYYY.
							    date = formatter.parse(mytab[1]);
							    datelevee = formatter.format(date);
							}
							catch(Throwable e)
							{
							    // An unparsable date, such as header text, keeps its raw text and
							    // is still compared below.
							    datelevee = mytab[1];
							}
		
		                	Log.i("LOG", dateaujourdhui + " - " + datelevee);
		                	
		                	// Comparaison entre la date des travaux et la date du jour du téléphone
		                	if (!datelevee.equals(""))
		                    {
			                	// Uses contains rather than equals. A normalised date matches only
			                	// today, but raw unparsed text matches whenever it is a substring
			                	// of today's string.
			                	if (dateaujourdhui.contains(datelevee)) 
				        	    {
			        				// Counts the kept rows so that the no-result item can be
			        				// chosen after the loop.
			        				nombreLignes = nombreLignes + 1;
			        	    		
		                			// Changement du logo
			                		if (mytab[0].toLowerCase().contains("maintenance"))
			                		{
										listItem.ImageLogoPrincipal = R.drawable.ic_action_setting;
			                		}
			                		else	
			                		{
										listItem.ImageLogoPrincipal = R.drawable.ic_action_logo_widget_no_trans;
			                		}
			                		
		                        	listItem.text_titre_widget = mytab[0];
		                        	// The date line joins the textpassage, timeA and timeB labels
		                        	// with the start and end hours; the fifth field follows the
		                        	// type label on the next line.
		                        	listItem.text_date_widget = mContext.getString(R.string.textpassage) + " " + mContext.getString(R.string.timeA) + " " + MytabHeureD 
		                        	                             + " " + mContext.getString(R.string.timeB) + " " + MytabHeureA;
		                        	listItem.text_heures_widget = mContext.getString(R.string.type) + mytab[4];	

			        	    		listItemList.add(listItem);

				        	    }
		                    }
		                }
	                }
	            }
	            
	            sc.close();
	            
	        	// Si aucun résultat
	            if (nombreLignes == 0)
	            {
	            	// Vider la liste et ajouter un texte indiquant qu'il n'y a aucun résultat.
	            	listItemList.clear();
					// When no row matched, the list holds exactly one item, with only the
					// no-result text and the info icon set.
					ListItem listItem = new ListItem();		
					listItem.text_titre_widget_aucun = mContext.getString(R.string.text_widget_string);
					listItem.ImageLogoPrincipal = R.drawable.ic_action_info;
					listItemList.add(listItem);		

	            }
	        }
	        finally
	        {   
	            if (sc != null) {
	                // Runs on both normal and exceptional exit; closing a Scanner that is already
	                // closed has no effect.
	                sc.close();
	            }
	        }
	    }

	    @Override
	    public void onDestroy() {
	    	
	    }
	    
	}
}
