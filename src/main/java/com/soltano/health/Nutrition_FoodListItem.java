/*
 * Holds one food entry's nutrient totals and portion data and rescales them when the portion
 * changes. Each scaled value (calories, carbs, fat, sodium and the rda_ percentages) has an _o
 * twin that setters and calculateRdas fill while it is still zero, and qOriginal is captured the
 * same way from the quantity. addNutrient feeds four nutrient codes into those totals, and
 * calculateRdas turns totals into percentages of the user's targets. changeQuantity_user,
 * changeQuantity and resetToOnePortion rescale by dividing out a base (qOriginal or the current
 * multiplier) and multiplying by the new factor. Integer fields are truncated toward zero at each
 * step, so repeated rescaling can drift.
 */
package com.soltano.health;

import java.util.ArrayList;

public class Nutrition_FoodListItem {
	
	private String title="";
	private String icon="";
	private String nutritionixId="";
	private String brand="";
	private String date="";
	private String ingredients="";
	private String serving="";
	private String displayServing="";
	/**
	 * Stays null until addNutrient first runs.
	 */
	private ArrayList<Nutrition_NutrientListItem> nutrients;
	private int carbs;
	private float fat;
	private float sodium;
	private int calories;
	private int rda_carbs;
	private int rda_fat;
	private int rda_calories;
	private int rda_sodium;
	private int id;
	private int groupType=0;
	private int nutritionGroup=0;
	private int mealGroup=0;
	private int nutritionSource=0;
	private int unid;
	private int allulose;
	private int displayQuantity;
	private int calories_o;
	private int carbs_o;
	private int rda_carbs_o;
	private int rda_fat_o;
	private int rda_calories_o;
	private int rda_sodium_o;
	private float sodium_o;
	
	private float fat_o;
	private boolean carbMg=false;
	private boolean sodiumMg=false;
	private boolean fatMg=false;
	
	/**
	 * quantity is the current amount; qOriginal is the first nonzero one, which
	 * changeQuantity_user and resetMultiplierToTrue divide by.
	 */
	private float quantity;
	private float multiplier=1;
	private float qOriginal;
	private int inPack;
	
	/**
	 * Every number starts at zero and multiplier at 1, so the first nonzero call to each recording
	 * setter sets its original.
	 */
	public Nutrition_FoodListItem(){
		this.calories=0;
		this.carbs=0;
		this.sodium=0;
		this.fat=0;
		this.calories_o=0;
		this.carbs_o=0;
		this.sodium_o=0;
		this.fat_o=0;
		this.quantity=0;
		this.rda_calories=0;
		this.rda_carbs=0;
		this.rda_sodium=0;
		this.rda_fat=0;
		this.quantity=0;
		this.groupType=0;
		this.multiplier=1;
		this.title="";
		this.id=0;
		this.nutritionixId="";
		this.nutritionGroup=0;
		this.mealGroup=0;
		this.date="";
		this.icon="";
		displayServing="";
		serving="";
		this.rda_calories_o=0;
		this.rda_carbs_o=0;
		this.rda_calories_o=0;
		this.rda_sodium_o=0;
		this.displayQuantity=0;
		this.ingredients="";
		this.allulose=0;
		this.inPack=0;
		this.qOriginal=0;
	}
	
	/**
	 * qOriginal takes the multiplier argument here rather than q, so changeQuantity_user divides
	 * by that value. Fields not set here keep Java defaults: zero numbers, a null nutrient list
	 * and empty strings from the initializers.
	 */
	public Nutrition_FoodListItem(int id,int mealtype, float q, String nutritionixId, String title,float multiplier, String serving){
		this.id=id;
		this.mealGroup=mealtype;
		this.quantity=q;
		this.nutritionixId=nutritionixId;
		this.title=title;
		this.multiplier=multiplier;
		this.serving=serving;
		this.qOriginal=multiplier;
	}
	
	/**
	 * The int quantity becomes qOriginal directly; multiplier keeps its initializer 1.
	 */
	public Nutrition_FoodListItem(String title,int quantity,String serving){
		this.title=title;
		this.quantity=quantity;
		this.serving=serving;
		this.qOriginal=quantity;
	}
	
	public String getDate(){
		return this.date;
	}
	public void setDate(String d){
		this.date=d;
	}
	
	public int getInPack(){
		return this.inPack;
	}
	public void setInPack(int c){
		this.inPack=c;
	}
	
	/**
	 * isGroup is both getter and setter of groupType, told apart by the argument.
	 */
	public int isGroup(){
		return this.groupType;
	}
	public void isGroup(int i){
		this.groupType=i;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public void setTitle(String t){
		this.title=t;
	}
	
	
	
	public int getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getUnid(){
		return this.unid;
	}
	
	public void setUnid(int unid){
		this.unid=unid;
	}
	
	public String getIcon(){
		return this.icon;
	}
	
	public void setIcon(String i){
		this.icon=i;
	}
	
	public int getCarbs() {
		return carbs;
	}

	public float getFat() {
		return fat;
	}

	public int getCalories() {
		return calories;
	}

	public float getSodium() {
		return sodium;
	}
	
	/**
	 * The original is set only while carbs_o is zero, e.g. setCarbs(0), setCarbs(30), setCarbs(45)
	 * leave carbs 45 and carbs_o 30.
	 */
	public void setCarbs(int c){
		this.carbs=c;
		if (carbs_o==0){this.carbs_o=c;}
	}

	/**
	 * The int is widened into the float fat field.
	 */
	public void setFat(int f){
		this.fat=f;
		if (fat_o==0){this.fat_o=f;}
	}
	public void setCalories(int c){
		this.calories=c;
		if (calories_o==0){this.calories_o=c;}
	}
	public void setSodium(int s){
		this.sodium=s;
		if (sodium_o==0){this.sodium_o=s;}
	}
	public void setSodium(float s){
		this.sodium=s;
		if (sodium_o==0){this.sodium_o=s;}
	}
	
	public void setBrand(String b){
		this.brand=b;
	}
	
	public String getBrand(){
		return this.brand;
	}
	
	public int getCarbs_rda(){
		return this.rda_carbs;
	}
	
	public int getFat_rda(){
		return this.rda_fat;
	}
	
	public int getCalories_rda(){
		return this.rda_calories;
	}
	
	public int getSodium_rda(){
		return this.rda_sodium;
	}
	
	
	public void setCarbs_rda(int c){
		this.rda_carbs=c;
		// The first nonzero value is kept as the original, as for the nutrients.
		if (rda_carbs_o==0){this.rda_carbs_o=c;}
	}
	
	/**
	 * Unlike setCarbs_rda, this and the next two setters keep no original; calculateRdas records
	 * rda_fat_o, rda_calories_o and rda_sodium_o.
	 */
	public void setFat_rda(int f){
		this.rda_fat=f;
	}

	public void setCalories_rda(int c){
		this.rda_calories=c;
	}
	
	public void setSodium_rda(int s){
		this.rda_sodium=s;
	}
	
	public void setAllulose(int a){
		this.allulose=a;
	}
	
	public int getAllulose(){
		return this.allulose;
	}
	public float getQuantity() {
		return this.quantity;
	}
	
	/**
	 * qOriginal is taken from the first nonzero quantity, like the nutrient originals.
	 */
	public void setQuantity(int q) {
		this.quantity = q;
		if (this.qOriginal==0){this.qOriginal=q;}
	}

	public void setQuantity(float q) {
		this.quantity = q;
		if (this.qOriginal==0){this.qOriginal=q;}
	}
	

	public void setIngredients(String i){
		this.ingredients=i;
		
	}
	
	public String getIngredients(){
		return this.ingredients;
	}

	
	public String getServing() {
		return serving;
	}
	
	public void setServing(String s){
		this.serving=s;
	}
	
	public int getDQuantity() {
		return this.displayQuantity;
	}
	public void setDQuantity(int q){
		this.displayQuantity=q;
	}
	
	public String getDServing(){
		return this.displayServing;
	}
	
	public void setDServing(String s){
		this.displayServing=s;
	}
	public String getNutritionixId() {
		return nutritionixId;
	}
	
	
	public void setNutritionixId(String s){
		this.nutritionixId=s;
	}
	
	/**
	 * Only CHOCDF, ENERC_KCAL, NA and FAT feed the totals and unit flags; every nutrient, these
	 * included, is appended to the list, and its int value is taken as is.
	 */
	public void addNutrient(Nutrition_NutrientListItem n){
		if (nutrients==null){nutrients=new ArrayList<Nutrition_NutrientListItem>();}
		int val=n.getValue();
		String unit=n.getUnit();
	
		if (n.getUsda().equals("CHOCDF")){
			this.setCarbs(val);
			// A unit containing mg marks carbs as milligrams; the flag is never cleared.
			if (_isMilli(unit)){this.carbMg=true;}
		}
		else if (n.getUsda().equals("ENERC_KCAL")){
			this.setCalories(val);
		}
		else if (n.getUsda().equals("NA")){
			this.setSodium(val);
			if (_isMilli(unit)){this.sodiumMg=true;}
			
		}
		else if (n.getUsda().equals("FAT")){
			this.setFat(val);
			if (_isMilli(unit)){this.fatMg=true;}
		}
		this.nutrients.add(n);
	}
	
	/**
	 * Case-insensitive search for mg anywhere in the unit, e.g. MG or mg/100g give true; unit must
	 * not be null.
	 */
	public boolean _isMilli(String unit){
	    int milli_index = unit.toLowerCase().indexOf("mg");
	    if (milli_index > -1) {
	        return true;
	    } else {
	        return false;
	    }	
	}
	
	/**
	 * Needs the list created by an earlier addNutrient.
	 */
	public void removeNutrient(Nutrition_NutrientListItem n){
		this.nutrients.remove(n);
	}
	
	public ArrayList<Nutrition_NutrientListItem> getNutrients(){
		return this.nutrients;
	}
	
	public float getMultiplier(){
		return this.multiplier;
	}
	
	 /**
	  * Each percentage is total divided by target times 100, truncated by the int cast, e.g. 250
	  * calories against 2000 gives 12.5 and so 12. Fat is first divided by 1000 when marked as
	  * milligrams; sodium is used as stored. A zero target gives an infinite or NaN quotient,
	  * which the cast turns into a saturated int or 0.
	  */
	 public void calculateRdas(int uCalories,double uSodium,int uFat){
		 double tmpSodium = sodium;
		 double tmpFat = fat;
		 if (fatMg) {
			 tmpFat = tmpFat /1000.0;
		 }
		 this.rda_calories=Math.round((int) (((double) this.calories/uCalories)*100.0));
		 this.rda_sodium=Math.round((int) ((tmpSodium/uSodium)*100.0));
		 this.rda_fat=Math.round((int) ((tmpFat/uFat)*100.0));
		 
		 
		// Originals are recorded only while still zero, so later calls change only the current
		// percentages; rda_carbs is not computed here.
		if (this.rda_calories_o==0){ this.rda_calories_o=this.rda_calories;}
		if (this.rda_sodium_o==0){this.rda_sodium_o=this.rda_sodium;}
		if (this.rda_fat_o==0){this.rda_fat_o=this.rda_fat;}

	 }
	 
	 /**
	  * Rebuilds each value from its original rather than the current one: original divided by
	  * qOriginal, times q. E.g. calories_o 200, qOriginal 2 and q 3 give 100 and then 300. Fat and
	  * sodium are divided as floats but the product is cast to int, and quantity becomes q itself.
	  */
	 public void changeQuantity_user(float q,boolean force){
	  //getting original portion.
		 this.calories=_calcOriginal(this.calories_o,this.qOriginal);
		 this.carbs=_calcOriginal(this.carbs_o,this.qOriginal);
		 this.fat=_calcOriginal(this.fat_o,this.qOriginal);
		 this.sodium=_calcOriginal(this.sodium_o,this.qOriginal);
		 this.rda_calories=_calcOriginal(this.rda_calories_o,this.qOriginal);
		 this.rda_carbs=_calcOriginal(this.rda_carbs_o,this.qOriginal);
		 this.rda_fat=_calcOriginal(this.rda_fat_o,this.qOriginal);
		 this.rda_sodium=_calcOriginal(this.rda_sodium_o,this.qOriginal);
		 
		
		 this.calories=(int) (this.calories * q);
		 this.carbs=(int) (this.carbs * q);
		 this.fat=(int) (this.fat * q);
		 this.sodium=(int) (this.sodium * q);
		 this.rda_calories=(int) (this.rda_calories * q);
		 this.rda_carbs=(int) (this.rda_carbs * q);
		 this.rda_fat=(int) (this.rda_fat * q);
		 this.rda_sodium=(int) (this.rda_sodium * q);
		 
		 this.quantity=q;
		 
		 
	 }
	 
	 
	 /**
	  * Multiplies the current values by d without dividing out an earlier factor, so calling with
	  * 2 twice turns 100 calories into 400; quantity is scaled too.
	  */
	 public void changeQuantity(float d,boolean force){
		this.multiplier=d;
		this.calories=_calcNew(this.calories,this.multiplier);
		this.carbs=_calcNew(this.carbs,this.multiplier);
		this.fat=_calcNew(this.fat,this.multiplier);
		this.sodium=_calcNew(this.sodium,this.multiplier);
		this.rda_calories=_calcNew(this.rda_calories,this.multiplier);
		this.rda_carbs=_calcNew(this.rda_carbs,this.multiplier);
		this.rda_fat=_calcNew(this.rda_fat,this.multiplier);
		this.rda_sodium=_calcNew(this.rda_sodium,this.multiplier);
		this.quantity=_calcNew(this.quantity,this.multiplier);
	}
	 
	 /**
	  * Returns with nothing changed when the new multiplier would be zero or below, e.g.
	  * multiplier 1 and d -1.
	  */
	 public void changeQuantity(float d){
		  if ((this.multiplier+d)<=0){
			  return;
		  }	 
		 //getting original portion.
		 this.calories=_calcOriginal(this.calories,this.multiplier);
		 this.carbs=_calcOriginal(this.carbs,this.multiplier);
		 this.fat=_calcOriginal(this.fat,this.multiplier);
		 this.sodium=_calcOriginal(this.sodium,this.multiplier);
		 this.rda_calories=_calcOriginal(this.rda_calories,this.multiplier);
		 this.rda_carbs=_calcOriginal(this.rda_carbs,this.multiplier);
		 this.rda_fat=_calcOriginal(this.rda_fat,this.multiplier);
		 this.rda_sodium=_calcOriginal(this.rda_sodium,this.multiplier);
		 this.quantity=_calcOriginal(this.quantity,this.multiplier);
		 
		 this.multiplier+=d;
		 this.calories=_calcNew(this.calories,this.multiplier);
		 this.carbs=_calcNew(this.carbs,this.multiplier);
		 this.fat=_calcNew(this.fat,this.multiplier);
		 this.sodium=_calcNew(this.sodium,this.multiplier);
		 this.rda_calories=_calcNew(this.rda_calories,this.multiplier);
		 this.rda_carbs=_calcNew(this.rda_carbs,this.multiplier);
		 this.rda_fat=_calcNew(this.rda_fat,this.multiplier);
		 this.rda_sodium=_calcNew(this.rda_sodium,this.multiplier);
		 this.quantity=_calcNew(this.quantity,this.multiplier);
		
	}
	 
	/**
	 * Sets only the multiplier, to userValue over quantity, e.g. 3 over 2 gives 1.5; no value is
	 * rescaled.
	 */
	public void reverseCalcMultiplier(float userValue){
		this.multiplier=userValue/this.quantity;
	}
	 
	 /**
	  * quantity over qOriginal, e.g. 3 over 2 gives 1.5; a zero qOriginal gives infinity or NaN.
	  */
	 public void resetMultiplierToTrue(){
		this.multiplier=this.quantity/this.qOriginal; 
		 
	 }
	 
	 /**
	  * Divides every value by the multiplier but leaves the multiplier as it is, so a second call
	  * divides again.
	  */
	 public void resetToOnePortion(){
		 this.calories=_calcOriginal(this.calories,this.multiplier);
		 this.carbs=_calcOriginal(this.carbs,this.multiplier);
		 this.fat=_calcOriginal(this.fat,this.multiplier);
		 this.sodium=_calcOriginal(this.sodium,this.multiplier);
		 this.rda_calories=_calcOriginal(this.rda_calories,this.multiplier);
		 this.rda_carbs=_calcOriginal(this.rda_carbs,this.multiplier);
		 this.rda_fat=_calcOriginal(this.rda_fat,this.multiplier);
		 this.rda_sodium=_calcOriginal(this.rda_sodium,this.multiplier);
		 this.quantity=_calcOriginal(this.quantity,this.multiplier);
	 }
	 
	 /**
	  * Java picks the overload from the static argument types: an int item divided by a float
	  * gives a quotient cast toward zero, and int by int is integer division, e.g. 7/2 is 3, which
	  * throws ArithmeticException on a zero divisor where the float forms give infinity or NaN.
	  */
	 private float _calcOriginal(float item,int om){
		return (item/om); 
	 }
	 private int _calcOriginal(int item,float om){
		 return (int) (item/om); 
	 }
	 private float _calcOriginal(float item,float om){
		 return (item/om);
	 }
	 private int _calcOriginal(int item,int om){
		 return (item/om);
	 }
	 /**
	  * The product is truncated toward zero, e.g. 33 times 1.5 gives 49.
	  */
	 private int _calcNew(int item,float om){
		
		 return (int) (item*om);
	 }
	 
	 private int _calcNew(int item,int om){
		 return (item*om);
	 }
	 
	 private float _calcNew(float item,int om){
		 return (om*item);
	 }
	 
	 private float _calcNew(float item,float om){
		 return (item*om);
	 }

	public int getNutritionGroup() {
		return nutritionGroup;
	}

	public void setNutritionGroup(int g) {
		this.nutritionGroup = g;
	}

	public int getMealGroup() {
		return mealGroup;
	}

	public boolean isCarbMg() {
		return carbMg;
	}

	public boolean isSodiumMg() {
		return sodiumMg;
	}

	public boolean isFatMg() {
		return fatMg;
	}

	public int getSource() {
		return nutritionSource;
	}

	public void setSource(int source) {
		this.nutritionSource = source;
	}

}
