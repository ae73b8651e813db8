/*
 * Sends address autocomplete queries to a Socket.IO server and hands the parsed places back to the
 * activity on its UI thread. Each request runs on a new background thread, opens its own socket,
 * emits one event, and disconnects after any message, error or received event. placeRequest
 * fetches up to five suggestions for the header; singlePlaceRequest asks for one hit and chains
 * into placeDetailRequest. placeDetailRequest resolves a reference into an address and
 * coordinates, stores them in the shared dataset, and starts either a postcode search or a
 * location update. parseReference maps the server's JSON keys onto a NominatimResult for every
 * path.
 */
package com.telvinor.android;

import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.data.NominatimResult;
import com.telvinor.android.externals.Tools;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class NominatimHelper.
 */

public class NominatimHelper extends AutoCompleteHelper {
	
	/** The Constant AUTO_COMPLETE_NOMINATIM. */
	public static final String AUTO_COMPLETE_NOMINATIM = "nominatim";
	
	/** The Constant DISTANCE. */
	private static final String DISTANCE = "0";
	
	/** The Constant JSON_ID. */
	private static final String JSON_ID = "id";
	
	/** The Constant JSON_POSTALCODE. */
	private static final String JSON_POSTALCODE = "postalcode";
	
	/** The Constant JSON_HOUSENUMBER. */
	private static final String JSON_HOUSENUMBER = "housenumber";
	
	/** The Constant JSON_STREET. */
	private static final String JSON_STREET = "street";
	
	/** The Constant nominatimURL. */
	private static final String nominatimURL= "http://autocomplete.service.example";
	
	/** The Constant nominatimPort. */
	private static final String nominatimPort = "8080";
	
	/** The Constant JSON_PLACE_REQUEST. */
	private static final String JSON_PLACE_REQUEST = "searchPlaces";
	
	/** The Constant JSON_CONFIG. */
	private static final String JSON_CONFIG = "config";
	
	/** The Constant JSON_REFERENCE. */
	private static final String JSON_REFERENCE = "reference";
	
	/** The Constant JSON_REQUEST. */
	private static final String JSON_REQUEST = "request";
	
	/** The Constant JSON_LANGUAGE. */
	private static final String JSON_LANGUAGE = "language";
	
	/** The Constant JSON_PLACE_RESULT. */
	private static final String JSON_PLACE_RESULT = "searchPlacesResult";
	
	/** The Constant JSON_DISTANCE. */
	private static final String JSON_DISTANCE = "distance";
	
	/** The Constant JSON_NAME. */
	private static final String JSON_NAME = "name";
	
	/** The Constant JSON_CITY. */
	private static final String JSON_CITY = "cityname";
	
	/** The Constant JSON_GEOMETRY. */
	private static final String JSON_GEOMETRY = "geometry";
	
	/** The Constant JSON_LOCATION. */
	private static final String JSON_LOCATION = "location";
	
	/** The Constant JSON_LAT. */
	private static final String JSON_LAT = "lat";
	
	/** The Constant JSON_LNG. */
	private static final String JSON_LNG = "lng";
	
	/** The Constant JSON_COUNTRY. */
	private static final String JSON_COUNTRY = "country";
	
	/** The Constant JSON_TYPE. */
	private static final String JSON_TYPE = "type";
	
	/** The Constant JSON_LATLNG. */
	private static final String JSON_LATLNG = "latlng";
	
	/** The Constant JSON_FORMATTED_ADDRESS. */
	private static final String JSON_FORMATTED_ADDRESS = "formatted_address";
	
	/** The Constant JSON_COUNT. */
	private static final String JSON_COUNT = "count";
	
	/** The Constant JSON_COUNTRYCODE. */
	private static final String JSON_COUNTRYCODE = "countrycode";
	
	/** The Constant JSON_RESULTS. */
	private static final String JSON_RESULTS = "results";
	
	/** The Constant JSON_RESULT. */
	private static final String JSON_RESULT = "result";
	
	/** The Constant JSON_KEY. */
	private static final String JSON_KEY = "key";
	
	/** The Constant JSON_DETAIL_REQUEST. */
	private static final String JSON_DETAIL_REQUEST = "searchPlaceDetail";
	
	/** The Constant JSON_DETAIL_RESULT. */
	private static final String JSON_DETAIL_RESULT = "searchPlaceDetailResult";
	
	/**
	 * Maximum number of suggestions placeRequest asks for, sent as a string in the config;
	 * singlePlaceRequest sends "1" instead.
	 */
	private static final String COUNT = "5";
	
	/**
	 * Instantiates a new nominatim helper.
	 *
	 * @param activity the activity
	 */
	public NominatimHelper(TakeawayActivity activity){
		// Keeps the activity and the dataset it returns at construction; every request later reads
		// country, language and location from this dataset and writes the chosen address back into
		// it.
		this.activity = activity;
		this.dataset = activity.getDataset();
	}
	
	
	/**
	 * Gets the socket url.
	 *
	 * @return the socket url
	 */
	private String getSocketURL(){
		// A configured URL wins only when it is non-null and non-empty; otherwise the built-in
		// host is joined with the port, e.g. host + ":" + "8080" + "/".
		String strURL = "";
		if(getSetting().getUrl()!=null && getSetting().getUrl().length()>0){
			strURL = getSetting().getUrl();
		}
		else{
			strURL = nominatimURL+":"+nominatimPort+"/";
		}
		return strURL;
	}
	
	/* (non-Javadoc)
	 * @see com.telvinor.android.AutoCompleteHelper#placeRequest(java.lang.String)
	 */
	@Override
	public void placeRequest(final String enteredText){
		// Each call starts its own thread and socket with no cancellation of earlier calls, so
		// replies for older input can arrive after newer ones; each batch is delivered together
		// with the text that produced it.
		Thread t = new Thread(){
			@Override
			public void run() {
				// Without a current country nothing is sent and the header never gets a reply for
				// this text.
				if(dataset.getCurrentCountry()!=null){
					try{
					JSONObject sendEvent = new JSONObject();
					JSONObject request = new JSONObject();
					request.put("q",enteredText);
		    		JSONObject config = new JSONObject();
		    		// The config carries distance "0", count "5", the optional API key, language
		    		// code, country code and, when known, the current position.
		    		config.put(JSON_DISTANCE,DISTANCE);
		    		config.put(JSON_COUNT,COUNT);
		    		if(getSetting().getApiKey()!=null && getSetting().getApiKey().length()>0){
		    			config.put(JSON_KEY,getSetting().getApiKey());
		    		}
		    		config.put(JSON_LANGUAGE,dataset.getCurrentLanguage().getLanguageCode());
		    		config.put(JSON_COUNTRYCODE,dataset.getCurrentCountry().getCountryCode());

		    		if(dataset.getCurrentGeoLocation()!=null){
		    			// The position is sent as one string of two Double.toString values joined
		    			// by comma and space, e.g. 52.1 and 4.3 become "52.1, 4.3".
		    			config.put(JSON_LATLNG,Double.toString(dataset.getCurrentGeoLocation().getLatitude())+", "+Double.toString(dataset.getCurrentGeoLocation().getLongitude()));
		    		}
					sendEvent.put(JSON_REQUEST,request);
					sendEvent.put(JSON_CONFIG,config);
					
			    	try {
						// A fresh socket per request; every callback below that receives data or
						// an error disconnects it, so connections are never reused.
						final SocketIO socket = new SocketIO(getSocketURL());
						socket.connect(new IOCallback() {
							
							@Override
							public void onMessage(JSONObject json, IOAcknowledge ack) {
								
								// Plain messages carry no results, so they just end the exchange.
								socket.disconnect();
							}
							
							@Override
							public void onMessage(String data, IOAcknowledge ack) {

								socket.disconnect();
							}
							
							@Override
							public void onError(SocketIOException error) {
								socket.disconnect();
							}
							
							@Override
							public void onDisconnect() {
							}
							
							@Override
							public void onConnect() {
							}

							@Override
							public void on(String event, IOAcknowledge ack,Object... args) {
								
								// Only the searchPlacesResult event with a JSONObject first
								// argument is parsed; any other event still reaches the disconnect
								// below.
								if(event.equals(JSON_PLACE_RESULT) && args.length>0 && args[0] instanceof JSONObject){
									try{
										JSONObject json = (JSONObject) args[0];
										JSONArray results = json.getJSONArray(JSON_RESULTS);
										ArrayList<NominatimResult> nominatims = new ArrayList<NominatimResult>();
										// Results keep the server's order; a JSONException on any
										// entry drops the whole batch, since nothing is posted
										// after the catch.
										for(int i=0;i<results.length();i++){
											NominatimResult nominatim = new NominatimResult();
											JSONObject nominatimJSON = results.getJSONObject(i);
											parseReference(nominatim, nominatimJSON);
											nominatims.add(nominatim);
										}
										final ArrayList<NominatimResult> parsedNominatims = nominatims;
										if(activity!=null){
											// The activity check is repeated inside the Runnable
											// because the activity may finish or the header may
											// stop being added between posting and running.
											activity.runOnUiThread(	new Runnable() {
												
												@Override
												public void run() {
													if (activity != null && !activity.isFinishing() && activity.getHeader().isAdded()) {
														activity.getHeader().addNominatimResults(parsedNominatims,enteredText);
													}
												}
											});
										}
									}
								   	 catch (JSONException e) {
							             e.printStackTrace();
							         }
								}socket.disconnect();
							}
						});
						// The request is emitted right after connect; its reply is handled by the
						// on() callback above.
						socket.emit(JSON_PLACE_REQUEST, sendEvent);
						
					} catch (MalformedURLException e) {
						// A malformed URL is only printed; no callback fires, so no reply reaches
						// the caller.
						e.printStackTrace();
					}
	    			
				}
				catch(JSONException pe){
					pe.printStackTrace();
				}}
			}
		};
		t.start();
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.telvinor.android.AutoCompleteHelper#placeDetailRequest(final com.telvinor.android.data.NominatimResult)
	 */
	@Override
	public void placeDetailRequest(final NominatimResult nominatim){
		// Only the reference is sent; the detail reply is parsed into the same NominatimResult the
		// caller passed, so that object is changed in place.
		Thread t = new Thread(){
			@Override
			public void run() {
				// A null result sends nothing and leaves any open progress dialog untouched.
				if(nominatim!=null){
					try{
						JSONObject sendEvent = new JSONObject();
						JSONObject request = new JSONObject();
						request.put(JSON_REFERENCE,nominatim.getReference());
						sendEvent.put(JSON_REQUEST,request);
						
						try {
							final SocketIO socket = new SocketIO(getSocketURL());
							socket.connect(new IOCallback() {
								
								@Override
								public void onMessage(JSONObject json, IOAcknowledge ack) {	
									socket.disconnect();
								}
								
								@Override
								public void onMessage(String data, IOAcknowledge ack) {
									socket.disconnect();
								}
								
								@Override
								public void onError(SocketIOException error) {
									socket.disconnect();
								}
								
								// Every disconnect of this socket, after a result, message or
								// error, closes the progress dialog, including the one opened by
								// singlePlaceRequest.
								@Override
								public void onDisconnect() {
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											activity.dismissProgressDialog();
										}
									});
								}
								
								@Override
								public void onConnect() {}

								@Override
								public void on(String event, IOAcknowledge ack,Object...args) {
									if(event.equals(JSON_DETAIL_RESULT) && args.length>0 && args[0] instanceof JSONObject){
										try{
											JSONObject json = (JSONObject) args[0];
											// In org.json getJSONObject throws JSONException when
											// the key is missing, so a reply without a result goes
											// to the catch rather than past this check.
											if(json.getJSONObject(JSON_RESULT)!=null){
												JSONObject nominatimJSON = json.getJSONObject(JSON_RESULT);
												// Fields present in the detail reply overwrite the
												// earlier ones; fields it omits keep the values from
												// the suggestion.
												parseReference(nominatim,nominatimJSON);
												if(activity!=null) activity.runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														// Both header and content must still be added, since
														// the branches below update the dataset and start a
														// search.
														if (activity != null && !activity.isFinishing() && activity.getHeader().isAdded() && activity.getContent().isAdded()) {
															String restaurantID = "";
															
															// A missing or empty id means a plain address, so
															// street, city, house number and formatted address
															// are stored; a non-empty id clears them and is
															// passed on to the search instead.
															if(nominatim.getId()!=null){
																restaurantID = nominatim.getId();
															}
															if(restaurantID.length() == 0){
																dataset.setCurrentFormattedAddress(nominatim.getFormattedAddress());
																dataset.setCurrentStreet(nominatim.getStreet());
																dataset.setCurrentCity(nominatim.getCity());
																dataset.setCurrentHouseNumber(nominatim.getHousenumber());
															}
															else{
																dataset.setCurrentFormattedAddress(null);
																dataset.setCurrentStreet(null);
																dataset.setCurrentCity(null);
																dataset.setCurrentHouseNumber(null);
															}
															// With a non-empty postcode the place's coordinates
															// are stored first and the search runs on that
															// postcode.
															if(nominatim.getPostalcode()!=null && nominatim.getPostalcode().length()>0){
																dataset.setSelectedLatitude(nominatim.getLatitude());
																dataset.setSelectedLongitude(nominatim.getLongitude());
																activity.searchForPostcode(nominatim.getPostalcode(), false, restaurantID);
															}
															else {
																 // Without a postcode the name is trimmed and
																 // upper-cased in the English locale, e.g. " abc "
																 // becomes "ABC", then tested with the country's
																 // first pattern; matches() needs the whole string to
																 // match, and on success the original name is what
																 // gets searched.
																 String searchText = nominatim.getName();
																 searchText = searchText.trim();
																 searchText = searchText.toUpperCase(Locale.ENGLISH);
																 Pattern pattern = Pattern.compile(dataset.getCurrentCountry().getPregMatch1());
																 Matcher matcher = pattern.matcher(searchText);
																 if(matcher.matches()){
																	 dataset.setSelectedLatitude(nominatim.getLatitude());
																	 dataset.setSelectedLongitude(nominatim.getLongitude());
																	activity.searchForPostcode(nominatim.getName(), false, restaurantID);
																 }
																 else{
																	//trigger the location change
																	activity.updateWithLocation(nominatim.getLatitude(), nominatim.getLongitude(), true, restaurantID);
																 }
															}
														}
													}
												});
											}
											
										}
									   	 catch (JSONException e) {
								             e.printStackTrace();
								         }

									}
									// Any event, matching or not, ends the exchange, which in turn
									// dismisses the dialog through onDisconnect.
									socket.disconnect();
								}
							});
							
							socket.emit(JSON_DETAIL_REQUEST, sendEvent);
							
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						
					}catch (JSONException e) {
			            e.printStackTrace();
			        }
				}
			}
		};
		t.start();
	}
	
	/* (non-Javadoc)
	 * @see com.telvinor.android.AutoCompleteHelper#singlePlaceRequest(java.lang.String)
	 */
	@Override
	public void singlePlaceRequest(final String enteredText){
		// The progress dialog is posted to the UI thread before the worker starts; onDisconnect of
		// this request or of the chained detail request closes it.
		if(activity!=null) activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(activity!=null) activity.showProgressDialog(Tools.getTitle(activity), Tools.getMessage(activity, R.string.dialog_loading_message), null);
			}
		});
		
		Thread t = new Thread(){
			@Override
			public void run() {
				// With no current country the dialog is closed in the else branch at the end and
				// nothing is sent.
				if(dataset.getCurrentCountry()!=null){
					try{
						JSONObject sendEvent = new JSONObject();
						JSONObject request = new JSONObject();
						request.put("q",enteredText);
			    		JSONObject config = new JSONObject();
			    		config.put(JSON_DISTANCE,DISTANCE);
			    		// Only the single best hit is requested; its reference is then resolved by
			    		// placeDetailRequest.
			    		config.put(JSON_COUNT,"1");
			    		if(getSetting().getApiKey()!=null && getSetting().getApiKey().length()>0){
			    			config.put(JSON_KEY,getSetting().getApiKey());
			    		}
			    		config.put(JSON_LANGUAGE,dataset.getCurrentLanguage().getLanguageCode());
			    		config.put(JSON_COUNTRYCODE,dataset.getCurrentCountry().getCountryCode());

			    		if(dataset.getCurrentGeoLocation()!=null){
			    			config.put(JSON_LATLNG,Double.toString(dataset.getCurrentGeoLocation().getLatitude())+", "+Double.toString(dataset.getCurrentGeoLocation().getLongitude()));
			    		}
						sendEvent.put(JSON_CONFIG,config);
						sendEvent.put(JSON_REQUEST,request);
						
				    	try {
							final SocketIO socket = new SocketIO(getSocketURL());
							socket.connect(new IOCallback() {
								
								@Override
								public void onMessage(JSONObject json, IOAcknowledge ack) {
									socket.disconnect();
								}
								
								@Override
								public void onMessage(String data, IOAcknowledge ack) {
									socket.disconnect();
								}
								
								@Override
								public void onError(SocketIOException error) {
									// On a socket error the typed text is searched as a postcode
									// with address fields cleared and coordinates set to 0; the
									// dialog is left to onDisconnect.
									socket.disconnect();
									if(activity!=null){
										activity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												if (activity != null && !activity.isFinishing() && activity.getHeader().isAdded()&& activity.getContent().isAdded()) {
													dataset.setCurrentFormattedAddress(null);
													dataset.setCurrentStreet(null);
													dataset.setCurrentCity(null);
													
													dataset.setSelectedLatitude(0);
													dataset.setSelectedLongitude(0);
													dataset.setCurrentHouseNumber(null);
													activity.searchForPostcode(enteredText, false, "");
												}
											}
										});
									}
								}
								
								// Set just before disconnecting when the chain goes on to
								// placeDetailRequest, so this socket's onDisconnect leaves the
								// dialog open for the detail request, which closes it itself;
								// volatile so the write in on() is seen by onDisconnect on
								// whichever thread runs it.
								private volatile boolean detailPending = false;
								
								@Override
								public void onDisconnect() {
									if(activity!=null && !detailPending){
										activity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													if(activity!=null) activity.dismissProgressDialog();
												}
										});
									}
								}
								
								@Override
								public void onConnect() {
								}

								@Override
								public void on(String event, IOAcknowledge ack,Object... args) {
									if(event.equals(JSON_PLACE_RESULT) && args.length>0 && args[0] instanceof JSONObject){
										try{
											JSONObject json = (JSONObject) args[0];
											JSONArray results = json.getJSONArray(JSON_RESULTS);
											
											// Only the first result is used; after chaining, the
											// method returns early because the socket is already
											// disconnected.
											if(results.length()>0){
												final NominatimResult nominatim = new NominatimResult();
												JSONObject nominatimJSON = results.getJSONObject(0);
												parseReference(nominatim,nominatimJSON);
												detailPending = true;
												socket.disconnect();
												placeDetailRequest(nominatim);
												return;
											}
											else{
												// An empty result list takes the same fallback as an
												// error: the typed text is searched as a postcode
												// with no address or coordinates.
												if(activity!=null){
													activity.runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															if (activity != null && !activity.isFinishing() && activity.getHeader().isAdded()&& activity.getContent().isAdded()) {
																dataset.setCurrentFormattedAddress(null);
																dataset.setCurrentStreet(null);
																dataset.setCurrentCity(null);
																dataset.setCurrentHouseNumber(null);
																dataset.setSelectedLatitude(0);
																dataset.setSelectedLongitude(0);
																activity.searchForPostcode(enteredText, false, "");
															}
														}
													});
												}
											}
										}catch (JSONException e) {
								             e.printStackTrace();
									     }
									}
									socket.disconnect();
								}
							});
							
							socket.emit(JSON_PLACE_REQUEST, sendEvent);
							
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					
				}
				catch(JSONException pe){
					pe.printStackTrace();
				}
				}
				else if(activity!=null){
					// No country: the dialog shown at the start is closed here, since no socket
					// will ever disconnect to do it.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(activity!=null) activity.dismissProgressDialog();
						}
					});
				}
			}
		};
		t.start();

	}
	
	/**
	 * Parses the reference.
	 *
	 * @param nominatim the nominatim
	 * @param nominatimJSON the nominatim json
	 * @throws JSONException the jSON exception
	 */
	private void parseReference(NominatimResult nominatim, JSONObject nominatimJSON)  throws JSONException{
		// Each known key is copied only when present, so absent keys leave the target's existing
		// values untouched, which the detail step relies on; a value of the wrong type, such as a
		// non-numeric distance, throws JSONException to the caller.
		if(nominatimJSON.has(JSON_POSTALCODE))nominatim.setPostalcode(nominatimJSON.getString(JSON_POSTALCODE));
		if(nominatimJSON.has(JSON_ID))nominatim.setId(nominatimJSON.getString(JSON_ID));
		if(nominatimJSON.has(JSON_DISTANCE))nominatim.setDistance(nominatimJSON.getDouble(JSON_DISTANCE));
		if(nominatimJSON.has(JSON_NAME))nominatim.setName(nominatimJSON.getString(JSON_NAME));
		if(nominatimJSON.has(JSON_FORMATTED_ADDRESS))nominatim.setFormattedAddress(nominatimJSON.getString(JSON_FORMATTED_ADDRESS));
		if(nominatimJSON.has(JSON_TYPE))nominatim.setType(nominatimJSON.getString(JSON_TYPE));
		if(nominatimJSON.has(JSON_REFERENCE))nominatim.setReference(nominatimJSON.getString(JSON_REFERENCE));
		if(nominatimJSON.has(JSON_STREET))nominatim.setStreet(nominatimJSON.getString(JSON_STREET));
		if(nominatimJSON.has(JSON_HOUSENUMBER))nominatim.setHousenumber(nominatimJSON.getString(JSON_HOUSENUMBER));
		if(nominatimJSON.has(JSON_POSTALCODE))nominatim.setPostalcode(nominatimJSON.getString(JSON_POSTALCODE));
		if(nominatimJSON.has(JSON_CITY))nominatim.setCity(nominatimJSON.getString(JSON_CITY));
		if(nominatimJSON.has(JSON_COUNTRY))nominatim.setCountry(nominatimJSON.getString(JSON_COUNTRY));
		
		//parse geometry
		if(nominatimJSON.has(JSON_GEOMETRY)){
			// Coordinates are read only from geometry.location, e.g.
			// {"geometry":{"location":{"lat":52.3,"lng":4.9}}} sets latitude 52.3 and longitude
			// 4.9; a missing lat or lng leaves that value as it was.
			JSONObject geometry = nominatimJSON.getJSONObject(JSON_GEOMETRY);
			if(geometry.has(JSON_LOCATION)){
				JSONObject location = geometry.getJSONObject(JSON_LOCATION);
				if(location.has(JSON_LAT))nominatim.setLatitude(location.getDouble(JSON_LAT));
				if(location.has(JSON_LNG))nominatim.setLongitude(location.getDouble(JSON_LNG));
			}
		}
	}
	
}
