/*
 * Shows the title and author of the poem held in PoemViewer.poem and offers ways to share it. The
 * login button only shows a toast saying that posting needs the premium version. The publish
 * button opens the donate package's store page. The email button builds an HTML-formatted message
 * with the poem and a link back to the app and hands it to a chooser. The inner classes handle
 * Facebook SDK callbacks: a finished feed dialog posts to the wall and arms a delete button, and
 * the request listeners report results on the UI thread.
 */
package com.veltalix.sonnets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseDialogListener;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.Util;

import org.json.JSONException;

/*
 * This page uses the Facebook Android SDK.
 */

public class sharing extends Activity {
	//////////////////////////////////
	//Vars for Facebook integration
	public static final String APP_ID= "YOUR_FACEBOOK_APP_ID";

	private static final String[] PERMISSIONS = { "publish_stream" };

	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private Button mLoginButton;
	private Button mPostButton;
	private Button mDeleteButton;
	private int dummy;
	private ProgressDialog pd;
	/////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharing);
		
		
		mLoginButton = (Button) findViewById(R.id.login);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Toast store = Toast.makeText(sharing.this, "To post sonnets to Facebook you need to purchase the premium version", Toast.LENGTH_LONG);
					store.show();
				}
			});
		
	    ((TextView)findViewById(R.id.title)).setText(PoemViewer.poem.getMTitle());
		((TextView)findViewById(R.id.author)).setText(PoemViewer.poem.getAuthor());
		
		Button buy=(Button)findViewById(R.id.publish);
		buy.setOnClickListener
		(
		 new Button.OnClickListener() {
				
				 public void onClick(View v) {
					 try {
						 String URL="http://market.android.com/details?id=com.veltalix.sonnetsdonate";
						 Intent j=new Intent(Intent.ACTION_VIEW);
						 j.setData(Uri.parse(URL));
						 startActivity(j);
						 Toast store = Toast.makeText(sharing.this, "Thank you!", Toast.LENGTH_SHORT);
						 store.show();
					 }
					 catch(Exception e) {
						 Toast store = Toast.makeText(sharing.this, "Sorry, there was a problem connecting", Toast.LENGTH_LONG);
						 store.show();
					 }
				 }
				
			 }
		 
		 );
		
		Button emBut=(Button)findViewById(R.id.email);
		emBut.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					try {
						// No EXTRA_EMAIL is set, so the user enters the recipient in the chosen
						// app.
						Intent emailIntent=new Intent(Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "A poem you might like: "+PoemViewer.poem.getMTitle());
						// Newlines in the body become <br> before Html.fromHtml because HTML
						// treats plain line breaks as spaces. The message ends with the app name
						// and a link labelled with app_maker that points to app_URL.
						emailIntent.putExtra(Intent.EXTRA_TEXT,
											Html.fromHtml("<b>"+PoemViewer.poem.getMTitle()+"</b><br>"
														  +PoemViewer.poem.getAuthor()+"<br><br>"
														  +PoemViewer.poem.getBody().replace("\n", "<br>")
														  +"<br>"+"Sent from "
														  +getResources().getString(R.string.app_name)+"<br>"
														  +"<a href=\""+getResources().getString(R.string.app_URL)+"\">"
														  +getResources().getString(R.string.app_maker)+"</a>"
														  )
											);
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					}
					catch(Exception e){}
				}
					
			}

		);
		
	} //END oncreate
	
	

	//////////////////////////////////////////////////////////////
	/////////////////Facebook Inner Classes////////////////////////
	public class SampleDialogListener extends BaseDialogListener {
		/**
		 * A non-null post_id means the dialog published a post. The listener then sends a second
		 * POST to /me/feed and rebinds the delete button to delete that post id, so each success
		 * replaces the earlier click handler. A null id means no post was made and only a log line
		 * is written.
		 */
		@Override
		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			if (postId != null) {
				Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
				Bundle parameters = new Bundle();
				parameters.putString("message", "Test message");
				mAsyncRunner.request("/me/feed", parameters, "POST", new WallPostRequestListener());
				mDeleteButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mAsyncRunner.request(postId, new Bundle(), "DELETE", new WallPostDeleteListener());
						}
					});
				mDeleteButton.setVisibility(View.VISIBLE);
			} else {
				Log.d("Facebook-Example", "No wall post made");
			}
		}
	}
	
	

	public class WallPostRequestListener extends BaseRequestListener {
		/**
		 * The response is parsed only to detect errors, which are logged. The dialog dismissal and
		 * the "posted" toast run whether or not parsing succeeded. They are posted with
		 * runOnUiThread because this callback comes from the runner rather than from the UI
		 * thread.
		 */
		public void onComplete(final String response) {
			Log.d("Facebook-Example", "Got response: " + response);
			String message = "<empty>";
			try {
				Util.parseJson(response);
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
			final String text = "Your Wall Post: " + message;
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Toast store = Toast.makeText(sharing.this, "Poem posted!", Toast.LENGTH_SHORT);
						store.show();
					}
				});
		}
	}
		
		
	
	public class WallPostDeleteListener extends BaseRequestListener {
		public void onComplete(final String response) {
			// Only the literal body "true" counts as a successful delete. Any other response is
			// logged and the delete button stays visible.
			if (response.equals("true")) {
				Log.d("Facebook-Example", "Successfully deleted wall post");
				
				runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDeleteButton.setVisibility(View.INVISIBLE);
							Toast store=Toast.makeText(sharing.this, "Deleted Wall Post", Toast.LENGTH_LONG);
							store.show();
						}
					});
				
			} else {
				Log.d("Facebook-Example", "Could not delete wall post");
			}
		}
	}
	
	
	
	/**
	 * These two listeners only report session changes with short toasts and keep no state.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {
		
		@Override
		public void onAuthSucceed() {
			Toast store=Toast.makeText(sharing.this, "Login successful", Toast.LENGTH_SHORT);
			store.show();
		}
		
		@Override
		public void onAuthFail(String error) {
			Toast store=Toast.makeText(sharing.this, "Login unsuccessful", Toast.LENGTH_SHORT);
			store.show();
		}
		
	}
	
	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		@Override
		public void onLogoutBegin() {
			Toast store=Toast.makeText(sharing.this, "Logging out", Toast.LENGTH_SHORT);
			store.show();
		}
		
		@Override
		public void onLogoutFinish() {
			Toast store=Toast.makeText(sharing.this, "You are logged out", Toast.LENGTH_SHORT);
			store.show();
		}
	}	
	////////////////END Facebook Inner Classes////////////////////////////////////////

}
