/*
 * Builds a ConfigRequestResult from tag callbacks: a list of countries, each with its settings,
 * languages, localized names, movies, autocomplete settings and recurring payment methods, and a
 * list of cuisines with their sub-cuisines and localized names. parseStartTag sets an in-element
 * flag and creates the container for a block. processOkTag routes each element's text into the
 * object being built, chosen by which flags are set. parseEndTag clears the flag and hands the
 * finished object to its parent. All three share these flags and partly built objects, so
 * callbacks must come in document order with matching start and end tags.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.AutoCompleteSetting;
import com.telvinor.android.data.Country;
import com.telvinor.android.data.Kitchen;
import com.telvinor.android.data.SubKitchen;
import com.telvinor.android.requests.parser.RequestParser;
import com.telvinor.android.requests.result.ConfigRequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class XMLConfigRequestParser extends XMLGenericParser implements RequestParser {
    /**
     * Country code compared in parseEndTag to move the matching country to the front of the list.
     */
    private String defaultCountry;
    /**
     * Each in* flag is true between an element's start and end tag; processOkTag tests them to
     * decide where text belongs.
     */
    private boolean inCountry=false, inCountryLocal=false, inName=false, inSiteUrl=false;
    private boolean inPregMatch1=false, inPregMatch2=false, inPregMatch3=false, inMessage1=false, inMessage2=false;
    private boolean inTwitterAccount=false, inEmail=false, inLogoUrl=false, inIconUrl=false, inCountryCode=false, inSiteCode=false;
    private boolean inLanguages=false, inLanguage=false, inSubKitchenId=false, inCountryNames=false, inMovies=false, inHighlight=false, inAutoComplete=false, inGoogleAutoComplete=false, inSettingId=false, inApiKey=false, inPoweredBy=false, inUrl=false, inPreferredAutoComplete=false;
    private boolean inCuisines=false, inKitchen=false, inKitchenId=false, inImageUrl=false, inSubKitchen=false, inKitchenNames=false;
    private boolean inPickupEnabled=false, inEnabledRecurringPayments=false, inPaymentMethod=false;
    /**
     * Created on the av start tag and handed to the result on its end tag, then reset to null.
     */
    private ArrayList<Country> countryList=null;
    private Country country=null;
    private ArrayList<Kitchen> kitchenList=null;
    private Kitchen kitchen=null;
    private ArrayList<SubKitchen> subKitchenList=null;
    private SubKitchen subKitchen=null;
    private ArrayList<String> languages=null;
    /**
     * Holds names for the cuisine or sub-cuisine being read; on the tr end tag it goes to the
     * sub-cuisine if one is open, else to the cuisine.
     */
    private Hashtable<String, String> kitchen_desc=null;
    private Hashtable<String, String> country_desc=null;
    private Hashtable<String, String> country_movies=null;
    private AutoCompleteSetting currentAutoCompleteSetting=null;
    /**
     * Settings of the current country keyed by setting id; a later setting with the same id
     * replaces the earlier one.
     */
    private HashMap<String, AutoCompleteSetting> autoCompleteSettings=null;
    private List<String> enabledRecurringPayments;
	
	/**
	 * The result object is created here and filled by the end-tag handlers.
	 */
	public XMLConfigRequestParser(String defaultCountry) {
		this.defaultCountry = defaultCountry;
		this.requestResult = new ConfigRequestResult();
	}
	
	/**
	 * Returns true when the tag is one this parser knows and false for any other tag. Tags that
	 * start a block also create the collection or object that later text and end tags fill, so the
	 * state for a block exists before its children arrive.
	 */
	@Override
	protected boolean parseStartTag(String localName) {
		boolean success=true;
		if (localName.equals("av")) {
    		this.ok=true;
    		this.countryList = new ArrayList<Country>();
    	} else if (localName.equals("cd")) {
    		this.inCountry = true;
    		this.country = new Country();
    	} else if (localName.equals("cy")) {
    		this.inCountryLocal = true;
    	} else if(localName.equals("nm")) {
    		this.inName = true;
    		// An nm element inside an ac block starts a new setting of type nominatim. Outside ac,
    		// nm only marks the country's URL name.
    		if(this.inAutoComplete) {
    			this.currentAutoCompleteSetting = new AutoCompleteSetting();
    			this.currentAutoCompleteSetting.setType("nominatim");
    		}
    	} else if (localName.equals("su")) {
    		this.inSiteUrl = true;
    	} else if (localName.equals("p1")) {
    		this.inPregMatch1 = true;
    	} else if (localName.equals("p2")) {
    		this.inPregMatch2 = true;
    	} else if (localName.equals("p3")) {
    		this.inPregMatch3 = true;
    	} else if (localName.equals("e1")) {
    		this.inMessage1 = true;
    	} else if (localName.equals("e2")) {
    		this.inMessage2 = true;
    	} else if (localName.equals("tw")) {
    		this.inTwitterAccount = true;
    	} else if (localName.equals("se")) {
    		this.inEmail = true;
    	} else if (localName.equals("lo")) {
    		this.inLogoUrl = true;
    	} else if (localName.equals("fl")) {
    		this.inIconUrl = true;
    	} else if (localName.equals("hl")) {
    		this.inHighlight = true;
    	} else if (localName.equals("ic")) {
    		this.inCountryCode = true;
    	} else if (localName.equals("sc")) {
    		this.inSiteCode = true;
    		
    		// Inside a ct block, sc holds sub-cuisines, so a fresh list is started for them; in a
    		// country, sc only flags the site code text.
    		if (this.inKitchen) {
    			this.subKitchenList = new ArrayList<SubKitchen>();
    		}
    	} else if (localName.equals("ls")) {
    		this.inLanguages = true;
    		this.languages = new ArrayList<String>();
    	} else if (localName.equals("la")) {
    		this.inLanguage = true;
    	} else if (localName.equals("si")) {
    		this.inSubKitchenId = true;
    	} else if (localName.equals("cn")) {
    		this.inCountryNames = true;
    		this.country_desc = new Hashtable<String,String>();
    	} else if (localName.equals("mv")) {
    		this.inMovies = true;
    		this.country_movies = new Hashtable<String,String>();
    	} else if (localName.equals("ac")) {
    		this.inAutoComplete = true;
    		this.autoCompleteSettings = new HashMap<String, AutoCompleteSetting>();
    	} else if(localName.equals("gp")) {
    		// Unlike nm, a gp element always starts a google-type setting, whether or not an ac
    		// block is open.
    		this.inGoogleAutoComplete = true;
			this.currentAutoCompleteSetting = new AutoCompleteSetting();
			this.currentAutoCompleteSetting.setType("google");
    	} else if(localName.equals("sid")) {
    		this.inSettingId = true;
    	} else if(localName.equals("ak")) {
    		this.inApiKey = true;
    	} else if(localName.equals("pb")) {
    		this.inPoweredBy = true;
    	} else if(localName.equals("ul")) {
    		this.inUrl = true;
    	} else if(localName.equals("as")) {
    		this.inPreferredAutoComplete = true;
    	} else if(localName.equals("cs")) {
    		this.inCuisines = true;
    		this.kitchenList = new ArrayList<Kitchen>();
    	} else if(localName.equals("ct")) {
    		this.inKitchen = true;
    		this.kitchen = new Kitchen();
    	} else if(localName.equals("ci")) {
    		this.inKitchenId = true;
    	} else if(localName.equals("st")) {
    		this.inSubKitchen = true;
    		this.subKitchen = new SubKitchen();
    	} else if(localName.equals("im")) {
    		this.inImageUrl = true;
    	} else if (localName.equals("tr")) {
    		this.kitchen_desc = new Hashtable<String,String>();
    		this.inKitchenNames = true;
    	} else if(localName.equals("pie")) {
    		inPickupEnabled = true;
		} else if (localName.equals("erp"))   {
    		inEnabledRecurringPayments = true;
    		enabledRecurringPayments = new ArrayList<String>();
		}  else if (localName.equals("pm")) {
    		inPaymentMethod = true;
		} else {
    		success = false;
    	}
		return success;
	}

	/**
	 * Mirrors parseStartTag. Clears each flag and attaches completed objects and collections to
	 * their parent. Returns false for tags it does not know.
	 */
	@Override
	protected boolean parseEndTag(String localName) {
		boolean success=true;
    	// Closing av publishes the collected countries and sets ok back to false.
    	if (localName.equals("av")) {
    		((ConfigRequestResult)this.requestResult).setCountryList(this.countryList);
    		this.countryList = null;
    		this.ok=false;
    	} else if (localName.equals("cd")) {
    		this.inCountry = false;
    		
    		if (this.country != null) {
    			// A country whose code equals defaultCountry is inserted at index 0, the others
    			// are appended. For example, with default "NL" and countries read as BE, NL, DE,
    			// the list becomes NL, BE, DE. If two countries match, the later one ends up
    			// first.
    			if(this.country.getCountryCode().equals(defaultCountry)) {
    				this.countryList.add(0, this.country);
    			} else {
    				this.countryList.add(this.country);
    			}
    			this.country = null;
    		}
    	} else if (localName.equals("cy")) {
    		this.inCountryLocal = false;
    	} else if(localName.equals("nm")) {
    		this.inName = false;
    		
    		// A nominatim setting is kept only if it received a non-empty id; otherwise it is
    		// dropped. In both cases the current setting is cleared so the next nm starts fresh.
    		if(this.inAutoComplete) {
    			if(this.currentAutoCompleteSetting != null) {
    				if(this.currentAutoCompleteSetting.getId() != null) {
	    				if(this.currentAutoCompleteSetting.getId().length() > 0) {
	    					autoCompleteSettings.put(this.currentAutoCompleteSetting.getId(), this.currentAutoCompleteSetting);
	    				}
    				}
    			}
    			this.currentAutoCompleteSetting = null;
    		}
    	} else if (localName.equals("su")) {
    		this.inSiteUrl = false;
    	} else if (localName.equals("p1")) {
    		this.inPregMatch1 = false;
    	} else if (localName.equals("p2")) {
    		this.inPregMatch2 = false;
    	} else if (localName.equals("p3")) {
    		this.inPregMatch3 = false;
    	} else if (localName.equals("e1")) {
    		this.inMessage1 = false;
    	} else if (localName.equals("e2")) {
    		this.inMessage2 = false;
    	} else if (localName.equals("tw")) {
    		this.inTwitterAccount = false;
    	} else if (localName.equals("se")) {
    		this.inEmail = false;
    	} else if (localName.equals("lo")) {
    		this.inLogoUrl = false;
    	} else if (localName.equals("fl")) {
    		this.inIconUrl = false;
    	} else if (localName.equals("hl")) {
    		this.inHighlight = false;
    	} else if (localName.equals("ic")) {
    		this.inCountryCode = false;
    	} else if (localName.equals("sc")) {
    		this.inSiteCode = false;
    		
    		// Closing sc inside a cuisine attaches the collected sub-cuisines to it.
    		if (this.inKitchen) {
    			this.kitchen.setSubKitchens(this.subKitchenList);
    			this.subKitchenList = null;
    		}
    	} else if (localName.equals("ls")) {
    		this.inLanguages = false;
    		// An empty ls block leaves the country's supported languages unset rather than setting
    		// an empty list.
    		if (this.languages.size() != 0) {
    			this.country.setSupportedLanguages(this.languages);
    		}
    		this.languages = null;
    	} else if (localName.equals("la")) {
    		this.inLanguage = false;
    	} else if (localName.equals("si")) {
    		this.inSubKitchenId = false;
    	} else if (localName.equals("cn")) {
    		this.inCountryNames = false;
    		// The names table is attached only if it received at least one entry. When empty it is
    		// kept, and the next cn start replaces it.
    		if (this.country_desc.size() != 0) {
    			this.country.setNames(this.country_desc);
    			this.country_desc = null;
    		}
    	} else if (localName.equals("mv")) {
    		this.inMovies = false;
    		if (this.country_movies.size() != 0) {
    			this.country.setMovies(this.country_movies);
    			this.country_movies = null;
    		}
    	} else if (localName.equals("ac")) {
    		this.inAutoComplete = false;
    		
    		// Settings reach the country only when at least one was stored; a block whose entries
    		// all lacked an id leaves the country's autocomplete settings unset.
    		if(this.autoCompleteSettings != null && !this.autoCompleteSettings.isEmpty()) {
    			this.country.setAutocompleteSettings(this.autoCompleteSettings);
    		}
    		this.autoCompleteSettings = null;
    	} else if(localName.equals("gp")) {
        	this.inGoogleAutoComplete = false;
        	
        	// Same rule as for nm: a google setting without a non-empty id is discarded.
        	if(this.currentAutoCompleteSetting != null) {
        		if(this.currentAutoCompleteSetting.getId() != null) {
	        		if(this.currentAutoCompleteSetting.getId().length() > 0) {
	        			this.autoCompleteSettings.put(this.currentAutoCompleteSetting.getId(), this.currentAutoCompleteSetting);
	        		}
        		}
        	}
        	this.currentAutoCompleteSetting = null;
        } else if(localName.equals("sid")) {
    		this.inSettingId = false;
    	} else if(localName.equals("ak")) {
    		this.inApiKey = false;
    	} else if(localName.equals("pb")) {
    		this.inPoweredBy = false;
    	} else if(localName.equals("ul")) {
    		this.inUrl = false;
    	} else if(localName.equals("as")) {
    		this.inPreferredAutoComplete = false;
    	} else if(localName.equals("cs")) {
    		((ConfigRequestResult)this.requestResult).setCuisineList(this.kitchenList);
    		// Closing cs publishes the cuisine list to the result.
    		this.kitchenList = null;
    		this.inCuisines = false;
    	} else if(localName.equals("ct")) {
    		this.inKitchen = false;
    		
    		if(this.kitchen != null) {
    			this.kitchenList.add(this.kitchen);
    			this.kitchen = null;
    		}
    	} else if(localName.equals("ci")) {
    		this.inKitchenId = false;
    	} else if(localName.equals("st")) {
    		this.inSubKitchen = false;
    		
			// Each closed st adds its sub-cuisine to the list created by the enclosing sc start
			// tag.
			this.subKitchenList.add(this.subKitchen);
			this.subKitchen = null;
    	} else if(localName.equals("im")) {
    		this.inImageUrl = false;
    	} else if (localName.equals("tr")) {
    		this.inKitchenNames = false;
    		// The sub-cuisine check comes first, so names inside an st go to the sub-cuisine even
    		// though the cuisine flag is also set.
    		if (this.kitchen_desc.size() != 0) {
    			if(inSubKitchen) {
    				this.subKitchen.setNames(this.kitchen_desc);
        			this.kitchen_desc = null;
    			} else if(inKitchen) {
    				this.kitchen.setNames(this.kitchen_desc);
        			this.kitchen_desc = null;
    			}
    		}
    	} else if (localName.equals("pie")) {
    		this.inPickupEnabled = false;
		} else if (localName.equals("erp")) {
    		// Always sets the list on the country, even when no pm entries were read.
    		this.inEnabledRecurringPayments = false;
    		country.setEnabledRecurringPayments(enabledRecurringPayments);
    		enabledRecurringPayments = null;
		} else if(localName.equals("pm")) {
    		this.inPaymentMethod = false;
		} else {
    		success=false;
    	}
		return success;
	}

	/**
	 * Receives an element's text and stores it according to the open flags. Returns true only
	 * while inside a country or a cuisines block. Country text takes priority because that branch
	 * is checked first. Within each branch only the first matching flag is used.
	 */
	@Override
	protected boolean processOkTag(String chars) {
		boolean success=false;
		if (this.inCountry) {
			success = true;
			// Checks run in order, so an element that sets two flags is handled by the earlier
			// check only.
			if (this.inCountryLocal) {
				this.country.setCountryLocal(chars);
			} else if (this.inName && !this.inAutoComplete) {
				this.country.setUrlName(chars);
			} else if (this.inSiteUrl) {
				this.country.setSiteUrl(chars);
			} else if (this.inPregMatch1) {
				this.country.setPregMatch1(chars);
			} else if (this.inPregMatch2) {
				this.country.setPregMatch2(chars);
			} else if (this.inPregMatch3) {
				this.country.setPregMatch3(chars);
			} else if (this.inMessage1) {
				this.country.setMessage1(chars);
			} else if (this.inMessage2) {
				this.country.setMessage2(chars);
			} else if (this.inTwitterAccount) {
				this.country.setTwitterAccount(chars);
			} else if (this.inEmail) {
				this.country.setEmail(chars);
			} else if (this.inLogoUrl) {
				this.country.setLogoUrl(chars);
			} else if (this.inIconUrl) {
				this.country.setIconUrl(chars);
			} else if (this.inCountryCode) {
				this.country.setCountryCode(chars);
			} else if (this.inSiteCode) {
				this.country.setSiteCode(chars);
			} else if(this.inPickupEnabled) {
				// Only the exact text "1" enables pickup; any other value, including "true", gives
				// false.
				this.country.setPickupEnabled(chars.equals("1"));
			} else if (this.inLanguages) {
				if (this.inLanguage) {
					this.languages.add(chars);
				}
			} else if (this.inCountryNames) {
				// Localized entries are kept only when the base class flags the current element as
				// unknown, using super.unknownTag as the key and the text as the value.
				if (super.isUnknownTag) {
					this.country_desc.put(super.unknownTag,chars);
				}
			} else if (this.inMovies) {
				if (super.isUnknownTag) {
					this.country_movies.put(super.unknownTag,chars);
				}
			} else if(this.inAutoComplete) {
				// Google settings are checked before nominatim ones. For example, text in an sid
				// element under gp sets the google setting's id.
				if(this.inGoogleAutoComplete) {
					if(this.inSettingId) {
						this.currentAutoCompleteSetting.setId(chars);
					} else if(this.inApiKey) {
						this.currentAutoCompleteSetting.setApiKey(chars);
					} else if(this.inPoweredBy) {
						// Any non-zero integer shows the powered-by notice, so "2" counts as true.
						// Text that is not an integer makes Integer.parseInt throw
						// NumberFormatException.
						this.currentAutoCompleteSetting.setShowPoweredBy((Integer.parseInt(chars) != 0));
					}
				} else if(this.inName) {
					if(this.inSettingId) {
						this.currentAutoCompleteSetting.setId(chars);
					} else if(this.inUrl) {
						this.currentAutoCompleteSetting.setUrl(chars);
					} else if(this.inApiKey) {
						this.currentAutoCompleteSetting.setApiKey(chars);
					}
				} else if(this.inPreferredAutoComplete) {
					this.country.setPreferredAutoComplete(chars);
				}
			} else if(inEnabledRecurringPayments) {
				if(inPaymentMethod) {
					enabledRecurringPayments.add(chars);
				}
			}

		} else if(this.inCuisines) {
			success = true;
			// Text is used only inside a ct element; cuisine text outside a ct is accepted but
			// ignored.
			if(this.inKitchen) {
				if(this.inKitchenId) {
					this.kitchen.setKitchenId(chars);
				} else if (this.inSiteCode) {
					if(this.inSubKitchen) {
						if(this.inSubKitchenId) {
							this.subKitchen.setId(chars);
						} else if(this.inKitchenNames) {
							if (super.isUnknownTag) {
								this.kitchen_desc.put(super.unknownTag,chars);
							}
						}
					}
				} else if(this.inImageUrl) {
					this.kitchen.setImageUrl(chars);
				} else if(this.inKitchenNames) {
					if (super.isUnknownTag) {
						this.kitchen_desc.put(super.unknownTag,chars);
					}
				}
			}
		}
		return success;
	}
	
}
