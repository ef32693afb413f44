/*
 * Shows the shot-score history as two lists: one header row of column titles and one row per
 * record read from a pipe-separated history file in the app's external files directory, or from
 * text shared to the activity. readData passes the first raw line to createHdrString and every
 * line to createWorkoutString, which fills the row maps that populateList displays, and readData
 * keeps each accepted raw line in workoutList. Intent extras turn on report filters by gun,
 * distance, position, course and date range, and they also turn off the item menu. Deletions
 * remove the same index from workoutList and mylist and set bModified, so saveData rewrites the
 * file from workoutList on pause.
 */
package com.welmetor.targetcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScoreList extends Activity 
{
	private static final String TAG="ScoreList";
	
	/**
	 * Cleared in onCreate whenever the starting intent carries extras; the item click menu is only
	 * installed while it is still true.
	 */
	boolean bDeleteAllowed = true;
	/**
	 * One map per displayed record, keyed by the column names used in populateList; with no
	 * filters it stays index-aligned with workoutList.
	 */
	ArrayList<HashMap<String, String>> mylist = null;
	/**
	 * Holds the single header map built from the first line read.
	 */
	ArrayList<HashMap<String, String>> mylist_title = null;
	ListView listView;
	ListView listViewTitle;
	ArrayAdapter<String> adapter;
	BaseAdapter adapter2;
	BaseAdapter adapter_title;
	/**
	 * Raw record lines exactly as read, including the first line; saveData writes these back, one
	 * per line.
	 */
	List workoutList = new ArrayList();
	HashMap<String, String> titleMap;
	HashMap<String, String> rowMap;
	/**
	 * Set by a delete or by receiving shared text; when true, onPause rewrites the history file,
	 * and so does onCreate for shared text.
	 */
	private boolean bModified = false;
	
	/**
	 * Report filters from the intent extras; a null or "ALL" filter lets every value through.
	 */
	String gun = null;
	String course = null;
	String distance = null;
	String position = null;
	String startDate = null;
	String endDate = null;
	/**
	 * Parsed range bounds; date filtering applies only when both of them parse.
	 */
	Date sDate = null;
	Date eDate = null;
	
	File workoutFile = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
      super.onCreate(savedInstanceState);
      setContentView(R.layout.score_list);
      
      Intent intent = getIntent();
      String action = intent.getAction();
      String type = intent.getType();

      // Any extras switch to report mode; a missing key leaves its filter null, which matches
      // every record.
      if( getIntent()!=null && getIntent().getExtras()!=null)
      {
    	gun = getIntent().getExtras().getString("GUN");
        distance = getIntent().getExtras().getString("DISTANCE");
        position = getIntent().getExtras().getString("POSITION"); 
        course = getIntent().getExtras().getString("COURSEOFFIRE");
        startDate = getIntent().getExtras().getString("STARTDATE");
        endDate = getIntent().getExtras().getString("ENDDATE");
        sDate = getDate(startDate);
        eDate = getDate(endDate);
        bDeleteAllowed = false;
      }

      workoutList = new ArrayList();
      // listView shows the records and listViewTitle shows the header row above it.
      listView = (ListView) findViewById(R.id.list);
      listViewTitle = (ListView) findViewById(R.id.listtitle);

      // saveData and shareHistory use the same directory and file name.
      File path = this.getApplicationContext().getExternalFilesDir(null);
      String fname = MainActivity.history_file_name;
      workoutFile = new File( path, fname);

      InputStream sharedStream = null;
      // Text shared into the app replaces the list. If no stream can be opened, the saved history
      // file is read instead, and bModified stays set, so the file is rewritten with its own
      // contents.
      if (Intent.ACTION_SEND.equals(action) && type != null) 
      {
          if ("text/plain".equals(type)) 
          {
              sharedStream = openSharedText(intent); // Handle text being sent
              
              workoutList = new ArrayList();
              bModified = true; // force a save so the history file is updated
          }
      }

      
      if (sharedStream != null)
      {
          readData(sharedStream);
      }
      else
      {
          readData(workoutFile);
      }
      populateList();
      
      if(bModified) // Force the save so that the history file is updated to the latest version
      {
      	// Saving here, before onResume re-reads workoutFile, keeps the shared records on screen,
      	// because onResume always reads the file and never the shared stream.
      	saveData();
      }
      
      if(bDeleteAllowed == true) // prevents deletion of records when called with report filters
      {
    	  listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
          {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
              final int itemPosition = position;
              
              // workoutList and mylist share indices only when nothing is filtered, which holds
              // here because this listener exists only without extras.
              final String itemValue    = (String) workoutList.get(itemPosition);
              // The raw record line is padded to 28 characters, so a blank or short line still
              // gives a title and a delete message.
              final String paddedValue = String.format("%-28s", itemValue);
     
              AlertDialog.Builder builder = new AlertDialog.Builder(ScoreList.this);
              // Characters 9 to 27 of the padded line form the title; for example, a 12-character
              // line gains 16 trailing spaces, so the substring stays in range.
              builder.setTitle("Score History "+ paddedValue.substring(9, 28));
              builder.setItems(new CharSequence[]
                  {"Delete Score", "Share History", "Edit Record"}, 
                  new DialogInterface.OnClickListener() 
                  {
                      public void onClick(DialogInterface dialog, int which) 
                      {
                          switch (which) 
                          {
                              case 0:// Delete Record
                              	if(bDeleteAllowed == true)
                              	{
                              		// Passes the first 28 characters, which the delete
                              		// confirmation shows.
                              		deleteDialog(itemPosition, paddedValue.substring(0, 28));
                              	}
                              	else
                              	{
                              		Toast.makeText(getApplicationContext()," Records can only be deleted from Score History" ,
                              				Toast.LENGTH_LONG).show(); // Show the message on the emulator/phone screen
                              	}
                                  break;
    
                              case 1:// Share History
                                  shareHistory();
                                  break;
    
                              case 2:// Edit Record
                                 // The raw record line goes to MainActivity as the DATA extra for
                                 // editing.
                                 Intent i = new Intent(ScoreList.this, MainActivity.class);
                                 i.putExtra("DATA", itemValue);
                                 startActivity(i);
                                  break;
                          }
                      }
              });
              builder.create().show();
            }
          });
      }
    }

    @Override
    public void onResume() // read file data again in case it has been modified externally
	{
		super.onResume();
		// workoutList is reset before reading because readData only appends to it; without the
		// reset every line would appear twice.
		workoutList = new ArrayList();
		readData(workoutFile);
		populateList();
	}

    /**
     * Both lists are reset first, so a missing file leaves an empty screen rather than stale rows.
     */
    void readData(File workoutFile)
    {  
      mylist = new ArrayList<HashMap<String, String>>();
      mylist_title = new ArrayList<HashMap<String, String>>();
      try
      {
          readData(new FileInputStream(workoutFile));
      }
      catch (FileNotFoundException nfe)
      {
          Log.e(TAG, "File not found: " + nfe.toString());
      }
    }

    /**
     * Returns a stream for the first clip item's URI, or null when there is no item, no URI, or
     * any error.
     */
    private InputStream openSharedText(Intent intent)
    {
      ClipData clip = intent.getClipData();
      if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getUri() == null)
      {
          return null;
      }
      Uri uri = clip.getItemAt(0).getUri();
      try
      {
          // For file URIs the path is made canonical, which resolves '..' segments and symbolic
          // links, before it is compared with the app's own data directory; a path equal to or
          // below that directory is refused.
          if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
          {
              String target = new File(uri.getPath()).getCanonicalPath();
              String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
              if (target.equals(dataDir) || target.startsWith(dataDir + File.separator))
              {
                  Log.e(TAG, "File not readable: " + target);
                  return null;
              }
          }
          // Other schemes, such as content URIs, go straight to the content resolver.
          return getContentResolver().openInputStream(uri);
      }
      catch (Exception e)
      {
          Log.e(TAG, "File IO Error: " + e.toString());
          return null;
      }
    }

    /**
     * Reads lines until the end of the stream; the first line supplies the header titles and is
     * also handled as a record like every other line.
     */
    private void readData(InputStream fis)
    {  
    BufferedReader reader = null;
    
      try
      {
    	  mylist = new ArrayList<HashMap<String, String>>();
      	  mylist_title = new ArrayList<HashMap<String, String>>();
    	  
      	  reader = new BufferedReader(new InputStreamReader(fis));

      	  String mLine = reader.readLine();
      	  createHdrString(mLine);
      	  
      	  while(mLine != null)
      	  {
      		  String output = createWorkoutString(mLine, false);
              // A null result means the line's date lies outside the requested range, so the raw
              // line is dropped; every other line is kept, even when a gun, distance, position or
              // course filter hid its row.
              if(output != null)
              {
            	  workoutList.add(mLine); 
              }
              
              mLine = reader.readLine(); 
          }
      }
     catch (IOException e)
     {
        Log.e(TAG, "File IO Error: " + e.toString());
     }
     finally
     {
     	// The reader wraps fis, so both are closed here once reading finishes or fails.
     	if(reader != null)
     	{
        try
        {
           reader.close();
           fis.close();
        }
        catch (IOException e)
        {
           Log.e(TAG, "File IO Error: " + e.toString());
        }
     	}
     }
    }

    @Override
    public void onPause() // save the history file if records were changed
   	{
   		super.onPause();
   		if(bModified)
   		{
   			saveData();
   		}
   	}
    

    /**
     * Rewrites the whole history file from workoutList; FileOutputStream truncates it first, so
     * the file ends up holding exactly the lines kept in memory.
     */
    void saveData()
    {  
      OutputStream    workoutStream    = null;
      PrintStream     workoutPrintFile = null;
      try
      {
    	 File path = this.getApplicationContext().getExternalFilesDir(null);
     	  File workoutFile;
     	  workoutFile = new File( path, MainActivity.history_file_name);

         workoutStream    = new FileOutputStream(workoutFile);
         workoutPrintFile = new PrintStream(workoutStream);
      }
      catch (IOException e)
      {
         // Nothing can be written: the user is told instead of losing the changes silently.
         Toast.makeText(getApplicationContext(), "History not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
         return;
      }

      try
      {
         // Each kept line is written with a line separator, and the first one written is the
         // header line read earlier.
         for (int index = 0; index < workoutList.size(); index++)
         {
        	 workoutPrintFile.println(workoutList.get(index));
         }
      }
      catch (Exception e) { }

      try
      {
         if (workoutStream != null) workoutStream.close();
         if (workoutPrintFile != null) workoutPrintFile.close();
      }
      catch (IOException e) { }
    }
    
    /**
     * Asks for confirmation before removing the record at position; s is used only in the
     * messages.
     */
    public void deleteDialog(final int position, String s)
    {
    	AlertDialog.Builder  adb=new AlertDialog.Builder(this);
    	adb.setTitle("Delete?");
    	adb.setMessage("Are you sure you want to delete "+s);
    	final int  positionToRemove = position;
        adb.setNegativeButton("Cancel", null);
        adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() 
        {
    	    public void onClick(DialogInterface dialog, int which) 
    	    { 
    	    	bModified = true;
                // Both lists are shortened at the same index so the raw lines and displayed rows
                // stay paired; populateList then rebuilds both adapters.
                workoutList.remove(positionToRemove);
                mylist.remove(positionToRemove);
                listView.invalidateViews();
                adapter2.notifyDataSetChanged();
                adapter_title.notifyDataSetChanged();
                populateList();
                Toast.makeText(getApplicationContext(),"Record :"+ positionToRemove +"  ListItem : " + s + " deleted" ,
                            Toast.LENGTH_LONG).show(); // Show the message on the emulator/phone screen
                    
            }
          });
        adb.show();
    }
    
    /**
     * Offers the history file to other apps through a chooser. FileProvider turns the file into a
     * content URI under the given authority, which must match a provider declared for the app, and
     * any failure is only printed.
     */
    public void shareHistory()
    {
      try
      {
    	  File path = this.getApplicationContext().getExternalFilesDir(null);
          Intent shareIntent = new Intent();
          shareIntent.setAction(Intent.ACTION_SEND);
          shareIntent.setType("application/xml");
          File imageFile = new File(path, MainActivity.history_file_name);
          Uri uri = FileProvider.getUriForFile(this.getApplicationContext(), "com.welmetor.targetcalculator.myfiles", imageFile);
          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
          shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.history_file_name);
          shareIntent.putExtra(Intent.EXTRA_TEXT, "This is the targetcalculator history file");
          startActivity(Intent.createChooser(shareIntent, "Share"));
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
    }


    /**
     * Builds fresh adapters over mylist_title and mylist on each call, so it must run after the
     * lists are rebuilt or changed.
     */
    void populateList()
    {

    	// Mapping 
              String[] from = { "date", "time", "score", "shots", "distance", "gun", "caliber", "sights", "position", "course" };
              // from and to pair up by index, so the tenth key, course, fills R.id.course; the
              // header uses the same row layout so its titles line up with the columns.
              int[] to = { R.id.date, R.id.time, R.id.score, R.id.shots, R.id.distance, R.id.gun, R.id.caliber, R.id.sights, R.id.position, R.id.course};
              
              adapter_title = new SimpleAdapter(this,mylist_title,R.layout.historyrow, from, to);
              listViewTitle.setAdapter(adapter_title);
              adapter_title.notifyDataSetChanged();
              listViewTitle.setBackgroundColor(Color.LTGRAY);
              
              adapter2 = new SimpleAdapter(this,mylist, R.layout.historyrow, from, to);
              listView.setAdapter(adapter2);
              listView.setBackgroundColor(Color.WHITE);
              
          // keep the list scrolled to the latest records
          listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); 
          // Stacking from the bottom opens the list on the last lines of the file, since rows are
          // added in file order.
          listView.setStackFromBottom(true);
          adapter2.notifyDataSetChanged();
    }
    
	    /**
	     * Fills one header map with a column title for each tag found in the line; because the
	     * loop advances one token at a time, a value that equals a tag name is also read as a tag.
	     */
	    public void createHdrString(String s)
    	{
			String[] fieldTokens = null;
			
			if (s != null)
			{			
				fieldTokens = s.split("\\|");

				titleMap = new HashMap<String, String>();
				
				// Lines alternate tag|value. A tag that ends the line with no value after it is not
				// read.
				for (int i = 0; i + 1 < fieldTokens.length; i++)
				{
					String tag = fieldTokens[i].toLowerCase();
					// A datetime value that contains whitespace, such as a date followed by a
					// time, also adds the Time column title.
					if(tag.equals("datetime"))
					{
						String[] bits = fieldTokens[i+1].split("\\s+");
						titleMap.put("date", "Date            ");
						if(bits.length > 1)
						{
							titleMap.put("time", "Time        ");
						}
					}
					else if(tag.equals("score"))
					{
						titleMap.put(tag, "Score");
					}
					else if(tag.equals("shots"))
					{
						titleMap.put(tag, "Shots");
					}
					else if(tag.equals("distance"))
					{
						titleMap.put(tag, "Distance");
					}
					else if(tag.equals("gun"))
					{
						titleMap.put(tag, "Gun");
					}
					else if(tag.equals("caliber"))
					{
						titleMap.put(tag, "Caliber");
					}
					else if(tag.equals("sights"))
					{
						titleMap.put(tag, "Sights");
					}
					else if(tag.equals("position"))
					{
						titleMap.put(tag, "Position");
					}
				}
				// Course always gets a title, since the loop has no course branch.
				if(titleMap.containsKey("course") == false)
				{
					titleMap.put("course", "Course");
				}
				if (titleMap != null)
				{
					mylist_title.add(titleMap);
				}
			}
    	}
		
    	/**
    	 * Parses one record line into rowMap and a readable text block, adds the row to mylist
    	 * when every filter matches, and returns the text, or null when the date falls outside the
    	 * requested range.
    	 */
    	public String createWorkoutString(String s, boolean toMyExerciseLog)
    	{
    		String workoutStr = null;
    		// Tags are matched case-insensitively and each value is the token right after its tag.
    		// split drops a trailing empty value, so a tag that ends the line is not read.
    		String[] bits = s.split("\\|");

    		String score = "";
            String gun1 = null;
            String position1 = null;
            String distance1 = null;
            Date dd = null;
            String course1 = null;
            
    		StringBuilder sb = new StringBuilder();
    		rowMap = new HashMap<String, String>();

    		sb.append("\n\nfrom TargetCalculator\n");
    		
    		for (int i = 0; i + 1 < bits.length; i++)
    		{
    			String tag = bits[i].toLowerCase();
    			if(tag.equals("datetime"))
    			{
    				sb.append("Datetime "+bits[i+1]+ "\n");
    				// Split into 2; day and time may fit on small screen though 
    				
    				String[] subBits = bits[i+1].split("\\s+");
    				// The datetime value splits on whitespace; for example, "D T" puts D in date
    				// and T in time, and only the date part is parsed for the range check.
    				String date = subBits[0];
    				rowMap.put("date", date);
    				dd = getDate(date);
    				if(subBits.length > 1)
    				{
    					 rowMap.put("time", subBits[1]);
    				}
    			}
    			else if(tag.equals("score"))
    			{
    				sb.append("Score " + bits[i+1]+ "\n");
    				// Kept so that a later ringx tag can build the combined score.
    				score = bits[i+1].trim();
    				rowMap.put(tag, bits[i+1].trim());
    			}
    			else if(tag.equals("shots"))
    			{
    				sb.append("Shots " + bits[i+1]+ "\n");
    				rowMap.put(tag, bits[i+1].trim());
    			}
    			else if(tag.equals("distance"))
    			{
    				sb.append("Distance " + bits[i+1]+ "\n");
    				rowMap.put(tag, bits[i+1].trim());
    				distance1 = bits[i+1].trim();
    			}
    			else if(tag.equals("gun"))
    			{
    				sb.append("Gun " + bits[i+1] + "\n");
    				rowMap.put(tag, bits[i+1].trim());
    				gun1 = bits[i+1].trim();
    			}
    			else if(tag.equals("caliber"))
    			{
    				sb.append("Caliber " + bits[i+1] + " \n");
    				rowMap.put(tag, bits[i+1].trim());
    			}
    			else if(tag.equals("sights"))
    			{
    				sb.append("Sights " + bits[i+1]+ "\n");
    				rowMap.put(tag, bits[i+1].trim());
    			}
    			else if(tag.equals("position"))
    			{
    				sb.append("Position "+ bits[i+1]+ "\n");
    				rowMap.put(tag, bits[i+1].trim());
    				position1 = bits[i+1].trim();
    			}
    			else if(tag.equals("course"))
    			{
    				sb.append("course "+ bits[i+1]+ "\n");
    				rowMap.put(tag, bits[i+1].trim());
    				course1 = bits[i+1].trim();
    			}
    			else if(tag.equals("ringx"))
    			{
    				try
    				{
						// ringx must follow score in the line. "score|95|ringx|3" shows "95X3",
						// while ringx before score gives "X3". An empty ringx ends the line and
						// is not read, so the plain score is kept.
						sb.append("X " + bits[i+1] + "\n");
						rowMap.remove("score");
						rowMap.put("score", score + "X" + bits[i+1].trim());
					}
					catch (Exception e)
					{
						sb.append("X0\n");
						rowMap.put("score", score);  
					}
    			}
    		}
    		// Rows without a course tag get an empty course, so that column still has a value.
    		if(rowMap.containsKey("course") == false)
			{
				rowMap.put("course", "");
			}
            // With both bounds set, a record without a parsable date is dropped; before and after
            // are strict, so a record on the start or end day parses to the same midnight as the
            // bound and is kept.
            if ((sDate != null) && (eDate != null) &&
            	((dd == null) || dd.before(sDate) || dd.after(eDate)))
            {
                workoutStr = null; // datetime outside report range requested
            }
            else if (((gun == null) || (gun.equals("ALL"))) ||
            		 (gun.equals(gun1)))
            {
                // As with the gun test above, each filter passes when it is unset, "ALL", or equal
                // to the record's trimmed value; the row joins mylist only when all four pass,
                // while the text is returned in every case.
                if (((distance == null) || (distance.equals("ALL"))) ||
                    (distance.equals(distance1)))
                {
                    if (((position == null) || (position.equals("ALL"))) ||
                        (position.equals(position1)))
                    {
                		if (((course == null) || (course.equals("ALL"))) ||
                            (course.equals(course1)))
                		{
                	        if (rowMap != null) 
                	        {
                	           	  mylist.add(rowMap);
                	        }
                	        workoutStr = sb.toString();
                    	}
                    	else
                        {
                		    workoutStr = sb.toString();
                        }
                    }
                    else
                    {
                	    workoutStr = sb.toString();
                    }
                }
                else
                {
            	    workoutStr = sb.toString();
                }
            }
            else
            {
        	   workoutStr = sb.toString();
            }

    		return workoutStr;
    	}

    	/**
    	 * Parses a yyyy-MM-dd string; null or unparsable input gives null instead of an exception,
    	 * and text after the day is ignored because parse reads from the start of the string.
    	 */
    	public static Date getDate(String date) // helper function
    	{
    	Date output = null;
    	try
    	{
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	output = sdf.parse(date);
    	}
    	catch(Exception ex)
    	{
    	}
    	return output;
    	}

    	/**
    	 * Returns the path part of the first clip item's URI.
    	 */
    	public String handleSendText(Intent intent) 
    	{
            intent.getData();
            ClipData x = intent.getClipData();
            x.getDescription().toString();
            ClipData.Item y = x.getItemAt(0);
            Uri uri = y.getUri();
            String sharedText = uri.getPath();
    	    return sharedText;
    	}

}
