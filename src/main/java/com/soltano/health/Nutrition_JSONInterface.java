/*
 * Runs one nutrition server request per task instance, chosen by the action code that each
 * constructor sets along with the one listener that will hear the result. doInBackground
 * dispatches on that code. Most actions build a URL or JSON body from the constructor's fields and
 * pass it to a Core_HTTP call, and that call's responder, one of the anonymous HTTPResponder
 * fields here, parses the reply and calls the listener. Adding or removing a day entry with no
 * group (actions 2 and 3) and logging a group to a day (action 13) instead post synchronously with
 * an HTTP client and return a result code, which onPostExecute turns into listener calls. Two
 * responders chain a second request on success: storing or removing a food in a group reloads that
 * group, and removing a group reloads the group list. The progress dialog is shown in onPreExecute
 * and closed by the responder or onPostExecute step that finishes the action.
 */
package com.soltano.health;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String parameters are never read by doInBackground. The Integer result is the direct-post
 * code that onPostExecute reads: 2 stored, 4 a 403, 3 an unresolved host, -1 any other failure.
 * Actions sent through Core_HTTP return 2 or are left at -1.
 */
public class Nutrition_JSONInterface extends AsyncTask<String,Integer,Integer> {

	private   Context			context;
	/**
	 * Selects the request in doInBackground, and responders and onPostExecute read it again to
	 * choose which listener call to make.
	 */
	private   int				action 		     =   0;			//	What to do on server
	/**
	 * Sent as mealtype for day entries and for the overview query; the overview constructor fills
	 * it from its mealtype argument.
	 */
	private   int              	mealGroup        =   0;			// 	Which meal group to view/store?
	/**
	 * Server unid used by removals and single-record reads. httpGetResponderAddToGroup overwrites
	 * it with the group to reload before calling _getNutritionGroup.
	 */
	private   int				itemId           =   0;			//	Unique item id
	private   int               groupType        =   0;         //  Meal group type
	private   int               groupStatus      =   0;         //  Meal group status
	/**
	 * Sent unchanged as pageSize and pageNo by _getNutritionGroups. Every constructor except the
	 * paged-list one leaves them at 20 and 0, and the reload after a group removal uses those
	 * values.
	 */
	private   int	            pageSize         =   20;        //  Pagination
	private   int               pageNo           =   0;         //  Pagination
	private   int               timeInterval     =   0;         //  Overview time interval
	/**
	 * Sent as mealdate on posts and appended as the date query for the day read, as given.
	 */
	private   String            date;
	/**
	 * Food being added. Its nutrient values are reset to one portion before posting, and on the
	 * direct path it receives the server unid as its id.
	 */
	private   Nutrition_FoodListItem item          =   null;
	/**
	 * Meal group being stored, logged or reloaded. The store and log paths write the reply's unid
	 * into its id, and httpGetResponderAddToGroup reloads by that id when a group is held.
	 */
	private   Nutrition_GroupListItem group 	   =   null;
	/**
	 * Created on the first day read and cleared on later ones, so the list handed to
	 * myNutritionSuccess is this field's own object.
	 */
	private   ArrayList<Nutrition_FoodListItem> foodList = null;
	/**
	 * Totals object built fresh by the day and overview responders and passed to their listeners.
	 */
	private   Nutrition_MyList ml                  =   null;

	/**
	 * Only the listener matching the chosen constructor is set and the rest stay null. Each
	 * responder assumes the listener for its own action is present, so an action must run with the
	 * listener its constructor takes.
	 */
	private   myNutritionListener               nutritionListener;
	private   myMealsTotalListener              mealsTotalListener;
	private   myMealsListener                   mealsListener;
	private   myMealListener                    mealListener;
	private   myStatsListener                   statsListener;
	private   myNutritionItemListener           itemListener;
	private   myNutritionOverviewListener		overviewListener;
	/**
	 * Created by every constructor except the stats one; it is cancelled by the responder or
	 * onPostExecute step that ends the action.
	 */
	private   ProgressDialog dialog;

	// my meals total listener interface (application callback)
	public interface  myMealsTotalListener {
		void myMealsSuccess(int total);					//  return to host method if action was successful
		void myMealsSuccessFailure(String Message);     //  return to host method if action failed
		/**
		 * Called when the total request is refused with HTTP 403 in either status value Core_HTTP
		 * reports.
		 */
		void myMealsSuccessFailure403();
	}
	// my meals listener interface (application callback)
	public interface  myMealsListener {
		void myMealsSuccess(ArrayList<Nutrition_GroupListItem> group, int total);	//  return to host method if action was successful
		void myMealsSuccessFailure(String Message);     //  return to host method if action failed    
		/**
		 * Called on a 403 from the page read, including the reload after a group removal.
		 */
		void myMealsSuccessFailure403();
	}
	// my meal listener interface (application callback)
    public interface  myMealListener {
    	void myMealSuccess(Nutrition_GroupListItem group);					//  return to host method if action was successful
        void myMealSuccessDeleteSuccess();                                  //  returned to host after deleting meal and if you need to do something
        void myMealSuccessFailure(String Message);                          //  return to host method if action failed
        /**
         * Called on a 403 from a group read or store, or when a food with no group posted by a
         * meal listener gets result code 4.
         */
        void myMealSuccessFailure403();
        
      }
    // my stats listener interface (application callback)
    public interface  myStatsListener {
    	void myStatsSuccess(int meals, int recipes);					//  return to host method if action was successful
        void myStatsSuccessFailure(String Message);                          //  return to host method if action failed
        /**
         * Called on a 403 from the stats read.
         */
        void myStatsSuccessFailure403();
      }
    // my nutrition item interface (application callback)
    public interface  myNutritionItemListener {
    	void myNutritionItemSuccess(Nutrition_FoodListItem item);		//  return to host method if action was successful
        void myNutritionItemDeleteSuccess();                                  //  returned to host after deleting meal and if you need to do something
        void myNutritionItemFailure(String Message);                          //  return to host method if action failed
        /**
         * Called when a direct post by action 2, 3 or 13 returns code 4.
         */
        void myNutritionItemFailure403();
      }
 
	// my nutrition list listener interface (application callback)
    public interface  myNutritionListener {
    	void myNutritionSuccess(Nutrition_MyList ml, ArrayList<Nutrition_FoodListItem> nutritionItems);		//  return to host method if action was successful
        void myNutritionFailure(String Message);                          //  return to host method if action failed
        /**
         * Called for a 403 status or an rc of 2 from the day read.
         */
        void myNutritionFailure403();
      }
	
	// my nutrition overview item interface (application callback)
    public interface  myNutritionOverviewListener {
    	void myNutritionOverviewSuccess(Nutrition_MyList overview);		//  return to host method if action was successful
        void myNutritionOverviewFailure(String Message);                          //  return to host method if action failed
        /**
         * Called for a 403 status or an rc of 2 from the overview read; other overview failures
         * reach no listener.
         */
        void myNutritionOverviewFailure403();
      }
    /**
     * Action 12 reads the meals and recipes counts. No dialog is made, so onPreExecute shows
     * nothing and the stats responder's dialog checks skip.
     */
    public Nutrition_JSONInterface (Context c, myStatsListener ml) {    
    	statsListener     =   ml;
    	context            =    c;
    	action             =   12;
    }
	/**
	 * Action 0 reads the totals and entries for date through httpGetResponderMyNutrition.
	 */
	public Nutrition_JSONInterface (Context c, myNutritionListener ml, String date) {    
		dialog             =    new ProgressDialog(c);
		this.date          =    date;
		nutritionListener  =    ml;
		context            =    c;
		action             =    0;
	}
	/**
	 * Action 4 reads the nutrient overview over timeInterval, filtered by the mealtype stored in
	 * mealGroup.
	 */
	public Nutrition_JSONInterface (Context c, myNutritionOverviewListener ml, int timeInterval, int mealtype) {    
		dialog             =    new ProgressDialog(c);
		this.timeInterval  =    timeInterval;
		this.mealGroup     =    mealtype;
		overviewListener   =    ml;
		context            =    c;
		action             =    4;
	}
	/**
	 * Action 14 reads only the number of groups of this type and status; it asks for a one-row
	 * page and reads payload total.
	 */
	public Nutrition_JSONInterface (Context c, myMealsTotalListener ml, int groupType, int groupStatus) {    
		dialog             =    new ProgressDialog(c);
		mealsTotalListener =    ml;
		context            =    c;
		action             =    14;
		this.groupType     =    groupType;
		this.groupStatus   =    groupStatus;
	}
	/**
	 * Action 6 reads one page of groups. Type 1 with status 1 makes the responder mark each
	 * returned group as community.
	 */
	public Nutrition_JSONInterface (Context c, myMealsListener ml, int groupType, int groupStatus, int pageSize, int pageNo) {    
		dialog             =    new ProgressDialog(c);
		mealsListener      =    ml;
		context            =    c;
		action             =    6;
		this.groupType     =    groupType;
		this.groupStatus   =    groupStatus;
		this.pageSize      =    pageSize;
		this.pageNo        =    pageNo;
	}
	
	/**
	 * Action 10 removes group item and, on success, reloads the list for this type and status.
	 * pageSize and pageNo stay at their defaults of 20 and 0 for that reload.
	 */
	public Nutrition_JSONInterface (Context c, myMealsListener ml, int item, int groupType, int groupStatus) {    
		dialog            =     new ProgressDialog(c);
		this.itemId       =     item;
		mealsListener     =    ml;
		context           =    c;
		action            =    10;
		this.groupType    =    groupType;
		this.groupStatus  =    groupStatus;

	}

	/**
	 * Action 11 reads the food with unid item and reports it through myNutritionItemSuccess from
	 * httpGetResponderItem.
	 */
	public Nutrition_JSONInterface (Context c, myNutritionItemListener ml, int item) {    
		dialog            =     new ProgressDialog(c);
		this.itemId      =     item;
		itemListener      =    ml;
		context            =    c;
		action             =   11;
	}
	/**
	 * Action 3 removes the day entry with unid item. x only tells this overload apart. item stays
	 * null, so doInBackground takes the direct post and onPostExecute reports
	 * myNutritionItemDeleteSuccess on code 2.
	 */
	public Nutrition_JSONInterface (Context c, myNutritionItemListener ml, int item, boolean x) {    
		dialog            =     new ProgressDialog(c);
		this.itemId      =     item;
		itemListener      =    ml;
		context            =    c;
		action             =   3;
	}
	/**
	 * Action 2 for an item listener. A food with nutrition group 0 is posted directly as a day
	 * entry; otherwise it is stored in its group. That grouped path returns 2 at once, so
	 * onPostExecute reports success with item without waiting for the server reply.
	 */
	public Nutrition_JSONInterface (Context c, myNutritionItemListener ml, Nutrition_FoodListItem item, int mealGroup, String date) {    
		dialog            =     new ProgressDialog(c);
		this.item         =     item;
		itemListener      =    ml;
		context           =     c;
		this.mealGroup    =     mealGroup;        
		action            =    2;
		this.date         =     date;
	}
	/**
	 * Action 13 logs group on date under mealGroup as one day entry through _addGroupToUser.
	 */
	public Nutrition_JSONInterface (Context c, myNutritionItemListener ml, Nutrition_GroupListItem group, int mealGroup, String date) {    
		dialog            =     new ProgressDialog(c);
		itemListener      =    ml;
		context           =     c;
		this.group        =     group;   
		this.mealGroup    =     mealGroup;
		action            =    13;
		this.date         =     date;
	}
	/**
	 * Action 2 for a meal listener, posted the same way as the item-listener overload. group may
	 * be null, in which case the reload after a grouped food uses the food's own nutrition group.
	 */
	public Nutrition_JSONInterface (Context c, myMealListener l, Nutrition_FoodListItem item, Nutrition_GroupListItem group, int mealGroup, String date) {    
		dialog            =     new ProgressDialog(c);
		this.item         =     item;
		mealListener      =    l;
		context           =     c;
		this.mealGroup    =     mealGroup;      
		action            =    2;
		this.date         =     date;
		this.group        =     group; //  Group item on the fly
	}

	/**
	 * Action 5 creates or updates group. The responder writes the reply's unid into group and
	 * returns it through myMealSuccess.
	 */
	public Nutrition_JSONInterface (Context c, myMealListener ml, Nutrition_GroupListItem group) {    
		dialog            =     new ProgressDialog(c);
		mealListener      =    ml;
		context           =     c;
		action            =     5;
		this.group        =     group;
	}
	/**
	 * Action 9 removes food item from group and then reloads group by its id.
	 */
	public Nutrition_JSONInterface (Context c, myMealListener ml, Nutrition_GroupListItem group, int item) {    
		dialog            =     new ProgressDialog(c);
		this.itemId       =     item;
		mealListener      =    ml;
		context            =     c;
		action             =     9;
		this.group        =     group;
	}

	/**
	 * Action 7 reads one group with its foods by unid.
	 */
	public Nutrition_JSONInterface (Context c, myMealListener nutritionListener, int unid) {    
		dialog            =    new ProgressDialog(c);
		mealListener      =    nutritionListener;
		context            =    c;
		action             =    7;
		this.itemId        =    unid;
	}
	
	//  after a food item was added to / removed from a group, reload the group
	protected Core_HTTP.HTTPResponder httpGetResponderAddToGroup = new Core_HTTP.HTTPResponder() {

		// Picks the group to reload: the held group's id when one is set, else the food's own
		// nutrition group. _getNutritionGroup then reads it, and the dialog stays open until
		// httpGetResponderGroupItem closes it.
		public void Success(final String response, int responseCode, int rc) {

			if(group != null) {
				itemId = group.getId();
			} else {
				itemId = item.getNutritionGroup();
			}
			_getNutritionGroup();

		}
		public void Failure(final String response, int responseCode, int rc) {

			// Only the dialog is closed; no listener hears of a failed store or removal.
			if(dialog != null) dialog.cancel();
		}
	};
	//  read a single food item
	protected Core_HTTP.HTTPResponder httpGetResponderItem = new Core_HTTP.HTTPResponder() {

		// Parses payload.nutritionfood into one food. Nutrients are matched by each element's
		// index field, not by array position, so their order in the reply does not matter and an
		// unknown index is skipped.
		public void Success(final String response, int responseCode, int rc) {

			JSONObject jObject;
			try {            
				jObject   =   new JSONObject(response);
				JSONObject payload 	               = jObject.getJSONObject("payload");
				JSONObject nutritionItem           = payload.getJSONObject("nutritionfood");

				int unid                  =  nutritionItem.getInt("unid");
				String nutritionixid      =  nutritionItem.getString("nutritionixunid");
				int source                =  nutritionItem.getInt("nutritionsource");
				int nutritionGroup        =  nutritionItem.getInt("nutritiongroupunid");
				String name               =  nutritionItem.getString("name");
				int unitServing           =  nutritionItem.getInt("unitservingnumber");
				String portionType        =  nutritionItem.getString("portiontype");
				JSONArray nutrition       =  nutritionItem.getJSONArray("nutrition"); 

				// Add new Nutrition item object to list
				Nutrition_FoodListItem item    =   new Nutrition_FoodListItem(unid, 0,1, nutritionixid, name, unitServing, portionType);

				item.setQuantity(nutritionItem.getInt("portionquantity"));
				item.setSource(source);       
				item.setNutritionGroup(nutritionGroup);

				for(int g=0;g<nutrition.length();g++) {
					JSONObject nutritionDetails = nutrition.getJSONObject(g);

					if(nutritionDetails.getInt("index")==0) {
						item.setCalories(nutrition.getJSONObject(g).getInt("value"));
						item.setCalories_rda(nutrition.getJSONObject(g).getInt("percentage"));
					} else if(nutritionDetails.getInt("index")==1) { // carbs    
						item.setCarbs(nutrition.getJSONObject(g).getInt("value"));
						item.setCarbs_rda(nutrition.getJSONObject(g).getInt("percentage"));
					} else if(nutritionDetails.getInt("index")==2) { // Sodium    
						// Sodium alone is read as a double and narrowed to float; the other
						// nutrient values and every percentage are read as ints.
						item.setSodium((float)nutrition.getJSONObject(g).getDouble("value"));
						item.setSodium_rda(nutrition.getJSONObject(g).getInt("percentage"));
					} else if(nutritionDetails.getInt("index")==3) { // fat    
						item.setFat(nutrition.getJSONObject(g).getInt("value"));
						item.setFat_rda(nutrition.getJSONObject(g).getInt("percentage"));
					}                
				}
				if(dialog != null) dialog.cancel();
				itemListener.myNutritionItemSuccess(item);
			} catch (Exception e) {
				e.printStackTrace();
				if(dialog != null) dialog.cancel();
				itemListener.myNutritionItemFailure("");
			}
		}
		// Only the dialog is closed; itemListener hears nothing on a transport failure.
		public void Failure(final String response, int responseCode, int rc) {

			if(dialog != null) dialog.cancel();
		}
	};

	//  read a single meal group with its food items
	protected Core_HTTP.HTTPResponder httpGetResponderGroupItem = new Core_HTTP.HTTPResponder() {

		public void Success(final String response, int responseCode, int rc) {
			JSONObject jObject;
			try {            
				jObject   =   new JSONObject(response);
				JSONObject payload 	               = jObject.getJSONObject("payload");
				// payload is fetched before errorCode is checked, so a reply with no payload goes
				// to the catch below even when it carries an error code.
				int errorCode = jObject.getInt("errorCode");

				// A positive errorCode reports failure. The dialog is closed after the branch for
				// both outcomes.
				if(errorCode > 0) {
					mealListener.myMealSuccessFailure("");                
				} else {
					JSONObject nutritionGroup            = payload.getJSONObject("nutritiongroup");

					Nutrition_GroupListItem item         = new Nutrition_GroupListItem(nutritionGroup.getString("name"), nutritionGroup.getInt("unid"), nutritionGroup.getInt("nutritiongrouptype"), nutritionGroup.getInt("servingquantity"),
							nutritionGroup.getString("notes"), nutritionGroup.getInt("status"));

					// Unlike the single-food reader, group nutrients are taken by array position:
					// element 0 calories, 1 carbs, 2 sodium, 3 fat. The reply must hold at least
					// four entries in that order, or the catch reports failure.
					JSONArray nutrition                  = nutritionGroup.getJSONArray("nutrition");
					item.setCalories(nutrition.getJSONObject(0).getInt("value") );
					item.setCarbs   (nutrition.getJSONObject(1).getInt("value") );
					item.setSodium  ((float)nutrition.getJSONObject(2).getDouble("value") );
					item.setFat     (nutrition.getJSONObject(3).getInt("value")  );
					item.setCalories_rda( nutrition.getJSONObject(0).getInt("percentage") );
					item.setCarbs_rda   ( nutrition.getJSONObject(1).getInt("percentage") );
					item.setSodium_rda  ( nutrition.getJSONObject(2).getInt("percentage") );
					item.setFat_rda     ( nutrition.getJSONObject(3).getInt("percentage")  );          

					// Foods come from the top-level payload.nutritionfood array, not from inside
					// the group object. Each passes portionquantity and unitservingnumber as
					// floats.
					JSONArray nutritionfood                = payload.getJSONArray("nutritionfood");
					for(int z=0;z<nutritionfood.length();z++) {         
						JSONObject food             = nutritionfood.getJSONObject(z);               
						Nutrition_FoodListItem f     = new Nutrition_FoodListItem(food.getInt("unid"), 0, (float)food.getDouble("portionquantity"), food.getString("nutritionixunid"), food.getString("name"), (float)food.getDouble("unitservingnumber"), food.getString("portiontype"));                                         
						item.addNutrient(f);  
					}           
					if(mealListener != null) mealListener.myMealSuccess(item);
				}
				if(dialog != null) dialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
				if(dialog != null) dialog.cancel();
				if(mealListener != null) mealListener.myMealSuccessFailure("");
				return;
			}
		}
		public void Failure(final String response, int responseCode, int rc) {

			if(dialog != null) dialog.cancel();
            // Only a 403 reaches the listener; other failures just close the dialog.
            if(rc==403 || responseCode==403)    mealListener.myMealSuccessFailure403();
		}
	};

	//  read a page of meal groups
	protected Core_HTTP.HTTPResponder httpGetResponderGroups = new Core_HTTP.HTTPResponder() {

		public void Success(final String response, int responseCode, int rc) {

			JSONObject jObject;
			try {            
				// Every group of the page is built first, then the whole list goes to the listener
				// along with payload total.
				ArrayList<Nutrition_GroupListItem> group	       	= new ArrayList<Nutrition_GroupListItem>();
				jObject   =   new JSONObject(response);
				JSONObject payload 	               = jObject.getJSONObject("payload");

				JSONArray nutritiongroup         = payload.getJSONArray("nutritiongroup");                
				int tox  =   payload.getInt("total");

				for(int z=0;z<nutritiongroup.length();z++) {
					JSONObject nutritionItm    =  nutritiongroup.getJSONObject(z);
					Nutrition_GroupListItem item    =  new Nutrition_GroupListItem(nutritionItm.getString("name"), nutritionItm.getInt("unid"), nutritionItm.getInt("nutritiongrouptype"), nutritionItm.getInt("servingquantity"), nutritionItm.getString("notes")
							, nutritionItm.getInt("status"));

					JSONArray nutrition              = nutritionItm.getJSONArray("nutrition");

					item.setCalories(nutrition.getJSONObject(0).getInt("value") );
					item.setCarbs  (nutrition.getJSONObject(1).getInt("value") );
					item.setSodium ((float)nutrition.getJSONObject(2).getDouble("value") );
					item.setFat    (nutrition.getJSONObject(3).getInt("value")  );
					item.setCalories_rda( nutrition.getJSONObject(0).getInt("percentage") );
					item.setCarbs_rda   ( nutrition.getJSONObject(1).getInt("percentage") );
					item.setSodium_rda  ( nutrition.getJSONObject(2).getInt("percentage") );
					item.setFat_rda     ( nutrition.getJSONObject(3).getInt("percentage")  );

					// Marking depends on the request's type and status, not on any field of the
					// group. For example, type 1 and status 1 marks each group as community, while
					// type 1 with status 0 marks none.
					if(groupType == 1 && groupStatus == 1) item.setCommunity(true);
					group.add(item);
				}  
				if(dialog != null) dialog.cancel();
				mealsListener.myMealsSuccess(group, tox);            
			} catch (JSONException e) {
				e.printStackTrace();
				if(dialog != null) dialog.cancel();
				mealsListener.myMealsSuccessFailure("");
			}
		}
		public void Failure(final String response, int responseCode, int rc) {

			if(dialog != null) dialog.cancel();  
            if(rc==403 || responseCode==403) if(mealsListener != null)  mealsListener.myMealsSuccessFailure403();
		}
	};
	
	//  read the total number of meal groups
		protected Core_HTTP.HTTPResponder httpGetResponderGroupsTotal = new Core_HTTP.HTTPResponder() {

			// Reads only payload total. The request asked for a page of size 1, so any group rows
			// in the reply are ignored.
			public void Success(final String response, int responseCode, int rc) {
				JSONObject jObject;
				try {            
					jObject   =   new JSONObject(response);
					JSONObject payload 	            = jObject.getJSONObject("payload");
					int tox                         =   payload.getInt("total");
					
					if(dialog != null) dialog.cancel();  
					mealsTotalListener.myMealsSuccess(tox);
					   
				} catch (JSONException e) {
					if(dialog != null) dialog.cancel(); 
					e.printStackTrace();
					mealsTotalListener.myMealsSuccessFailure("");
				}
			}
			public void Failure(final String response, int responseCode, int rc) {

				if(dialog != null) dialog.cancel();  
	            if(rc==403 || responseCode==403) if(mealsTotalListener != null)  mealsTotalListener.myMealsSuccessFailure403();
			}
		};
	
		//  Get stats
		protected Core_HTTP.HTTPResponder httpGetResponderStats = new Core_HTTP.HTTPResponder() {

			// Passes the meals and recipes counts from payload in that order.
			public void Success(final String response, int responseCode, int rc) {
				JSONObject jObject;
				try {            
					jObject   =   new JSONObject(response);
					JSONObject payload 	            = jObject.getJSONObject("payload");
					int meals                       =   payload.getInt("meals");
					int recipes                     =   payload.getInt("recipes");

					if(dialog != null) dialog.cancel();  
					statsListener.myStatsSuccess(meals, recipes);

				} catch (JSONException e) {
					e.printStackTrace();
					statsListener.myStatsSuccessFailure("");
				}
			}
			public void Failure(final String response, int responseCode, int rc) {

				if(dialog != null) dialog.cancel();  

	            if(rc==403 || responseCode==403) if(statsListener != null)  statsListener.myStatsSuccessFailure403();
			}
		};

	//  after removing a meal group, reload the group list
	protected Core_HTTP.HTTPResponder httpGetResponderRemoveGroups = new Core_HTTP.HTTPResponder() {

		// A successful removal is followed by a fresh list read with the task's groupType,
		// groupStatus, pageSize and pageNo, reported through httpGetResponderGroups to
		// mealsListener. The dialog stays open until that read finishes.
		public void Success(final String response, int responseCode, int rc) {

			_getNutritionGroups();
		}
		public void Failure(final String response, int responseCode, int rc) {

			if(dialog != null) dialog.cancel();
            if(rc==403 || responseCode==403)  mealsListener.myMealsSuccessFailure403();                        
		}
	};
	//  store a meal group
	protected Core_HTTP.HTTPResponder httpGetResponderGroup = new Core_HTTP.HTTPResponder() {

		// The listener receives the same group object the constructor was given, changed in place
		// to carry the reply's unid.
		public void Success(final String response, int responseCode, int rc) {
			JSONObject jObject;

			try {            
				jObject   =   new JSONObject(response);
				JSONObject payload 	            = jObject.getJSONObject("payload");
				int unid                      	= payload.getInt("unid");

				// update group item to include DB record id
				group.setId(unid);

				if(dialog != null) dialog.cancel();  
				mealListener.myMealSuccess(group);

			} catch (JSONException e) {
				e.printStackTrace();
				if(dialog != null) dialog.cancel(); 
				mealListener.myMealSuccessFailure("");
			}            
		}

		public void Failure(final String response, int responseCode, int rc) {

			if(dialog != null) dialog.cancel();
            if(rc==403 || responseCode==403)  mealListener.myMealSuccessFailure403();                        
		}
	};


	//  read my nutrition totals and food items for a date
	protected Core_HTTP.HTTPResponder httpGetResponderMyNutrition = new Core_HTTP.HTTPResponder() {

		// A positive errorCode reports failure before the payload is touched; otherwise totals and
		// entries are parsed and returned together.
		public void Success(final String response, int responseCode, int rc) {
			JSONObject jObject;
			try {            
				jObject   =   new JSONObject(response);
				int errorCode = jObject.getInt("errorCode");

				if(errorCode > 0) {
					nutritionListener.myNutritionFailure("");
					if(dialog != null) dialog.cancel();  

				} else {
					JSONObject payload 	                    = jObject.getJSONObject("payload");
					JSONArray nutrition                     = payload.getJSONArray("nutrition");

					// populate my nutrition overview item 
					ml                                      =  new Nutrition_MyList();                

					// Totals are matched by each element's index field. An index outside 0 to 3 is
					// ignored and leaves that total as Nutrition_MyList starts it.
					for(int i=0;i<nutrition.length();i++) {
						JSONObject nutritionObj             = nutrition.getJSONObject(i);
						int index                           =  nutritionObj.getInt("index");

						if(index==0) { // calorie        	
							ml.setCalories                      (nutritionObj.getInt("value"));
							ml.setCalories_rda                  (nutritionObj.getInt("percentage"));
						} else if(index==1) { // carbs
							ml.setCarbs                         (nutritionObj.getInt("value"));
							ml.setCarbs_rda                     (nutritionObj.getInt("percentage"));
						} else if(index==2) { // sodium
							ml.setSodium                        (nutritionObj.getDouble("value"));
							ml.setSodium_rda                    (nutritionObj.getInt("percentage"));
						} else if(index==3) { // fat
							ml.setFat                           (nutritionObj.getInt("value"));
							ml.setFat_rda                       (nutritionObj.getInt("percentage"));
						}
					}            

					JSONArray nutritionArray               = payload.getJSONArray("nutritionarray");                

					// The list is reused across replies on this instance: the first reply creates
					// it and later replies clear it before refilling.
					if(foodList==null) {
						foodList	       	               = new ArrayList<Nutrition_FoodListItem>();
					} else {
						foodList.clear();
					}

					for(int i=0;i<nutritionArray.length();i++) {
						JSONObject nutritionItm            = nutritionArray.getJSONObject(i);                        
						// mealtype, portionquantity and the entry unid come from the outer entry;
						// the food or group nested in it supplies the name and quantities.
						int mealGrp                        = nutritionItm.getInt("mealtype");
						float multiplier                   = (float)nutritionItm.getDouble("portionquantity");
						int measurementid                  = nutritionItm.getInt("unid");
						Nutrition_FoodListItem item        = null;                        
						int     unid					   = 0;        
						String  nutritionId	               = "";
						String  title 					   = "";
						float   quantity 				   = 0;        
						String  serving 				   = "";        
						int 	isGroup                    = 0;

						// An entry whose nutritionfood is null is a logged group, so its
						// nutritionixunid and portiontype stay empty.
						if(nutritionItm.isNull("nutritionfood")) {
							JSONObject nutritionGroup     = nutritionItm.getJSONObject("nutritiongroup");

							unid               			  = nutritionGroup.getInt("unid");
							title                         = nutritionGroup.getString("name");
							quantity                      = nutritionGroup.getInt("servingquantity");
							multiplier                    = (float)nutritionItm.getDouble("portionquantity");
							// isGroup encodes the kind. A food entry keeps 0 and a group of type t
							// gets t+1, so type 0 becomes 1 and type 1 becomes 2, which keeps
							// every group value above 0.
							isGroup                       = nutritionGroup.getInt("nutritiongrouptype")+1;
							
						} else {
							JSONObject nutritionfood      = nutritionItm.getJSONObject("nutritionfood");
							unid           		          = nutritionfood.getInt("unid");
							nutritionId                   = nutritionfood.getString("nutritionixunid");
							title                         = nutritionfood.getString("name");
							quantity                      = (float)nutritionfood.getDouble("portionquantity");
							multiplier                    = (float)nutritionItm.getDouble("portionquantity");
							serving                       = nutritionfood.getString("portiontype");
						}
						// The first argument is the day entry's unid, not the food's; setUnid then
						// stores the nested food or group unid separately.
						item = new Nutrition_FoodListItem(measurementid, mealGrp, quantity, nutritionId, title, multiplier, serving);

						item.setUnid(unid);
						item.isGroup(isGroup);
						
						foodList.add(item);
					}    
					if(dialog != null) dialog.cancel();  
					nutritionListener.myNutritionSuccess(ml, foodList);            
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(dialog != null) dialog.cancel(); 
				nutritionListener.myNutritionFailure("");
				return;
			}
		}
		public void Failure(final String response, int responseCode, int rc) {
			// A 403 status or an rc of 2 goes to the 403 callback; every other failure reports an
			// empty message.
			if(responseCode==403 || rc==2) nutritionListener.myNutritionFailure403();
			else nutritionListener.myNutritionFailure("");
			
			if(dialog != null) dialog.cancel();  
		}
	};
	
	//  read my nutrition overview
	protected Core_HTTP.HTTPResponder httpGetResponderMyOverview = new Core_HTTP.HTTPResponder() {

		// Parses the totals the same way as the day read, without the entry list.
		public void Success(final String response, int responseCode, int rc) {
			JSONObject jObject;
			try {            
				jObject   =   new JSONObject(response);
				int errorCode = jObject.getInt("errorCode");

				if(errorCode > 0) {

					overviewListener.myNutritionOverviewFailure("");
					if(dialog != null) dialog.cancel();  

				} else {
					JSONObject payload 	            = jObject.getJSONObject("payload");
					JSONArray nutrition             = payload.getJSONArray("nutrition");
					ml                              = new Nutrition_MyList();     
					
					for(int i=0;i<nutrition.length();i++) {
						JSONObject nutritionObj     = nutrition.getJSONObject(i);
						int index                   =  nutritionObj.getInt("index");
						if(index==0) { // calorie        	
							ml.setCalories                      (nutritionObj.getInt("value"));
							ml.setCalories_rda                  (nutritionObj.getInt("percentage"));
						} else if(index==1) { // carbs
							ml.setCarbs                         (nutritionObj.getInt("value"));
							ml.setCarbs_rda                     (nutritionObj.getInt("percentage"));
						} else if(index==2) { // sodium
							ml.setSodium                        (nutritionObj.getDouble("value"));
							ml.setSodium_rda                    (nutritionObj.getInt("percentage"));
						} else if(index==3) { // fat
							ml.setFat                           (nutritionObj.getInt("value"));
							ml.setFat_rda                       (nutritionObj.getInt("percentage"));
						}
					}  

					if(dialog != null) dialog.cancel();  
					overviewListener.myNutritionOverviewSuccess(ml);            

				}
			} catch (Exception e) {
				// Parse errors report an empty failure message; the exception is not printed on
				// this path.
				if(dialog != null) dialog.cancel();
				overviewListener.myNutritionOverviewFailure("");
				return;
			}
		}
		public void Failure(final String response, int responseCode, int rc) {
            // Failures other than a 403 or an rc of 2 only close the dialog, and overviewListener
            // hears nothing.
            if(responseCode==403 || rc==2) overviewListener.myNutritionOverviewFailure403();
			if(dialog != null) dialog.cancel();  
		}
	};

	/**
	 * Actions 2, 3 and 13 on the direct path post synchronously from doInBackground, so the item
	 * listener is told here once the task ends, of a failure unless the result is 2. A meal
	 * listener hears here only of a food posted with no group; other actions report from their
	 * HTTP responders.
	 */
	protected void onPostExecute(Integer result) {

		// The failure check on the direct-post actions comes first, so the success branches below
		// run only when result is 2.
		if(itemListener != null) {
			if((action == 2 || action == 3 || action == 13) && result != 2) {
				// 4 is a 403; any other code is a failed request or reply.
				if(result == 4) itemListener.myNutritionItemFailure403();
				else itemListener.myNutritionItemFailure("");
				if(dialog != null) dialog.cancel();
			} else if(action == 2 || action == 13)   {
				itemListener.myNutritionItemSuccess(item);
				if(dialog != null) dialog.cancel();           
			} else if(action == 3)   {		
				itemListener.myNutritionItemDeleteSuccess();
				if(dialog != null) dialog.cancel();
			} else if (action==0 && dialog != null) dialog.cancel();
		}     
		// A meal listener's food with no group was posted on the direct path, so no group reload
		// reports it.
		if(mealListener != null && action == 2 && item.getNutritionGroup() == 0) {
			// This rereads item.getNutritionGroup(), the same test doInBackground used to choose
			// the direct path, so it matches only the case that posted synchronously.
			if(dialog != null) dialog.cancel();
			if(result == 2) mealListener.myMealSuccess(group);
			else if(result == 4) mealListener.myMealSuccessFailure403();
			else mealListener.myMealSuccessFailure("");
		}
	}
	/**
	 * Shows the dialog with the server communication message and makes it non-cancelable, so it
	 * stays up until a responder or onPostExecute cancels it.
	 */
	protected void onPreExecute() {

		if(dialog != null) {
			dialog.setMessage(context.getResources().getString(R.string.server_commDialog));
			dialog.setCancelable(false);
			dialog.show();       	
		}

	}
	protected void onProgressUpdate(Integer... progress) {
		dialog.setProgress(progress[0]);	   
	}
	/**
	 * Runs off the main thread and picks the request by action. For 2 and 3, no item or a food
	 * with nutrition group 0 goes direct; a food in group 57, for example, goes to the group
	 * endpoint. Actions 9 to 12 and 14 discard their helper's return value, so the result stays -1
	 * for them.
	 */
	@Override
	protected Integer doInBackground(String... params) {    
		int retVal =    -1;
		if(action == 0 || action == 1)  retVal = _getMyNutrition();
		else if(action == 2 || action == 3)  {
			if(item == null) retVal =  _addOrRemoveNutrition();
			else {
				if(item.getNutritionGroup() == 0)  retVal =  _addOrRemoveNutrition();
				else retVal =   _addOrRemoveNutritionToGroup();
			}
		}
		else if(action == 4) retVal = _getMyOverview();
		else if(action == 5) retVal = _nutritionGroup();
		else if(action == 6) retVal = _getNutritionGroups();
		else if(action == 7) retVal = _getNutritionGroup();
		else if(action == 9) _addOrRemoveNutritionToGroup();
		else if(action == 10) _removeGroup();
		else if(action == 11) _getItem();          
		else if(action == 12) _getStats();          
		else if(action == 13) retVal = _addGroupToUser();  
		else if(action == 14) _getGroupTotal();         
		return retVal;   	
	}   


	/**
	 * Builds a food record for the food endpoint and sends it through Core_HTTP. The reply goes to
	 * httpGetResponderAddToGroup, which reloads the group. Returns 2 whether or not building the
	 * request threw, since the outcome is known only in the responder.
	 */
	private int _addOrRemoveNutritionToGroup() {

		Resources res = AADEHealth.getGlobalActivity().getResources();
		JSONObject jsonParam = null;

		try {

			jsonParam = new JSONObject();            

			// Actions 3 and 9 send only the food unid with status 2, the value this class sends on
			// every removal path.
			if(action==3 || action==9) {
				JSONObject nutritionfood   = new JSONObject();        
				nutritionfood.put("unid", itemId);
				nutritionfood.put("status", 2);

				jsonParam.put("nutritionfood", nutritionfood);
			} else {

				JSONObject nutritionfood   = new JSONObject();        
				// An added food sends its own id as unid together with its group. nutritionsource
				// is 0 when the nutritionixunid is empty and 1 otherwise.
				nutritionfood.put("unid", item.getId());
				nutritionfood.put("status", 0);
				nutritionfood.put("nutritiongroupunid", item.getNutritionGroup());
				nutritionfood.put("nutritionixunid", item.getNutritionixId());
				nutritionfood.put("nutritionsource", item.getNutritionixId().equals("")? 0 : 1);
				nutritionfood.put("name", item.getTitle());
				nutritionfood.put("unitservingnumber", item.getMultiplier());
				// portionquantity is quantity divided by multiplier, taken before
				// resetToOnePortion; quantity 300 with multiplier 100 sends 3. A multiplier of 0
				// makes this step throw, so no request is sent.
				nutritionfood.put("portionquantity", item.getQuantity()/item.getMultiplier());
				nutritionfood.put("portiontype", item.getServing());

				item.getMultiplier();

				JSONArray nutrition     = new JSONArray();
				
				// nutrition values are sent for a single portion
				item.resetToOnePortion();
				
				JSONObject cal = new JSONObject();
				cal.put("index", 0);
				cal.put("value", item.getCalories());
				nutrition.put(cal);

				JSONObject carbs = new JSONObject();
				carbs.put("index", 1);
				// Values flagged as milligrams go through AADEUtil.convertMgToG, so carbs, sodium
				// and fat are all sent in grams; calories are sent as they are.
				carbs.put("value", item.isCarbMg()? AADEUtil.convertMgToG(item.getCarbs()) : item.getCarbs());
				nutrition.put(carbs);

				JSONObject so = new JSONObject();
				so.put("index", 2);
				so.put("value", item.isSodiumMg()? AADEUtil.convertMgToG(item.getSodium()) : item.getSodium());
				nutrition.put(so);
				
				JSONObject sf = new JSONObject();
				sf.put("index", 3);
				sf.put("value", item.isFatMg()? AADEUtil.convertMgToG(item.getFat()) : item.getFat());
				nutrition.put(sf);

				nutritionfood.put("nutrition", nutrition);
				jsonParam.put("nutritionfood", nutritionfood);                

			}
			// The JSON body goes to the food endpoint in the same Core_HTTP form used for group
			// stores and removals.
			new Core_HTTP(context, httpGetResponderAddToGroup, res.getString(R.string.APIBase)+res.getString(R.string.API_Food), jsonParam.toString(), false).execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * Posts one day entry synchronously and returns a result code. It is 2 when the reply holds a
	 * payload unid, which is stored into item as its id (a removal has no item). It is 4 on HTTP
	 * 403, stays 3 when the host cannot be resolved, and is -1 for any other failure.
	 */
	private int _addOrRemoveNutrition() {

		int resultCode = 3;
		Resources res = AADEHealth.getGlobalActivity().getResources();
		String url 		  =   res.getString(R.string.APIBase)+res.getString(R.string.API_UserNutrition);
		HttpParams httpParameters   = new BasicHttpParams();

		// Connect and read each wait at most 10000 ms; a timeout surfaces as an exception other
		// than UnknownHostException and gives -1.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);        

		DefaultHttpClient  httpclient     = new DefaultHttpClient(httpParameters);     
		HttpPost		   httppost       = new HttpPost(url);      			 
		HttpResponse       response;
		HttpEntity         ht;
		BufferedHttpEntity buf;    	
		StringBuilder      sb=null;              

		// Headers carry the API version, key, device id and the signed-in profile's token.
		// AADEHealth.myProfile must be non-null here, or this line throws before the try block.
		httppost.setHeader("x-aade-api", res.getString(R.string.APIVersion));
		httppost.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
		httppost.setHeader("x-aade-udid", AADEHealth.device_id);
		httppost.setHeader("x-aade-token", AADEHealth.myProfile.getToken());
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-type", "application/json");           

		try {

			JSONObject jsonParam = new JSONObject();
			
			// A removal sends only the entry unid with status 2 and never touches item, which is
			// why action 3 can run with item null.
			if(action==3) {
				jsonParam.put("unid", itemId);
				jsonParam.put("status", 2);
			} else {
				jsonParam.put("unid", item.getId());
				jsonParam.put("status", 0);
				jsonParam.put("mealdate", date);
				jsonParam.put("mealtype", mealGroup);
				// The entry's portionquantity is the multiplier, while the nested food's is
				// quantity divided by multiplier. Both are read before resetToOnePortion runs.
				jsonParam.put("portionquantity", item.getMultiplier());
				// org.json drops a key whose value is put as null, so the body carries no
				// nutritiongroup key.
				jsonParam.put("nutritiongroup", null);

				JSONObject nutritionfood   = new JSONObject();
				nutritionfood.put("unid", item.getUnid());
				nutritionfood.put("nutritionixunid", item.getNutritionixId());
				nutritionfood.put("nutritionsource", item.getNutritionixId().equals("")? 0 : 1);
				nutritionfood.put("name", item.getTitle());
				nutritionfood.put("portionquantity", item.getQuantity()/item.getMultiplier());
				
				// nutrition values are sent for a single portion
				item.resetToOnePortion();
				
				// portiontype is read after the reset, and the nutrient values below are the
				// single-portion ones.
				nutritionfood.put("portiontype", item.getServing());

				JSONArray nutrition     = new JSONArray();
				
				JSONObject cal = new JSONObject();
				cal.put("index", 0);
				cal.put("value", item.getCalories());
				nutrition.put(cal);

				JSONObject carbs = new JSONObject();
				carbs.put("index", 1);
				carbs.put("value", item.isCarbMg()? AADEUtil.convertMgToG(item.getCarbs()) : item.getCarbs());
				nutrition.put(carbs);

				JSONObject so = new JSONObject();
				so.put("index", 2);
				so.put("value", item.isSodiumMg()? AADEUtil.convertMgToG(item.getSodium()) : item.getSodium());
				nutrition.put(so);
				
				JSONObject sf = new JSONObject();
				sf.put("index", 3);
				sf.put("value", item.isFatMg()? AADEUtil.convertMgToG(item.getFat()) : item.getFat());
				nutrition.put(sf);

				nutritionfood.put("nutrition", nutrition);
				jsonParam.put("nutritionfood", nutritionfood);                
			}        	


			StringEntity se = new StringEntity(jsonParam.toString(), "UTF-8");           
			httppost.setEntity(se);

			// The whole body is read line by line into result before the status is examined.
			response = httpclient.execute(httppost);
			ht       = response.getEntity();
			buf      = new BufferedHttpEntity(ht);
			InputStream is   = buf.getContent();
			BufferedReader r = new BufferedReader(new InputStreamReader(is));

			sb = new StringBuilder();
			String line;

			while ((line = r.readLine()) != null) {
				sb.append(line + "\n");
			}
			String result = sb.toString();

			// A 403 decides the code regardless of the body. Any other status is judged by the
			// body: a payload with unid 812 stores 812 into item and gives 2, and a reply without
			// payload gives -1. For action 3, a payload object alone gives 2.
			if(response.getStatusLine().getStatusCode()==403)  resultCode = 4;
			else {

				JSONObject jObject;
				try {            
					jObject   =   new JSONObject(result);
					JSONObject pld =  jObject.getJSONObject("payload");
					try {
						// A removal has no item; its reply only confirms it.
						if(action != 3) item.setId(pld.getInt("unid"));
						resultCode = 2;
					} catch(JSONException e) {
						resultCode = -1;
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					resultCode = -1;
				}
			}
		} catch (UnknownHostException e) {
		} catch(Exception e) {
			e.printStackTrace();
			resultCode = -1;
		}
		return resultCode;        
	}


	/**
	 * Logs a meal group on a date as a day entry. Only the group's unid is nested, not its foods
	 * or nutrients. The reply's unid becomes the group's id, and the result code is read as for
	 * _addOrRemoveNutrition.
	 */
	private int _addGroupToUser() {

		int resultCode = 3;
		Resources res = AADEHealth.getGlobalActivity().getResources();
		String url 		  =   res.getString(R.string.APIBase)+res.getString(R.string.API_UserNutrition);
		HttpParams httpParameters   = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);        

		DefaultHttpClient  httpclient     = new DefaultHttpClient(httpParameters);     
		HttpPost		   httppost       = new HttpPost(url);      
		HttpResponse       response;
		HttpEntity         ht;
		BufferedHttpEntity buf;      
		StringBuilder      sb=null;              

		httppost.setHeader("x-aade-api", res.getString(R.string.APIVersion));
		httppost.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
		httppost.setHeader("x-aade-udid", AADEHealth.device_id);
		httppost.setHeader("x-aade-token", AADEHealth.myProfile.getToken());
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-type", "application/json");           

		try {

			JSONObject jsonParam = new JSONObject();

			// Two getters feed the body: getId for the day entry's unid and getUnid for the nested
			// group. Only the id is replaced by the reply below.
			jsonParam.put("unid", group.getId());
			jsonParam.put("status", 0);
			jsonParam.put("mealdate", date);
			jsonParam.put("mealtype", mealGroup);
			// The group's quantity is sent as the entry's portionquantity.
			jsonParam.put("portionquantity", group.getQuantity());

			JSONObject nutritiongroup   = new JSONObject();
			nutritiongroup.put("unid", group.getUnid());
			jsonParam.put("nutritiongroup", nutritiongroup);

			StringEntity se = new StringEntity(jsonParam.toString());           
			httppost.setEntity(se);

			response = httpclient.execute(httppost);
			ht       = response.getEntity();
			buf      = new BufferedHttpEntity(ht);
			InputStream is   = buf.getContent();
			BufferedReader r = new BufferedReader(new InputStreamReader(is));

			sb = new StringBuilder();
			String line;

			while ((line = r.readLine()) != null) {
				sb.append(line + "\n");
			}
			String result = sb.toString();

			if(response.getStatusLine().getStatusCode()==403)  resultCode = 4;
			else {

				JSONObject jObject;
				try {            
					jObject   =   new JSONObject(result);
					JSONObject pld =  jObject.getJSONObject("payload");
					try {
						group.setId(pld.getInt("unid"));
						resultCode = 2;
					} catch(JSONException e) {
						resultCode = -1;
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					resultCode = -1;
				}
			}
		} catch (UnknownHostException e) {
		} catch(Exception e) {
			e.printStackTrace();
			resultCode = -1;
		}
		return resultCode;        
	}
	/**
	 * Reads one food by itemId through httpGetResponderItem; returns 2 once the request is handed
	 * off, whatever the outcome.
	 */
	private int _getItem() {

		Resources res = AADEHealth.getGlobalActivity().getResources();

		try {  

			Core_HTTP http = new Core_HTTP(context, httpGetResponderItem,
					res.getString(R.string.APIBase)+res.getString(R.string.API_Food)+"?unid="+itemId, false);     
			http.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}
	/**
	 * Queries the overview with timeinterval and mealtype taken from the fields; the reply goes to
	 * httpGetResponderMyOverview.
	 */
	private int _getMyOverview() {
		Resources res = AADEHealth.getGlobalActivity().getResources();

		try {  

			Core_HTTP http = new Core_HTTP(context, httpGetResponderMyOverview,
					res.getString(R.string.APIBase)+res.getString(R.string.API_Overview)+"?timeinterval="+timeInterval+"&mealtype="+mealGroup, false);     
			http.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}
	
	/**
	 * Reads the group whose unid is itemId. Action 7 uses it directly, and
	 * httpGetResponderAddToGroup uses it as the reload step after setting itemId.
	 */
	private int _getNutritionGroup() {
		Resources res = AADEHealth.getGlobalActivity().getResources();

		try {              
			Core_HTTP http = new Core_HTTP(context, httpGetResponderGroupItem, res.getString(R.string.APIBase)+res.getString(R.string.API_MealGroup)+"?unid="+itemId, false);     
			http.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * Requests one page of groups. httpGetResponderRemoveGroups also runs it after a removal,
	 * reusing the same query fields.
	 */
	private int _getNutritionGroups() {
		Resources res = AADEHealth.getGlobalActivity().getResources();

		try {  

			Core_HTTP http = new Core_HTTP(context, httpGetResponderGroups, res.getString(R.string.APIBase)+res.getString(R.string.API_MealGroups)+"?type="+groupType+"&status="+groupStatus+"&pageSize="+pageSize+"&pageNo="+pageNo, false);     
			http.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}
	
	private int _getGroupTotal() {
		Resources res = AADEHealth.getGlobalActivity().getResources();

		try {  

			// Asks for a page of one row on page 1; the responder reads only the total from it.
			Core_HTTP http = new Core_HTTP(context, httpGetResponderGroupsTotal, res.getString(R.string.APIBase)+res.getString(R.string.API_MealGroups)+"?type="+groupType+"&status="+groupStatus+"&pageSize=1&pageNo=1", false);     
			http.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * Sends the stats request only when a profile exists and holds a non-empty token; otherwise
	 * nothing is sent and statsListener is never called.
	 */
	private int _getStats() {
		if(AADEHealth.myProfile != null) {

			if(!AADEHealth.myProfile.getToken().equals(""))	{	
				Resources res = AADEHealth.getGlobalActivity().getResources();

				try {                
					Core_HTTP http = new Core_HTTP(context, httpGetResponderStats, res.getString(R.string.APIBase)+res.getString(R.string.API_NutritionStats), false);     
					http.execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 2;
	}

	/**
	 * Removes group itemId by posting it with status 2. Type 0, an empty name and notes, and
	 * serving quantity 1 are sent as fixed values, and the reply triggers a list reload.
	 */
	private int _removeGroup() {
		Resources res = AADEHealth.getGlobalActivity().getResources();
		
		try {  
			JSONObject payload         = new JSONObject();
			JSONObject nutritionGroup  = new JSONObject();
			
			nutritionGroup.put("unid", itemId);
			nutritionGroup.put("status", 2);
			nutritionGroup.put("nutritiongrouptype", 0);
			nutritionGroup.put("name", "");
			nutritionGroup.put("servingquantity", 1);
			nutritionGroup.put("notes", "");            
			payload.put("nutritiongroup", nutritionGroup);

			Core_HTTP http = new Core_HTTP(context, httpGetResponderRemoveGroups, res.getString(R.string.APIBase)+res.getString(R.string.API_MealGroup), payload.toString(), false);     
			http.execute();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}
	private int _nutritionGroup() {
		Resources res = AADEHealth.getGlobalActivity().getResources();

		try {  

			JSONObject payload         = new JSONObject();
			JSONObject nutritionGroup  = new JSONObject();
			// Sends the group's unid, or its id when unid is 0. Unid 0 with id 57 sends 57, while
			// unid 12 sends 12 whatever the id.
			nutritionGroup.put("unid", (group.getUnid() == 0) ? group.getId() : group.getUnid() );
			nutritionGroup.put("status", group.getStatus());
			nutritionGroup.put("nutritiongrouptype", group.getType());
			nutritionGroup.put("name", group.getTitle());
			nutritionGroup.put("servingquantity", group.getQuantity());
			nutritionGroup.put("notes", group.getNotes());            
			payload.put("nutritiongroup", nutritionGroup);

			Core_HTTP http = new Core_HTTP(context, httpGetResponderGroup, res.getString(R.string.APIBase)+res.getString(R.string.API_MealGroup), payload.toString(), false);     
			http.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * Reads the day's totals and entries for date; the reply goes to httpGetResponderMyNutrition.
	 */
	private int _getMyNutrition() {
		Resources res = AADEHealth.getGlobalActivity().getResources();

		try {                

			Core_HTTP http = new Core_HTTP(context, httpGetResponderMyNutrition, res.getString(R.string.APIBase)+res.getString(R.string.API_MyNutrition)+"?date="+date, false);     
			http.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}
}
