/*
 * Plays one stream full screen through a Media3Helper bound to a CustomPlayerView, taking the
 * stream address, DRM value, request headers, subtitle, title, episode position and up to five
 * alternate qualities from intent extras. onCreate copies any pending static entry into those
 * extras before initializeLogic reads them. Changing episode or quality never swaps the stream in
 * place: the code fills newIntent, starts WaitActivity and finishes this one. Resume positions go
 * into the "sh" preferences under the eKey extra plus "/pos" on every pause and are read back at
 * start. Lifecycle calls are forwarded to the helper, and the activity closes as soon as a VPN is
 * detected.
 */
package com.jalsalor.player;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class PlayerActivity extends AppCompatActivity {
	/**
	 * Static handoff shared by every instance; when set, its values overwrite any extras of the
	 * same names already on the launching intent, and "pos" is forced to "0".
	 */
	public static M3U8Entry data;
	private LinearLayout frame;
	private CustomPlayerView playerView;
	private LinearLayout linear1;
	private LinearLayout title;
	private ImageView imageview3;
	private TextView textview1;
	public Media3Helper helper;
	private FrameLayout frame_layout2;
	private RecyclerView recyclerview1;
	private TextView textview7;
	private LinearLayout pn;
	private ImageView imageview4;
	private LinearLayout prev;
	private LinearLayout next;
	/**
	 * Holds resume positions as strings of helper.currentTimeMs(), keyed by the eKey extra
	 * followed by "/pos".
	 */
	private SharedPreferences sh;
	
	/**
	 * Start offset parsed from starttimeStr, 0 when nothing usable was found; it goes to the
	 * player view and to the subtitle initialisation path.
	 */
	long starttime;
	private String starttimeStr = "";
	/**
	 * One flag shared by the prev and next tap areas, so a tap on one followed within 300 ms by a
	 * tap on the other also counts as a double tap.
	 */
	private boolean isDoubleClick = false;
	/**
	 * Scratch slot for _ui; it is replaced with a new map on each pass so every entry added to
	 * qualities is a separate map.
	 */
	private HashMap<String,Object> qualityMap = new HashMap<>();
	private ArrayList<HashMap<String,Object>> queue = new ArrayList<>();
	/**
	 * Gson round-trips the list, so values stored as numbers come back as Double.
	 */
	private ArrayList<HashMap<String,Object>> episodes = new ArrayList<>();
	/**
	 * Rows for the quality strip, each holding an "nq" label and a "q" address, added in index
	 * order for the q1..q5 extras that exist.
	 */
	private ArrayList<HashMap<String,Object>> qualities = new ArrayList<>();
	/**
	 * Collects extras for the next WaitActivity launch; _changeEpis and _changeQuality both write
	 * into it, so anything put earlier stays unless removed.
	 */
	private Intent newIntent = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A row tapped in the channel list arrives in data; it is taken once, as extras.
		if (data != null) {
			getIntent().putExtra("url", data.url).putExtra("title", data.EXTINF.title).putExtra("pos", "0");
			if (data.KODIPROP != null) getIntent().putExtra("drm", data.KODIPROP.licenseKey);
			if (data.EXTVLCOPT != null && data.EXTVLCOPT.httpUserAgent != null) getIntent().putExtra("agent", data.EXTVLCOPT.httpUserAgent);
			if (data.EXTVLCOPT != null && data.EXTVLCOPT.httpReferrer != null) getIntent().putExtra("ref", data.EXTVLCOPT.httpReferrer);
			data = null;
		}
		// The layout must be set before initialize, because findViewById returns null until it is
		// inflated.
		setContentView(R.layout.player);
		initialize(savedInstanceState);
		// initializeLogic runs last; it needs the views found in initialize and the extras copied
		// above.
		MobileAds.initialize(this);
		initializeLogic();
	}
	
	private void initialize(Bundle savedInstanceState) {
		frame = findViewById(R.id.frame);
		playerView = findViewById(R.id.playerView);
		linear1 = findViewById(R.id.linear1);
		title = findViewById(R.id.title);
		imageview3 = findViewById(R.id.imageview3);
		textview1 = findViewById(R.id.textview1);
		frame_layout2 = findViewById(R.id.frame_layout2);
		recyclerview1 = findViewById(R.id.recyclerview1);
		textview7 = findViewById(R.id.textview7);
		pn = findViewById(R.id.pn);
		imageview4 = findViewById(R.id.imageview4);
		prev = findViewById(R.id.prev);
		next = findViewById(R.id.next);
		sh = getSharedPreferences("sh", Activity.MODE_PRIVATE);
	}
	
	private void initializeLogic() {
		// _ui runs first because it reads the title and q extras into views found in initialize.
		_ui();
		_closeOnVpnNetwork();
		final Handler handler = new Handler(Looper.getMainLooper());
		// Keep polling for a VPN interface and close the player once one appears
		handler.post(new Runnable() {
				@Override
				public void run() {
					// The poll runs on the main thread every 100 ms and keeps rescheduling itself
					// for as long as vp() returns false.
					if ((vp())) {
						finish();
					}
					else {
						handler.postDelayed(this, 100);
					}
				}
			});
		starttime = 0;
		// With an eKey extra, only the saved position counts; the starttime extra is ignored even
		// when nothing has been saved yet.
		if (getIntent().hasExtra("eKey")) {
			if (sh.contains(getIntent().getStringExtra("eKey").concat("/pos"))) {
				starttimeStr = sh.getString(getIntent().getStringExtra("eKey").concat("/pos"), "");
			}
		}
		else {
			if (getIntent().hasExtra("starttime")) {
				starttimeStr = getIntent().getStringExtra("starttime");
			}
		}
		// A null or empty string gives 0; otherwise the text must be a whole number, for example
		// "65000" gives 65000.
		if ((starttimeStr != null) && !starttimeStr.isEmpty()) {
			starttime = Long.parseLong(starttimeStr);
		}
		else {
			starttime = 0;
		}
		helper = new Media3Helper(PlayerActivity.this, playerView);
		playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
		if (playerView instanceof CustomPlayerView) {
			playerView.setStartTime(starttime);
			// A separate copy of the shared list, so later edits to DataHolder's list do not
			// change episodes.
			episodes = new Gson().fromJson(new Gson().toJson(_getEpis()), new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType());
			// For example, pos "4" with five episodes gives 4 >= 4 and disables next; pos "0"
			// disables prev; with one episode both are called.
			if (Double.parseDouble(getIntent().getStringExtra("pos")) >= episodes.size() - 1) {
				playerView.lastEpis();
			}
			if (Double.parseDouble(getIntent().getStringExtra("pos")) <= 0) {
				playerView.firstEpis();
			}
			    // Double tap seeks forward, a single tap toggles the controller
			    next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Second tap within the window: seek 10 s and clear the flag, so the
						// pending timer finds it false and does not toggle the controller.
						if (isDoubleClick) {
							helper.seekBySeconds(10);
							isDoubleClick = false;
						}else {
							isDoubleClick = true;
							// Each first tap starts its own Timer thread that decides, 300 ms
							// later, whether the tap was single.
							new java.util.Timer().schedule(
								new java.util.TimerTask() {
									@Override
									public void run() {
										if (isDoubleClick) {
											// The timer runs off the main thread, so the click
											// that toggles the controller is posted back to the UI
											// thread.
											runOnUiThread(() -> playerView.performClick());
										}
										isDoubleClick = false;
									}
								},300
							);
						}
					}
				});
			    // Double tap seeks backward, a single tap toggles the controller
			    prev.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (isDoubleClick) {
							// Same two-tap logic as next, but seeking 10 s backwards.
							helper.seekBySeconds(-10);
							isDoubleClick = false;
						}else {
							isDoubleClick = true;
							new java.util.Timer().schedule(
								new java.util.TimerTask() {
									@Override
									public void run() {
										if (isDoubleClick) {
											runOnUiThread(() -> playerView.performClick());
										}
										isDoubleClick = false;
									}
								},300
							);
						}
					}
				});
			playerView.setOnPrevClickListener(new CustomPlayerView.OnPrevClickListener() {
				    @Override
				    public void onPrevClicked() {
					// The neighbouring index comes from the current "pos" extra, for example pos
					// "3" gives 2.0, which _changeEpis casts to index 2.
					_changeEpis(episodes, Double.parseDouble(getIntent().getStringExtra("pos")) - 1);
				}
			});
			playerView.setOnNextClickListener(new CustomPlayerView.OnNextClickListener() {
				@Override
				public void onNextClicked() {
					_changeEpis(episodes, Double.parseDouble(getIntent().getStringExtra("pos")) + 1);
				}
			});
		}
		helper.getPlayerView().setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
			    @Override
			    public void onVisibilityChanged(int visibility) {
				if (visibility == View.VISIBLE) {
					title.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) prev.getLayoutParams();
					// Margins are raw pixels, not dp, so the visible gap between the two tap areas
					// changes with screen density.
					layoutParams.setMargins(0, 0, 550, 250);
					prev.setLayoutParams(layoutParams);
					LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) next.getLayoutParams();
					layoutParams2.setMargins(550, 0, 0, 250);
					next.setLayoutParams(layoutParams2);
					imageview3.setVisibility(View.VISIBLE);
				}
				else {
					title.setVisibility(View.GONE);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) prev.getLayoutParams();
					// With the controller hidden, the margins return to zero so the tap areas go
					// back to their full size.
					layoutParams.setMargins(0, 0, 0, 0);
					prev.setLayoutParams(layoutParams);
					LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) next.getLayoutParams();
					layoutParams2.setMargins(0, 0, 0, 0);
					next.setLayoutParams(layoutParams2);
					imageview3.setVisibility(View.GONE);
				}
			}
		});
		// The header setters run before any initialise call below.
		if (getIntent().hasExtra("agent")) {
			helper.setUserAgent(getIntent().getStringExtra("agent"));
		}
		if (getIntent().hasExtra("coo")) {
			helper.setCookie(getIntent().getStringExtra("coo"));
		}
		if (getIntent().hasExtra("ref")) {
			helper.setReferer(getIntent().getStringExtra("ref"));
		}
		if (getIntent().hasExtra("org")) {
			helper.setOrigin(getIntent().getStringExtra("org"));
		}
		// The subtitle path passes the url extra without fixUrl and takes no DRM value, unlike the
		// branch below.
		if (getIntent().hasExtra("subtitle") && getIntent().hasExtra("url")) {
			String uri = getIntent().getStringExtra("url");
			String subUrl = getIntent().getStringExtra("subtitle");
			helper.initializePlayerWithSubtitles(uri, subUrl, starttime);
		}
		else {
			if (getIntent().hasExtra("url")) {
				// Only this path runs the address through AndroidUtilities.fixUrl; a missing drm
				// extra becomes "".
				String url = (getIntent().getStringExtra("url") != null) ? AndroidUtilities.fixUrl(getIntent().getStringExtra("url")) : "";
				String drm = (getIntent().getStringExtra("drm") != null) ? getIntent().getStringExtra("drm") : "";
				if (!TextUtils.isEmpty(url)) {
					// A "kid:key" value without a URL is a ClearKey pair, otherwise a license server
					if (drm.contains(":") && !drm.contains("http://") && !drm.contains("https://")) {
						helper.initializePlayerWithClearKey(url, drm, "widevine");
					}
					else {
						helper.initializePlayerWithLicense(url, drm, "widevine");
					}
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "Empty");
					finish();
				}
			}
			else {
				// This branch runs only without a "url" extra, so getStringExtra returns null, uri
				// stays empty, and the activity shows "Empty" and closes.
				String uri = "";
				if (getIntent().getStringExtra("url") != null) {
					uri = getIntent().getStringExtra("url");
				}
				if (!TextUtils.isEmpty(uri)) {
					if (getIntent().hasExtra("subtitle")) {
						String subUrl = getIntent().getStringExtra("subtitle");
						helper.initializePlayerWithSubtitles(uri, subUrl, 0);
					}
					else {
						helper.initializePlayer(uri);
					}
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "Empty");
					finish();
				}
			}
		}
	}
	
	public  void pipMod() {
		// Picture-in-picture needs API 26; on older devices the call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			android.app.PictureInPictureParams.Builder params = new android.app.PictureInPictureParams.Builder();
			// The window is always requested at 16:9, whatever the stream's own shape.
			android.util.Rational aspectRatio = new android.util.Rational(16, 9);
			params.setAspectRatio(aspectRatio);
			this.enterPictureInPictureMode(params.build());
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Replaces the default transition with a fade each time the activity starts.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		try {
			if (helper != null) {
				helper.onStart();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Checks again on every start, which catches a VPN switched on while the activity was in
		// the background.
		if (vp()) {
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (helper != null) {
				helper.onResume();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (helper != null) {
				helper.onPause();
				if (getIntent().hasExtra("eKey")) {
					// commit writes synchronously, so the position is on disk before the method
					// returns, while the process may still be killed after a pause.
					sh.edit().putString(getIntent().getStringExtra("eKey").concat("/pos"), String.valueOf(helper.currentTimeMs())).commit();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		try {
			if (helper != null) {
				helper.onStop();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (helper != null) {
				helper.onDestroy();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// The helper is released after the activity is marked as finishing; this runs from the VPN
		// checks, the "Empty" paths and after WaitActivity is launched.
		helper.finish();
	}
	
	@Override
	public void onPictureInPictureModeChanged (boolean isInPictureInPictureMode, Configuration newConfig) {
		super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
		// In picture-in-picture the controller and the title bar are hidden, and both come back
		// when the window leaves it.
		helper.setControllerVisibility(!isInPictureInPictureMode);
		title.setVisibility(isInPictureInPictureMode ? LinearLayout.GONE : LinearLayout.VISIBLE);
	}
	
	public void _MenuItem() {
	}
	
	public void _ui() {
		// Hides the navigation bar with sticky immersive mode, so a swipe shows the bars only for
		// a moment.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// From API 28 the content may draw into the display cutout on the short edges.
			getWindow().getAttributes().layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(0xFF000000);
		getWindow().setStatusBarColor(0xFF000000);
		textview7.setText(getIntent().getStringExtra("title"));
		textview7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/any.ttf"), Typeface.BOLD);
		// Quality slots are numbered 1 to 5; a missing qN extra is skipped, and nqN supplies the
		// label shown.
		for(int qualityIndex = 1; qualityIndex <= 5; qualityIndex++) {
			if (getIntent().hasExtra("q".concat(String.valueOf(qualityIndex)))) {
				qualityMap = new HashMap<>();
				qualityMap.put("nq", getIntent().getStringExtra("nq".concat(String.valueOf(qualityIndex))));
				qualityMap.put("q", getIntent().getStringExtra("q".concat(String.valueOf(qualityIndex))));
				qualities.add(qualityMap);
			}
		}
		recyclerview1.setLayoutManager(new LinearLayoutManager(this));
		// The second layout manager replaces the first, so the quality strip scrolls horizontally.
		recyclerview1.setLayoutManager(new LinearLayoutManager(PlayerActivity.this, LinearLayoutManager.HORIZONTAL, false));
		recyclerview1.setAdapter(new Recyclerview1Adapter(qualities));
	}
	
	// Closes the player as soon as the default network reports a VPN transport
	public void _closeOnVpnNetwork() {
		android.net.ConnectivityManager c = (android.net.ConnectivityManager)getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The callback stays registered for the activity's lifetime; it fires for the current
		// default network and again whenever its capabilities change.
		c.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
				@Override
				public void onCapabilitiesChanged(android.net.Network network, NetworkCapabilities capabilities) {
					if ((capabilities != null) && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
						// Callbacks come on a background thread, maybe before the helper exists.
						runOnUiThread(PlayerActivity.this::finish);
					}
				}
			});
	}
	
	// Returns true when an active tunnel interface (tun/ppp/pptp) is present
	public boolean vp() {
		try {
			String ifaceName = "";
			// ifaceName keeps the name of the last interface found up, so a down interface is
			// tested under the name of the previous up one.
			for(Iterator it = java.util.Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();it.hasNext();) {
				NetworkInterface networkInterface = (NetworkInterface)it.next();
				if (networkInterface.isUp()) {
					ifaceName = networkInterface.getName();
				}
				android.util.Log.d("DEBUG", "IFACE NAME: ".concat(ifaceName));
				// A match on any pass ends the scan, for example an up "tun0" returns true.
				if (ifaceName.contains("tun") || (ifaceName.contains("ppp") || ifaceName.contains("pptp"))) {
					return true;
					}
			}
			return false;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void _vp() {
	}
	
	public void _changeEpis(final ArrayList<HashMap<String,Object>> _list, final double _pos) {
		try {
			// The list is stored first so the next screen can read the same episodes from
			// DataHolder.
			_saveEpis(_list);
			// The position is written as a whole number, for example 2.0 becomes "2".
			newIntent.putExtra("pos", String.valueOf((long)(_pos)));
			// _pos is cast to int for each lookup; an index outside the list throws, and the catch
			// below shows the error message.
			if (_list.get((int)_pos).containsKey("title")) {
				newIntent.putExtra("title", _list.get((int)_pos).get("title").toString());
			}
			if (_list.get((int)_pos).containsKey("link")) {
				// Entries carrying "tod" take their DRM value from the "1drm" key and set "url"
				// rather than "uri".
				if (_list.get((int)_pos).containsKey("tod")) {
					newIntent.putExtra("drm", _list.get((int)_pos).get("1drm").toString());
					newIntent.putExtra("url", _list.get((int)_pos).get("link").toString());
				}
				else {
					if (_list.get((int)_pos).containsKey("web")) {
						newIntent.putExtra("url", _list.get((int)_pos).get("link").toString());
					}
					else {
						// agent and drm are removed first so values left from an earlier launch do
						// not carry over to this episode.
						newIntent.removeExtra("agent");
						newIntent.removeExtra("drm");
						newIntent.putExtra("uri", _list.get((int)_pos).get("link").toString());
						newIntent.putExtra("title", _list.get((int)_pos).get("title").toString());
						// Per-entry keys use a numeric prefix ("1coo", "3ref") and are copied into
						// suffix form ("coo1", "ref3"); the plain key ends up with the highest
						// index present, for example with "1ref" and "3ref", ref is the "3ref"
						// value.
						for(int keyIndex = 1; keyIndex <= 5; keyIndex++) {
							if (_list.get((int)_pos).containsKey(String.valueOf(keyIndex).concat("coo"))) {
								newIntent.putExtra("coo".concat(String.valueOf(keyIndex)), _list.get((int)_pos).get(String.valueOf(keyIndex).concat("coo")).toString());
								newIntent.putExtra("coo", _list.get((int)_pos).get(String.valueOf(keyIndex).concat("coo")).toString());
							}
							if (_list.get((int)_pos).containsKey(String.valueOf(keyIndex).concat("ref"))) {
								newIntent.putExtra("ref".concat(String.valueOf(keyIndex)), _list.get((int)_pos).get(String.valueOf(keyIndex).concat("ref")).toString());
								newIntent.putExtra("ref", _list.get((int)_pos).get(String.valueOf(keyIndex).concat("ref")).toString());
							}
							if (_list.get((int)_pos).containsKey(String.valueOf(keyIndex).concat("org"))) {
								newIntent.putExtra("org".concat(String.valueOf(keyIndex)), _list.get((int)_pos).get(String.valueOf(keyIndex).concat("org")).toString());
								newIntent.putExtra("org", _list.get((int)_pos).get(String.valueOf(keyIndex).concat("org")).toString());
							}
							if (_list.get((int)_pos).containsKey(String.valueOf(keyIndex).concat("drm"))) {
								newIntent.putExtra("drm".concat(String.valueOf(keyIndex)), _list.get((int)_pos).get(String.valueOf(keyIndex).concat("drm")).toString());
								newIntent.putExtra("drm", _list.get((int)_pos).get(String.valueOf(keyIndex).concat("drm")).toString());
							}
							// When "Nq" exists without a matching "Nnq", get returns null and
							// toString throws, so the whole switch ends in the error message.
							if (_list.get((int)_pos).containsKey(String.valueOf(keyIndex).concat("q"))) {
								newIntent.putExtra("q".concat(String.valueOf(keyIndex)), _list.get((int)_pos).get(String.valueOf(keyIndex).concat("q")).toString());
								newIntent.putExtra("nq".concat(String.valueOf(keyIndex)), _list.get((int)_pos).get(String.valueOf(keyIndex).concat("nq")).toString());
							}
							if (_list.get((int)_pos).containsKey(String.valueOf(keyIndex).concat("ag"))) {
								// Blank agent values are skipped, so no empty agN extra reaches
								// the next screen.
								if (!_list.get((int)_pos).get(String.valueOf(keyIndex).concat("ag")).toString().trim().equals("")) {
									newIntent.putExtra("ag".concat(String.valueOf(keyIndex)), _list.get((int)_pos).get(String.valueOf(keyIndex).concat("ag")).toString());
								}
							}
						}
						newIntent.setClass(getApplicationContext(), WaitActivity.class);
						// WaitActivity receives newIntent and this activity closes behind it.
						startActivity(newIntent);
						finish();
					}
				}
			}
		}catch (Exception e) {
			// Any failure leaves the current stream playing and shows only a short message.
			SketchwareUtil.showMessage(getApplicationContext(), "خطا");
		}
	}
	
	public  ArrayList<HashMap<String,Object>> _getEpis() {
		// Episodes live in DataHolder, so the list survives the restart that each switch causes.
		return DataHolder.getData();
	}
	
	/**
	 * _id is a slot number from "1" to "5"; without a matching qN extra the call does nothing.
	 */
	public void _changeQuality(final String _id) {
		newIntent.removeExtra("agent");
		if (getIntent().hasExtra("q".concat(_id))) {
			// The chosen slot's values fill the plain keys that initializeLogic reads, so the next
			// screen plays that quality with its own headers and DRM.
			newIntent.putExtra("uri", getIntent().getStringExtra("q".concat(_id)));
			if (getIntent().hasExtra("coo".concat(_id))) {
				newIntent.putExtra("coo", getIntent().getStringExtra("coo".concat(_id)));
			}
			if (getIntent().hasExtra("ref".concat(_id))) {
				newIntent.putExtra("ref", getIntent().getStringExtra("ref".concat(_id)));
			}
			if (getIntent().hasExtra("org".concat(_id))) {
				newIntent.putExtra("org", getIntent().getStringExtra("org".concat(_id)));
			}
			if (getIntent().hasExtra("ag".concat(_id))) {
				newIntent.putExtra("agent", getIntent().getStringExtra("ag".concat(_id)));
			}
			if (getIntent().hasExtra("drm".concat(_id))) {
				newIntent.putExtra("drm", getIntent().getStringExtra("drm".concat(_id)));
			}
			if (getIntent().hasExtra("eKey")) {
				newIntent.putExtra("eKey", getIntent().getStringExtra("eKey"));
			}
			if (getIntent().hasExtra("title")) {
				newIntent.putExtra("title", getIntent().getStringExtra("title"));
			}
			if (getIntent().hasExtra("pos")) {
				newIntent.putExtra("pos", getIntent().getStringExtra("pos"));
			}
			if (getIntent().hasExtra("subtitle")) {
				newIntent.putExtra("subtitle", getIntent().getStringExtra("subtitle"));
			}
			int i = 0;
			final String[] cooKeys = {
				"coo1", "coo2", "coo3", "coo4", "coo5"
			};
			final String[] refKeys = {
				"ref1", "ref2", "ref3", "ref4", "ref5"
			};
			final String[] orgKeys = {
				"org1", "org2", "org3", "org4", "org5"
			};
			final String[] drmKeys = {
				"drm1", "drm2", "drm3", "drm4", "drm5"
			};
			// The numbered sets are copied as well, so the next screen can offer the same choices;
			// null or blank values are dropped.
			for(i = 0;i < 5;i++) {
				String key = cooKeys[i];
				String value = getIntent().getStringExtra(key);
				if ((value != null) && !value.trim().isEmpty()) {
					newIntent.putExtra(key, value);
				}
			}
			for(i = 0;i < 5;i++) {
				String key = refKeys[i];
				String value = getIntent().getStringExtra(key);
				if ((value != null) && !value.trim().isEmpty()) {
					newIntent.putExtra(key, value);
				}
			}
			for(i = 0;i < 5;i++) {
				String key = orgKeys[i];
				String value = getIntent().getStringExtra(key);
				if ((value != null) && !value.trim().isEmpty()) {
					newIntent.putExtra(key, value);
				}
			}
			for(i = 0;i < 5;i++) {
				String key = drmKeys[i];
				String value = getIntent().getStringExtra(key);
				if ((value != null) && !value.trim().isEmpty()) {
					newIntent.putExtra(key, value);
				}
			}
			// nqN and agN are copied only together with a non-blank qN, and may themselves be
			// empty.
			for(i = 1;i <= 5;i++) {
				String qKey = "q" + i;
				String nqKey = "nq" + i;
				String agKey = "ag" + i;
				String value = getIntent().getStringExtra(qKey);
				if ((value != null) && !value.trim().isEmpty()) {
					newIntent.putExtra(qKey, value);
					String nqValue = getIntent().getStringExtra(nqKey);
					if (nqValue != null) {
						newIntent.putExtra(nqKey, nqValue);
					}
					String agValue = getIntent().getStringExtra(agKey);
					if (agValue != null) {
						newIntent.putExtra(agKey, agValue);
					}
				}
			}
			newIntent.setClass(getApplicationContext(), WaitActivity.class);
			startActivity(newIntent);
			finish();
		}
	}
	
	public void _saveEpis(final ArrayList<HashMap<String,Object>> _list) {
		DataHolder.setData(_list);
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both bounds are inclusive, for example 3 and 5 give nextInt(3) + 3; a maximum below the
		// minimum makes nextInt throw.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Only positions whose flag is true are returned, each converted to a double.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the current display density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter( ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			// The row is inflated without a parent and given explicit layout params;
			// onBindViewHolder later resets them to wrap content.
			View _v = getLayoutInflater().inflate(R.layout.dots, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final TextView textview3 = _view.findViewById(R.id.textview3);
			
			if (_data.get(_position).containsKey("nq")) {
				// A row without "nq" keeps whatever text the recycled view last held.
				textview3.setText(_data.get(_position).get("nq").toString());
			}
			
			_view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textview3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/any.ttf"), Typeface.NORMAL);
			
			// Highlight the quality that is currently playing
			if (getIntent().hasExtra("url")) {
				// The row whose "q" address equals the url extra exactly gets the solid fill; the
				// others get a translucent black fill with the same 30 px corners and 2 px border.
				if (getIntent().getStringExtra("url").equals(_data.get(_position).get("q").toString())) {
					textview3.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(30, 2, 0xFF3B3E4F, 0xFF3B3E4F));
				}
				else {
					textview3.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(30, 2, 0xFF3B3E4F, 0x40000000));
				}
			}
			
			linear1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// The row position plus one becomes the slot id, for example the first row
						// asks for "1".
						_changeQuality(String.valueOf(_position + 1));
					}
				});
		}
		
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
}
