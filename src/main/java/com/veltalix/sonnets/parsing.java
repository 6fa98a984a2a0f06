/*
 * Parses every POEM element of the raw "sonnets" XML resource into Poem objects. It replaces
 * poetry.Poems, makes poetry.PoemInfo the same list, and appends one title map per poem to
 * poetry.PoemTitles. The class is built with a Context and used as a helper, not started as an
 * activity. PoemsTask shows a spinner, sets poetry.chapter_number, parses on a background thread,
 * then dismisses the spinner and calls RefreshRoutine when the context is a PoemViewer.
 * PoemsTaskNoPD does the same without a dialog.
 */
package com.veltalix.sonnets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class parsing extends Activity {
	/**
	 * Static, so each constructor call overwrites it for every instance and both tasks.
	 */
	private static Context context;
	public static ProgressDialog pd;

	public parsing(Context context) {
		super();
		this.context = context;
	}

	private void PoemT() {
		try {
			// Clearing empties the old list object, and with it PoemInfo when both point at it. If
			// parsing then throws, the exception is only printed and that emptied list stays in
			// place.
			poetry.Poems.clear();
			poetry.Poems = getPoems();
			// From here PoemInfo and Poems are one list object.
			poetry.PoemInfo = poetry.Poems;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	public List<Poem> getPoems() throws SAXException, IOException,
			ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();

		int poem_file = context.getResources().getIdentifier(
				"com.veltalix.sonnets:raw/sonnets", null, null);
		InputStream inputStream = context.getResources()
				.openRawResource(poem_file);

		Document doc = db.parse(inputStream);
		inputStream.close();

		NodeList names = doc.getElementsByTagName("POEM");
		List<Poem> mPoems = new ArrayList<Poem>();
		for (int i = 0; i < names.getLength(); ++i) {
			Poem mPoem = new Poem();
			Element poem_element = (Element) names.item(i);
			// One buffer is reused for body, gloss and title, and is emptied after each.
			StringBuffer buff = new StringBuffer();
			Element lines = (Element) poem_element.getElementsByTagName("BODY")
					.item(0);
			// Each Line contributes its first child's text plus "\n", so lines "A" and "B" give
			// "A\nB\n". A Line with no child makes getFirstChild return null and aborts the whole
			// parse.
			NodeList line_list = lines.getElementsByTagName("Line");
			for (int j = 0; j < line_list.getLength(); ++j) {
				Node el = line_list.item(j).getFirstChild();
				buff.append(el.getNodeValue() + "\n");
			}
			mPoem.setBody(buff.toString());
			buff.delete(0, buff.length());

			// A missing or non-numeric ID is swallowed, leaving the id at 0.
			try {
				String node_value = poem_element.getElementsByTagName("ID")
						.item(0).getFirstChild().getNodeValue().trim();
				mPoem.setId(Integer.parseInt(node_value));
			} catch (Exception e) {
			}
			try {
				// Joins the node values of GLOSS's first child and its following siblings. A
				// missing GLOSS makes item(0) null, and the catch stores the still-empty buffer.
				Node nod = poem_element.getElementsByTagName("GLOSS").item(0)
						.getFirstChild();
				buff.append(nod.getNodeValue());
				while (nod.getNextSibling() != null) {
					try {
						nod = nod.getNextSibling();
						buff.append(nod.getNodeValue());
					} catch (Exception e) {
						nod = nod.getNextSibling().getNextSibling();
					}
				}
				mPoem.setGloss(buff.toString());
			} catch (Exception e) {
				mPoem.setGloss(buff.toString());
			}
			buff.delete(0, buff.length());
			try {
				// Same joining as the gloss; a missing TITLE gives "".
				Node nod = poem_element.getElementsByTagName("TITLE").item(0)
						.getFirstChild();
				buff.append(nod.getNodeValue());
				while (nod.getNextSibling() != null) {
					try {
						nod = nod.getNextSibling();
						buff.append(nod.getNodeValue());
					} catch (Exception e) {
						nod = nod.getNextSibling().getNextSibling();
					}
				}
				mPoem.setTitle(buff.toString());
			} catch (Exception e) {
				mPoem.setTitle(buff.toString());
			}
			buff.delete(0, buff.length());
			try {
				// Favoured state comes from the "favoured" preferences keyed by the id string,
				// defaulting to false.
				SharedPreferences prefs = context.getSharedPreferences("favoured", Context.MODE_PRIVATE);
				mPoem.setFavoured(prefs.getBoolean(mPoem.getID() + "", false));
			} catch (Exception e) {
			}
			mPoems.add(mPoem);
			// PoemTitles is not cleared here, so each load appends another entry per poem.
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("title", mPoem.getMTitle());
			poetry.PoemTitles.add(temp);
		}
		return mPoems;
	}

	public class PoemsTask extends AsyncTask<Void, Void, Void> {
		int file_number;

		@Override
		protected void onPreExecute() {
			// Shown on the stored context before the background work starts.
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle("Patience is virtuous");
			pd.setMessage("Fetching poems");
			pd.show();
		}

		public PoemsTask(int file_number) {
			this.file_number = file_number;
		}

		@Override
		protected Void doInBackground(Void... v) {
			// file_number only sets chapter_number; the resource parsed is the same every time.
			poetry.chapter_number = file_number;
			PoemT();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// For a context that is not a PoemViewer, the cast's exception is swallowed and only
			// the dialog is dismissed.
			pd.dismiss();
			try {
				((PoemViewer) context).RefreshRoutine();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * No constructor sets file_number, so it stays 0 and chapter_number becomes 0.
	 */
	public class PoemsTaskNoPD extends AsyncTask<Void, Void, Void> {
		int file_number;

		@Override
		protected Void doInBackground(Void... v) {
			poetry.chapter_number = file_number;
			PoemT();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			try {
				((PoemViewer) context).RefreshRoutine();
			} catch (Exception e) {
			}
		}
	}
}
