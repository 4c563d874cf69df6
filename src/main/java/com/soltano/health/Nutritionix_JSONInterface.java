/*
 * Runs one food search or one food-item lookup against a remote nutrition web API on a background
 * thread and hands the parsed result back through NutritionixListener. A constructor stores the
 * query and action, onPreExecute shows a progress dialog if one was created, doInBackground builds
 * the request URL for either the "1_1" API or the newer one, reads the JSON reply and fills either
 * searchResultList or nli, and onPostExecute passes that to the listener. Item lookups also read a
 * comma-separated term list from a local file or a bundled asset and use it to flag nutrients and
 * ingredient text as allulose or sugar alcohol.
 */
package com.soltano.health;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.Html;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Integer result of doInBackground is -1 when anything throws and 2 otherwise, and
 * onPostExecute branches on that value.
 */
public class Nutritionix_JSONInterface extends AsyncTask<String, Integer, Integer> {
	private Context context;
	/**
	 * 0 means search, 1 means item by ID and 2 means item by barcode; doInBackground rewrites 2 to
	 * 1 and records the barcode case in isBarcode.
	 */
	private int action;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute after it finishes,
	 * so it is only valid in the callback for a search run.
	 */
	private ArrayList<Nutritionix_ResultList> searchResultList;
	private Nutrition_MyList ml;
	private Nutrition_FoodListItem nli;
	private String query;
	private NutritionixListener responder; 
	private ProgressDialog dialog;
	/**
	 * Number of search hits requested per call; offset is used only in the newer API's search URL.
	 */
	private int count = 50;
	private int offset = 0;
	private boolean isBarcode = false;

	//Responder interface for passing messages back to the calling object
	public interface NutritionixListener {		
		public void NutritionixSuccess(ArrayList<Nutritionix_ResultList> results);
		public void NutritionixResultSuccess(Nutrition_FoodListItem th);
		public void NutritionixFailure(String result);
	}

	/**
	 * @param context
	 * @param responder
	 * @param type : 0=search, 1=get item
	 * @param params
	 */	
	public Nutritionix_JSONInterface(Context context, NutritionixListener responder, int type, String params) {
		// Plain searches from this constructor run without a progress dialog; every other action
		// shows one.
		if (type!=0) //if not a search call
			dialog=new ProgressDialog(context);
		this.query=params;
		this.responder=responder;
		this.context=context;
		this.action=type;
	}

	/**
	 * @param context
	 * @param responder
	 * @param type : 0=search, 1=get item
	 * @param params
	 * @param countPerCall
	 * @param offset
	 */	
	public Nutritionix_JSONInterface(Context context, NutritionixListener responder, int type, String params, int countPerCall, int offset) {
		// Unlike the shorter constructor, this one always creates the dialog, so paged searches
		// also show progress.
		dialog=new ProgressDialog(context);
		this.query=params;
		this.responder=responder;
		this.context=context;
		this.action=type;
		this.offset=offset;
		this.count=countPerCall;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Execute the callback
		if (result==-1) { //error
			// Failures pass an empty message, so listeners cannot tell what went wrong from this
			// string.
			responder.NutritionixFailure("");
		} else {
			// A barcode run has already had action changed from 2 to 1 in doInBackground, so it is
			// reported through NutritionixResultSuccess.
			if (action==0){ 
				responder.NutritionixSuccess(searchResultList);
			}
			else if (action==1){
				responder.NutritionixResultSuccess(nli);
			}
		}
		// Cancelled after the callback so the dialog stays up until the listener has the result.
		if (dialog!=null) dialog.cancel();		
	}

	@Override
	protected void onPreExecute() {
		if (dialog!=null) {
			dialog.setMessage(context.getResources().getString(R.string.server_commDialogNutrition));
			// Not cancelable, so the user cannot dismiss it while the request is still running.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	// get simple text for tandl
	private List<String> getAllulose(){	
		List<String> st = new ArrayList<String>();
		try {		
			File fileTest;
			fileTest = new File(context.getFilesDir().getAbsolutePath() + "/" + AADEHealth.getGlobalActivity().getString(R.string.simpletext_filename_local));
			String result="";
			// A copy in the app's files directory takes precedence over the bundled asset.
			if (!fileTest.exists()) {
				AssetManager am = AADEHealth.getGlobalActivity().getAssets();
				InputStream inputStream = am.open(AADEHealth.getGlobalActivity().getString(R.string.simpletext_filename));

				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Lines are joined without separators, which is harmless for JSON text.
				while ((line = reader.readLine()) != null)	{ sb.append(line); }
				result=sb.toString();
			} else {
				BufferedInputStream readStream = new BufferedInputStream(new FileInputStream(fileTest));
				result=readFile(readStream);
			}

			JSONObject ps = new JSONObject(result);				
			JSONObject p = ps.getJSONObject("payload");				
			JSONArray sx = p.getJSONArray("simpletext");	

			for (int i=0;i<sx.length();i++){
				JSONObject st2 = sx.getJSONObject(i);
				// Only the first entry named "TANDL" is used; later ones are ignored.
				if (st2.getString("name").equals("TANDL")){
					String[] separated = st2.getString("body").split(",");
					st = new ArrayList<String>(Arrays.asList(separated));					
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();	
		}	
		return st;
	}


	@Override
	protected Integer doInBackground(String... arg0) {		
		String result;
		try {	
			// Must run before the URL is built, because both URL builders test action against 0
			// and 1 only.
			if (action==2) { //get by barcode
				isBarcode=true;
				action=1;
			} else isBarcode=false;

			Resources res = AADEHealth.getGlobalActivity().getResources();
			String nv=res.getString(R.string.Nutritionix_Version);
			String url="";	

			// The version string in resources chooses between the "1_1" URL format and response
			// layout and the newer one in the else branch.
			if (nv.equals("1_1")) {

				if (action==0) { //search for food
					// For query "apple pie" with count 50 this yields
					// "/apple+pie?results=0:50&fields=..." plus app ID and key; %2C is an encoded
					// comma separating field names.
					url=res.getString(R.string.Nutritionix_Search) + "/" +
							URLEncoder.encode(query, "UTF-8") +
							"?results=0:" + count + "&" +
							"fields=item_name%2Cbrand_name%2Citem_id%2Cbrand_id%2Cnf_serving_size_qty%2Cnf_serving_size_unit" + //fields to return
							"&appId=" + res.getString(R.string.Nutritionix_AppId) +
							"&appKey=" + res.getString(R.string.Nutritionix_AppKey);
				} 
				else if (action==1) { //get item based on ID. Barcode search is action==2 which signifies itemID is a barcode (UPC)
					// The same endpoint is queried with "upc=" for barcodes and "id=" otherwise,
					// and query is appended without URL encoding.
					url=res.getString(R.string.Nutritionix_GetItem) + "?" + 
							((!isBarcode) ? "id=" : "upc=") +
							query + 
							"&appId=" + res.getString(R.string.Nutritionix_AppId) +
							"&appKey=" + res.getString(R.string.Nutritionix_AppKey);
				}

				//Setup the request
				HttpGet httpget = new HttpGet(res.getString(R.string.Nutritionix_URL_v1) + url);
				HttpParams httpParameters = new BasicHttpParams();
				httpget.setHeader("x-app-key", res.getString(R.string.Nutritionix_AppKey));
				httpget.setHeader("x-app-id", res.getString(R.string.Nutritionix_AppId));
				// Both connecting and waiting for data time out after 5000 ms, and the exception
				// sends the task to the -1 failure path.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity ht = response.getEntity();				
				// Buffers the whole body so it can be read as a stream after the connection has
				// been consumed.
				BufferedHttpEntity buf = new BufferedHttpEntity(ht);
				InputStream is = buf.getContent();

				BufferedReader r = new BufferedReader(new InputStreamReader(is));				
				StringBuilder sb = new StringBuilder();				
				String line = null;

				while ((line = r.readLine()) != null) {
					sb.append(line + "\n");
				}
				result=sb.toString();

				if (action==0) {

					JSONObject ps = new JSONObject(result);
					JSONArray searchResults = ps.getJSONArray("hits");

					searchResultList = new ArrayList<Nutritionix_ResultList>();					
					for(int i = 0; i < searchResults.length(); i++){
						JSONObject nutritionItem = searchResults.getJSONObject(i);
						JSONObject nutritionFields = nutritionItem.getJSONObject("fields");
						String id = nutritionFields.getString("item_id");
						// Item names may contain HTML entities, and fromHtml turns them into plain
						// text for display.
						String title = Html.fromHtml(nutritionFields.getString("item_name")).toString();
						String brand = nutritionFields.getString("brand_name");
						String unit = nutritionFields.getString("nf_serving_size_unit");
						// A missing or non-numeric serving quantity leaves qty at 0, which the
						// next check turns into 1 generic serving.
						double qty = 0;
						try {
							qty = nutritionFields.getDouble("nf_serving_size_qty");
						} catch (Exception e1) {

						} 
						if (qty==0) {
							qty=1;
							unit = context.getResources().getString(R.string.nutrition_serving);
						}
						Nutritionix_ResultList item=new Nutritionix_ResultList(title, brand, "", id, (float) qty, unit);						
						searchResultList.add(item);
					}
				} else { //getItem by ID

					// Loaded before parsing so that every nutrient below can be checked against
					// the term list.
					List<String> allulose = getAllulose();

					nli = new Nutrition_FoodListItem(); 

					JSONObject ps = new JSONObject(result);

					nli.setNutritionixId(ps.getString("item_id"));
					nli.setTitle(ps.getString("item_name"));
					nli.setBrand(ps.getString("brand_name"));
					// This call has no local catch, so a missing serving quantity fails the whole
					// lookup with -1.
					nli.setQuantity((float) ps.getDouble("nf_serving_size_qty"));
					// Servings per container is optional; when it is null, inPack keeps whatever
					// default the item has.
					if (!ps.isNull("nf_servings_per_container")) {
						nli.setInPack(ps.getInt("nf_servings_per_container"));
					}
					nli.setServing(ps.getString("nf_serving_size_unit"));
					if (nli.getQuantity()==0) {
						nli.setQuantity(1);
						nli.setServing(context.getResources().getString(R.string.nutrition_serving));
					}
					
					// These four lists are parallel: index i pairs a response key with its display
					// title, USDA tag and unit, so all must keep the same length and order.
					List<String> nutrients = Arrays.asList(
							"nf_calories",
							"nf_total_fat",
							"nf_saturated_fat",
							"nf_monounsaturated_fat",
							"nf_polyunsaturated_fat",
							"nf_trans_fatty_acid",
							"nf_cholesterol",
							"nf_sodium",
							"nf_total_carbohydrate",
							"nf_dietary_fiber",		
							"nf_sugars",
							"nf_protein",
							"nf_vitamin_a_dv",
							"nf_vitamin_c_dv",
							"nf_calcium_dv",
							"nf_iron_dv",
							"nf_potassium");					
					List<String> nutrientTitles = Arrays.asList(
							"Calories",
							"Total Fat",
							"Saturated Fat",
							"Monounsaturated Fat",
							"Polyunsaturated Fat",
							"Trans Fat",
							"Cholesterol",
							"Sodium",
							"Total Carbohydrate",
							"Dietary Fiber",		
							"Sugars",
							"Protien",
							"Vitamin A",
							"Vitamin C",
							"Calcium",
							"Iron",
							"Potassium");
					
					List<String> usdas = Arrays.asList(
							"ENERC_KCAL",
							"FAT",
							"FASAT",
							"FAMS",
							"FAPU",
							"FATRN",
							"CHOLE",
							"NA",
							"CHOCDF",
							"FIBTG",		
							"SUGAR",
							"PROCNT",
							"VITA_IU",
							"VITC",
							"CA",
							"FE",
							"K");
					
					List<String> units = Arrays.asList(
							"kcal",
							"g",
							"g",
							"g",
							"g",
							"g",
							"mg",
							"mg",
							"g",
							"g",		
							"g",
							"g",
							"%",
							"%",
							"%",
							"%",
							"mg");
											

					//load v 1.1 jsonobjects
					for (int i=0;i<nutrients.size(); i++) {
						// Key for nutrient i; the title, tag and unit for the same index describe
						// it.
						String cn=nutrients.get(i);
						// -1 marks "not present", so that nutrient is left out of the item.
						int val=-1;

						// These six keys are treated as 0 when missing or null, so they always
						// appear on the item.
						if ((cn=="nf_calories") || (cn=="nf_total_fat") || (cn=="nf_total_carbohydrate") || (cn=="nf_protein") || (cn=="nf_sodium") || (cn=="nf_cholesterol")) { //fix for data missing as null instead of 0
							try {
								val = ps.getInt(cn);
							} catch (JSONException e) {
								val = 0;
							}
						} else {
							// Other nutrients are skipped when null, but a non-numeric value
							// throws to the outer catch and fails the whole lookup; getInt
							// truncates fractions, so 12.9 becomes 12.
							if (!ps.isNull(cn)) val = ps.getInt(cn);
						}


						if (val>-1) {
							Nutrition_NutrientListItem nn=new Nutrition_NutrientListItem();
							nn.setTitle(nutrientTitles.get(i));
							nn.setValue(val);
							nn.setUnit(units.get(i));
							String usda=usdas.get(i);
							// The sort order below puts the main twelve nutrients first at 0 to
							// 11, sends all others to 999, and the ingredient statement gets 1000
							// so it sorts last.
							nn.setUsda(usda);

							//set sort order for main 12 and allulose/sugar alcohol
							if (usda.equals("ENERC_KCAL")) nn.setSort(0);
							else if (usda.equals("CHOCDF")) nn.setSort(1);
							else if (usda.equals("FIBTG")) nn.setSort(2);
							else if (usda.equals("SUGAR")) nn.setSort(3);
							else if (usda.equals("NA")) nn.setSort(4);
							else if (usda.equals("FAT")) nn.setSort(5);
							else if (usda.equals("FATRN")) nn.setSort(6);
							else if (usda.equals("FASAT")) nn.setSort(7);
							else if (usda.equals("FAMS")) nn.setSort(8);
							else if (usda.equals("FAPU")) nn.setSort(9);
							else if (usda.equals("PROCNT")) nn.setSort(10);
							else if (usda.equals("CHOLE")) nn.setSort(11);
							else nn.setSort(999);

							if (usda.equals("TANDL")) nn.setAllulose(nn.getValue());

							//if found in simple text list mark as allulose/sugar alcohol
							for (String a:allulose){
								// Matches when the lower-cased title contains the trimmed term or
								// the USDA tag equals it; the term " Sugars" matches the title
								// "Sugars".
								if ((nn.getTitle().toLowerCase().indexOf(a.trim().toLowerCase())>-1) || (usda.equals(a.trim()))){
									// Each matching nutrient overwrites the item's allulose
									// amount, so the last match in list order wins.
									nli.setAllulose(nn.getValue());
									nn.setAllulose(nn.getValue());
									break;
								}	
							}

							nli.addNutrient(nn);
						}

					}	

					//read v1.1 ingredient statement
					if (!ps.isNull("nf_ingredient_statement")) {
						// The ingredient statement is stored as a pseudo-nutrient tagged "INGRED"
						// so it travels in the same list as the nutrients.
						if (!ps.getString("nf_ingredient_statement").equals("")) {
							Nutrition_NutrientListItem nn=new Nutrition_NutrientListItem();
							nn.setTitle(ps.getString("nf_ingredient_statement"));
							nn.setSort(1000);
							nn.setUsda("INGRED");
							nli.addNutrient(nn);

							//once we have parsed out the ingredient list see if we have any with allulose/sugar alcohol
							for (String a:allulose){
								// Here only a substring of the ingredient text is tested, since
								// this entry has no USDA tag to compare.
								if (nn.getTitle().toLowerCase().indexOf(a.trim().toLowerCase())>-1) {
									// An amount found in the nutrients is kept.
									if (nli.getAllulose()==0) nli.setAllulose(nn.getValue());
									// 1 marks the ingredient entry as containing a listed term
									// rather than giving an amount.
									nn.setAllulose(1);
									break;
								}
							}
						}
					}

				}

			} else { // api v2

				if (action==0) { //search for food
					// With count 50, offset 0 and query "apple pie" this gives
					// "?limit=50&offset=0&q=apple+pie".
					url=res.getString(R.string.Nutritionix_Search) + "?limit=" + count + "&offset=" + offset + "&q=" + URLEncoder.encode(query, "UTF-8");
				} 
				else if (action==1) { //get item based on ID
					// The query is used as a raw path segment with no encoding, whether or not the
					// run is a barcode lookup.
					url=res.getString(R.string.Nutritionix_GetItem) + "/" + query;
				}

				//Setup the request
				HttpGet httpget = new HttpGet(res.getString(R.string.Nutritionix_URL) + url);
				HttpParams httpParameters = new BasicHttpParams();
				httpget.setHeader("x-app-key", res.getString(R.string.Nutritionix_AppKey));
				httpget.setHeader("x-app-id", res.getString(R.string.Nutritionix_AppId));
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity ht = response.getEntity();				
				BufferedHttpEntity buf = new BufferedHttpEntity(ht);
				InputStream is = buf.getContent();

				BufferedReader r = new BufferedReader(new InputStreamReader(is));				
				StringBuilder sb = new StringBuilder();				
				String line = null;

				while ((line = r.readLine()) != null) {
					sb.append(line + "\n");
				}
				result=sb.toString();

				if (action==0) {
					JSONObject ps = new JSONObject(result);

					//load food list
					JSONArray searchResults = ps.getJSONArray("results");

					searchResultList = new ArrayList<Nutritionix_ResultList>();					
					for(int i = 0; i < searchResults.length(); i++){
						JSONObject nutritionItem = searchResults.getJSONObject(i);
						// In this API the ID used for later lookups comes from "resource_id".
						String id = nutritionItem.getString("resource_id");
						String title = Html.fromHtml(nutritionItem.getString("item_name")).toString();
						String brand = nutritionItem.getString("brand_name");
						String unit = nutritionItem.getString("serving_uom");
						double qty = 0;
						try {
							qty = nutritionItem.getDouble("serving_qty");
						} catch (Exception e1) {

						} 
						if (qty==0) {
							qty=1;
							unit = context.getResources().getString(R.string.nutrition_serving);
						}
						// No fallback exists here, so a hit without "thumbnail" throws and fails
						// the whole search.
						String icon = nutritionItem.getString("thumbnail");

						Nutritionix_ResultList item=new Nutritionix_ResultList(title, brand, icon, id, (float) qty, unit);						
						searchResultList.add(item);
					}
				} else if (action==1) { //getItem by ID

					List<String> allulose = getAllulose();

					nli = new Nutrition_FoodListItem(); 

					JSONObject ps = new JSONObject(result);

					JSONObject brand = ps.getJSONObject("brand");
					JSONObject label = ps.getJSONObject("label");
					JSONObject serving = label.getJSONObject("serving");
					// Unlike the "1_1" branch, nutrient names, units and tags come from the
					// response itself rather than from fixed lists.
					JSONArray nutrients = label.getJSONArray("nutrients");

					nli.setNutritionixId(ps.getString("id"));
					nli.setTitle(ps.getString("name"));
					nli.setBrand(brand.getString("name"));
					nli.setQuantity((float) serving.getDouble("qty"));
					if (!serving.isNull("per_container")) {
						nli.setInPack(serving.getInt("per_container"));
					}
					nli.setServing(serving.getString("uom"));
					if (nli.getQuantity()==0) {
						nli.setQuantity(1);
						nli.setServing(context.getResources().getString(R.string.nutrition_serving));
					}

					//load nutrient list
					for(int i = 0; i < nutrients.length(); i++){
						JSONObject nutritionItem = nutrients.getJSONObject(i);
						String usda;
						try {
							// The per-item catch drops only this nutrient when its tag, value,
							// name, unit or ID cannot be read, and the rest of the list is kept.
							usda=nutritionItem.getString("usda_tag");
							int val;

							//catch missing certain required vitamins/minerals and set them to 0
							if ((usda.equals("ENERC_KCAL")) || (usda.equals("CHOCDF")) || (usda.equals("NA")) || (usda.equals("FAT")) || (usda.equals("PROCNT")) || (usda.equals("CHOLE"))) {
								try {
									val = nutritionItem.getInt("value");
								} catch (JSONException e) {
									val = 0;
								}
							} else {
								val = nutritionItem.getInt("value");
							}

							Nutrition_NutrientListItem nn=new Nutrition_NutrientListItem();
							nn.setTitle(nutritionItem.getString("name"));
							nn.setValue(val);
							nn.setUnit(nutritionItem.getString("unit"));
							nn.setUsda(usda);

							//set sort order for main 12 and allulose/sugar alcohol
							if (usda.equals("ENERC_KCAL")) nn.setSort(0);
							else if (usda.equals("CHOCDF")) nn.setSort(1);
							else if (usda.equals("FIBTG")) nn.setSort(2);
							else if (usda.equals("SUGAR")) nn.setSort(3);
							else if (usda.equals("NA")) nn.setSort(4);
							else if (usda.equals("FAT")) nn.setSort(5);
							else if (usda.equals("FATRN")) nn.setSort(6);
							else if (usda.equals("FASAT")) nn.setSort(7);
							else if (usda.equals("FAMS")) nn.setSort(8);
							else if (usda.equals("FAPU")) nn.setSort(9);
							else if (usda.equals("PROCNT")) nn.setSort(10);
							else if (usda.equals("CHOLE")) nn.setSort(11);
							else nn.setSort(999);

							if (usda.equals("TANDL")) nn.setAllulose(nn.getValue());

							//if found in simple text list mark as allulose/sugar alcohol
							for (String a:allulose){
								if ((nn.getTitle().toLowerCase().indexOf(a.trim().toLowerCase())>-1) || (usda.equals(a.trim()))){
									nli.setAllulose(nn.getValue());
									nn.setAllulose(nn.getValue());
									break;
								}	
							}

							// Read after the allulose match, so a nutrient without "attr_id" is
							// dropped even though it may already have set the item's allulose
							// amount.
							nn.setId(nutritionItem.getInt("attr_id"));

							nli.addNutrient(nn);

						} catch (JSONException e) {							
						}
					}

					//read ingredient statement
					if (!ps.isNull("ingredient_statement")) {
						if (!ps.getString("ingredient_statement").equals("")) {
							Nutrition_NutrientListItem nn=new Nutrition_NutrientListItem();
							nn.setTitle(ps.getString("ingredient_statement"));
							nn.setSort(1000);
							nn.setUsda("INGRED");
							nli.addNutrient(nn);

							//once we have parsed out the ingredient list see if we have any with allulose/sugar alcohol
							for (String a:allulose){
								if (nn.getTitle().toLowerCase().indexOf(a.trim().toLowerCase())>-1) {
									// An amount found in the nutrients is kept.
									if (nli.getAllulose()==0) nli.setAllulose(nn.getValue());
									nn.setAllulose(1);
									break;
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();	
			// Every failure in either API branch, including network, HTTP body and JSON errors,
			// ends up here.
			return -1;
		}
		// 2 is the only success value; onPostExecute only tests for -1.
		return 2;
	}

	// Read the file as text
	private String readFile(BufferedInputStream is) {			
		StringBuilder sb;
		String line;
		String result = null;

		try {

			BufferedReader r = new BufferedReader(new InputStreamReader(is,"UTF-8"));				
			sb = new StringBuilder();				
			line = null;

			while ((line = r.readLine()) != null) {
				sb.append(line + "\n");
			}

			result=sb.toString();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

}
