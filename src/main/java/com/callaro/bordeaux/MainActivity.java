/*
 * Shows upcoming closure rows read from a semicolon-separated feed in a list under a collapsing
 * toolbar, and lets a tapped row be added to the device calendar. onCreate binds the views, reads
 * preferences and starts a LoadParse task. Its doInBackground calls LoadDatas to fetch and filter
 * rows into the mSchedulep adapter, and its onPostExecute attaches that adapter, wires row taps
 * and sizes the list. A row tap opens a dialog whose positive button cuts the row's stored text
 * back into fields for AddItemCalendar. The alarm is cancelled when the activity is created and
 * set or cancelled again on destroy, following the CheckBox preference.
 */
package com.callaro.bordeaux;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.presage.Presage;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Objects;
import java.util.Scanner;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends AppCompatActivity  
{ 
	/**
	 * Assigned only on Lollipop and later, and every use is guarded by the same version check.
	 */
	SwipeRefreshLayout mySwipeRefreshLayout;
	Boolean TestReso = true;
	ImageView img,image_event;
	/**
	 * Built on the LoadParse background thread and read in onPostExecute on the main thread, which
	 * attaches it to listview.
	 */
	SpecialAdapter mSchedulep;
	/**
	 * Category preference, "21" when unset.
	 */
	String default_category;
	/**
	 * Alarm preference, true when unset; CheckAlarm uses it to decide whether the alarm is
	 * restarted or only cancelled. It stays null if the first preference read fails.
	 */
	Boolean CheckBox;
	TextView textview_date, textview_update;
	FrameLayout FrameListview;
	Toolbar toolbarActivity;
	CoordinatorLayout rootLayout;
	CollapsingToolbarLayout collapsingToolbarLayout;
	ListView listview;
	private SampleAlarmReceiver alarm = new SampleAlarmReceiver();
	/**
	 * Filled only by the error path of LoadParse; LoadDatas builds its own local list.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Presage SDK is started before LoadPub builds an interstitial from it.
		Presage.getInstance().start("YOUR_PRESAGE_API_KEY",this);
		// The thread policy detects every violation yet permits network access, the VM policy
		// detects nothing, and the two allow calls let this thread read and write disk.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().permitNetwork().detectAll().build();
		StrictMode.VmPolicy policy2 = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.setVmPolicy(policy2);
		StrictMode.allowThreadDiskReads ();        
		StrictMode.allowThreadDiskWrites ();        
	
		// The layout must be set before LoadObjets, which looks up its views.
		setContentView(R.layout.activity);
	
		LoadObjets();
		// Preferences are read before the first load starts.
		getPreferences();
	
		new LoadParse().execute();
		// The alarm is off while the activity exists; onDestroy turns it back on when CheckBox is
		// set.
		alarm.cancelAlarm(this);
		LoadPub();
	}
	/**
	 * Creates an interstitial, registers the callbacks before calling load, and shows the ad from
	 * onAdLoaded; every other callback only logs.
	 */
	private void LoadPub() {
		final PresageInterstitial interstitial = new PresageInterstitial(this);

		interstitial.setInterstitialCallback(new PresageInterstitialCallback() {
			@Override
			public void onAdNotLoaded() {
				Log.i("Ogury", "on ad not loaded");
			}

			@Override
			public void onAdLoaded() {
				Log.i("Ogury", "on ad loaded");
				// The ad is shown only if the interstitial still reports itself loaded.
				if (!interstitial.isLoaded()) {
					return;
				}
				interstitial.show();
			}

			@Override
			public void onAdNotAvailable() {
				Log.i("Ogury", "on ad not available");
			}

			@Override
			public void onAdAvailable() {
				Log.i("Ogury", "on ad available");
			}

			@Override
			public void onAdError(int i) {
				Log.i("Ogury", "on ad error " + i);
			}

			@Override
			public void onAdClosed() {
				Log.i("Ogury", "on ad closed");
			}

			@Override
			public void onAdDisplayed() {
				Log.i("Ogury", "on ad displayed");
			}
		});


		interstitial.load();
	}

	/**
	 * Reads the CheckBox field, so getPreferences must run first. When it is true the alarm is
	 * cancelled and then set again; when false it is only cancelled. A null alarm shows a toast
	 * instead.
	 */
	private void CheckAlarm() {
		if (CheckBox){
			if (alarm != null) { 
				alarm.cancelAlarm(this);
				alarm.setAlarm(this);
			}
			else {
				Toast.makeText(this, "Start Alarm is null", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			if (alarm != null) { 
				alarm.cancelAlarm(this);
			}
			else {
				Toast.makeText(this, "Stop Alarm is null", Toast.LENGTH_SHORT).show();
			}
		}									
	}

	/**
	 * Both menu items start another activity with request code 0; every branch still returns the
	 * superclass result.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_about:
				startActivityForResult(new Intent(MainActivity.this, about_main.class), 0);
				return super.onOptionsItemSelected(item);
			case R.id.item_config:
				startActivityForResult(new Intent(MainActivity.this, preferences.class), 0);
				return super.onOptionsItemSelected(item);  
			default:                    
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume(); 
	}
	@Override
	public void onDestroy() {
		// Preferences are read again so that a change made on the preferences screen decides
		// whether the alarm is set.
		getPreferences();
		CheckAlarm();		
		super.onDestroy();
	}

	/**
	 * Any failure is logged and leaves both fields with their earlier values.
	 */
	public void getPreferences(){   
		try { 	 
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			default_category = sharedPref.getString("default_category", "21");
			CheckBox = sharedPref.getBoolean("CheckBox", true);
		}catch (Throwable BordeauxMeccaInfo){		
			Log.e("Error", "MainActivity Load getPreferences : " + BordeauxMeccaInfo.getMessage()); 
		}
	} 


	 

	/**
	 * Runs on the background thread of LoadParse and only builds mSchedulep; attaching it to the
	 * list happens in onPostExecute. Expected columns are 0 title, 1 date as dd/MM/yyyy, 2 and 3
	 * start and end times, and 4 closure detail. A null response throws in requireNonNull inside
	 * the resource clause and is caught below, leaving an empty list. Empty last columns are kept
	 * by the split. A line with fewer than five columns throws out of the loop, keeping the rows
	 * already added.
	 */
	private void LoadDatas(){

			Date today = new Date();
			DateFormatSymbols symbols = new DateFormatSymbols(); 
			SimpleDateFormat frdt = new SimpleDateFormat("dd/MM/yyyy",symbols );
			SimpleDateFormat dtuk = new SimpleDateFormat("yyyyMMdd",symbols );
			SimpleDateFormat sdf_intermediaire = new SimpleDateFormat("EEEE d MMMM yyyy");

			// Today as yyyyMMdd, later compared as an integer with each row's date in the same
			// form, so integer order matches day order.
			String dateAujourdhui = dtuk.format(today);
			int Jourf = 0;
			int JourAujourdhui = 0;

			ArrayList<HashMap<String, String>> list = new ArrayList<>();
			// The system property bordeaux.feed, when set, replaces the default feed address.
			HttpGet requete = new HttpGet(System.getProperty("bordeaux.feed", "http://data.bordeaux-metropole.fr/files.php?gid=489&format=6"));
			HttpClient httpclient = new DefaultHttpClient();
			BasicResponseHandler handler = new BasicResponseHandler();
			String reponse;
			try {
				reponse = httpclient.execute(requete, handler);
			} catch (IOException e) {
				reponse = null;
				e.printStackTrace();
			}
			// The connection manager is shut down whether or not the request succeeded.
			httpclient.getConnectionManager().shutdown();
			list.clear();
			try (Scanner Fparse = new Scanner(Objects.requireNonNull(reponse))){
				while (Fparse.hasNextLine()){
					String Line = Fparse.nextLine();
					// Lines holding four empty columns in a row are skipped.
					if (!Line.contains(";;;;")) {
						String[] Valeur = Line.split(";", -1);
						// Values that cannot be parsed keep the ones of the previous line
						String date_insert;
						// Column 1 is parsed as dd/MM/yyyy and rewritten as long weekday, day,
						// long month and year in the default locale, then also turned into a
						// yyyyMMdd integer. Both day counters start at zero, so an unparseable
						// line met before any parsed one passes the test below.
						try {
							date_insert = sdf_intermediaire.format(frdt.parse(Valeur[1]));
							JourAujourdhui = Integer.valueOf(dateAujourdhui);
							Jourf = Integer.valueOf(ConvertFRtoUK(Valeur[1]));
						} catch (Throwable ignored) {
							date_insert = Valeur[1];
						}
						// Skips the header, which contains Date passage, and any row whose
						// yyyyMMdd value is below today's.
						if ( Valeur[1].contains("Date passage") == false && JourAujourdhui <= Jourf) {
							HashMap<String, String> map = new HashMap<String, String>();

							// Built as timeA, start, timeB, end. The row dialog later cuts
							// date_insert on spaces and takes the start and end times as words 5
							// and 7, which holds only while both strings and the long date names
							// are single words.
							String date_insert_hours = getResources().getString(R.string.timeA) + " " + Valeur[2]  + " " + getResources().getString(R.string.timeB) + " " + Valeur[3];
							String imageView;
							String image_event;
							// Titles containing maintenance in any letter case get the settings
							// icon; every row gets the same event icon.
							if(Valeur[0].toLowerCase().contains("maintenance"))
							{
								// Drawable ids are stored as decimal strings because the map holds
								// only strings.
								imageView = String.valueOf(R.drawable.ic_action_setting);
								image_event = String.valueOf(R.drawable.ic_action_content_new_event);
							}
							else
							{
								imageView = String.valueOf(R.drawable.ic_action_logo_widget_no_trans);
								image_event = String.valueOf(R.drawable.ic_action_content_new_event);

							}

							map.put("date_insert", date_insert + " " + date_insert_hours );       
							map.put("titre", Valeur[0]);       
							map.put("type", "Fermeture : " + Valeur[4]);
							map.put("img", imageView);
							map.put("img_event", image_event);
							list.add(map);
							Log.i("LOG", date_insert);
						}
					}
				}
			}catch (RuntimeException Erreur_parse_3){
				// Only runtime exceptions are caught here; other throwables reach the handler in
				// doInBackground.
				Log.e("Error", Erreur_parse_3.getMessage());
			}
			// Keys map by position to view ids, so titre fills text_titre and img_event fills
			// image_event.
			mSchedulep = new SpecialAdapter(getBaseContext(),list, R.layout.itemlistview,new String[] { "titre","date_insert", "type","img","img_event" }, new int[] { R.id.text_titre, R.id.text_date,R.id.text_type, R.id.imageView1, R.id.image_event });
		}  


	/**
	 * Sets the list's height to the sum of all its rows so it shows every row without scrolling
	 * itself. For example, three rows of 100 pixels with a 2 pixel divider give 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) { 
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		View view = null;
		// Rows are measured at most as wide as the list, so text that wraps counts all its lines.
		// The previous view is passed back as the convert view.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, view, listView);
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Height is unspecified, so each row reports its full wrapped height.
			view.measure(width, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider sits between each pair of rows, hence count minus one.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params); 
	}

	/**
	 * Must run after setContentView, since each field comes from findViewById.
	 */
	public void LoadObjets(){
		FrameListview = findViewById(R.id.FrameListview);	
		toolbarActivity = findViewById(R.id.toolbar);
		setSupportActionBar(toolbarActivity);
		rootLayout = findViewById(R.id.rootLayout);
		collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
		collapsingToolbarLayout.setTitle(getResources().getString(R.string.app_name_home));
		loadBackdrop();

		listview = findViewById(R.id.listview);
		img = findViewById(R.id.imageView1);
		image_event = findViewById(R.id.image_event);
		textview_date = findViewById(R.id.textview_date);
		textview_update = findViewById(R.id.textview_update);
		// Nested scrolling lets the list scroll together with the collapsing toolbar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			listview.setNestedScrollingEnabled(true);
		}

		// On Lollipop and later a swipe rereads preferences and reloads the feed. On older
		// versions a load starts here at once, in addition to the one onCreate starts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			mySwipeRefreshLayout = findViewById(R.id.swiperefresh);
			mySwipeRefreshLayout.setOnRefreshListener(
					new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
						getPreferences();		
						new LoadParse().execute();
						}
					}
			);
			mySwipeRefreshLayout.setColorSchemeResources(R.color.mauve_clair, R.color.mauve_clair_clair, R.color.mauve_clair_bis);
		}
		else {
						getPreferences();		
						new LoadParse().execute();
		}


	}
	private void loadBackdrop() {
		final ImageView imageView = findViewById(R.id.backdrop);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.header));
				
	}
	/**
	 * Fetches rows off the main thread; onPreExecute and onPostExecute run on the main thread
	 * around it.
	 */
	@SuppressLint("StaticFieldLeak")
	private class LoadParse extends AsyncTask< Void, Long, Void>{

		@Override
		protected void onPreExecute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {				
			mySwipeRefreshLayout.setRefreshing(true);
		}
		}
		
		/**
		 * doInBackground publishes no progress.
		 */
		@Override
		protected void onProgressUpdate(Long... progress) {


		} 

		@Override
		protected Void doInBackground (Void...params) {
			try {
				// LoadDatas catches its own parsing errors, so this handler deals only with what
				// escapes them.
				LoadDatas();
			}
			catch (Throwable Erreur_Chargement){
				// On failure the activity's list field gets one error row carrying the exception
				// message, and a new adapter is built over it.
				list.clear();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("titre", getString(R.string.error_info));
				map.put("img", String.valueOf(R.drawable.ic_action_error));
				map.put("date_insert", Erreur_Chargement.getMessage());
				map.put("type", getString(R.string.dialog_error_network));
				list.add(map);
				mSchedulep = new SpecialAdapter(getBaseContext(),list, R.layout.itemlistview,new String[] { "titre","date_insert","type","img","img_event" }, new int[] { R.id.text_titre, R.id.text_date,R.id.text_type, R.id.imageView1, R.id.image_event });

			}
			return null;
		}
		@SuppressLint("SetTextI18n")
		@Override
		protected void onPostExecute (Void vd){
				try{
					// The adapter is attached here because views may only be changed on the main
					// thread.
					listview.setAdapter(mSchedulep);

					if (TestReso) {
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								@SuppressWarnings("unchecked")
								final HashMap<String, String> map = (HashMap<String, String>) listview.getItemAtPosition(position);
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

								builder.setTitle(getResources().getString(R.string.dialog_title));
								builder.setMessage(map.get("titre") + " " + map.get("date_insert") + "\n" + "\n" + getResources().getString(R.string.dialog_message));
								builder.setPositiveButton(getResources().getString(R.string.dialog_ok_text), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Add the closure to the calendar
										try {
											SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM yyyy HH:mm:ss");
											SimpleDateFormat sdf_intermediaire = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
											String dateevent = map.get("date_insert");
											// Words 0 to 3 are weekday, day, month and year, word
											// 5 is the start time and word 7 the end time.
											// Appending ":00" adds seconds so the text matches the
											// HH:mm:ss pattern, e.g. an end of 06:00 becomes
											// 06:00:00.
											dateevent = dateevent.split(" ")[0] + " " + dateevent.split(" ")[1] + " " + dateevent.split(" ")[2] + " " + dateevent.split(" ")[3] + " " + dateevent.split(" ")[5] + ":00";
											String dateFin = map.get("date_insert");
											dateFin = dateFin.split(" ")[0] + " " + dateFin.split(" ")[1] + " " + dateFin.split(" ")[2] + " " + dateFin.split(" ")[3] + " " + dateFin.split(" ")[7] + ":00";
											// Both are rewritten as dd/MM/yyyy HH:mm:ss so the
											// date can be split on slashes and the time on colons.
											dateevent = sdf_intermediaire.format(sdf.parse(dateevent));
											dateFin = sdf_intermediaire.format(sdf.parse(dateFin));
									
											// Year, month and day come from the start text only;
											// AddItemCalendar derives the end day itself.
											AddItemCalendar(map.get("titre") + " " + map.get("type"), Integer.parseInt(dateevent.split(" ")[0].split("/")[2]), Integer.parseInt(dateevent.split(" ")[0].split("/")[1]), Integer.parseInt(dateevent.split(" ")[0].split("/")[0]), dateevent.split(" ")[1].split(":")[0], dateevent.split(" ")[1].split(":")[1], dateFin.split(" ")[1].split(":")[0], dateFin.split(" ")[1].split(":")[1]);
										} 
										catch (Throwable errcal){
											// Any failure, such as a row with too few words, is
											// shown in a dialog.
											MessageBox(getResources().getString(R.string.dialog_error),errcal.toString()); 
										}
									}
								});
								builder.setNegativeButton(getResources().getString(R.string.dialog_nook_text), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								Boolean TestDialogue = true;
								// No dialog is shown when the date text contains a question mark
								// or the unknown-date string.
								if(!map.get("date_insert").contains("?")){

									if(map.get("date_insert").contains(getResources().getString(R.string.unknow_date))){
										TestDialogue = false;
									}
									if (TestDialogue) {

										AlertDialog alert = builder.create();
										alert.show();
									}
								}
							}
						});
					}
					// Counts of zero or one use the singular text.
					if(listview.getAdapter().getCount() < 2){
						textview_date.setText(listview.getAdapter().getCount() + " " + getResources().getString(R.string.date_text));
					}
					else{
						textview_date.setText(listview.getAdapter().getCount() + " " + getResources().getString(R.string.dates_text));				
					}
					Date today = new Date();
					DateFormatSymbols symbols = new DateFormatSymbols(); 
					// The update time is shown as day, long month, year and clock time.
					SimpleDateFormat sdf_intermediaire = new SimpleDateFormat("d MMMM yyyy HH:mm:ss", symbols);					
					String dateaujourdhui = sdf_intermediaire.format(today);
					textview_update.setText(getResources().getString(R.string.app_name_maj) + " " + dateaujourdhui);
					// Runs after the adapter is set, so it measures the new rows.
					setListViewHeightBasedOnChildren(listview);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {					
						mySwipeRefreshLayout.setRefreshing(false);
					}
					textview_update.setVisibility(View.VISIBLE);
				}
				catch (Throwable ChargementParser){
					Log.e("Error", ChargementParser.getMessage()); 
				}
		}
	}
	
	/**
	 * Shows a dialog with one OK button, whose null listener only dismisses it; failures are
	 * logged.
	 */
	public void MessageBox(String stitle,String sreponse){
			try {
				AlertDialog.Builder msgBox = new AlertDialog.Builder(this);
				msgBox.setTitle(stitle);
				msgBox.setMessage(sreponse);
				msgBox.setPositiveButton("OK", null);
				msgBox.show();
			}
			catch (Throwable Erreur){
				Log.e("Error", "MainActivity MessageBox : " + Erreur.getMessage());
			}
		}
	/**
	 * Seconds and milliseconds are not set, so they keep the current clock values.
	 */
	private void AddItemCalendar(String title,int iannee,int imois,int ijour,String heure,String minute,String heurefin,String minutefin ) {
		try {

			// Calendar months count from zero, so month 3 becomes 2.
			imois = imois - 1;

			int iheure = Integer.parseInt(heure);
			int iminute = Integer.parseInt(minute);

			int iheurefin = Integer.parseInt(heurefin);
			int iminutefin = Integer.parseInt(minutefin);


			GregorianCalendar cal = new GregorianCalendar();
			GregorianCalendar cal_End = new GregorianCalendar();

			// A closure starting in the evening and ending in the morning ends the next day
			int ijourFin = ijour;
			// For example, a start hour of 21 and an end hour of 6 move the end to the next day. A
			// day past the month's end rolls into the next month because GregorianCalendar is
			// lenient by default.
			if(iheurefin >= 0 && iheurefin <= 12 && iheure <= 23 && iheure >= 13){
				ijourFin = ijour + 1;
			}
			cal.set(iannee, imois, ijour, iheure, iminute); 
			cal_End.set(iannee, imois, ijourFin, iheurefin, iminutefin);

			// Opens the calendar app's insert screen with these fields filled in; the event is
			// saved only if the user confirms it there.
			Intent intent = new Intent(Intent.ACTION_INSERT)
					.setData(CalendarContract.Events.CONTENT_URI)
					.setType("vnd.android.cursor.item/event")
					.putExtra("title", title)
					.putExtra("description", "") 
					.putExtra("eventLocation", "Bordeaux")
					.putExtra("allDay", false)
					.putExtra("beginTime", cal.getTimeInMillis())
					.putExtra("endTime", cal_End.getTimeInMillis());
		
			startActivityForResult(intent, 100);
				
		}
		catch (Throwable CalendarException){
			Log.e("Error", "MainActivity Load AddItemCalendar : " + CalendarException.getMessage());
		}
	}

	/**
	 * Joins the slash-separated parts in reverse, so dd/MM/yyyy gives yyyyMMdd. Unpadded input
	 * such as 5/3 gives a shorter string, and input with fewer than three parts throws.
	 */
	private String ConvertFRtoUK(String dateFR) {
		String[] TabsDebutFin = dateFR.split("/");
		return TabsDebutFin[2] + TabsDebutFin[1] + TabsDebutFin[0];
	}
	
}
