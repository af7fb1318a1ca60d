/*
 * Runs a unit converter screen: a type spinner picks a category and refills the from and to
 * spinners with that category's unit names, and each unit change or press of the convert button
 * runs convertValue on the typed number. convertValue maps each unit position to a scale factor
 * and an offset. Currencies are the exception: their factors are read from a Currencies table,
 * which a background task refreshes from a JSON rates service when the screen opens. Each
 * conversion shows the chosen result and fills a list with the same input converted into every
 * other unit of the category. The three spinner positions are saved to shared preferences on pause
 * and restored on resume.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widgets, the open database and the list cursor are fields because onCreate's anonymous
 * listeners, the background task and convertValue all share them.
 */
public class ConverterMainActivity extends Activity {

	Spinner typeSpinner;
	Spinner fromSpinner;
	Spinner toSpinner;
	EditText valueInput;
	TextView resultView;
	Button swapButton;
	Button convertButton;
	/**
	 * dbHelper and database are created once in onCreate and closed in onDestroy; cursor is reused
	 * by both currency lookups, each closing it before the next query.
	 */
	UnitsDatabaseHelper dbHelper;
	SQLiteDatabase database;
	Cursor cursor;

	/**
	 * Runs the request and the table writes off the UI thread; the pre and post hooks only call
	 * the base class, so the updated Currencies rows are the task's only result.
	 */
	private class RatesDownloadTask extends AsyncTask<Void, Void, Void> {
 
	        // URL to get exchange rates JSON
	        private final String url = "http://api.exchangeratesapi.io/latest?base=USD";
	 
	        // JSON Node names
	        private static final String TAG_RATES = "rates";
	 
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
	 
	        @Override
	        protected Void doInBackground(Void... arg0) {
	            // Creating HttpHelper instance
	            HttpHelper httpHelper = new HttpHelper();
	
	            // Making a request to url and getting response
	            String jsonStr = httpHelper.request(url, 1);
	            // A null response skips parsing and only logs an error, leaving the stored rates
	            // as they were.
	            if (jsonStr != null) {
	                try {
	                    // A missing "rates" node or a non-numeric value throws JSONException,
	                    // which ends the loop; rows already updated before that point keep their
	                    // new values.
	                    JSONObject jsonObj = new JSONObject(jsonStr);
	 
	                    // Getting JSON Object node
	                    JSONObject rates = jsonObj.getJSONObject(TAG_RATES);
	                    for (int i=0; i<rates.length(); i++) {
		                    // The same key picks both the name and the value, so the order of
		                    // names() does not matter.
		                    String currency = rates.names().getString(i);
		                    updateRate(currency,rates.getDouble(currency));
	                    }
	
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            } else {
	                Log.e("ServiceHandler", "Couldn't get any data from the url");
	            }
	 
	            return null;
	        }
	 
	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            
	        }
	 
	    }

	MatrixCursor matrixCursor;
	SimpleCursorAdapter cursorAdapter;
	ListView listView;
	SharedPreferences prefs;
	/**
	 * Allows at most three decimals and at least one integer digit, so 1/3 shows as 0.333.
	 * DecimalFormat follows the default locale, hence the comma replacement wherever it formats a
	 * value.
	 */
	DecimalFormat formatter = new DecimalFormat("#0.###");
	/**
	 * Names and view ids pair up by index. CursorAdapter requires an _id column, which here holds
	 * each unit's spinner position.
	 */
	String[] columnNames = { BaseColumns._ID,"value","unit" };
	int[] columnIds = {R.id.id, R.id.textViewValue,R.id.textViewUnit };
	/**
	 * Filled by App.loadBanner in onCreate and destroyed in onDestroy.
	 */
	MoPubView adView;
	
	/**
	 * True only when an active network exists and reports itself connected; onCreate uses it just
	 * to warn, since the rates task has already been started regardless.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	//Populate Spinner
	private void populateSpinner(Spinner spinner,int resourceId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, resourceId, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);							
	}
	
	//Update Rate
	private void updateRate(String currency,double value) {
		String sql = "UPDATE Currencies\t"
	            + "SET Value = "
	            + Double.toString(Math.pow(value, -1))
	            + " WHERE Name = ?";
		try { 
			database.execSQL(sql, new Object[] { currency });
		} catch(Exception e) {
			
		}
		
	}

	 //Convert
	 private double convertValue(double inputValue,int type,int indexFrom,int indexTo) {
		 double result;
		 double factorFrom;
		 double factorTo;
		 double addFrom;
		 double addTo;	
		 addFrom = 0.0;
		 addTo = 0.0;
		 factorFrom = 1.0;
		 factorTo = 1.0;

		 
		 switch(type) {
			  case 0: //Currencies
				  // The row is matched on the spinner text, so the array item must equal the Name
				  // stored in the table. If no row matches, moveToFirst fails and getString
				  // throws, and the catch leaves the factor at 1.0; an unparsable Value does the
				  // same. With Values 2.0 and 0.5, 10 becomes 10*2.0/0.5 = 40.
				  String strFrom = fromSpinner.getItemAtPosition(indexFrom).toString();
				  String strFromQuery = "SELECT * FROM Currencies WHERE Name='"+strFrom+"'";
				  cursor = database.rawQuery(strFromQuery, null);	
				  cursor.moveToFirst();
				  try { 
				  factorFrom = Double.parseDouble(cursor.getString(cursor.getColumnIndex("Value")));
				  } catch (Exception e) {
					  
				  }
				  // Closing here is required because the second lookup overwrites the same cursor
				  // field.
				  cursor.close();
				  String strTo = toSpinner.getItemAtPosition(indexTo).toString();
				  String strToQuery = "SELECT * FROM Currencies WHERE Name='"+strTo+"'";
				  cursor = database.rawQuery(strToQuery, null);
				  cursor.moveToFirst();
				  try {
				  factorTo = Double.parseDouble(cursor.getString(cursor.getColumnIndex("Value")));
				  } catch (Exception e) {
					  
				  }
				  cursor.close();
			  	  break;
			  case 1: //Length
				  // Index 3 has factor 1.0 and acts as the reference, and the to-switch repeats
				  // the same table. From index 4 to index 3, 2 gives 2*1E3/1.0 = 2000.
				  switch (indexFrom) {
				  case 0:
					  factorFrom = 1E-3;
				  	  break;
				  case 1:
					  factorFrom = 1E-2;
				  	  break;
				  case 2:
					  factorFrom = 1E-1;
				  	  break;
				  case 3:
					  factorFrom = 1.0;
				  	  break;
				  case 4:
					  factorFrom = 1E3;
				  	  break;
				  case 5:
					  factorFrom = 2.54E-2;
				  	  break;	
				  case 6:
					  factorFrom = 3.048E-1;
				  	  break;	
				  case 7:
					  factorFrom = 9.144E-1;
				  	  break;		
				  case 8:
					  factorFrom = 1.609344E3;
				  	  break;	
				  case 9:
					  factorFrom = 1.853184E3;
				  	  break;				  				  
					}
				  switch (indexTo) {
				  case 0:
					  factorTo = 1E-3;
				  	  break;
				  case 1:
					  factorTo = 1E-2;
				  	  break;
				  case 2:
					  factorTo = 1E-1;
				  	  break;
				  case 3:
					  factorTo = 1.0;
				  	  break;
				  case 4:
					  factorTo = 1E3;
				  	  break;
				  case 5:
					  factorTo = 2.54E-2;
				  	  break;	
				  case 6:
					  factorTo = 3.048E-1;
				  	  break;	
				  case 7:
					  factorTo = 9.144E-1;
				  	  break;	
				  case 8:
					  factorTo = 1.609344E3;
				  	  break;	
				  case 9:
					  factorTo = 1.853184E3;
				  	  break;				  				  
					}				  
				  break;
			  case 2: //Area
				  switch (indexFrom) {
				  case 0:
					  factorFrom = 1E-4;
				  	  break;
				  case 1:
					  // Keeps the default factor 1.0, making index 1 the reference for area.
					  break;
				  case 2:
					  factorFrom = 1E6;
				  	  break;
				  case 3:
					  factorFrom = 1E4; 
					  break;
				  case 4:
					  factorFrom = 645.16e-6;
					  break;
				  case 5:
					  factorFrom = 929e-4;
					  break;
				  case 6:
					  factorFrom = 8361e-4;
				  	  break;
					}
				  switch (indexTo) {
				  case 0:
					  factorTo = 1E-4;
				  	  break;
				  case 1:
					  break;
				  case 2:
					  factorTo = 1E6;
				  	  break;
				  case 3:
					  factorTo = 1E4; 
					  break;
				  case 4:
					  factorTo = 645.16e-6;
					  break;
				  case 5:
					  factorTo = 929e-4;
					  break;
				  case 6:
					  factorTo = 8361e-4;
				  	  break;
					}				 
				  break;
			  case 3: //Volume
				  // Indices 0 and 3 share factor 1E-3, so converting between them returns the
				  // input unchanged.
				  switch (indexFrom) {
				  case 0:
					  factorFrom = 1E-3;
				  	  break;
				  case 1:
					  factorFrom = 1E-1; 
					  break;
				  case 2:
					  factorFrom = 1.0;
				  	  break;
				  case 3:
					  factorFrom = 1E-3;
				  	  break;
				  case 4:
					  factorFrom = 1E3;
					  break;
				  case 5:
					  factorFrom = 0.016387;
					  break;
				  case 6:
					  factorFrom = 28.32;
				  	  break;	
				  case 7:
					  factorFrom = 764.554858;
				  	  break;
				  case 8:
					  factorFrom = 4.54609;
				  	  break;
				  case 9:
					  factorFrom = 3.785412;
				  	  break;							  
					}
				  switch (indexTo) {
				  case 0:
					  factorTo = 1E-3;
				  	  break;
				  case 1:
					  factorTo = 1E-1; 
					  break;
				  case 2:
					  factorTo = 1.0;
				  	  break;
				  case 3:
					  factorTo = 1E-3;
				  	  break;
				  case 4:
					  factorTo = 1E3;
					  break;
				  case 5:
					  factorTo = 0.016387;
					  break;
				  case 6:
					  factorTo = 28.32;
				  	  break;	
				  case 7:
					  factorTo = 764.554858;
				  	  break;
				  case 8:
					  factorTo = 4.54609;
				  	  break;
				  case 9:
					  factorTo = 3.785412;
				  	  break;							  
					}				  				  
				  break;
			  case 4: //Weight
				  // Index 1 is the reference; from index 2 to index 0, 1 gives 1*1e3/1.0e-3 =
				  // 1000000.
				  switch (indexFrom) {
				  case 0:
					  factorFrom = 1.0e-3;
				  	  break;
				  case 1:
					  factorFrom = 1.0;
				  	  break;
				  case 2:
					  factorFrom = 1e3;
				  	  break;
				  case 3:
					  factorFrom = 0.45359237;
				  	  break;	
				  case 4:
					  factorFrom = 0.028349523125;
				  	  break;		
					}
				  switch (indexTo) {
				  case 0:
					  factorTo = 1.0e-3;
				  	  break;
				  case 1:
					  factorTo = 1.0;
				  	  break;
				  case 2:
					  factorTo = 1e3;
				  	  break;
				  case 3:
					  factorTo = 0.45359237;
				  	  break;	
				  case 4:
					  factorTo = 0.028349523125;
				  	  break;		
					}					  				  
				  break;
			  case 5: //Temperature
				  // The only category that uses offsets on every unit. From index 0 to index 1,
				  // 100 gives (100+0)*1.0/0.5555555+32 = 212.00002, and the truncated factor
				  // causes the small excess. Index 2 adds -273.0 first, so 300 taken to index 0
				  // gives 27.
				  switch (indexFrom) {
				  case 0:
					  factorFrom = 1.0;
				  	  addFrom = 0.0;
					  break;
				  case 1:
					  factorFrom = 0.5555555;
				  	  addFrom = -32.0;
					  break;
				  case 2:
					  factorFrom = 1.0;
				  	  addFrom = -273.0;
					  break;
					}
				  switch (indexTo) {
				  case 0:
					  factorTo = 1.0;
				  	  addTo = 0.0;
					  break;
				  case 1:
					  factorTo = 0.5555555;
				  	  addTo = -32.0;
					  break;
				  case 2:
					  factorTo = 1.0;
				  	  addTo = -273.0; 
					  break;
					}					  				  
				  break;	
			  case 6: //Data
				  // Index 0 is the reference. Each index from 2 upward multiplies by another 2^10,
				  // so index 2 is 8*1024 = 8192, and 1 taken from index 2 to index 1 gives 8192/8
				  // = 1024.
				  switch (indexFrom) {
				  case 0:
					  factorFrom = 1.0;
				  	  break;
				  case 1:
					  factorFrom = 8.0; //1b = 8b	
					  break;
				  case 2:
					  factorFrom = 8.0*Math.pow(2, 10);
				  	  break;
				  case 3:
					  factorFrom = 8.0*Math.pow(2, 20);
				  	  break;	
				  case 4:
					  factorFrom = 8.0*Math.pow(2, 30);
				  	  break;
				  case 5:
					  factorFrom = 8.0*Math.pow(2, 40);
				  	  break;					  
					}
				  switch (indexTo) {
				  case 0:
					  factorTo = 1.0;
				  	  break;
				  case 1:
					  factorTo = 8.0;
					  break;
				  case 2:
					  factorTo = 8.0*Math.pow(2, 10);
				  	  break;
				  case 3:
					  factorTo = 8.0*Math.pow(2, 20);
				  	  break;	
				  case 4:
					  factorTo = 8.0*Math.pow(2, 30);
				  	  break;
				  case 5:
					  factorTo = 8.0*Math.pow(2, 40);
				  	  break;					  					  				  
					}				  
				  break;
			  case 7: //Speed
				  // Index 1 is the reference; from index 0 to index 1, 36 gives 36*3.6/1.0 =
				  // 129.6.
				  switch (indexFrom) {
				  case 0:
					  factorFrom = 3.6;
				  	  break;
				  case 1:
					  factorFrom = 1.0;
					  break;
				  case 2:
					  factorFrom = 1.609344;
				  	  break;
				  case 3:
					  factorFrom = 1.852;
				  	  break;
					case 4:
						factorFrom = 1224;
					  break;
					}
				  switch (indexTo) {
				  case 0:
					  factorTo = 3.6;
				  	  break;
				  case 1:
					  factorTo = 1.0;
					  break;
				  case 2:
					  factorTo = 1.609344;
				  	  break;
				  case 3:
					  factorTo = 1.852;
				  	  break;
					case 4:
						factorTo = 1224;
					  break;
					}				  
				  break;	
			  case 8: //Pressure
				  switch (indexFrom) {
				  case 0:
					  factorFrom = 1.0;
				  	  break;
				  case 1:
				  // Indices 1 and 5 fall through to the same factor, so converting between them
				  // returns the input.
				  case 5: 
					  factorFrom = 100.0;//hPa = mbar
					  break;
				  case 2:
					  factorFrom = 1000.0;
				  	  break;
				  case 3:
					  factorFrom = 1000000.0;
				  	  break;
					case 4:
						factorFrom = 100000.0;
					  break;
					case 6:
						factorFrom = 6894.75672;
					  break;
					}
				  switch (indexTo) {
				  case 0:
					  factorTo = 1.0;
				  	  break;
				  case 1:
				  case 5: 
					  factorTo = 100.0;//hPa = mbar
					  break;
				  case 2:
					  factorTo = 1000.0;
				  	  break;
				  case 3:
					  factorTo = 1000000.0;
				  	  break;
					case 4:
						factorTo = 100000.0;
					  break;
					case 6:
						factorTo = 6894.75672;
					  break;					  
					}				  
				  break;				  				  
			  case 9: //Power
				  // Index 0 is the reference; from index 3 to index 0, 2 gives 2*745.7 = 1491.4.
				  switch (indexFrom) {
				  case 0:
					  factorFrom = 1.0;
				  	  break;
				  case 1:
					  factorFrom = 1000.0; 
					  break;
				  case 2:
					  factorFrom = 1000000.0;
				  	  break;
				  case 3:
					  factorFrom = 745.7;
				  	  break;
					case 4:
						factorFrom = 735.5;
					  break;
					case 5:
						factorFrom = 4184;
					  break;
					case 6:
						factorFrom = 1.162222;
					  break;					  
					}
				  switch (indexTo) {
				  case 0:
					  factorTo = 1.0;
				  	  break;
				  case 1:
					  factorTo = 1000.0; 
					  break;
				  case 2:
					  factorTo = 1000000.0;
				  	  break;
				  case 3:
					  factorTo = 745.7;
				  	  break;
					case 4:
						factorTo = 735.5;
					  break;
					case 5:
						factorTo = 4184;
					  break;
					case 6:
						factorTo = 1.162222;
					  break;					  
					}				  
				  break;
			  case 10: //Energy
				  // From index 2 to index 1, 1 gives 3600000/1000 = 3600.
				  switch (indexFrom) {
				  case 0:
					  factorFrom = 1.0;
				  	  break;
				  case 1:
					  factorFrom = 1000.0; 
					  break;
				  case 2:
					  factorFrom = 3600000.0;
				  	  break;
				  case 3:
					  factorFrom = 4.184;
				  	  break;
					case 4:
						factorFrom = 4184;
					  break;
					}
				  switch (indexTo) {
				  case 0:
					  factorTo = 1.0;
				  	  break;
				  case 1:
					  factorTo = 1000.0; 
					  break;
				  case 2:
					  factorTo = 3600000.0;
				  	  break;
				  case 3:
					  factorTo = 4.184;
				  	  break;
					case 4:
						factorTo = 4184;
					  break;
					}				  
				  break;
			  case 11: //Beer
				  switch (indexFrom) {
				  case 0:  //deg P
					  // Replaces the input with 100 divided by it before any scaling, so 12
					  // becomes 8.333 and 0 becomes Infinity; factorFrom stays 1.0 for this index.
					  inputValue = Math.pow(inputValue / 100.0, -1);
				  	  break;
				  case 1: //S.G		
					  factorFrom = 1.0;
				  	  break;			  
				  case 2: //pound per gallon
					  factorFrom = 0.4251437;
					  break;
				  case 3:
					  factorFrom = 0.354006;  //kg per liter
					  break;
					}
				  switch (indexTo) {
				  // Factor 1.0 here works together with the inversion after the switch, which only
				  // runs when indexTo is 0.
				  case 0:  //deg P
					  factorTo = 1.0;
				  	  break;
				  case 1:
					  factorTo = 1.0; 
					  break;
				  case 2:
					  factorTo = 0.4251437;
				  	  break;
				  case 3:
					  factorTo = 0.354006;
				  	  break;
					}				  
				  break;	
			  case 12: //Wine
				  switch (indexFrom) {
				  // Each index pairs a factor with an offset, except index 3, which has none. From
				  // index 2 to index 0, 20 gives (20+10.1)*0.5/0.61-33.88, about -9.21.
				  case 0:  //%v.ol
					  factorFrom = 0.61;
					  addFrom = 33.88;
				  	  break;
				  case 1:  //%m.ass		
					  factorFrom = 0.61;
					  addFrom = 34.38;
				  	  break;				  
				  case 2: //Brix
					  factorFrom = 0.5;
					  addFrom = 10.1;
					  break;
				  case 3:
					  factorFrom = 2.54;  //EBC
					  break;
					}
				  switch (indexTo) {
				  case 0: //%v.ol
					  factorTo = 0.61;
					  addTo = 33.88;
				  	  break;
				  case 1: //%m.ass
					  factorTo = 0.61;
					  addTo = 34.38;
					  break;
				  case 2: //Brix
					  factorTo = 0.5;
					  addTo = 10.1;
				  	  break;
				  case 3: //EBC
					  factorTo = 2.54;
					  addTo = 0.0; 
					  break;
					}					  				  
				  break;				   				 
		 }
			 
	 // The shared formula for every category; with both offsets at zero it reduces to
	 // inputValue*factorFrom/factorTo.
	 result = (inputValue+addFrom)*factorFrom/factorTo-addTo;
	 // Reverses the beer input inversion for target index 0: from index 1, 1.05 gives 1.05/1.0 =
	 // 1.05, then 100/1.05 = 95.24.
	 if ((type==11)&&(indexTo==0)) //special case for beer
		 {
		 	result = Math.pow(result, -1);
		 	result = 100.0*result;
		 }
	 return result;
	 }
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
	 	super.onCreate(savedInstanceState);
	    App.applyLanguage(this);
	    setContentView(R.layout.converter_activity_main);
	    
	    prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	        
	    adView = (MoPubView)findViewById(R.id.adView);
	    App.loadBanner(this,adView);
	    App.showInterstitial(this);

	    // The database must be open before the rates task starts, because the task writes through
	    // this field from its worker thread.
	    dbHelper = new UnitsDatabaseHelper(this);
	    database = dbHelper.getReadableDatabase();
	    // Refresh currency rates
	    new RatesDownloadTask().execute();
	    
	    listView = (ListView) findViewById(R.id.list);
	    // The list's real rows come from the matrix cursor rebuilt on each conversion; the matrix
	    // cursor and the adapter are both replaced there.
	    matrixCursor = new MatrixCursor(columnNames);
	    cursorAdapter = new SimpleCursorAdapter(this, R.layout.row_converter,cursor,columnNames,columnIds,0);
	    listView.setAdapter(cursorAdapter);
	     	    
	   	valueInput = (EditText) findViewById(R.id.editTextFrom); 
	   	resultView = (TextView) findViewById(R.id.textViewTo);
	   		    	    
	   	//Combos
	   	typeSpinner = (Spinner) findViewById(R.id.spinnerType); 
   		populateSpinner(typeSpinner, R.array.units_type);

	   	// Positions here must line up with the category cases in convertValue, since both read the
	   	// type spinner position. This listener and the two below use fromSpinner, toSpinner and
	   	// convertButton, which are assigned further down in onCreate. Refilling both unit spinners
	   	// moves them to their first unit, and an unknown position returns without touching them.
	   	typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
		    {
		    	int unitsArray = R.array.units_currencies;
		    	switch (position) {
		    		case 0: unitsArray = R.array.units_currencies;		    			
		    			break;
		    		case 1:	unitsArray = R.array.units_length;
		    			break;
		    		case 2: unitsArray = R.array.units_area;
		    			break;	    			
		    		case 3: unitsArray = R.array.units_volume;	
	    			break;
		    		case 4: unitsArray = R.array.units_weight;
		    			break;
		    		case 5: unitsArray = R.array.units_temperature;
		    			break;
		    		case 6: unitsArray = R.array.units_data;
		    			break;
		    		case 7: unitsArray = R.array.units_speed;
		    			break;
		    		case 8: unitsArray = R.array.units_pressure;
		    			break;
		    		case 9: unitsArray = R.array.units_power;
		    			break;
		    		case 10: unitsArray = R.array.units_energy;
	    				break;
		    		case 11: unitsArray = R.array.units_beer;
		    			break;	    			
		    		case 12: unitsArray = R.array.units_wine;
		    			break;
		    		default:
		    			return;
		    		}
	    		populateSpinner(fromSpinner, unitsArray);	    		
	    		populateSpinner(toSpinner, unitsArray);	    		
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    }
		    
		});
   	
	   	fromSpinner = (Spinner) findViewById(R.id.spinnerFrom); 
	   	// A unit change reconverts by simulating a convert press, so the result and the list
	   	// follow the new selection.
	   	fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
		    {
	    		convertButton.performClick();	    		
		    }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}	    
				});  	    
	   	
		toSpinner = (Spinner) findViewById(R.id.spinnerTo); 
	   	toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
		    {
	    		convertButton.performClick();	    		
		    }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}	    
				});  	    	    	   	
	   	
    	swapButton = (Button) findViewById(R.id.buttonSwap); 
    	// The alpha value comes from an integer resource, and the convert button uses the same
    	// one.
    	swapButton.getBackground().setAlpha(this.getResources().getInteger(R.integer.buttonAlpha));
    	swapButton.setOnClickListener(
    	        new Button.OnClickListener() {
    	           public void onClick(View button) {
    	        	// Reads both numbers before anything is swapped. If a parse fails, that value
    	        	// and any not yet parsed stay at 1.0, so an unparsable input puts 1 into both
    	        	// fields.
    	        	int indexFrom = fromSpinner.getSelectedItemPosition();
    	        	int indexTo = toSpinner.getSelectedItemPosition();
    	        	double inputValue = 1.0;
    	        	double outputValue = 1.0;
    	        	try {
    	        	inputValue = Double.parseDouble(valueInput.getText().toString());
    	        	outputValue = Double.parseDouble(resultView.getText().toString());
    	        	}
    	        	catch (Exception e) {
    	        		
    	        	};
    	        	// Selections are swapped first, then the texts, and the final convert press
    	        	// recomputes the result from the new input, so the copied result text is
    	        	// overwritten.
    	        	fromSpinner.setSelection(indexTo);
    	        	toSpinner.setSelection(indexFrom);
    	        	valueInput.setText(formatter.format(outputValue).replace(',', '.'));
    	        	resultView.setText(formatter.format(inputValue).replace(',', '.'));
    	        	convertButton.performClick();
    	           }
    	         });
    	
	    convertButton = (Button) findViewById(R.id.buttonConvert); 
	    convertButton.getBackground().setAlpha(this.getResources().getInteger(R.integer.buttonAlpha));
    	convertButton.setOnClickListener(
    	        new Button.OnClickListener() {
    	           public void onClick(View convertButton) {
    	        	// An unparsable input shows a toast but the code carries on with 0.0, so the
    	        	// result and the list show conversions of zero.
    	        	double inputValue = 0.0;
    	        	double outputValue = 0.0;
    	        	try {
    	        	inputValue = Double.parseDouble(valueInput.getText().toString());
    	        	}
    	        	catch (Exception e) {	
    	        		Toast.makeText(getBaseContext(),R.string.wrong_input, Toast.LENGTH_LONG).show();
    	        	};
    	        	int type = typeSpinner.getSelectedItemPosition();
    	        	int indexFrom = fromSpinner.getSelectedItemPosition();
    	        	int indexTo = toSpinner.getSelectedItemPosition();
    	        	outputValue = convertValue(inputValue,type, indexFrom, indexTo);
    	        	resultView.setText(formatter.format(outputValue).replace(',', '.'));
    				// The old matrix cursor is closed before it is replaced. Every unit except the
    				// two selected ones gets a row, so a category of n units gives n-2 rows, or
    				// n-1 when from and to are the same. Each row's _ID is the unit's spinner
    				// position.
    				matrixCursor.close();
    				matrixCursor = new MatrixCursor(columnNames);
    				for (int i=0;i<toSpinner.getCount();i++) {
    					if ((i!=toSpinner.getSelectedItemPosition())&&(i!=fromSpinner.getSelectedItemPosition()))
    					{
    						matrixCursor.addRow(new Object[]{i,formatter.format(convertValue(inputValue, type, indexFrom, i)),toSpinner.getItemAtPosition(i).toString()});
    					}
    				}
    		    	// A new adapter is bound on every conversion, rather than swapping the new
    		    	// cursor into the existing adapter.
    		    	cursorAdapter = new SimpleCursorAdapter(ConverterMainActivity.this, R.layout.row_converter,matrixCursor,columnNames,columnIds,0);
    		    	listView.setAdapter(cursorAdapter);
    	           }
    	         });
	    
	    // Only shows a warning that the user can dismiss; nothing else in the screen waits on the
	    // network check.
	    if (!isNetworkAvailable()) {
		       AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage(R.string.no_network)
		               .setCancelable(true)
		               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                   }
		               });
		        AlertDialog alert = builder.create();
		        alert.show();		 		    	
	    }
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	     // Inflate the menu; this adds items to the action bar if it is present.
	     getMenuInflater().inflate(R.menu.pro_only, menu);
	     return true;
	 }
	    	    
	 /**
	  * Releases the database opened in onCreate and the banner view.
	  */
	 @Override
	 public void onDestroy() {
		 super.onDestroy();
	     database.close();
	     adView.destroy();
	 }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item)
	    {
	    	
	        // Only menu_pro is handled: it opens a store listing in whichever app handles the URI.
	        // Every item is still passed on to super.
	        switch(item.getItemId())
	        {
	            case R.id.menu_pro:
	        		Intent intent = new Intent(Intent.ACTION_VIEW);
	        		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixvoria.smarttoolkitpro"));
	        		startActivity(intent);
	        		break;
	        }
	 
	        return super.onOptionsItemSelected(item);
	    }	    
	    
		@Override
		protected void onPause() {
			super.onPause();
			// commit writes synchronously, so the three positions are stored before onPause
			// returns.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("SType", typeSpinner.getSelectedItemPosition());
			editor.putInt("SFrom", fromSpinner.getSelectedItemPosition());
			editor.putInt("STo", toSpinner.getSelectedItemPosition());
			editor.commit();

		}
		
		protected void onResume() {
			super.onResume();
			// -1 is the default for a missing key, so selections are restored only after all three
			// have been saved at least once.
			int savedType = prefs.getInt("SType", -1);
			int savedFrom = prefs.getInt("SFrom", -1);
			int  savedTo = prefs.getInt("STo", -1);
			if ((savedType>=0) && (savedFrom>=0) && (savedTo>=0)) {
				typeSpinner.setSelection(savedType);
				fromSpinner.setSelection(savedFrom);
				toSpinner.setSelection(savedTo);
			}
		}
	    
	    
}
