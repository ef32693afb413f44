/*
 * Builds a report filter screen: it reads the history file named by MainActivity.history_file_name
 * from the app's external files directory, fills four spinners with the distinct gun, position,
 * distance and course values found there, and lets the user pick a start and end date. onCreate
 * sizes the widgets from the screen, restores the start date from static fields, then calls
 * readData, which must run before detail, daily, monthly or yearly because those read the spinner
 * fields it assigns. Each of those four handlers sends the spinner selections and the date button
 * texts as extras to ScoreList or ScoreGraphs. The calendars and date strings are static, so every
 * instance in the process shares them.
 */
package com.welmetor.targetcalculator;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GenerateReport extends Activity
{
	/**
	 * Created only while null, then changed in place by the picker listeners, so a chosen date
	 * carries over to later instances and sets the date each picker opens on.
	 */
	static Calendar startDate = null;
	static Calendar endDate = null;
	static int year = 0;
	static int month = 0;
	static int thisYear = 0;
	/**
	 * Start date text in yyyy-MM-dd form; the start picker writes it and each onCreate parses it
	 * back into startDate.
	 */
	static String my_date = null;
	/**
	 * Set only while null, so it keeps the date of the first creation in this process and is what
	 * the end button shows on each create.
	 */
	static String todaysDate = null;
	/**
	 * Chooses ScoreGraphs over ScoreList in detail and is sent as the GRAPH extra by the graph
	 * handlers.
	 */
	boolean doGraph = false;
	CheckBox graphBox = null;

	/**
	 * Converted dates of the first and last data lines with at least four fields, in file order;
	 * set by readData.
	 */
	public Date d1 = null;
	public Date d2 = null;

	/**
	 * Assigned in readData, so they stay null until it has run.
	 */
	Spinner gunSpinner = null;
	Spinner positionSpinner = null;
	Spinner distanceSpinner = null;
	Spinner courseSpinner = null;
	Spinner spinner5 = null;

	/**
	 * Their texts, not the calendars, are what the handlers send as STARTDATE and ENDDATE.
	 */
	Button startDateBtn = null;
	Button endDateBtn = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		
		// Get statusbar height in pixels
		int statusHeight = getStatusBarHeight();
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		// Three status bar heights are taken off the usable height; for a 1920 px screen with a 72
		// px bar this gives 1704, so each element is 1704 / 9 = 189 px tall, and a 1080 px width
		// gives 270 px wide buttons.
		height = size.y - (3*statusHeight);
		
		int buttonWidth = width/ 4;
		int buttonHeight = height / 9;
		
		int guiElementWidth = width/ 4;
		int guiElementHeight = height / 9;
		
		
		Button buttona = (Button) findViewById(R.id.buttona);
		Button buttonb = (Button) findViewById(R.id.buttonb);
		Button buttonc = (Button) findViewById(R.id.buttonc);
		Button buttond = (Button) findViewById(R.id.buttond);

		startDateBtn =  (Button) findViewById(R.id.startDate);
		endDateBtn =  (Button) findViewById(R.id.endDate);
		
		TextView startDateTV = (TextView) findViewById(R.id.startDatel);
		TextView endDateTV = (TextView) findViewById(R.id.endDatel);
		
		TextView gunspinnerTV = (TextView) findViewById(R.id.gunspinnerl);
		Spinner gunspinner = (Spinner) findViewById(R.id.gunspinner);
		
		TextView positionspinnerTV = (TextView) findViewById(R.id.positionspinnerl);
		Spinner positionspinner = (Spinner) findViewById(R.id.positionspinner);
		
		TextView distancespinnerTV = (TextView) findViewById(R.id.distancespinnerl);
		Spinner distancespinner = (Spinner) findViewById(R.id.distancespinner);
		
		startDateBtn.setHeight(guiElementHeight);
		startDateTV.setHeight(guiElementHeight);
		
		endDateBtn.setHeight(guiElementHeight);
		endDateTV.setHeight(guiElementHeight);
		
		gunspinnerTV.setHeight(guiElementHeight);
		positionspinnerTV.setHeight(guiElementHeight);
		distancespinnerTV.setHeight(guiElementHeight);

		gunspinner.setMinimumHeight(guiElementHeight);
		positionspinner.setMinimumHeight(guiElementHeight);
		distancespinner.setMinimumHeight(guiElementHeight);

		buttona.setHeight(buttonHeight);
		buttonb.setHeight(buttonHeight);
		buttonc.setHeight(buttonHeight);
		buttond.setHeight(buttonHeight);
		
		buttona.setWidth(buttonWidth);
		buttonb.setWidth(buttonWidth);
		buttonc.setWidth(buttonWidth);
		buttond.setWidth(buttonWidth);
	
        // Only the first instance creates the calendars; later ones reuse the shared values.
        if(startDate == null) {
        	startDate = Calendar.getInstance();
        }
		if(endDate == null) {
			endDate = Calendar.getInstance();
		}

		Calendar cal = Calendar.getInstance( );
		year  = cal.get(Calendar.YEAR);
		thisYear = year;
		
		month = cal.get(Calendar.MONTH);
		
		if(todaysDate == null) {
			todaysDate = getTodaysDateString();
		}
		
		// With no start date picked yet, the default is January 1 of the current year.
		if(my_date == null) {
			my_date  = String.format("%04d-%02d-%02d", thisYear, 1, 1);
		}
		
		// On every create the start calendar is reset from the static my_date, which the picker
		// listener sets, so a chosen start date outlives the activity instance.
		if(my_date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// A parse failure is swallowed and leaves startDate at its previous value.
				startDate.setTime(sdf.parse(my_date));
			} catch (Exception e) {
			}
		}
        
       	startDateBtn.setText(my_date);
       	endDateBtn.setText(todaysDate);
       	
       	graphBox = (CheckBox) findViewById(R.id.chkGraph);
       	// This reads the checkbox state at creation; later changes reach doGraph through the
       	// doGraph handler, and a state restored after onCreate through onRestoreInstanceState.
       	if(graphBox.isChecked() == true) {
      	  doGraph = true;
        }
		// Runs after the layout is set, because it looks up the spinners and attaches adapters to
		// them.
		readData();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The framework restores the checkbox after onCreate has read it, so doGraph is synced
		// again here from the restored state.
		doGraph(graphBox);
	}

	/**
	 * Opens ScoreGraphs when the checkbox was on and ScoreList otherwise; only the graph path gets
	 * the GRAPH extra. String.valueOf turns a missing selection into the text "null".
	 */
	public void detail(View view) {
		Intent intent;
		if(doGraph == true) {
			intent = new Intent(this, ScoreGraphs.class);
			intent.putExtra("GRAPH", doGraph);
		} else {
			intent = new Intent(this, ScoreList.class);
		}
		intent.putExtra("FILE", MainActivity.history_file_name);
		String gun = String.valueOf(gunSpinner.getSelectedItem());
		String position = String.valueOf(positionSpinner.getSelectedItem());
		String distance = String.valueOf(distanceSpinner.getSelectedItem());
		String course_of_fire = String.valueOf(courseSpinner.getSelectedItem());
		intent.putExtra("GUN", gun);
		intent.putExtra("COURSEOFFIRE", course_of_fire);
		intent.putExtra("DISTANCE", distance);
		intent.putExtra("POSITION",position);
		intent.putExtra("STARTDATE",startDateBtn.getText().toString());
		intent.putExtra("ENDDATE", endDateBtn.getText().toString());
		startActivity(intent);
	}
	
	/**
	 * Click handler for the graph checkbox; keeps doGraph equal to its checked state.
	 */
	public void doGraph(View view) {
		if(graphBox.isChecked() == true) {
			doGraph = true;
		} else {
			doGraph = false;
		}
	}
	
	/**
	 * Always opens ScoreGraphs, with exactly one of the three average flags true; monthly and
	 * yearly send the same extras and differ only in which flag is set.
	 */
	public void daily(View view) {
		Intent intent = new Intent(this, ScoreGraphs.class);
		intent.putExtra("FILE", MainActivity.history_file_name);
		intent.putExtra("DAILYAVE", true);
		intent.putExtra("MONTHLYAVE", false);
		intent.putExtra("YEARLYAVE", false);
		intent.putExtra("GRAPH", doGraph);
		String gun = String.valueOf(gunSpinner.getSelectedItem());
		String position = String.valueOf(positionSpinner.getSelectedItem());
		String distance = String.valueOf(distanceSpinner.getSelectedItem());
		String course_of_fire = String.valueOf(courseSpinner.getSelectedItem());
		intent.putExtra("COURSEOFFIRE", course_of_fire);
		intent.putExtra("GUN", gun);
		intent.putExtra("DISTANCE", distance);
		intent.putExtra("POSITION",position);
		intent.putExtra("STARTDATE",startDateBtn.getText().toString());
		intent.putExtra("ENDDATE", endDateBtn.getText().toString());
		startActivity(intent);
	}
	
	public void monthly(View view) {
		Intent intent = new Intent(this, ScoreGraphs.class);
		intent.putExtra("FILE", MainActivity.history_file_name);
		intent.putExtra("DAILYAVE", false);
		intent.putExtra("MONTHLYAVE", true);
		intent.putExtra("YEARLYAVE", false);
		intent.putExtra("GRAPH", doGraph);
		String gun = String.valueOf(gunSpinner.getSelectedItem());
		String position = String.valueOf(positionSpinner.getSelectedItem());
		String distance = String.valueOf(distanceSpinner.getSelectedItem());
		intent.putExtra("GUN", gun);
		intent.putExtra("DISTANCE", distance);
		intent.putExtra("POSITION",position);
		intent.putExtra("STARTDATE",startDateBtn.getText().toString());
		intent.putExtra("ENDDATE",endDateBtn.getText().toString());
		String course_of_fire = String.valueOf(courseSpinner.getSelectedItem());
		intent.putExtra("COURSEOFFIRE", course_of_fire);
		startActivity(intent);
	}
	
	public void yearly(View view) {
		Intent intent = new Intent(this, ScoreGraphs.class);
		intent.putExtra("FILE", MainActivity.history_file_name);
		intent.putExtra("DAILYAVE", false);
		intent.putExtra("MONTHLYAVE", false);
		intent.putExtra("YEARLYAVE", true);
		intent.putExtra("GRAPH", doGraph);
		String gun = String.valueOf(gunSpinner.getSelectedItem());
		String position = String.valueOf(positionSpinner.getSelectedItem());
		String distance = String.valueOf(distanceSpinner.getSelectedItem());
		intent.putExtra("GUN", gun);
		intent.putExtra("DISTANCE", distance);
		intent.putExtra("POSITION",position);
		intent.putExtra("STARTDATE",startDateBtn.getText().toString());
		intent.putExtra("ENDDATE", endDateBtn.getText().toString());
		String course_of_fire = String.valueOf(courseSpinner.getSelectedItem());
		intent.putExtra("COURSEOFFIRE", course_of_fire);
		startActivity(intent);
	}

	/**
	 * The dialog opens on the current startDate. DatePicker months are zero-based, so the listener
	 * adds one: a pick of month 2, day 5 becomes "-03-05" after the year.
	 */
	public void startDate(View v) {
		DatePickerDialog.OnDateSetListener mDatesetListener = new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker arg0, int year, int mon, int day)
			{
				// Written to the static field so the next onCreate restores this start date.
				my_date  = String.format("%04d-%02d-%02d", year, mon+1, day);
				Button startDateBtn =  (Button) findViewById(R.id.startDate);
				startDateBtn.setText(my_date);
				
				if(my_date != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						startDate.setTime(sdf.parse(my_date));
					} catch (Exception e) {
					}
				}
			}
		};
		Dialog mDialog = new DatePickerDialog(this, mDatesetListener, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
		mDialog.show();
	}
	
	public void endDate(View v) {
		DatePickerDialog.OnDateSetListener mDatesetListener = new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker arg0, int year, int mon, int day)												
			{
				// A local that shadows the static my_date, so an end choice updates only the
				// button and the shared endDate calendar; the next onCreate shows todaysDate on
				// the end button again.
				String my_date  = String.format("%04d-%02d-%02d", year, mon+1, day);
				Button endDateBtn =  (Button) findViewById(R.id.endDate);
				endDateBtn.setText(my_date);
				
				if(my_date != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						endDate.setTime(sdf.parse(my_date));
					} catch (Exception e) {
					}
				}
			}
		};
		Dialog mDialog = new DatePickerDialog(this, mDatesetListener, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
		mDialog.show();
	}
	
	/**
	 * Scans the history file line by line, collecting distinct filter values and the first and
	 * last dates, then gives each spinner an adapter over its collected values.
	 */
	void  readData()
	{
	     FileInputStream fis = null;
	     BufferedReader reader = null;

		gunSpinner = (Spinner) findViewById(R.id.gunspinner);
		positionSpinner = (Spinner) findViewById(R.id.positionspinner);
		distanceSpinner = (Spinner) findViewById(R.id.distancespinner);
		courseSpinner = (Spinner) findViewById(R.id.coursespinner);
		// LinkedHashSet drops duplicates and keeps first-seen order, so each spinner lists values
		// in the order they first appear in the file.
		Set<String> gun = new LinkedHashSet<String>();
		Set<String> position = new LinkedHashSet<String>();
		Set<String> distance = new LinkedHashSet<String>();
		Set<String> course = new LinkedHashSet<String>();
		try {
			File path = getApplicationContext().getExternalFilesDir(null);
			File workoutFile =  new  File(path, MainActivity.history_file_name );
			fis = new FileInputStream(workoutFile);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = reader.readLine();
			String[] fields;
			int npts = 0;
			String lastDate = "";
			// Added only after the file has opened, so "ALL" is the first entry and the spinner's
			// default selection; a missing file leaves all four spinners empty.
			gun.add("ALL");
			position.add("ALL");
			distance.add("ALL");
			course.add("ALL");
			while (line != null) {  // Process input file...
		        // The pipe is escaped because split takes a regular expression.
		        fields = line.split("\\|");
		        // Fields are read as name/value pairs: a name at an even index, its value right
		        // after, and the i++ at the end skips the value. A name that ends the line with no
		        // value after it is not read.
		        for(int i=0; i + 1 < fields.length; i++) {

		        	if(fields[i].equalsIgnoreCase("gun") == true) {
		        		gun.add(fields[i + 1]);
		        	} else if(fields[i].equalsIgnoreCase("distance") == true) {
		        		distance.add(fields[i + 1]);
		        	} else if(fields[i].equalsIgnoreCase("position") == true) {
		        		position.add(fields[i + 1]);
		        	} else if(fields[i].equalsIgnoreCase("course") == true) {
		        		course.add(fields[i + 1]);
		        	}
		        	i++;
		        }
		        // The date is the value of the first pair and the total is the value of the
		        // second; only the part of the date before the first space is used. A line with
		        // fewer than four fields, such as a blank one, has neither and is skipped.
				if(fields.length >= 4) {
					// For a line "Date|D T|Total|95|gun|G", fields[1] is "D T", date_array[0] is
					// "D" and total is 95; fields[3] has to be integer text.
					String date = fields[1];
					String[] date_array = date.split(" ");
					int total = Integer.valueOf(fields[3]);
					lastDate = ScoreGraphs.getDateString(date_array[0]);
					Date dd = ScoreGraphs.getDate(lastDate);
					// Only the first counted line sets d1; every counted line overwrites d2, so it
					// ends on the last one.
					if(npts == 0) {
						d1 = dd;
					}
					d2 = dd;
					npts++;
				}
				line = reader.readLine();
			}
		} catch (FileNotFoundException ex) {
		} catch (IOException e) {
		} finally {
			// The reader exists only if the file opened, so this closes both streams in that case
			// alone.
			if (reader != null) {
				try {			
					reader.close();
					fis.close();
				} catch (IOException e) { }		
			}
		}
		// The sets are copied into lists because ArrayAdapter takes a List.
		List<String> gunList = new ArrayList<String>(gun);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gunList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gunSpinner.setAdapter(dataAdapter);	
	
		List<String> positionList = new ArrayList<String>(position);
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, positionList);
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		positionSpinner.setAdapter(dataAdapter2);	
		
		List<String> distanceList = new ArrayList<String>(distance);
		ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, distanceList);
		dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		distanceSpinner.setAdapter(dataAdapter3);	
		
		List<String> courseList = new ArrayList<String>(course);
		ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, courseList);
		dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		courseSpinner.setAdapter(dataAdapter4);	
		
	}

	public static String getTodaysDateString() {
		Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 so the month field of the text runs from 01
        // to 12.
        String date  = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
        return(date);
	}
	
	public int getStatusBarHeight() {
	    int result = 0;
	    // Looks up the platform's status_bar_height dimension; when it is not found the id is 0
	    // and the height stays 0, so onCreate then subtracts nothing.
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
}
