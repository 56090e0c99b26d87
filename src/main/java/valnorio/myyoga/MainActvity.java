/*
 * Main menu screen of the app: onCreate goes fullscreen, inflates the main layout, attaches click
 * handlers to its buttons and then runs the ad check. Each button opens another activity, a share
 * or feedback intent, or a dialog. State lives in SharedPreferences: a "boxIsMoveData" flag saying
 * the assets were copied to the SD card, a "FrontVolumSet" audio choice, and "ADS" and "count" in
 * the default preferences for the ad flow. The back key is intercepted to show an exit dialog with
 * links to other apps. The image, title, subtitle and link arrays are parallel and are read by
 * index in one app list dialog.
 */
package valnorio.myyoga;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pontiflex.mobile.webview.sdk.AdManagerFactory;
import com.pontiflex.mobile.webview.sdk.IAdManager;

import dalvik.system.VMRuntime;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActvity extends Activity {

	/**
	 * Index checked in the audio dialog: 0 when "FrontVolumSet" is true, 1 otherwise.
	 */
	int tmpBackOff;
	/**
	 * Parallel to bigString, smallString and uriStrings; entry i of each describes the same list
	 * row.
	 */
	final int[] images = new int[] { R.drawable.brainwavetunner, R.drawable.luciddream_logo, R.drawable.brainwavetunner };
	String[] bigString = { "Brainwave Tuner", "Music Therapy for Sound Sleep", "Lucid Dream Brainwave" };
	String[] smallString = { "20 Patterns to Change Your Brain Frequency toward the Desired State!",
			"Amazing Alpha Wave Set to Comfort Your Mind!",
			"Dream Builder for a Subconscious Virtual World!"};
	String[] uriStrings = { "https://market.android.com/details?id=imoblife.brainwavetuner.market&feature=search_result",
			"https://market.android.com/details?id=imoblife.mtsoundsleep.deluxe&feature=more_from_developer",
			"https://market.android.com/details?id=imoblife.luciddreambrainwave.full&feature=more_from_developer"};
	
	 /**
	  * Pool of postal codes; ZIP() chooses the index used when registration data is set in AD().
	  */
	 private String[]  zip = {"35255","35259","35283","36140","36142","36177","36675",
				"36685","36688","99811","99507","99712","99775","85051","85053","85055",
				"85210","85216","94282","94291","90101","90103","06167","06176","19884",
				"32232","31193","46283","46825","47909","82070","82073","82601","82602",
				"82604","82605","82609","82001","82003","82006","82010","53201","53235",
				"53259","53268","53293","53295","53288","25301","25306","25309","25311",
				"25317","25320","25350","25358","25360","25389","02901","02909","35201",
				"36101","99801","99101","72201","72207","80301","80901","62701","60601",
				"46201","46801","50301","52410","21201","21205","10001","14627","27429",
				"45262","97333","29212","29579","75212","75214","84171","55801","55146",
				"66101","66044"};

	/**
	 * Must run before setContentView, because Android rejects requestWindowFeature once content
	 * has been added to the window.
	 */
	private void initWindowsStyle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		   // Raises the VM's minimum heap to 12 MB (12*1024*1024 = 12582912 bytes) when it is
		   // lower, before any layout is inflated.
		   if(VMRuntime.getRuntime().getMinimumHeapSize()<12*1024*1024)
			   VMRuntime.getRuntime().
			   setMinimumHeapSize(12*1024*1024);
		// Called ahead of super.onCreate and setContentView so the no-title feature is requested
		// before the window has content.
		initWindowsStyle();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		initShareButton();
		initEmailButton();
		initSessionManager();
		initActLibraryMenager();
		initAudioButton();
		initInfoButton();
		// Runs last, after every button is wired, so an exception inside the ad code cannot leave
		// buttons without handlers.
		AD();//判断广告
	}
	
	private void initSessionManager() {
		Button b = (Button) findViewById(R.id.sessionmanager);
		b.setOnClickListener(new Button.OnClickListener() {
			// Fixed at false, so each click takes the else branch.
			boolean isDebug = false;
			public void onClick(View v) {
				if(isDebug){
					FileTool.copyAssetsToSdard(MainActvity.this, new Runnable(){

						@Override
						public void run() {
							// 拷贝完成
							SharedPreferences preferences = getSharedPreferences("boxIsMoveData",
									Activity.MODE_PRIVATE);
							preferences.edit().putBoolean("boxIsMoveData", true).commit();
							
							startActivity(new Intent(MainActvity.this, SessionList.class));
						}});
					
				}else{
				// A write check runs first because the session data is copied to and read from the
				// SD card; without it the user gets a dialog and nothing is started.
				if (!FileTool.isSdCardAvailableWrite()) {
					AlertDialog myDialog = new AlertDialog.Builder(
							MainActvity.this)
							.setTitle("Sdcard Not able")
							.setMessage(
									"请装载你的sdcard OK ")
							.setNegativeButton("Close",
									null).show();
					return;
				} else if(FileTool.isFileSystemCreated() && boxIsMoveData(MainActvity.this)){
					FileTool.dirIsSdcard = true;
					startActivity(new Intent(MainActvity.this,
							SessionList.class));
				}else {
					// The flag is written only inside the completion callback, so a copy that
					// never finishes leaves it false and the next click copies again.
					FileTool.copyAssetsToSdard(MainActvity.this, new Runnable(){

						@Override
						public void run() {
							// 拷贝完成
							SharedPreferences preferences = getSharedPreferences("boxIsMoveData",
									Activity.MODE_PRIVATE);
							preferences.edit().putBoolean("boxIsMoveData", true).commit();
							
							startActivity(new Intent(MainActvity.this, SessionList.class));
						}});
				}}
			}
		});
	}

	private void initActLibraryMenager() {
		Button b = (Button) findViewById(R.id.actmanager);
		b.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActvity.this,
						ActManagerActvity.class));

			}
		});

	}
    
	 /**
	  * Binds the same button as initAudioButton and tries to load the "valnorio.yogaplug.a"
	  * package context to copy its assets; if the package is missing, the exception is only
	  * logged.
	  */
	 private void initMusicManager() {
	        Button b = (Button) findViewById(R.id.musicmanager);
	        b.setOnClickListener(new Button.OnClickListener() {
	            
	            public void onClick(View v) {
					try {
						Context c = createPackageContext("valnorio.yogaplug.a",Context.CONTEXT_IGNORE_SECURITY);
						Log.d("liu","关联成功");
						 FileTool.copyAssetsToSdard(c,MainActvity.this,null);
					} catch (PackageManager.NameNotFoundException e) {
						Log.d("liu","没有找到包");
						e.printStackTrace();
					}

	             
	            }
	        });

	    }
	/**
	 * Returns false when the preference has never been written, for example on a fresh install,
	 * which forces the first copy.
	 */
	public static boolean boxIsMoveData(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"boxIsMoveData", Activity.MODE_PRIVATE);
		return preferences.getBoolean("boxIsMoveData", false);
	}

	private void delete(){
		File file = new File("/sdcard/filesystem");
		if(file.exists()) file.delete();
	}
	private void initShareButton() {
		Button b = (Button) findViewById(R.id.share);
		b.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
			
				// Row order matters: row 0 is email and row 1 is SMS, matching the cases of the
				// switch in the dialog's click handler.
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("img", R.drawable.email);
				map.put("text", getResources().getString(R.string.email));
				items.add(map);
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("img", R.drawable.msm);
				map1.put("text", getResources().getString(R.string.msm));
				items.add(map1);
				SimpleAdapter adapter = new SimpleAdapter(MainActvity.this,
						items, R.layout.sharelist, new String[] { "img", "text" },
						new int[] { R.id.list_share_imgview, R.id.list_share_title });
				AlertDialog d = new AlertDialog.Builder(MainActvity.this)
						.setAdapter(adapter,new DialogInterface.OnClickListener(){

							@Override 
							public void onClick(DialogInterface dialog,int which){
								switch (which) {
								case 0:
									Intent email = new Intent(
											android.content.Intent.ACTION_SEND);
									email.putExtra(
											android.content.Intent.EXTRA_TEXT,
											MainActvity.this.getResources()
													.getString(
															R.string.share_email_title));
									// 设置邮件标题
									email.putExtra(
											android.content.Intent.EXTRA_SUBJECT,
											MainActvity.this.getResources()
													.getString(
															R.string.app_name));
									// 设置显示的格式
									email.setType("message/rfc822");
									// 设置调用系统的发送功能
									MainActvity.this.startActivity(Intent
											.createChooser(
													email,
													MainActvity.this
															.getResources()
															.getText(
																	R.string.app_name)));
									break;
								// Opens the SMS composer with the share text prefilled under the
								// "sms_body" extra; the request code 0 is not read anywhere in
								// this class.
								case 1:
									Intent sms = new Intent(Intent.ACTION_VIEW);

									Bundle sms_bundle = new Bundle();
									sms_bundle
											.putString(
													"sms_body",
													MainActvity.this
															.getResources()
															.getString(
																	R.string.share_email_title));

									sms.putExtras(sms_bundle);
									sms.setType("vnd.android-dir/mms-sms");
									MainActvity.this.startActivityForResult(sms, 0);
									break;
								default:
									break;
								}
							}
							
						})
						.setTitle(MainActvity.this.getResources().getString(R.string.share))
						.setNegativeButton(
								MainActvity.this.getResources().getString(R.string.cancel),
								null).create();
				d.show();
			}
		});
	}

	private void initEmailButton() {
		Button b = (Button) findViewById(R.id.email);
		b.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Sends feedback through whatever mail app the user picks in the chooser, with the
				// recipient and subject filled in.
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				// 设置邮件地址
				email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
						"feedback@developer.example",});
				// 设置邮件标题
				email.putExtra(android.content.Intent.EXTRA_SUBJECT,
						MainActvity.this.getResources().getString(
								R.string.connect_email_title));
				// 设置显示的格式
				email.setType("message/rfc822");
				// 设置调用系统的发送功能
				startActivity(Intent.createChooser(email, getResources()
						.getText(R.string.app_name)));

			}
		});
	}

	private void initAudioButton() {
		Button b = (Button) findViewById(R.id.musicmanager);
		b.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				setBackAudio();

				
			}
		});
	}

	private void setBackAudio() {
		SharedPreferences preferences = getSharedPreferences("FrontVolumSet",
				Activity.MODE_PRIVATE);
		// Defaults to true, so when nothing has been saved the first choice (index 0) is checked.
		boolean isFront = preferences.getBoolean("FrontVolumSet", true);
		if (isFront)
			tmpBackOff = 0;
		else
			tmpBackOff = 1;

		new AlertDialog.Builder(MainActvity.this).setTitle(
				R.string.SetBackAudioTitlt).setSingleChoiceItems(
				getResources().getStringArray(R.array.AudioSetArray),
				tmpBackOff, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogisClosed,
							int which) {
						SharedPreferences preferences = getSharedPreferences(
								"FrontVolumSet", Activity.MODE_PRIVATE);
						// Choice 0 stores true and any other choice stores false; the value is
						// saved as soon as a row is tapped, so the OK button only closes the
						// dialog.
						if (which == 0)
							preferences.edit()
									.putBoolean("FrontVolumSet", true).commit();
						else
							preferences.edit().putBoolean("FrontVolumSet",
									false).commit();

					}
				}).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}

	@SuppressWarnings("unused")
	private void displayInfo() {
		Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
		
		dialog.getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.info_bg));
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog, null);
		// requestFeature has to come before setContentView two lines down, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(v);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.infotitlt);
		TextView content = (TextView) dialog.findViewById(R.id.content);
		content.setText(R.string.info);
		dialog.show();

	}

	private void initInfoButton() {
		Button b = (Button) findViewById(R.id.info);
		b.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				displayInfo();

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Order 1 against order 0 for the second item puts More Apps above About in the menu; item
		// ids 5 and 8 are the cases handled in onOptionsItemSelected.
		menu.add(0, 5, 1, R.string.about_Name).setIcon(
				android.R.drawable.ic_menu_help).setAlphabeticShortcut('C');
		menu.add(0, 8, 0, R.string.MoreApps).setIcon(
				android.R.drawable.ic_menu_gallery)
				.setAlphabeticShortcut('M');

		return true;
	}

	/**
	 * Returns true for every item, so even unknown ids count as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		 
		case 5:
			new	AlertDialog.Builder(this)
					.setTitle(R.string.about_Name).setMessage(R.string.about_message)
			.setNeutralButton(R.string.homepageTitele, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://developer.example/index.php")));// 跳转到网页
				
				}
			}).
			setNegativeButton(R.string.cancel,new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
					.show();
			break;
		case 8:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://developer.example/products.php")));// 跳转到网页
			break;

		}
		return true;
	}

	/**
	 * Builds a panel dialog that lists the apps from the parallel arrays; tapping a row opens the
	 * link at the same index in uriStrings, and Exit finishes this activity.
	 */
	private void showAppListWindows() {
		 
		Dialog dialog = new Dialog(this,
				android.R.style.Theme_Light_Panel);
		final LayoutInflater inflater = LayoutInflater.from(this);
		View idDlgView = inflater.inflate(R.layout.app_list, null);
		dialog.setContentView(idDlgView);
		 
		ListView myListView = (ListView) dialog.findViewById(R.id.mylistview);

		final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		// The loop is bounded by images.length, so bigString, smallString and uriStrings need at
		// least that many entries (three here) or indexing throws.
		for (int i = 0; i < images.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", images[i]);
			map.put("ItemTitle", bigString[i]);
			map.put("ItemText", smallString[i]);
			listItem.add(map);
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, // 数据源
				R.layout.listviewitem_2,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemTitle", "ItemText" },
				// ImageItem的XML文件里面的一个ImageView,两个TextView ID
				new int[] { R.id.itemIcon, R.id.itemTile ,R.id.itemtext});

		myListView.setAdapter(listItemAdapter);
		myListView.setFocusable(false);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int optionItem,
					long id) {

						// optionItem is the row position, which matches the array index because
						// rows were added in array order.
						Uri uri = Uri.parse(uriStrings[optionItem]);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
				
			}
		});

		Button morebtn = (Button) dialog.findViewById(R.id.moreApp);
		morebtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://developer.example/products.php")));// 跳转到网页
			}
		});
		Button exit = (Button) dialog.findViewById(R.id.btnExit);
		exit.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Consumes the back key and shows the exit dialog; the activity finishes only when its
		// exit button is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			displayExiteDialog();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;

	}

	/**
	 * Shows a centered dialog around the inflated top_dialog view; exit finishes the activity,
	 * more opens the product page, and three images open app pages.
	 */
	private void displayExiteDialog() {
		
		View dialog = getLayoutInflater().inflate(R.layout.top_dialog, null);
		dialog.setPadding(10, 20, 10, 20);
	
		Dialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.Top_Rated)
		.setNegativeButton(R.string.exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						finish();
					}

				})
				 .setNeutralButton(R.string.more, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://www.developer.example/products.php")));// 跳转到网页
					}
				})
				.setView(dialog)
				.create();
		
       
		// 设置屏幕显示  
        Window dialogWindow = alertDialog.getWindow();  
        dialogWindow.setGravity(Gravity.CENTER);  
        alertDialog.show();
		
		// Lookups go through the inflated view rather than the dialog, so they work whether or not
		// the dialog has been shown.
		ImageView iv = (ImageView)dialog.findViewById(R.id.back);
		iv.setOnClickListener(new View.OnClickListener()
		{


			@Override
		public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://market.android.com/details?id=imoblife.brainwavetuner.market&feature=related_apps"));
				startActivity(intent);
										
			}
		});
		ImageView myyogaicon = (ImageView)dialog.findViewById(R.id.myyoga);
		myyogaicon.setOnClickListener(new View.OnClickListener()
		{


			@Override
		public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://market.android.com/details?id=imoblife.luciddreambrainwave.full&feature=related_apps"));
				startActivity(intent);
										
			}
		});
		ImageView iv2 = (ImageView)dialog.findViewById(R.id.back1);
		iv2.setOnClickListener(new View.OnClickListener()
		{


			@Override
		public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://market.android.com/details?id=imoblife.mtsoundsleep.deluxe&feature=related_apps"));
				startActivity(intent);
										
			}
		});
		
		
		
	}
	 /**
	  * Math.random() is in [0,1), so this returns 0 to 28; for example 0.5 * 29.0 = 14.5, which
	  * truncates to 14.
	  */
	 private int ZIP(){
			
			return (int)(Math.random()*29.0);
		 }

  
	/**
	 * On the first run ("ADS" false) this sets the postal code, starts registration and sets
	 * "ADS". Later runs with valid registration data count launches in "count": stored values 0 to
	 * 7 become 1 to 8, and a stored 8 resets to 0 and shows offers, which is one launch in nine.
	 * Without valid data it schedules registration every three launches. Any exception is only
	 * logged, so startup goes on.
	 */
	private void AD(){
		Log.v("xxx","in the AD()");
		try{
			// Built on the application context instead of the activity.
			IAdManager adManager = AdManagerFactory.createInstance(getApplication());
			boolean isReg = PreferenceManager.getDefaultSharedPreferences(this).
					getBoolean("ADS",false);
			if(isReg){
				Log.v("xxx","isreg");
				if (adManager.hasValidRegistrationData()){
					int tmp = PreferenceManager.getDefaultSharedPreferences(this).
							getInt("count",0);
					Log.v("xxx",tmp+"");
					// With >= and a reset to 0, a stored count above 8 also triggers offers on the
					// next launch.
					if(tmp>=8){
						PreferenceManager.getDefaultSharedPreferences(this).
						edit().putInt("count",0).commit();
						adManager.startMultiOfferActivity();
					}
					else{
						tmp ++;
						PreferenceManager.getDefaultSharedPreferences(this).
						edit().putInt("count",tmp).commit();
					Log.v("xxx",tmp+" esle is ");
					}
				}
				else{
					adManager.setRegistrationData("postal_code",zip[ZIP()]);
					adManager.setRegistrationInterval(3);
					adManager.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAfterIntervalInLaunches);
					
				}
					
			}
			else{
				Log.v("xxx","in the else");
				
				adManager.setRegistrationData("postal_code",zip[ZIP()]);
				adManager.startRegistrationActivity();
				Log.v("xxx","in the else");
				SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(this);
				// The flag is written after startRegistrationActivity returns; if that call
				// throws, "ADS" stays false and the first-run branch repeats on the next launch.
				sp.edit().putBoolean("ADS",true).commit();
				Log.v("xxx","in the else"+sp);
			}
		}
		catch(Exception e){
			Log.i("xxx",""+e.getMessage());
			
		}

	}
 
}
