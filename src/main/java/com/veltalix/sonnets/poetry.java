/*
 * Loads the sonnets from a raw XML resource, lists them as titles or first lines, and opens
 * PoemViewer for a tapped row, for a random poem at start, or for a random poem on a shake. The
 * path is as follows: onCreate starts PoemsInfoTask when PoemInfo is empty. Its background step,
 * PoemT, calls getPoems to parse every POEM element into Poems, and onPostExecute copies that list
 * into PoemInfo. refreshListView then filters PoemInfo by view_type, search text and favourites
 * into PoemTitles, sorts it for some views, and copies the chosen rows into SortedPoemTitles,
 * which IconicAdapter draws. All of this state is static, so it outlives a single activity
 * instance. The just_started and search_req flags decide whether onCreate, onStart and onResume
 * rebuild the list or open a random poem.
 */
package com.veltalix.sonnets;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class poetry extends ListActivity {
	private InputStream input;
	/**
	 * Set to true in onPreExecute and cleared when the first load finishes or by Back or Home.
	 * While it is true, onResume neither registers the sensor nor touches the list.
	 */
	public static boolean just_started;
	private static ListView TitleList;
	private static IconicAdapter icoAdapt;
	/**
	 * Filled by PoemT on the background thread. onPostExecute then assigns this same list object
	 * to PoemInfo.
	 */
	public static List <Poem> Poems = new ArrayList<Poem>();
	/**
	 * The list that refreshListView, random_poem_now and the author parser read. It is replaced
	 * either by onPostExecute or by the PoemInfo method.
	 */
	public static List <Poem> PoemInfo = new ArrayList<Poem>();
	/**
	 * Read only by the "author" view, which indexes it in step with PoemInfo.
	 */
	public static List <Author> Authors = new ArrayList<Author>();
	/**
	 * Rows built by refreshListView, each a map with "title", "id" and most often "chapter".
	 * getPoems also appends a title-only map for each poem, but every refresh clears the list
	 * first.
	 */
	public static List<HashMap<String, String>> PoemTitles = new ArrayList<HashMap<String, String>>();
	/**
	 * When true, onStart and onResume rebuild the list instead of opening a random poem.
	 * random_poem_now sets it, and Back and Home clear it.
	 */
	public static boolean search_req;
	public static int chapter_number;
	public static final int chapter_size = 200;
	public static boolean first_use;
	/**
	 * Compared by string in refreshListView against "title", "chronological", "first line" and
	 * "author". A value matching none of these produces rows with no keys.
	 */
	private static String view_type = "chronological";
	public static int view_type_number;
	private static SensorManager mSensorManager;
	/**
	 * Time in milliseconds of the last accepted shake. It starts at 0, so the first strong reading
	 * always passes the 600 ms gap.
	 */
	private static long lastshake;
	private static LinearLayout nextButton;
	private static LinearLayout prevButton;
	/**
	 * Backing list for IconicAdapter. The item click reads it at position minus one to skip the
	 * header row.
	 */
	private static List<HashMap<String, String>> SortedPoemTitles = new ArrayList<HashMap<String, String>>();
	private static boolean viewing_search = false;
	private static ProgressDialog pd;
	private static boolean viewing_favourites; 
	/**
	 * Incremented once for each favoured poem while parsing. The favourites view overwrites it
	 * with the stored "number_faves" count.
	 */
	private static int nr_faves = 0;
	
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        

        setContentView(R.layout.main);
        
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The activity is locked to portrait, so a rotation does not recreate it while the load
        // task holds references to its views.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        viewing_favourites = false;
      
        TitleList = getListView();
        LinearLayout tit = (LinearLayout) getLayoutInflater().inflate( R.layout.title,null);
        tit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// swallows clicks on the header row
			}
		});
        // The header is added before any adapter is set, which older ListView versions require.
        TitleList.addHeaderView(tit);
        
        TitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position counts the header row
				PoemViewer.setPoemId( Integer.parseInt (SortedPoemTitles.get(position-1).get("id")));
    			startActivity(new Intent(poetry.this, PoemViewer.class));
			}
		});	
        
        

        
	try 
   	{
   		// PoemInfo is static, so it is still filled when the activity is recreated in the same
   		// process. Only an empty list triggers a parse.
   		if (PoemInfo.size()==0)
   		{
			// execute runs onPreExecute at once on this thread, so just_started is already true
			// when onStart and onResume follow.
			new PoemsInfoTask(new int[] {1, 2, 3,4,5}).execute();
   		}
   		else
   		{
   		try
   			{
	   			if (search_req)
	   			{
	   				
	   				// Sets the selection to 1, so the call below passes page 2.
	   				page_spinner_selection = 1;
   					refreshListView ((page_spinner_selection + 1),view_type);
	   		        
	   			}
	   			else
	   			{
	   				
	   				// A random poem opens over the list. random_poem_now also sets search_req, so
	   				// the later onStart rebuilds the list instead of opening a second poem.
	   				random_poem_now();
	   				just_started = false;
	   			}
   			}
   			catch (Exception e)
   			{
   				// Any exception thrown while rebuilding the list falls back to opening a random
   				// poem.
   				random_poem_now();
   				just_started = false;
   			}
   		}
   	}
   	catch (Exception e)
   	{
   		new PoemsInfoTask(new int[] {1, 2, 3,4,5}).execute();
   	}
	}
	
	/**
	 * Applies the saved "Font" size, default 16, to a title view. Any failure, including a lookup
	 * that finds no view, is ignored.
	 */
	private void RefreshSize()
	{
		try
        {
	        SharedPreferences prefs = getSharedPreferences("Font",MODE_PRIVATE);
	        
	        int size = prefs.getInt("size",16);
	        View currentView =  findViewById(R.layout.title_list);
	    	TextView poem_title = (TextView) currentView.findViewById(R.id.title);
	    	poem_title.setTextSize(size);
        }
        catch (Exception e) {}
		
	}
	
	/**
	 * Parses every POEM element of the raw "sonnets" resource into a Poem with author, id, title,
	 * first line and favoured flag. Each call opens and parses the resource again.
	 */
	public List<Poem> getPoemInfo() throws SAXException, IOException,ParserConfigurationException
	{
		List<Poem> mPoems = new ArrayList<Poem>();
		
		int poem_file = this.getResources().getIdentifier( "com.veltalix.sonnets:raw/sonnets", null, null);
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
		DocumentBuilder db = dbf.newDocumentBuilder(); 
		
		InputStream input = this.getResources().openRawResource(poem_file);
		Document doc = db.parse(input);
		
		NodeList names = doc.getElementsByTagName("POEM");
		
		for(int i=0;i<names.getLength();i++) 
		{ 
			Poem mPoem = new Poem();
			Element poem_element = (Element) names.item(i);
			
			StringBuffer buff = new StringBuffer();
			
			try
			{
				// Gathers the node values of the first child of AUTHOR and each of its following
				// siblings into buff. If a step throws, the catch below still stores whatever text
				// was gathered up to that point.
				Node nod = poem_element.getElementsByTagName("AUTHOR").item(0).getFirstChild();
				buff.append(nod.getNodeValue());
				
				while (nod.getNextSibling()!=null)
				{
					try
					{
						nod = nod.getNextSibling();
						buff.append(nod.getNodeValue()); 
						
					}
					catch (Exception ex2)
					{
						nod = nod.getNextSibling().getNextSibling();
					}
				}
				
			  	String node_value=   buff.toString();
				mPoem.setAuthor(node_value);
			}
			catch (Exception e)
			{
				String node_value=   buff.toString();
				mPoem.setAuthor(node_value);
			}
			// buff is reused for the title, so it is emptied here. Otherwise the title would begin
			// with the author text.
			buff.delete(0, buff.length());
			
			
			
			try
			{
				// A missing or non-numeric ID leaves setId uncalled and parsing moves on.
				String node_value= poem_element.getElementsByTagName("ID").item(0).getFirstChild().getNodeValue().trim();
				mPoem.setId(Integer.parseInt(node_value));
			}
			catch (Exception e){}	
			
			// Chapter Mapping
			mPoem.setIn_chapter(1);

			try
			{
				Node nod = poem_element.getElementsByTagName("TITLE").item(0).getFirstChild();
				buff.append(nod.getNodeValue());
				
				while (nod.getNextSibling()!=null)
				{
					try
					{
						nod = nod.getNextSibling();
						buff.append(nod.getNodeValue()); 
						
					}
					catch (Exception ex2)
					{
						nod = nod.getNextSibling().getNextSibling();
					}
				}
				
			  	String node_value=  buff.toString();
				mPoem.setTitle(node_value);
			}
			catch (Exception e)
			{
				String node_value=  buff.toString();
				mPoem.setTitle(node_value);
			}
			buff.delete(0, buff.length());
			
			try
			{
				// Here the first line is the trimmed text of the first child of BODY. getPoems
				// instead builds it from the first Line element.
				String node_value= poem_element.getElementsByTagName("BODY").item(0).getFirstChild().getNodeValue().trim();
				mPoem.setFirst_line(node_value);
				
				
				
			}
			catch (Exception e){}	
			
			try
			{
				// Favourites are stored as booleans in the "favoured" preferences under the poem
				// id as a string. For example, poem 18 is favoured when key "18" is true.
				SharedPreferences info = getSharedPreferences("favoured", MODE_PRIVATE);
				
				mPoem.setFavoured(info.getBoolean(""+mPoem.getID(),false));
				if (info.getBoolean(""+mPoem.getID(),false))
				{
					nr_faves++;
				}
				
			}
			catch (Exception e)
			{
				mPoem.setFavoured(false);
			}
			
			mPoems.add(mPoem);
		}
		
		return mPoems;	
	}
	
	/**
	 * Builds one Author for each AUTHOR element from its AUTHOR_ID, POEM_ID, FIRST_NAME and
	 * LAST_NAME children. Each author is then passed PoemInfo as it stands at call time, so
	 * PoemInfo should be loaded first.
	 */
	public List<Author> getAuthorInfo() throws SAXException, IOException,ParserConfigurationException
	{
		List<Author> mAuthors = new ArrayList<Author>();
		
		int poem_file = this.getResources().getIdentifier( "com.veltalix.sonnets:raw/sonnets", null, null);
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
		DocumentBuilder db = dbf.newDocumentBuilder(); 
		
		InputStream input = this.getResources().openRawResource(poem_file);
		Document doc = db.parse(input);
		
		NodeList names = doc.getElementsByTagName("AUTHOR");
		
		for(int i=0;i<names.getLength();i++) 
		{ 
			Author mAuthor = new Author();
			Element poem_element = (Element) names.item(i);	
			
			
			try
			{
				String node_value= poem_element.getElementsByTagName("AUTHOR_ID").item(0).getFirstChild().getNodeValue();
				mAuthor.setAuthor_ID(Integer.parseInt(node_value));
			}
			catch (Exception e){}	
			
			try
			{
				String node_value= poem_element.getElementsByTagName("POEM_ID").item(0).getFirstChild().getNodeValue().trim();
				mAuthor.setPoem_ID(Integer.parseInt(node_value));
			}
			catch (Exception e){}	
			
			try
			{
				String node_value= poem_element.getElementsByTagName("FIRST_NAME").item(0).getFirstChild().getNodeValue().trim();
				mAuthor.setFirst_name(node_value);
			}
			catch (Exception e){}	
			
			try
			{
				String node_value= poem_element.getElementsByTagName("LAST_NAME").item(0).getFirstChild().getNodeValue().trim();
				mAuthor.setLast_name(node_value);
			}
			catch (Exception e){}	

			// getTitle and getFavoured receive the current PoemInfo list. Their results are what
			// the "author" view later displays and filters on.
			mAuthor.getTitle(PoemInfo);
			mAuthor.getFavoured(PoemInfo);
			
			mAuthors.add(mAuthor);
		}
		
		return mAuthors;	
	}
	
	private static String search_string;

	private static int page_spinner_selection=0;
	
	/**
	 * The Menu key opens settings. Search toggles an inline panel inside R.id.menu, and Back
	 * closes that panel before it lets the activity go back. The return value tells the system
	 * whether the key was handled here.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent keyEvent) {
	    boolean consumed = false;
	    LinearLayout e = (LinearLayout) findViewById(R.id.menu);
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_MENU:
	        	
	        	startActivity(new Intent(this, settings.class));
	            break;
	      
	        case KeyEvent.KEYCODE_SEARCH:
	        	// The panel is built only while the container is empty. A second Search press is
	        	// consumed without change.
	        	if (e.getChildCount()<1)
	        	{
		        	LinearLayout wl = (LinearLayout) getLayoutInflater().inflate( R.layout.search_menu,null);
		            wl.setMinimumWidth(e.getWidth());
		            e.addView(wl); 
		        
		            CheckBox faves = (CheckBox) findViewById(R.id.page);
		            // The box is set before the listener is attached, so this call does not flip
		            // viewing_favourites. The listener toggles the flag rather than reading
		            // isChecked, so the two stay in step only with this order.
		            faves.setChecked(viewing_favourites);
		            faves.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					    public void onCheckedChanged(CompoundButton buttonView,
					            boolean isChecked) {
					    	viewing_favourites = !viewing_favourites;
					    	refreshListView(1, view_type);
					    	
					    }
					});
		        	
		        	final EditText search_box = (EditText) findViewById(R.id.search_terms);
		        	
		        	// The "off" icon shows while a search is active, so a tap clears it.
		        	if (viewing_search)
		        	{
		        		ImageView i = (ImageView) findViewById(R.id.search_image);
		            	i.setImageResource(R.drawable.ic_menu_search_off);
		        	}
		        	else
		        	{
		        		ImageView i = (ImageView) findViewById(R.id.search_image);
		            	i.setImageResource(R.drawable.ic_menu_search);
		        	}
		        	
		            RelativeLayout b = (RelativeLayout) findViewById(R.id.search);
		            b.setOnTouchListener(new View.OnTouchListener() {
						
						public boolean onTouch(View v, MotionEvent event) {
							// The search text is read before the mode flips, so refreshListView
							// filters with the text typed now.
							search_string=  search_box.getText().toString().trim();
							viewing_search = !viewing_search;
							refreshListView(1, view_type);
							page_spinner_selection=0;
							if (viewing_search)
				        	{
				        		ImageView i = (ImageView) findViewById(R.id.search_image);
				            	i.setImageResource(R.drawable.ic_menu_search_off);
				        	}
				        	else
				        	{
				        		ImageView i = (ImageView) findViewById(R.id.search_image);
				            	i.setImageResource(R.drawable.ic_menu_search);
				        	}

							return false;
						}
					});
		            Spinner view_by_spinner = (Spinner) findViewById(R.id.view_by);
		       
		            // Only these two views are offered. refreshListView also accepts "title" and
		            // "author", and nothing in this class sets those.
		            final String[] items1 = new String[]{"chronological", "first line"};

		            ArrayAdapter adapter1 = new ArrayAdapter(this,
		                    android.R.layout.simple_spinner_item,items1);
		                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		            
		            view_by_spinner.setAdapter(adapter1);

		            // Finds the index of the current view so the spinner opens on it. If none
		            // matches, view_type_number keeps its earlier value.
		            for (int i1 =0; i1<items1.length; i1++)
					{
						if (items1[i1].trim().equalsIgnoreCase(view_type))
						{
							view_type_number = i1;
							
						}
					}

		            view_by_spinner.setSelection(view_type_number);
		           
		            view_by_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							// A Spinner reports its initial selection once it is laid out.
							// Comparing with view_type_number stops that first report from
							// rebuilding the list.
							if (view_type_number!=position)	
							{
								view_type = items1[position];
								view_type_number = position;
								page_spinner_selection = 0;
								refreshListView(1, view_type);
							}
						}

						
						public void onNothingSelected(AdapterView<?> parent) {
						}
					   
					});
		        	
		            consumed = true;
	        	}
	        	else
	        	{
	        		consumed = true;
	        		
	        	}
	            break;
	            
	        case KeyEvent.KEYCODE_HOME:
	        	
	        	consumed=false;
	        	just_started = false;
	        	search_req=false;
				super.onKeyDown(keyCode, keyEvent);
	        	break;
	        	
	        case KeyEvent.KEYCODE_BACK:
		        
	        	// An open search panel is closed first and the key is consumed. Only a Back with
	        	// no panel clears the flags and falls through to the default handling.
	        	if (e.getChildCount()>0)
	        	{
	        		e.removeAllViews();
	        		consumed=true;
	        	}
	        	else
	        	{
		        	just_started = false;
		        	search_req=false;
		        	consumed=false;
		        	super.onKeyDown(keyCode, keyEvent);
	        	}
	        	
	        	break;
	        	
	    }

	    return consumed;

	}
	
	 
	 /**
	  * Reloads PoemInfo through getPoemInfo. On a parse error the stack trace is printed and
	  * PoemInfo keeps its old list.
	  */
	 private void PoemInfo(int[] chapter_numbers)
	 {
	    	 try
	    	 { 
	    		 // After onPostExecute, Poems and PoemInfo are the same list object, so this clear
	    		 // also empties PoemInfo until the new list is assigned.
	    		 Poems.clear();
	    		 PoemInfo =  getPoemInfo();
	    	 }
			catch (SAXException e)
			{
	    		 e.printStackTrace();
			}
			catch (IOException e)
			{
	    		e.printStackTrace();
			}
			catch (ParserConfigurationException e)
			{
	    		e.printStackTrace();
			}
	 }  
	 
	 private void AuthorT() 
	   {
	    	 try
	    	 { 
	    		 // Authors is cleared before parsing, so a failed parse leaves it empty.
	    		 Authors.clear();
	    		 Authors =  getAuthorInfo();
	    	 }
			catch (SAXException e)
			{
	    		 e.printStackTrace();
			}
			catch (IOException e)
			{
	    		e.printStackTrace();
			}
			catch (ParserConfigurationException e)
			{
	    		e.printStackTrace();
			}
	     } 

	 /**
	  * Runs on the load task's background thread. If parsing fails, Poems stays empty, and
	  * onPostExecute then makes PoemInfo empty too.
	  */
	 private void PoemT() 
	   {
	    	 try
	    	 { 
	    		 Poems.clear();
	    		Poems = getPoems();
	    	 }
			catch (SAXException e)
			{
	    		 e.printStackTrace();
			}
			catch (IOException e)
			{
	    		e.printStackTrace();
			}
			catch (ParserConfigurationException e)
			{
	    		e.printStackTrace();
			}
	    } 
	 
	 

		
	/**
	 * Parses every POEM into a full Poem with body, first line, id, gloss, title and favoured
	 * flag. It also appends a title-only row to PoemTitles for each poem.
	 */
	public List<Poem> getPoems() throws SAXException, IOException,ParserConfigurationException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
		DocumentBuilder db = dbf.newDocumentBuilder(); 
		int poem_file = this.getResources().getIdentifier( "com.veltalix.sonnets:raw/sonnets", null, null);
		InputStream input = this.getResources().openRawResource(poem_file);
		Document doc = db.parse(input);
		// The stream is closed once the DOM is built. All later reads use the in-memory document.
		input.close();
		NodeList names = doc.getElementsByTagName("POEM"); 
		List<Poem> mPoems = new ArrayList<Poem>();  
		
		for(int i=0;i<names.getLength();i++) 
		{ 
			Poem mPoem = new Poem();
			Element poem_element = (Element) names.item(i);
			Node nod; 
			StringBuffer buff = new StringBuffer();
			Element lines = (Element) poem_element.getElementsByTagName("BODY").item(0);
			NodeList line_list = lines.getElementsByTagName("Line");
			for (int j=0;j<line_list.getLength();j++)
			{
				// Each Line element becomes two spaces, its text and a newline. For example, the
				// lines "Abc" and "Def" give "  Abc\n  Def\n".
				buff.append("  "+line_list.item(j).getFirstChild().getNodeValue()+"\n");
			}
			mPoem.setBody(buff.toString());
			buff.delete(0, buff.length());
			// For "  Abc\n  Def\n", indexOf("\n", 1) is 5, so substring(1,5) gives " Abc" with one
			// leading space kept. A poem with no Line elements leaves the body empty, and this
			// call then throws.
			String node_value=  mPoem.getBody().substring(1,mPoem.getBody().indexOf("\n", 1));
			
			mPoem.setFirst_line(node_value);
			try
			{
				mPoem.setId(Integer.parseInt(poem_element.getElementsByTagName("ID").item(0).getFirstChild().getNodeValue().trim()));
			}
			catch (Exception e){}	
		
			try
			{
				// GLOSS text is gathered the same way as the title. A missing GLOSS makes the
				// first line throw, and the catch stores the empty buffer.
				nod = poem_element.getElementsByTagName("GLOSS").item(0).getFirstChild();
				buff.append(nod.getNodeValue());
				
				while (nod.getNextSibling()!=null)
				{
					try
					{
						nod = nod.getNextSibling();
						buff.append(nod.getNodeValue()); 
						
					}
					catch (Exception ex2)
					{
						nod = nod.getNextSibling().getNextSibling();
					}
				}
				
			  	node_value=   buff.toString();
				mPoem.setGloss(node_value);
			}
			catch (Exception e)
			{
				node_value=   buff.toString();
				mPoem.setGloss(node_value);
			}

			buff.delete(0, buff.length());
			
			try
			{
				nod = poem_element.getElementsByTagName("TITLE").item(0).getFirstChild();
				buff.append(nod.getNodeValue());
				
				while (nod.getNextSibling()!=null)
				{
					try
					{
						nod = nod.getNextSibling();
						buff.append(nod.getNodeValue()); 
						
					}
					catch (Exception ex2)
					{
						nod = nod.getNextSibling().getNextSibling();
					}
				}
				
			  	node_value=   buff.toString();
				mPoem.setTitle(node_value);
			}
			catch (Exception e)
			{
				node_value=  buff.toString();
				mPoem.setTitle(node_value);
			}
			
			buff.delete(0,buff.length());
			
			try
			{
				SharedPreferences info = getSharedPreferences("favoured", MODE_PRIVATE);
				mPoem.setFavoured(info.getBoolean(""+mPoem.getID(),false));
				if (info.getBoolean(""+mPoem.getID(),false))
				{
					nr_faves++;
				}
			}
			catch (Exception e)
			{
				mPoem.setFavoured(false);
			}

	    	
			mPoems.add(mPoem); 
			// PoemTitles is cleared at the start of each refreshListView, so these rows last only
			// until the first refresh.
			HashMap<String, String> temp = new HashMap<String, String>();
	        temp.put( "title", mPoem.getMTitle());
	        
			PoemTitles.add(temp);
		} 
		
		return mPoems;
	}
	 
	 /**
	  * Orders rows by their "title" with String.compareTo. This is case-sensitive, so "Zeal" sorts
	  * before "apple", and a row without a "title" throws.
	  */
	 class TitleComparator implements Comparator<HashMap<String, String>>{			
		    public int compare(HashMap<String, String> o1,HashMap<String, String> o2) { 
		    	String aStr = o1.get("title"); 
		        String bStr = o2.get("title"); 
		        return aStr.compareTo(bStr)  ;
		        
		    }   

		}
	 
	
	/**
	 * Rebuilds the list for the current view, search and favourites state. The page argument is
	 * not read. A new adapter is set at the end, so the list shows the new rows at once.
	 */
	private void refreshListView(int page, String viewtype)
	{
		
		 
		
		// Both lists are cleared so the rebuild starts from nothing. SortedPoemTitles is also the
		// adapter's backing list.
		PoemTitles.clear();
		SortedPoemTitles.clear();
	
		// The unfiltered view copies exactly this many rows, so fewer rows in PoemTitles make get
		// throw.
		int last_page=154;
		
		int i;
		int nr_search_results=0;
		// With p at 1, the search copy starts at index (1-1)*100 = 0.
		int p = 1;
		
		// Each view branch either fills temp for poem i or uses continue to drop it. Only kept
		// rows reach PoemTitles, and a search counts them in nr_search_results.
		for (i=0;i< PoemInfo.size();i++)
		{
			    HashMap<String, String> temp = new HashMap<String, String>();
			    Poem mPoem;
				// The "title" view shows the title and matches the search text, both lowercased,
				// anywhere in the title.
				if (viewtype.equals("title") ) 
				{
				
					mPoem= PoemInfo.get(i);
					
					if (!viewing_search)
					{
						if (!viewing_favourites)
						{
							temp.put( "title", mPoem.getMTitle());
							temp.put( "id", ""+mPoem.getID());
							temp.put( "chapter", ""+mPoem.getIn_chapter());
						}
						else
						{
							if(mPoem.getFavoured())
							{
								temp.put( "title", mPoem.getMTitle());
								temp.put( "id", ""+mPoem.getID());
								temp.put( "chapter", ""+mPoem.getIn_chapter());
							}
							else
							{
								
								continue;
							}
						}

					}
					else
					{
						if (!viewing_favourites)
						{
							if (mPoem.getMTitle().toLowerCase().indexOf(search_string.toLowerCase())==-1)
							{
								continue;
							}
							else
							{
								temp.put( "title", mPoem.getMTitle());
								temp.put( "id", ""+mPoem.getID());
								temp.put( "chapter", ""+mPoem.getIn_chapter());
								nr_search_results++;
							}
						}
						else
						{
							if(mPoem.getFavoured())
							{
								if (mPoem.getMTitle().toLowerCase().indexOf(search_string.toLowerCase())==-1)
								{
									continue;
								}
								else
								{
									temp.put( "title", mPoem.getMTitle());
									temp.put( "id", ""+mPoem.getID());
									temp.put( "chapter", ""+mPoem.getIn_chapter());
									nr_search_results++;
								}
							}
							else
							{
								
								continue;
							}
						}
					}
					
				}
				// The chronological view keeps the poems in file order. Favourites rows get an id
				// prefix, so poem 18 shows as "18. " followed by its title.
				if (viewtype.equals("chronological") ) 
				{
					mPoem= PoemInfo.get(i);
					
					if (!viewing_search)
					{
						if (!viewing_favourites)
						{
							temp.put( "title", mPoem.getMTitle());
							temp.put( "id", ""+mPoem.getID());
							temp.put( "chapter", ""+mPoem.getIn_chapter());
						}
						else
						{
							if(mPoem.getFavoured()) 
							{
								temp.put( "title", ""+mPoem.getID()+". "+mPoem.getMTitle());
								temp.put( "id", ""+mPoem.getID());

								temp.put( "chapter", ""+mPoem.getIn_chapter());
							}
							else
							{
								continue;
							}
						}
					}
					else
					{
						if (!viewing_favourites)
						{
							if (mPoem.getMTitle().toLowerCase().indexOf(search_string.toLowerCase())==-1)
							{
								continue;
							}
							else
							{
								temp.put( "title", mPoem.getMTitle());
								temp.put( "id", ""+mPoem.getID());
								temp.put( "chapter", ""+mPoem.getIn_chapter());
								nr_search_results++;
							}
						}
						else
							if(mPoem.getFavoured())
							{
								if (mPoem.getMTitle().toLowerCase().indexOf(search_string.toLowerCase())==-1)
								{
									continue;
								}
								else
								{
									temp.put( "title", ""+mPoem.getID()+". "+mPoem.getMTitle());
									temp.put( "id", ""+mPoem.getID());

									temp.put( "chapter", ""+mPoem.getIn_chapter());
									nr_search_results++;
								}
							}
							else
							{
								
								continue;
							}
	
					}
						
				}
				// The "first line" view shows the first line and searches it instead of the title.
				if (viewtype.equals("first line") )
				{
					mPoem = PoemInfo.get(i);
					
					if (!viewing_search)
					{
						if (!viewing_favourites)
						{
							temp.put( "title", mPoem.getFirst_line());
							temp.put( "id", ""+mPoem.getID());
							temp.put( "chapter", ""+mPoem.getIn_chapter());
						}
						else
						{
							if(mPoem.getFavoured()) 
							{
								temp.put( "title", mPoem.getFirst_line());
								temp.put( "id", ""+mPoem.getID());

								temp.put( "chapter", ""+mPoem.getIn_chapter());
							}
							else
							{
								continue;
							}
						}
						
					}
					else
					{
						
						if (!viewing_favourites)
						{
							if (mPoem.getFirst_line().toLowerCase().indexOf(search_string.toLowerCase())==-1)
							{
								continue;
							}
							else
							{
								
								temp.put( "title", mPoem.getFirst_line());
								temp.put( "id", ""+mPoem.getID());
								temp.put( "chapter", ""+mPoem.getIn_chapter());
								nr_search_results++;
							}
						}
						else
							if(mPoem.getFavoured()) 
							{
								if (mPoem.getFirst_line().toLowerCase().indexOf(search_string.toLowerCase())==-1)
								{
									continue;
								}
								else
								{
									temp.put( "title", mPoem.getFirst_line());
									temp.put( "id", ""+mPoem.getID());

									temp.put( "chapter", ""+mPoem.getIn_chapter());
									nr_search_results++;
								}
							}
							else
							{
								continue;
							}
					}
				} 
				if (viewtype.equals("author") )
				{
					// Authors is indexed with the PoemInfo index i, so Authors needs at least as
					// many entries as PoemInfo.
					Author mAuthor = Authors.get(i);
					
					if (!viewing_search)
					{
						if (!viewing_favourites)
						{
							temp.put( "title", mAuthor.getFirst_name() + " " + mAuthor.getLast_name()+" - "+ mAuthor.getTitle() );
							temp.put( "id", ""+mAuthor.getPoem_ID());
						}
						else
						{
							if(mAuthor.getFavoured())
							{
								temp.put( "title", mAuthor.getFirst_name() + " " + mAuthor.getLast_name()+" - "+ mAuthor.getTitle() );
								temp.put( "id", ""+mAuthor.getPoem_ID());
							}
							else
							{
								
								continue;
							}
						}

					}
					else
					{
						
						if (!viewing_favourites)
						{
							// Author search matches the last name only.
							if (mAuthor.getLast_name().toLowerCase().indexOf(search_string.toLowerCase())==-1)
							{
								continue;
							}
							else
							{
								temp.put( "title", mAuthor.getFirst_name() + " " + mAuthor.getLast_name()+" - "+ mAuthor.getTitle() );
								temp.put( "id", ""+mAuthor.getPoem_ID());
							nr_search_results++;
							}
						}
						else
							if(mAuthor.getFavoured()) 
							{
								if (mAuthor.getLast_name().toLowerCase().indexOf(search_string.toLowerCase())==-1)
								{
									continue;
								}
								else
								{
									temp.put( "title", mAuthor.getFirst_name() + " " + mAuthor.getLast_name()+" - "+ mAuthor.getTitle() );
									temp.put( "id", ""+mAuthor.getPoem_ID());
								}
							}
							else
							{
								continue;
							}
					}
					
					// This replaces the "First Last - title" text built above. Every kept author
					// row therefore shows as "Last, First - title".
					temp.put( "title", mAuthor.getLast_name() + ", " + mAuthor.getFirst_name()+" - "+ mAuthor.getTitle() );
				}
				
				PoemTitles.add(temp);
		}
		
		
		// The title, first line and author views are sorted by their shown text. The chronological
		// view is not sorted and keeps file order.
		if (viewtype.equals("title") ) 
		{
			TitleComparator c = new TitleComparator(); 
			Collections.sort(PoemTitles, c);
		}
		if (viewtype.equals("first line") ) 
		{
			TitleComparator c = new TitleComparator(); 
			Collections.sort(PoemTitles, c);
		}
		if (viewtype.equals("author") ) 
		{
			TitleComparator c = new TitleComparator(); 
			Collections.sort(PoemTitles, c);
		}
		
		
		
			if ((!viewing_search) && ( !viewing_favourites ))
			{
				for (i=0;i< last_page;i++)	
				{
					
					SortedPoemTitles.add(PoemTitles.get(i));
					
				}

				
				
			}
			else if (viewing_search) 
			{
				
				
				// Only matching rows were added, so copying the first nr_search_results rows
				// copies every match.
				for (i=(p-1)*100;i< nr_search_results;i++)	
				{
						SortedPoemTitles.add(PoemTitles.get(i));
				}
				
			}
				else if ((!viewing_search) && viewing_favourites)
				{
					
					// The count of favourites rows comes from the "favoured" preferences under
					// "number_faves", with a default of 0.
					SharedPreferences settings = getSharedPreferences("favoured", MODE_PRIVATE);
					try
				    {
					    nr_faves = settings.getInt("number_faves",0);
				    }
				    catch (Exception e){}
					
					// nr_faves is the running count that PoemViewer keeps under "number_faves". This
					// loop copies that many rows from the front of PoemTitles.
					for (i=0;i< nr_faves;i++)	
					{
						
						SortedPoemTitles.add(PoemTitles.get(i));
						
					}
					
				}
	
		// A new adapter is made on each refresh. It wraps the static SortedPoemTitles list.
		icoAdapt = new IconicAdapter();
	    setListAdapter(icoAdapt);

	    
	}
	
	/**
	 * Draws each entry of SortedPoemTitles as a title_list row, reusing convertView when the list
	 * passes one in.
	 */
	class IconicAdapter extends ArrayAdapter{
	    IconicAdapter() {
			super(poetry.this, R.layout.title_list, SortedPoemTitles);
		}

	    public View getView(final int position, View convertView,
	                        ViewGroup parent) {
	    	View row=convertView;
	        
	        if (row==null) {
	        	row = getLayoutInflater().inflate(R.layout.title_list,
	                                       parent,
	                                       false);
	        	
	        }
	        TextView heading = (TextView) row.findViewById(R.id.title);
	        try
	        {
		        // The font size is read on every bind, so a size changed in settings shows up the
		        // next time rows are drawn.
		        SharedPreferences prefs = getSharedPreferences("Font",MODE_PRIVATE);
		        
		        int size = prefs.getInt("size",16);
		        	
		        heading.setTextSize(size);
	        }
	        catch (Exception e) {}	
	        
        heading.setText( SortedPoemTitles.get(position).get("title") );

	        return(row);
	    }
	}

	 /**
	  * Shows a splash while the XML is parsed off the UI thread. onPreExecute and onPostExecute
	  * run on the UI thread, and onPostExecute chooses between a random poem and the list.
	  */
	 private class PoemsInfoTask extends AsyncTask<Void, Void, Void> {
		 
		 LinearLayout ll;
		 ProgressBar pb;
		 TextView title;

		 int chapter_numbers[];
		 public PoemsInfoTask(int[] c)
		 {
			 super();
			 chapter_numbers = c;
		 }
		 protected  void onPreExecute() {
			 
			 // Set before the parse so that onResume leaves the list and sensor alone until
			 // loading ends.
			 just_started=true;
			 
			 title = (TextView) findViewById(R.id.poem);
			 title.setVisibility(TextView.VISIBLE);
			 ll = (LinearLayout) findViewById(R.id.LL);
			 ll.setVisibility(LinearLayout.VISIBLE);
			 ImageView img = (ImageView) findViewById(R.id.quill);
			 img.setVisibility(View.VISIBLE);
			 
			 title.setText("The Sonnets of William Shakespeare");
		     
			 pb = (ProgressBar) findViewById(R.id.ProgressBar01);
			 pb.setVisibility(View.VISIBLE);
			 
		 }

	     protected Void doInBackground(Void... nothing) { 
	   	     PoemT(); 

	         return null; 
	     }

	     protected void onPostExecute(Void result) 
	     {
	    	 // PoemInfo now refers to the same list object as Poems, not a copy.
	    	 PoemInfo = Poems; 	

	    	 ImageView img2 = (ImageView) findViewById(R.id.quill);
  	    	img2.setVisibility(View.INVISIBLE);
	         
	   	      // just_started is still true only if neither Back nor Home cleared it during the
	   	      // load.
	   	      if (just_started)
	   	      {   
	   	    	 just_started=false;
	   	    	TextView temp = (TextView) findViewById(R.id.poem);
		   	    temp.setVisibility(TextView.INVISIBLE);
			    
	   	    	ll.setVisibility(LinearLayout.INVISIBLE);
			    
	   	    	 random_poem_now();
	   	    	 SharedPreferences prefs = getSharedPreferences("first_use", MODE_PRIVATE);
	   	    	 first_use = prefs.getBoolean("first_use", true);
	   	    	 // The flag is saved as false before intro starts, so intro opens only on the
	   	    	 // first completed load.
	   	    	 if (first_use)
	   	    	 {
	   	    		 SharedPreferences.Editor editor = prefs.edit();
	   	    		 editor.putBoolean("first_use", false);
	   	    		 editor.commit();
	   	    		 startActivity(new Intent(poetry.this, intro.class));
	   	    	 }
	   	      }
	   	      else
	   	      {
	   	    	// This branch only runs when loading was interrupted by Back or Home. After Back
	   	    	// the list is closing and registers nothing; otherwise onResume also registers the
	   	    	// sensor when the user returns.
	   	    	if (!isFinishing())
	   	    		mSensorManager.registerListener(mSensorListener,
					        mSensorManager.getDefaultSensor
					           (Sensor.TYPE_ACCELEROMETER),
					           SensorManager.SENSOR_DELAY_NORMAL);
	   	    	 
	   	    	// Here the splash is hidden and the list is built for the current view.
	   	    	title.setVisibility(TextView.INVISIBLE);
			    
	   	    	 pb.setVisibility(View.INVISIBLE);
			    
	   	    	 refreshListView (1,view_type);
				   	    
	   	    	 TextView temp = (TextView) findViewById(R.id.poem);
			   	 temp.setVisibility(TextView.INVISIBLE);
					   	    	 
	   	    	 ll.setVisibility(LinearLayout.INVISIBLE);

	   	      }
	     }
	 }
	 
	 /**
	  * Watches the accelerometer while the activity is resumed. onResume registers it and onPause
	  * unregisters it.
	  */
	 private  final SensorEventListener mSensorListener = new SensorEventListener() {

	        public void onSensorChanged(SensorEvent se) {
	            float x = se.values[0];
	            float y = se.values[1];
	            float z = se.values[2];
	            // Sums the absolute values of the three axes. Lying still gives about 9.8 from
	            // gravity alone, while a shake reading of x=12, y=5, z=4 gives 21, which passes
	            // the threshold of 18.
	            float mAccelCurrent = Math.abs(x) + Math.abs( y) + Math.abs(z);
	            long now = System.currentTimeMillis();
            
	            // a shake opens a random poem, at most once every 600 ms
	            if(mAccelCurrent > 18)
	            { 
	            	try
	            	{
		                if (now>lastshake+600)
		                {  
		                	lastshake = now;
		                    
		                    random_poem_now(); 
		                }
	            	}
	            	catch (Exception e)
	            	{
	            		// lastshake is updated even when opening a poem throws, so the next try
	            		// still waits 600 ms.
	            		lastshake = now;
	            	}
	            }
	        }

	        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	    };
	    
  	private void random_poem_now() {
  		
  		Random rand = new Random(); 
  		// rand_id is 0 to 153, an index into the 154 loaded poems.
  		int rand_id= rand.nextInt(154);
  		
  		// rand_id indexes PoemInfo and is not a poem id. PoemInfo needs at least 154 entries,
  		// otherwise get throws.
  		PoemViewer.setPoemId( PoemInfo.get(rand_id).getID());
		startActivity(new Intent(poetry.this, PoemViewer.class));
  		
		// The list comes back as a list, as after Back in the viewer, so onStart and onResume
		// open no further poem over this one.
		search_req = true;
	}
	 
	 public void onResume() {
	    	
	    	super.onResume();
	    	
	       	 // Nothing is registered or rebuilt while the first load is still running.
	       	 if (! just_started)
	       	 {
	       		 
	    		mSensorManager.registerListener(mSensorListener,
						        mSensorManager.getDefaultSensor
						           (Sensor.TYPE_ACCELEROMETER),
						           SensorManager.SENSOR_DELAY_NORMAL);
	    		
	    		try
	    		 {
		    		if (search_req)
		    		{
		    			SharedPreferences info = getSharedPreferences("chapter",MODE_PRIVATE);
			   			// The stored "chapter" value is reduced by one and added back in the call.
			   			// For example, a stored 3 gives a selection of 2 and passes page 3.
			   			page_spinner_selection = info.getInt("chapter",0) - 1;
		    			refreshListView ((page_spinner_selection + 1),view_type);
		   				
		    		}
		    		else
		    		{
		    			random_poem_now();
		    		}
	    		 }catch (Exception e) {}
	    		    
	       	 }	
	       	 
	       	 
	    }
	 

	 /**
	  * Runs before onResume each time the activity becomes visible. On a first launch PoemInfo is
	  * still empty here, so random_poem_now throws and the catch swallows it.
	  */
	 public void onStart() {
	    	
	    	super.onStart();
	    	 try
	    	 {
		    	 if (search_req)
		    	 {
		    		SharedPreferences info = getSharedPreferences("chapter",MODE_PRIVATE);
		   			page_spinner_selection = 0;
		    		refreshListView ((page_spinner_selection + 1),view_type);
		    	 }
	    	  else
	    	  {
	    		  
	    		random_poem_now();
	    	  }
		    			
		     }catch (Exception e) {}
	    }
  
	 public void onPause() {
	    	
	    	super.onPause();
	    	// Unregistering stops shakes from opening poems while another activity is in front.
	    	mSensorManager.unregisterListener(mSensorListener);
	 }
}
