/*
 * Lets the user pick a place on a Baidu map and a province-city pair, then returns them to the
 * activity that started it. onCreate reads the plan and planItem extras before initMap, because
 * initMap uses planItem to place an existing pin. A long press on the map, caught through
 * dispatchTouchEvent and the gesture detector, drops a pin and starts a reverse geocode. The
 * MKSearch listener then fills in the city field and placeDes. The city field opens a spinner
 * dialog, and the search field's right-hand icon runs a POI search in the chosen city. The commit
 * button sends the city, description and coordinates back only once setPoint is set.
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
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.overlay.MyItemizedOverlay;
import com.daltabex.qfxq.util.DisplayUtil;
import com.daltabex.qfxq.util.StringUtil;

import java.util.List;

public class SetPlaceActivity extends MapActivity{

	RelativeLayout headLayout;
	
	LinearLayout setPlaceLayout;
	private EditText placeSearch;
	Spinner provinceSpinner;
	Spinner citySpinner;
	private EditText placeCity;
	
	ArrayAdapter<CharSequence> provinceData;
	ArrayAdapter<CharSequence> cityData;
	
	/**
	 * Holds a "province-city" pair once an address lookup has finished. The city dialog also uses
	 * it as a flag: while it is non-empty, the first province selection is skipped.
	 */
	String cityName = "";
	
	private MapView mapView;
	MapController mapController ;
	private Drawable placeSearchDrawable;
	private Rect placeBounds;
	/**
	 * The point that will be returned. It stays null until a long press happens or an existing
	 * planItem is loaded, and the commit button refuses to finish while it is null.
	 */
	private GeoPoint setPoint;
	
	ImageButton backButton;
	
	
	List<Overlay> overlays;
	/**
	 * The last chosen point. runOnFirstFix uses it to decide whether to centre the map on the
	 * device's own location.
	 */
	private GeoPoint geoPoint;
	MyLocationOverlay myLocationOverlay;
	
	MKSearch mSearch = null;
	private MyItemizedOverlay itemizedOverlay;
	
	ImageButton commitSetPlaceButton;
	
	String placeDes;
	
	User user;
	
	Plan plan;
	
	PlanItem planItem;
	
	@Override 
	public void onCreate(Bundle   savedInstanceState) { 
		  super.onCreate(savedInstanceState); 
		  setContentView(R.layout.set_place); 
		  backButton = (ImageButton)findViewById(R.id.backChallenge);
		  commitSetPlaceButton = (ImageButton)findViewById(R.id.commitSetPlace);
		  backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SetPlaceActivity.this.finish();
				}
			});
		  commitSetPlaceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(setPoint == null ){
					Toast.makeText(SetPlaceActivity.this, R.string.long_click_set_place, Toast.LENGTH_LONG).show();
				}else{
					// Reuses the launching intent as the result, so the caller gets its own extras
					// back along with the new ones.
					Intent data = SetPlaceActivity.this.getIntent();
					data.putExtra("planCity", SetPlaceActivity.this.placeCity.getText().toString());
					data.putExtra("placeDes", SetPlaceActivity.this.placeDes);
					// GeoPoint stores microdegrees as integers, so dividing by 1E6 gives degrees;
					// 116397000 becomes 116.397.
					data.putExtra("longitude", SetPlaceActivity.this.setPoint.getLongitudeE6()/1E6);
					data.putExtra("latitude", SetPlaceActivity.this.setPoint.getLatitudeE6()/1E6);
					setResult(RESULT_OK, data);
					SetPlaceActivity.this.finish();
				}
			}
		});
		  
		  // May be null, so initMap checks it before use.
		  user = MainService.nowUser;
		  
		  plan = (Plan)getIntent().getSerializableExtra("plan");
		  planItem =  (PlanItem)getIntent().getSerializableExtra("planItem");
		  
		  
		  initMap();
		  
		  
		  headLayout = (RelativeLayout)findViewById(R.id.head);
		  setPlaceLayout = (LinearLayout)findViewById(R.id.setPlaceLayout);
			
		  
			
			placeCity = (EditText)findViewById(R.id.selectCity);
			// TYPE_NULL keeps the soft keyboard from opening; the touch listener below opens a
			// selection dialog instead.
			placeCity.setInputType(InputType.TYPE_NULL);
			placeCity.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							boolean flag = false;
							if(event.getAction() == MotionEvent.ACTION_DOWN){
								View setCityView = LayoutInflater.from(SetPlaceActivity.this).inflate(R.layout.city, null);
								provinceSpinner = (Spinner)setCityView.findViewById(R.id.province);
								citySpinner = (Spinner)setCityView.findViewById(R.id.provinceCity);
								provinceData =ArrayAdapter.createFromResource(SetPlaceActivity.this, R.array.province, android.R.layout.simple_spinner_item);
								provinceData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								provinceSpinner.setAdapter(provinceData);
								
								// The field holds "Province-City". For "X-Y" the text before the
								// first dash picks the province and the text after it becomes
								// cityName.
								String city = placeCity.getText().toString();
								if(city.indexOf("-") > -1){
									String provinceString = city.substring(0,city.indexOf("-"));
									DisplayUtil.setSelectItem(provinceSpinner, provinceString);
									cityName = city.substring(city.indexOf("-")+1,city.length());
									// Each province has a string-array resource named after the
									// province, and getIdentifier looks it up by that name.
									cityData = ArrayAdapter.createFromResource(SetPlaceActivity.this, getResources().getIdentifier(provinceString,"array", "com.daltabex.qfxq.activity"), android.R.layout.simple_spinner_item);
									 cityData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									 citySpinner.setAdapter(cityData);
										DisplayUtil.setSelectItem(citySpinner, cityName);
								}else{
									// No city list is loaded, so the first selection must load one.
									cityName = "";
								}
								provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										// When cityName is empty, the city list is rebuilt for the
										// newly selected province. When it is not, the first
										// callback only clears it, so the list loaded above and
										// its preselected city stay in place.
										if(StringUtil.isStringEmpty(cityName)){
											String province = provinceSpinner.getSelectedItem().toString();
											cityData =ArrayAdapter.createFromResource(SetPlaceActivity.this, getResources().getIdentifier(province,"array", "com.daltabex.qfxq.activity"), android.R.layout.simple_spinner_item);
											 cityData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
											 citySpinner.setAdapter(cityData);
											DisplayUtil.setSelectItem(citySpinner, cityName);
										 }else{
											 cityName = "";
										 }
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
										
									}
									
								});
								
								new AlertDialog.Builder(SetPlaceActivity.this)
								.setTitle(R.string.select_city)
								.setView(setCityView)
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								})
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Writes the dialog's choice back in the same
										// "Province-City" form that the parsing above expects.
										placeCity.setText(provinceSpinner.getSelectedItem().toString() + "-" +citySpinner.getSelectedItem().toString());
										dialog.dismiss();
									}
								}).show();
								// Returning true consumes the down event, so the field never gets
								// focus or a cursor from this touch.
								flag = true;
							}
							return flag;
						}
					});
			
			placeSearch = (EditText)findViewById(R.id.searchPlace);
			// Index 2 of getCompoundDrawables is the right-hand drawable, which acts as the search
			// icon.
			placeSearchDrawable = placeSearch.getCompoundDrawables()[2];
			placeSearch.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN && placeSearchDrawable != null) {
						   placeBounds = placeSearchDrawable.getBounds();
						   int x = (int)event.getX();
						   // A tap counts as an icon tap only inside the rightmost strip as wide
						   // as the icon; with a 400 px field and a 40 px icon, x must be between
						   // 360 and 400.
						   if(x >= placeSearch.getWidth() - placeBounds.width() && x <= placeSearch.getWidth()){
							   String placeSearchString = placeSearch.getText().toString();
							   if(!StringUtil.isStringEmpty(placeSearchString)){
								   String placeCityString = placeCity.getText().toString();
								   // This local shadows the field. Only the part after the dash is
								   // passed to the search; text with no dash is used whole.
								   String cityName ;
								   if(placeCityString.indexOf("-") > -1){
									   cityName = placeCityString.substring(placeCityString.indexOf("-")+1, placeCityString.length());
								   }else{
									   cityName = placeCityString;
								   }
								  // The result arrives asynchronously in onGetPoiResult.
								  mSearch.poiSearchInCity(cityName, placeSearchString);
								  // The keyboard is turned off after a search. A tap elsewhere in
								  // the field restores TYPE_CLASS_TEXT.
								  placeSearch.setInputType(InputType.TYPE_NULL);
								  
							   }else{
								   Toast.makeText(SetPlaceActivity.this, R.string.input_place, Toast.LENGTH_SHORT).show();
							   }
							   // Consumes the icon tap so it does not move the cursor or raise the
							   // keyboard.
							   return true; 
						  }else{
							  placeSearch.setInputType(InputType.TYPE_CLASS_TEXT);
						  }
					}
					return false;
				}
			});
			
			Toast.makeText(this, R.string.long_click_set_place, Toast.LENGTH_LONG).show();
	
	} 
	
	@Override 
	protected boolean   isRouteDisplayed() { 
	  // MapActivity requires this answer; this screen never shows a route.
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
	
	private void initMap(){
		// The BMapManager lives on the application object. It is created and initialised only the
		// first time, and later activities reuse it; start is called every time.
		BMapApiApp app = (BMapApiApp)this.getApplication();
		if(app.mBMapMan == null){
            app.mBMapMan = new BMapManager(getApplication());
            app.mBMapMan.init(app.mStrKey, new BMapApiApp.MyGeneralListener());
        }
        app.mBMapMan.start();
        //如果使用地图SDK，请初始化地图Activity
        super.initMapActivity(app.mBMapMan);
        
        mapView = (MapView) findViewById(R.id.mapview);
        
        mapView.setBuiltInZoomControls(true);

        overlays = mapView.getOverlays();
        
        mapController = mapView.getController();
        mapController.setZoom(16);
        mSearch = new MKSearch();
		// Only POI searches and reverse geocoding are used here, so the route callbacks are left
		// empty.
		mSearch.init(app.mBMapMan, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int iError) {
				if(iError != 0 || result ==null){
					Toast.makeText(SetPlaceActivity.this, R.string.no_search_place,Toast.LENGTH_SHORT).show();
					return;
				}
				// Moves the map to the first match. If there are no POIs but a city list exists,
				// the keyword matched in several cities and only a message is shown.
				if(result.getCurrentNumPois() > 0){
					mapController.animateTo(result.getPoi(0).pt);
				}else if(result.getCityListNum() > 0){
					Toast.makeText(SetPlaceActivity.this, R.string.more_than_one_city,Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
				
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if(error != 0 || res == null){
					return;
				}
				// Drops a trailing province or city suffix so the result matches the spinner
				// entries. A province of "广东省" becomes "广东", and a city of "北京市" becomes "北京".
				String provinceName = res.addressComponents.province;
				String cityName = res.addressComponents.city;
				if(provinceName.endsWith("省") || provinceName.endsWith("市")){
					provinceName = provinceName.substring(0, provinceName.length() - 1);
				}
				if(cityName.endsWith("市")){
					cityName = cityName.substring(0, cityName.length() - 1);
				}
				// Also stores the pair in the field so a later city dialog preselects it. placeDes
				// is what the commit button returns as the description.
				SetPlaceActivity.this.cityName = provinceName + "-" + cityName;
				placeCity.setText(SetPlaceActivity.this.cityName);
				placeDes = res.strAddr;
			}
			
		});
		Drawable marker = getResources().getDrawable(R.drawable.mark);
		itemizedOverlay = new MyItemizedOverlay(marker,this);
		
		if(planItem != null){
	         // Converts the stored degrees back to microdegrees; the int cast truncates, so
	         // 39.9151234 becomes 39915123.
	         geoPoint = new GeoPoint((int)(planItem.getLatitude() * 1E6), (int)(planItem.getLongitude() * 1E6));
	         setPoint = geoPoint;
	         // A planItem extra assumes a plan extra too, because the city comes from the plan.
	         cityName = plan.getPlanCity();
	         mapController.animateTo(geoPoint);
	         
	         OverlayItem overlayitem = new OverlayItem(geoPoint, "", "");
	         // Removes the last item, if there is one, before adding the new pin.
	         if(itemizedOverlay.size()>0){
	        	 itemizedOverlay.removeOverlay(itemizedOverlay.size()-1);
	         }
	         itemizedOverlay.addOverlay(overlayitem);
	         
	         // Adds the overlay to the map only once, however many times a pin is set.
	         if(!mapView.getOverlays().contains(itemizedOverlay)){
	        	 mapView.getOverlays().add(itemizedOverlay);
	         }
	      }else{
	    	  if(user!=null && StringUtil.isStringEmpty(user.getCity())){
	    		  cityName = user.getCity();
	    	  }
	      }
		
		myLocationOverlay = new MyLocationOverlay(this,mapView);
        //开启定位
        myLocationOverlay.enableMyLocation();
        //首次定位完成则移动到相应位置，注：仅第一次定位完成会移动到相应位置
        myLocationOverlay.runOnFirstFix(new Runnable(){
            @Override
            public void run() {
            	// When no point is preset, the map centres on the device's location, which is
            	// geocoded only if no city is known yet. When a point is set, that point is
            	// reverse geocoded instead, refreshing the city and description.
            	if(SetPlaceActivity.this.geoPoint == null){
	                mapController.animateTo(myLocationOverlay.getMyLocation());
	                if(StringUtil.isStringEmpty(cityName)){
	                	mSearch.reverseGeocode(myLocationOverlay.getMyLocation());
	                }
            	}
                
                if(SetPlaceActivity.this.geoPoint!=null){
                	mSearch.reverseGeocode(geoPoint);
                }
            }
        });
		
	}
	
	private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			// Only presses below the summed bottom edges of the header and the search bar drop a
			// pin, so long presses on those controls are ignored.
			if(e.getY()>headLayout.getBottom()+setPlaceLayout.getBottom()){
				geoPoint = getThisGeoPoint(e);
				mSearch.reverseGeocode(geoPoint);
				setPoint = geoPoint;
				OverlayItem overlayitem = new OverlayItem(geoPoint, "", "");
		        if(itemizedOverlay.size()>0){
		        	itemizedOverlay.removeOverlay(itemizedOverlay.size()-1);
		        }
		        itemizedOverlay.addOverlay(overlayitem);
		         
		        if(!mapView.getOverlays().contains(itemizedOverlay)){
		        	mapView.getOverlays().add(itemizedOverlay);
		        }
			}
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	});
	
	/**
	 * Every touch goes to the gesture detector first, so long presses are seen even over the
	 * MapView. The listener methods that return a value all return false, so events still reach
	 * the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(this.gestureDetector.onTouchEvent(ev)){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private GeoPoint getThisGeoPoint(MotionEvent e){
		// Converts a point 30 px above the touch into map coordinates; a touch at y=500 converts
		// y=470.
		GeoPoint pt = mapView.getProjection().fromPixels((int)e.getX(),(int)(e.getY() - 30.0F));
		return pt;
	}
}
