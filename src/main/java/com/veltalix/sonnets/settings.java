/*
 * Lets the user choose a reading font size of 14, 16, 18 or 20 and saves it as the int "size" in
 * the private "Font" preferences. refreshSize reads the same value to size the menu heading.
 * onCreate sizes the heading and labels each radio button with a sample line drawn at that
 * button's size. It then checks the button that matches the stored size and wires the group
 * listener that saves a new choice and refreshes the heading. Four more buttons hand off to other
 * apps through view or send intents.
 */
package com.veltalix.sonnets;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class settings extends Activity {
	
	private static TextView menuText;
	private static TextView secondaryText;
	private static RadioButton sizeButton14;
	private static RadioButton sizeButton16;
	private static RadioButton sizeButton18;
	private static RadioButton sizeButton20;
	private static RadioGroup rGroup;
	private static int curr_selection;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.settings);
	    
	    menuText = (TextView)findViewById(R.id.menu_text1);
	    
	    refreshSize();

		String[] items={"  Shall I compare thee to a summer's day?","  Shall I compare thee to a summer's day?","  Shall I compare thee","  Shall I compare thee"};
		
		sizeButton14 = (RadioButton)findViewById(R.id.RadioButton01);
		sizeButton16 = (RadioButton)findViewById(R.id.RadioButton02);
		sizeButton18 = (RadioButton)findViewById(R.id.RadioButton03);
		sizeButton20 = (RadioButton)findViewById(R.id.RadioButton04);
		
		sizeButton14.setText(items[0]);
		sizeButton16.setText(items[1]);
		sizeButton18.setText(items[2]);
		sizeButton20.setText(items[3]);
		
		// One-argument setTextSize uses scaled pixels, so each preview follows the system font
		// scale.
		sizeButton14.setTextSize( 14 );
		sizeButton16.setTextSize( 16 );
		sizeButton18.setTextSize( 18 );
		sizeButton20.setTextSize( 20 );

		try {
			SharedPreferences prefs = getSharedPreferences("Font", MODE_PRIVATE);

			// A missing key gives 16. A stored value other than 14, 16, 18 or 20 matches no case,
			// so this code checks no button.
			int size=prefs.getInt("size", 16);

			switch(size) {
				case 14:
					sizeButton14.setChecked(true);
					break;
				case 16:
					sizeButton16.setChecked(true);
					break;
				case 18:
					sizeButton18.setChecked(true);
					break;
				case 20:
					sizeButton20.setChecked(true);
					break;
			}
		}
		catch(Exception e){
			// If reading the preferences throws, 16 is checked instead.
			sizeButton16.setChecked(true);
		}

		rGroup = (RadioGroup)findViewById(R.id.RadioGroup01);
		// The listener is set only after the stored size is checked above, so restoring that
		// choice does not fire it and rewrite the preference.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					SharedPreferences prefs = getSharedPreferences("Font", MODE_PRIVATE);
					SharedPreferences.Editor e = prefs.edit();

					// Maps the checked id back to a size. For example, RadioButton03 stores 18 and
					// refreshSize then sets the heading to 20. Any other id, such as -1 after the
					// group is cleared, stores 16.
					switch(checkedId) {
						case R.id.RadioButton01:
							e.putInt("size", 14);
							break;
						case R.id.RadioButton02:
							e.putInt("size", 16);
							break;
						case R.id.RadioButton03:
							e.putInt("size", 18);
							break;
						case R.id.RadioButton04:
							e.putInt("size", 20);
							break;
						default:
							e.putInt("size", 16);
							break;
					}
					
					// commit updates the preferences before it returns, so refreshSize below reads
					// the new size.
					e.commit();
					refreshSize();
				}
			});

		// Opens the store page of the donate package with a view intent. The thank-you toast shows
		// only if startActivity returns. If it throws, for example when no app handles the link,
		// the error toast shows instead.
		Button buy=(Button)findViewById(R.id.buy);
		buy.setOnClickListener
		(
			new Button.OnClickListener() {
				
				public void onClick(View v) {
					try {
						String URL="http://market.android.com/details?id=com.veltalix.sonnetsdonate";
						Intent j=new Intent(Intent.ACTION_VIEW);
						j.setData(Uri.parse(URL));
						startActivity(j);
						Toast store = Toast.makeText(settings.this, "We hope you like it", Toast.LENGTH_SHORT);
						store.show();
					}
					catch(Exception e) {
						Toast store = Toast.makeText(settings.this, "Sorry, there was a problem connecting", Toast.LENGTH_LONG);
						store.show();
					}
					}
					
			}

		);

		// Same flow as the buy button, pointed at this app's own store page.
		Button rate=(Button)findViewById(R.id.rate);
		rate.setOnClickListener
		(
			new Button.OnClickListener() {
					
				public void onClick(View v) {
					try {
						String URL="http://market.android.com/details?id=com.veltalix.sonnets";
						Intent j=new Intent(Intent.ACTION_VIEW);
						j.setData(Uri.parse(URL));
						startActivity(j);
						Toast store = Toast.makeText(settings.this, "We hope you like it", Toast.LENGTH_SHORT);
						store.show();
					}
					catch(Exception e) {
						Toast store = Toast.makeText(settings.this, "Sorry, there was a problem connecting", Toast.LENGTH_LONG);
						store.show();
					}
					}
					
			}

		);

		// Same flow again for the web page, with a longer toast.
		Button web=(Button)findViewById(R.id.web);
		web.setOnClickListener
		(
			new Button.OnClickListener() {
					
				public void onClick(View v) {
					try {
						String URL="http://www.quillhouse.example/android";
						Intent j=new Intent(Intent.ACTION_VIEW);
						j.setData(Uri.parse(URL));
						startActivity(j);
						Toast store = Toast.makeText(settings.this, "Taking you to Quillhouse", Toast.LENGTH_LONG);
						store.show();
					}
					catch(Exception e) {
						Toast store = Toast.makeText(settings.this, "Sorry, there was a problem connecting", Toast.LENGTH_LONG);
						store.show();
					}
				}
					
			}

		);
		
		// Prefills the support address and a subject built from the app_name string, then lets the
		// user pick a mail app. Any exception is ignored and the user sees nothing.
		final Button emailButton=(Button)findViewById(R.id.email);
		emailButton.setOnClickListener
		(
			new Button.OnClickListener() {
				
				public void onClick(View v) {
					try {
						Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@quillhouse.example"});
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "About "+getResources().getString(R.string.app_name));
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					}
					catch(Exception e) {}
				}
					
			}

		);
    }
	
	
	void refreshColours() {
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Reads the stored size, or 16 if none is stored, and sets the heading two points larger, so
	 * 18 gives 20. Any exception, such as from a null menuText, is swallowed and the heading keeps
	 * its size.
	 */
	private void refreshSize() {
		try {
			SharedPreferences prefs = getSharedPreferences("Font", MODE_PRIVATE);
		
			int size=prefs.getInt("size", 16);
			
			menuText.setTextSize(size+2);
		}
		catch(Exception e) {}
	}
	

}
