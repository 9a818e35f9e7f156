/*
 * Backs a second collection widget that lists the feed rows dated after today. Its provider
 * follows the same cycle as the single-day widget. The host calls onDataSetChanged, which rereads
 * preferences, clears listItemList and runs LoadDatas, then reads the list through getCount and
 * getViewAt. LoadDatas downloads the semicolon-separated feed and turns each row's dd/MM/yyyy date
 * and today's date into yyyyMMdd integers. It keeps only rows with a strictly later date and skips
 * the header row. A failed load leaves a single error item, and an empty result leaves the list
 * empty.
 */
package com.callaro.bordeaux;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.preference.PreferenceManager;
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
public class WidgetService_List extends RemoteViewsService {

	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// Each call builds a new provider whose list stays empty until the host calls
		// onDataSetChanged.
		return new ListProvider_List(getApplicationContext(), intent);
	}

	class ListProvider_List implements RemoteViewsFactory {
		
		@SuppressLint("NewApi")
		public ListProvider_List(Context context, Intent intent) {
			
		    // Applies the same thread and VM policies as the single-day provider, with disk reads
		    // allowed on the constructing thread.
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			StrictMode.allowThreadDiskReads();
			
			mContext = context;
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
			
		}

		private Context mContext;
		public int mAppWidgetId;
		/**
		 * Per-row scratch state overwritten for every line by LoadDatas; MytabDate keeps the raw
		 * second field for display, while datelevee holds its normalised form.
		 */
		public String[] mytab;
		public String datelevee="";
		public String MytabHeureD;
		public String MytabHeureA;
		public String MytabDate;
		/**
		 * Display form of today; the integer form used for comparison is computed locally in
		 * LoadDatas.
		 */
		public String dateaujourdhui;	
		public Date date;
		protected String default_category;
		protected Boolean CheckBox;

	    /**
	     * Rebuilt by every onDataSetChanged and read by getCount and getViewAt.
	     */
	    private ArrayList<ListItem> listItemList = new ArrayList<ListItem>();

	    @Override
	    public void onCreate() {
	    	
	    }

		// Initialisation des préférences
	    public void getPreferences() {
	    	
 	    	try {
	            // Errors are swallowed, so the fields keep their previous values, which are null
	            // before the first successful read.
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
	    	
	        // Null makes the host use its default loading view.
	        return null;
	    }

		@Override
	    public int getCount() {
			
	        return listItemList.size();
	    }

	    @Override
	    public long getItemId(int position) {
			
	        // Position doubles as the item id, which hasStableIds reports as stable.
	        return position;
	    }

	    @Override
	    public RemoteViews getViewAt(int position) {
	    	
	    	// Returns null for an out-of-range position or any failure while building the view.
	    	try{
		        // Create new remote view
	        	RemoteViews mView = new RemoteViews(mContext.getPackageName(),R.layout.itemlistview_widget_list);

		        // Get the list item to display
		        ListItem listItem = listItemList.get(position);

		        // Set the content of the remote view from the list item information
	    		mView.setTextViewText(R.id.text_titre_widget_list, listItem.text_titre_widget_list);
	    		mView.setTextViewText(R.id.text_date_widget_list, listItem.text_date_widget_list);
	    		mView.setTextViewText(R.id.text_heures_widget_list, listItem.text_heures_widget_list);
	    		mView.setImageViewResource(R.id.ImageLogoPrincipal_list, listItem.ImageLogoPrincipal_list);
	    		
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
	    	
	    	// Preferences are refreshed and the list emptied before loading, so a failed load
	    	// never shows rows from an earlier load.
	    	getPreferences();
			
	    	listItemList.clear();
			
	    	try{

	    		LoadDatas();

	    	}
	    	catch (Throwable e)
	    	{
				
				// Clears any rows added before the failure, then leaves a single error item with
				// the green error icon.
				listItemList.clear();
				ListItem listItem = new ListItem();		
				listItem.text_titre_widget_list = getString(R.string.error_info);
				listItem.text_date_widget_list = getString(R.string.dialog_error_network);
				listItem.ImageLogoPrincipal_list = R.drawable.ic_action_error_sync_green;
				listItemList.add(listItem);
				
	    	}

	    }
	    
	    /**
	     * Reorders day/month/year into year, month and day with no separators, so DD/MM/YYYY
	     * becomes YYYYMMDD. Fewer than three parts throws ArrayIndexOutOfBoundsException. Parts
	     * are joined exactly as given, so day and month must already have two digits to match the
	     * yyyyMMdd layout.
	     */
	    private String ConvertFRtoUK(String LaDate)
	    {   
	    	    String[] monarray = LaDate.split("/");

	    	    String j = monarray[0];
	    	    String m = monarray[1];
	    	    String a = monarray[2];
	    	    
	    	    return a + m + j;	    	    
	    }
	    
		//parcours du tableau Query Result ///////////////////////////////////////////			    
	    private void LoadDatas() {
	    	
	    	Date myDate = new Date(); // Date Système

	    	DateFormatSymbols symbols = new DateFormatSymbols();		// Pour analyser la date ("Samedi" ou "Saturday" selon la locale)
	    	
	    	//Affichage
	    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",symbols);
	    	
	    	//Traitement
	    	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd",symbols);
	    	
	    	//Date principale
	    	dateaujourdhui = sdf.format(myDate);
	    	
			// Kept as text here and converted to an integer only once a row's date has parsed.
			String dateaujourdhui2 = sdf2.format(myDate);
			
			// On récupère les données grâce à l'API.
			HttpGet httpGet = new HttpGet(System.getProperty("bordeaux.feed", "http://data.bordeaux-metropole.fr/files.php?gid=489&format=6"));

        	HttpClient httpclient = new DefaultHttpClient();
        	
        	// Create a response handler
        	ResponseHandler<String> responseHandler = new BasicResponseHandler();
        	String myresponse = null;
        	try {
        	        // On a caught error, myresponse stays null, so the Scanner below throws
        	        // NullPointerException and onDataSetChanged shows the error item.
        	        myresponse = httpclient.execute(httpGet, responseHandler);
        	} catch (ClientProtocolException e) {
        	        e.printStackTrace();
        	} catch (IOException e) {
        	        e.printStackTrace();
        	}
        	// Runs once the request has returned or its error was caught.
        	httpclient.getConnectionManager().shutdown();

	        listItemList.clear();
	       
	        Scanner sc = null;
	        
	        try{
	        	//Lire le resultat  ligne a ligne.
	        	sc = new Scanner(myresponse);
	            
	        	//Lire les lignes non Vides qui contiennent les valeurs.
	        	int JourAujourdhui = 0;
	        	int Jourf = 0;
	            while (sc.hasNextLine() ) {
	            	
	            	ListItem listItem = new ListItem();		
	                String data = sc.nextLine();
	            	
	                // Lines with four separators in a row, that is three or more adjacent empty
	                // fields, are skipped.
	                if (!data.contains(";;;;"))
	                {
	                	if (data != null)
		                {	                		
		                	// Every row that gets here needs at least four fields, and a kept row
		                	// a fifth; empty last fields count. A shorter row aborts the whole load.
		                	mytab = data.split(";", -1);
		                	
		                	// The raw date text goes into the display line as written in the feed,
		                	// not in its normalised form.
		                	MytabDate = mytab[1];
		                	
							// On enregistre les heures dans deux strings
							MytabHeureD = mytab[2];
							MytabHeureA = mytab[3];	                			
	
							SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
							// Reset for each row, so a row whose date fails to parse is not kept.
							Jourf = 0;
							try
							{
							    // Lenient parsing followed by formatting normalises the date, for
							    // example 1/3/YYYY to 01/03/YYYY.
							    date = formatter.parse(mytab[1]);
							    datelevee = formatter.format(date);
							    
							    //Pour la comparer avec la date du jour
							    JourAujourdhui = Integer.valueOf(dateaujourdhui2);
							    // Non-digit parts make Integer.valueOf throw
							    // NumberFormatException. The catch below absorbs it and Jourf
							    // stays 0, which can never exceed JourAujourdhui.
							    Jourf = Integer.valueOf(ConvertFRtoUK(mytab[1]));
							    
							}
							catch(Throwable e)
							{
							    // An unparsable date keeps its raw text, but with Jourf at 0 the
							    // row still fails the comparison.
							    datelevee = mytab[1];
							}
		
		                	// Comparaison entre la date des travaux et la date du jour du téléphone
		                	if (mytab[1].contains("Date passage"))
		                	{
		                		// Ligne d'en-tête
		                	}
		                	else
		                	{
			                	// Only strictly later days are kept: a row dated today gives equal
			                	// integers and is left out.
			                	if (JourAujourdhui < Jourf && !datelevee.equals(""))
			                	{
			                			
		                    	// Changement du logo
		                		if (mytab[0].toLowerCase().contains("maintenance"))
		                		{
									listItem.ImageLogoPrincipal_list = R.drawable.ic_action_settings_green;
		                		}
		                		else	
		                		{
									listItem.ImageLogoPrincipal_list = R.drawable.ic_action_logo_widget_no_trans_2;
		                		}
			        				
	                        	listItem.text_titre_widget_list = mytab[0];
	                        	// Combines the passeMaj label, the raw date and the start and end
	                        	// hours between the timeA and timeB labels; the fifth field
	                        	// follows the type label.
	                        	listItem.text_date_widget_list = mContext.getString(R.string.passeMaj) + " " + MytabDate + " " + mContext.getString(R.string.timeA) + " " + MytabHeureD 
	                        	                             + " " + mContext.getString(R.string.timeB) + " " + MytabHeureA;
	                        	listItem.text_heures_widget_list = mContext.getString(R.string.type) + mytab[4];	
		                		
		        	    		listItemList.add(listItem);
		                	}
		                }
		                }
	                }
	            }
	            
	            // No placeholder is added when nothing qualifies, so getCount can return zero.
	            sc.close();
	        }
	        finally
	        {   
	            if (sc != null) {
	                // Runs on every exit path; a second close on a Scanner has no effect.
	                sc.close();
	            }
	        }
	    }

	    @Override
	    public void onDestroy() {
	    	
	    }
	    
	}
}
