/*
 * Lets the user pick the location of a plan on a Baidu map and passes it on to SetChallenge5. A
 * long press below the header and place bar drops a single marker and starts a reverse geocode.
 * The search listener's address callback then fills the city field as "province-city" and stores
 * the street address. The city field opens a province/city spinner dialog, and the search field's
 * right-hand icon runs a POI search in that city, moving the map to the first hit. When an
 * existing planItem arrives in the intent, its point is preset, so Next works without a long
 * press.
 */
package com.daltabex.qfxq.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.overlay.MyItemizedOverlay;
import com.daltabex.qfxq.util.DisplayUtil;
import com.daltabex.qfxq.util.StringUtil;

import java.util.List;

/**
 * 创建计划(选择地点)
 */
public class SetChallenge4 extends MapActivity{
	/**
	 * Set on each onCreate so SetChallenge5 can finish this screen once the plan is submitted.
	 */
	public static SetChallenge4 instance;

	Button backButton;
	Button nextButton;
	RelativeLayout headLayout;
	
	LinearLayout setPlaceLayout;
	private EditText placeCity;
	private EditText placeSearch;
	private Drawable placeSearchDrawable;
	private Rect placeBounds;
	String placeDes;
	
	MapController mapController;
	MyLocationOverlay myLocationOverlay; 
	List<Overlay> overlays;
	private MapView mapView;
	String cityName = "";
	/**
	 * Point chosen by the user or taken from planItem; Next refuses to continue while it is null.
	 */
	private GeoPoint setPoint;
	/**
	 * Last point marked or preset; when non-null it stops the first location fix from recentring
	 * the map.
	 */
	private GeoPoint geoPoint;
	
	Spinner provinceSpinner;
	ArrayAdapter<CharSequence> provinceData;
	
	Spinner citySpinner;
	ArrayAdapter<CharSequence> cityData;
	
	/**
	 * Created in initMap and used by both the search icon and the long press, so initMap must run
	 * before either can fire.
	 */
	MKSearch mSearch = null;
	private MyItemizedOverlay itemizedOverlay;
	Plan plan;
	PlanItem planItem;
	User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_challenge4);
		backButton = (Button) findViewById(R.id.back);
		nextButton = (Button) findViewById(R.id.nextChallenge);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Longitude and latitude are sent in degrees: the E6 integers are divided by 1E6,
				// so 116404000 becomes 116.404.
				if(setPoint == null)
					Toast.makeText(SetChallenge4.this, R.string.long_click_set_place, Toast.LENGTH_LONG).show();
				else{
				    Intent it = new Intent(SetChallenge4.this, SetChallenge5.class);
				    // Copies every extra from the previous steps so SetChallenge5 receives them
				    // all alongside the place data.
				    it.putExtras(getIntent());
				    it.putExtra("planCity", placeCity.getText().toString());
				    it.putExtra("placeDes", placeDes);
				    it.putExtra("longitude", setPoint.getLongitudeE6()/1E6);
				    it.putExtra("latitude", setPoint.getLatitudeE6()/1E6);
				    startActivity(it);
				}
			}
		});
		
		user = MainService.nowUser;
		
		plan = (Plan) getIntent().getSerializableExtra("plan");
		planItem = (PlanItem) getIntent().getSerializableExtra("planItem");
		initMap();
		
		headLayout = (RelativeLayout) findViewById(R.id.head);
		setPlaceLayout = (LinearLayout) findViewById(R.id.setPlaceLayout);
		placeCity = (EditText) findViewById(R.id.selectCity);
		// TYPE_NULL keeps the soft keyboard away; the field is only edited through the city
		// dialog.
		placeCity.setInputType(InputType.TYPE_NULL);
		placeCity.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch-down builds a fresh dialog, and consuming the event stops the field
				// from taking focus or text input.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					LayoutInflater factory = LayoutInflater.from(SetChallenge4.this);
					final View textEntryView = factory.inflate(R.layout.city, null);
					provinceSpinner = (Spinner) textEntryView.findViewById(R.id.province);
					citySpinner = (Spinner) textEntryView.findViewById(R.id.provinceCity);
					//载入省份下拉框
					provinceData = ArrayAdapter.createFromResource(SetChallenge4.this, 
							R.array.province, android.R.layout.simple_spinner_item);
					provinceData.setDropDownViewResource(
							android.R.layout.simple_spinner_dropdown_item);
					provinceSpinner.setAdapter(provinceData);
					
					
					String placeCityString = placeCity.getText().toString(); 
					
					// Existing text in the form "province-city" preselects both spinners; the city
					// array is looked up by the province name as a resource name.
					if(placeCityString.indexOf("-") > -1) {
					    String provinceName = placeCityString.substring(0, placeCityString.indexOf("-"));
					    DisplayUtil.setSelectItem(provinceSpinner, provinceName);
					    cityName = placeCityString.substring(placeCityString.indexOf("-") + 1, placeCityString.length());
						//载入市
						cityData = ArrayAdapter.createFromResource(SetChallenge4.this,
								getResources().getIdentifier(provinceName, "array", "com.daltabex.qfxq.activity"),
								android.R.layout.simple_spinner_item);
						cityData.setDropDownViewResource(
								android.R.layout.simple_spinner_dropdown_item);
						citySpinner.setAdapter(cityData);
					    DisplayUtil.setSelectItem(citySpinner, cityName);
					}else
						cityName = "";// no city list loaded, so the first selection must load one
					provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// cityName acts as a one-shot flag: when the dialog opened with a city
							// already loaded, the first selection event is skipped and the flag is
							// cleared, so the preselected city survives and later province changes
							// reload the city list.
							if(StringUtil.isStringEmpty(cityName)) {
								String provinceName = provinceSpinner.getSelectedItem().toString();
								//载入市
								cityData = ArrayAdapter.createFromResource(SetChallenge4.this,
										getResources().getIdentifier(provinceName, "array", "com.daltabex.qfxq.activity"),
										android.R.layout.simple_spinner_item);
								cityData.setDropDownViewResource(
										android.R.layout.simple_spinner_dropdown_item);
								citySpinner.setAdapter(cityData);
							    DisplayUtil.setSelectItem(citySpinner, cityName);
							}else
								cityName = "";
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
					
					new AlertDialog.Builder(SetChallenge4.this).setTitle(R.string.select_city).setView(textEntryView)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											
										}
									})
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Writes the same "province-city" format that the
											// search and the next screen split on '-'.
											placeCity.setText(provinceSpinner.getSelectedItem().toString() + 
													"-" + citySpinner.getSelectedItem().toString());
											dialog.dismiss();
										}
									}).show();
					return true;
				}				
				return false;
			}
		});
		
		placeSearch = (EditText) findViewById(R.id.searchPlace);
		// Index 2 is the right-hand compound drawable, which serves as the search button.
		placeSearchDrawable = placeSearch.getCompoundDrawables()[2];
		placeSearch.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(placeSearchDrawable != null){
						placeBounds = placeSearchDrawable.getBounds();
						int x = (int)event.getX();
						// Only a touch inside the icon's width at the right edge counts: with a
						// width of 400 and a 40-pixel icon, x must be between 360 and 400.
						if (x >= placeSearch.getWidth() - placeBounds.width()
								&& x <= placeSearch.getWidth()) {
							String placeSearchString = placeSearch.getText().toString();
							if(!StringUtil.isStringEmpty(placeSearchString)) {
							    String placeCityString = placeCity.getText().toString();
							    // Searches only in the part after '-', so "A-B" searches city B;
							    // text without '-' is used whole.
							    mSearch.poiSearchInCity(placeCityString.indexOf("-") > -1 ? placeCityString.substring(placeCityString.indexOf("-") + 1, placeCityString.length()) : 
							    	         placeCityString, placeSearchString);
								// After a search, input is switched off; a later touch outside the
								// icon switches text input back on.
								placeSearch.setInputType(InputType.TYPE_NULL);
							}
							else
								Toast.makeText(SetChallenge4.this, R.string.input_place, Toast.LENGTH_SHORT).show();
							return true;
						}else
							placeSearch.setInputType(InputType.TYPE_CLASS_TEXT);
					}
				}
				
				return false;
			}
		});
		
		Toast.makeText(this, R.string.long_click_set_place, Toast.LENGTH_LONG).show();
		
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onPause() {
		// Location updates stop while the screen is hidden and start again when it returns.
		myLocationOverlay.disableMyLocation();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		myLocationOverlay.enableMyLocation();
	}
	
	private void initMap() {
		// The BMapManager is kept on the application and created and initialised once, but start
		// is called on each creation of this screen.
		BMapApiApp app=(BMapApiApp)this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new BMapApiApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		// Must run before the MapView is looked up and used.
		super.initMapActivity(app.mBMapMan);
		mapView = (MapView)findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
        
        overlays = mapView.getOverlays();

        
		mapController = mapView.getController();
		mapController.setZoom(16);
		
		//地点搜索功能
		mSearch = new MKSearch();  
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo info, int iError) {
				// A failed or empty geocode leaves the city field and placeDes unchanged.
				if(iError != 0 || info == null)
					return;
				String province = info.addressComponents.province;
				String city = info.addressComponents.city;
				// Trailing suffix characters are dropped so the result matches the province and
				// city names used for the spinner arrays, giving the same "province-city" form.
				if(province.endsWith("省") || province.endsWith("市"))
					province = province.substring(0, province.length() - 1);
				if(city.endsWith("市"))
					city = city.substring(0, city.length() - 1);
				cityName = province + "-" + city;
				placeCity.setText(cityName);
				placeDes = info.strAddr;
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int iError) {
				// Only the first POI is used; if there are none but other cities match, the user
				// is only told so.
				if(iError != 0 || result == null) {
					Toast.makeText(SetChallenge4.this, R.string.no_search_place, Toast.LENGTH_SHORT).show();
					return;
				}

				if (result.getCurrentNumPois() > 0) {
					mapController.animateTo(result.getPoi(0).pt);
				} else if (result.getCityListNum() > 0) {
					Toast.makeText(SetChallenge4.this, R.string.more_than_one_city, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
				
			}
        });
        Drawable mark= getResources().getDrawable(R.drawable.mark);//得到需要标在地图上的资源
        itemizedOverlay = new MyItemizedOverlay(mark, SetChallenge4.this);
        if(planItem != null) {
        	// planItem stores degrees while GeoPoint takes millionths, so 39.915 becomes 39915000.
        	geoPoint = new GeoPoint((int)(planItem.getLatitude() * 1e6), (int)(planItem.getLongitude() * 1e6));
        	setPoint = geoPoint;
        	cityName = plan.getPlanCity();
			mapController.animateTo(geoPoint);
			OverlayItem overlayitem = new OverlayItem(geoPoint, "","");
			// Removing the last item before adding keeps one marker per selection instead of
			// stacking them.
			if(itemizedOverlay.size() > 0)
				itemizedOverlay.removeOverlay(itemizedOverlay.size() - 1);
			itemizedOverlay.addOverlay(overlayitem);
			if(!mapView.getOverlays().contains(itemizedOverlay))
				mapView.getOverlays().add(itemizedOverlay);
        }else if(user != null && StringUtil.isStringEmpty(user.getCity()))
			cityName = user.getCity();
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableMyLocation();
        // If no point was preset, the first fix recentres the map and reverse geocodes only when
        // no city is known yet; a preset point is reverse geocoded instead, to fill the city and
        // placeDes.
        myLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				if(geoPoint == null) {
					mapController.animateTo(myLocationOverlay.getMyLocation());
					 if(StringUtil.isStringEmpty(cityName))
						mSearch.reverseGeocode(myLocationOverlay.getMyLocation());
				}
				if(geoPoint != null)
					mSearch.reverseGeocode(geoPoint);
			}
        });
	}
	
	private GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}
				@Override
				public void onShowPress(MotionEvent e) {
				}
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}
				@Override
				public void onLongPress(MotionEvent e) {
					// Presses on the header or the place bar are ignored so they never drop a
					// marker.
					if(e.getY() > headLayout.getBottom() + setPlaceLayout.getBottom()) {
						geoPoint = getThisGeoPoint(e);
						// The geocode answer arrives later through onGetAddrResult, which
						// overwrites the city field and placeDes.
						mSearch.reverseGeocode(geoPoint);
						setPoint = geoPoint;
						OverlayItem overlayitem = new OverlayItem(geoPoint, "","");
						if(itemizedOverlay.size() > 0)
							itemizedOverlay.removeOverlay(itemizedOverlay.size() - 1);
						itemizedOverlay.addOverlay(overlayitem);
						if(!mapView.getOverlays().contains(itemizedOverlay))
							mapView.getOverlays().add(itemizedOverlay);
					}
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the gesture detector before any view, so long presses anywhere on
		// the map are seen even though MapView handles its own touches.
		if (!gestureDetector.onTouchEvent(ev)) {
			return super.dispatchTouchEvent(ev);
		} else {
			return true;
		}
	}
	
	// 通过触摸事件生产地理坐标的对象
	private GeoPoint getThisGeoPoint(MotionEvent event) {
		Projection projection = mapView.getProjection();
		// The touch y is moved up 30 pixels before being turned into map coordinates.
		GeoPoint geoPoint = projection.fromPixels((int) event.getX(),
				(int) (event.getY() - 30));
		return geoPoint;
	}

}
