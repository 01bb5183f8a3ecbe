/*
 * Fills five cascading Spinners, province down to village, from the static region table in
 * RegionOperate, which must be loaded first. Each level keeps a list of "ID;name;" strings with
 * 12-digit IDs: the spinner shows the name, and a selection is mapped back by searching that list
 * for ";name;". InitRegion builds the levels from RegionID's level downward, preselecting entries
 * whose IDs match prefixes of SelectRegionID, and hooks the city, county and town spinners so that
 * choosing an entry rebuilds the levels beneath it. GetSelectRegionID reads back the deepest real
 * selection.
 */
package app.com.getting.gt.online.app;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

public class RegionControl {
	/**
	 * The province and village spinners may be null and are checked before use; city, county and
	 * town are used without a check.
	 */
	private Spinner mProvince, mCity, mCounty, mTown, mVillage;
	/**
	 * split(";")[1] of an entry is its label and substring(0,12) its ID; entries whose IDs begin
	 * with 99 or 88 are the placeholders added below.
	 */
	private ArrayList<String> mCityRegionArray, mCountyRegionArray, mTownRegionArray,mVillageRegionArray;
	private Context mContext;
	/**
	 * When true, a level with more than one child gets a "- 全部 -" entry at index 0.
	 */
	private Boolean mIsHaveAll=false;
	private String mSelectRegionID;

	public RegionControl(Context context,Spinner Province, Spinner City,Spinner County,Spinner Town,Spinner Village) {
		mContext=context;
		mProvince=Province;
		mCity = City;
		mCounty = County;
		mTown = Town;
		mVillage=Village;
	}
	
	public void InitRegion(String RegionID,String SelectRegionID,Boolean isHaveAll) {
		mSelectRegionID=SelectRegionID;
		mIsHaveAll=isHaveAll;
		// Padding makes the prefix substrings below valid; "123456" becomes "123456000000000000",
		// whose first 12 characters are "123456000000".
		if(mSelectRegionID.length()<12)
			mSelectRegionID+="000000000000";
		
		refreshRegionControl(RegionID, true);
		
		// Looks up the ID of the chosen city name and rebuilds the county, town and village levels
		// from it with no preselected ID.
		mCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {					
			public void onItemSelected(AdapterView<?> arg0, View view,
					int position, long id) {
				String selectCityID="";
				for(int i=0;i<mCityRegionArray.size();i++){
					String Region=mCityRegionArray.get(i).toString(); 
					if(Region.indexOf(";"+mCity.getSelectedItem().toString()+";")>=0){
						selectCityID=Region.substring(0, 12);
						break;
					}
				}
				
				InitRegion(selectCityID,"",mIsHaveAll);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		mCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {					
			public void onItemSelected(AdapterView<?> arg0, View view,
					int position, long id) {
				String selectCountyID="";
				for(int i=0;i<mCountyRegionArray.size();i++){
					String Region=mCountyRegionArray.get(i).toString(); 
					if(Region.indexOf(";"+mCounty.getSelectedItem().toString()+";")>=0){
						selectCountyID=Region.substring(0, 12);
						break;
					}
				}
				
				// Nothing is rebuilt for no match or for the "888888" placeholder, so the town
				// list built from the city ID stays in place.
				if(selectCountyID.length()>0&&!selectCountyID.startsWith("888888"))
					InitRegion(selectCountyID,"",mIsHaveAll);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {					
			public void onItemSelected(AdapterView<?> arg0, View view,
					int position, long id) {
				// Without a village spinner there is nothing below the town to rebuild.
				if(mVillage==null) return;
				String selectTownID="";
				for(int i=0;i<mTownRegionArray.size();i++){
					String Region=mTownRegionArray.get(i).toString(); 
					if(Region.indexOf(";"+mTown.getSelectedItem().toString()+";")>=0){
						selectTownID=Region.substring(0, 12);
						break;
					}
				}
				InitRegion(selectTownID,"",mIsHaveAll);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	private void refreshRegionControl(String RegionID,Boolean isCfgSelect) {
		// Left at 0 when no entry matches, so the first entry is selected.
		int cityIndex=0,countyIndex=0,townIndex=0;
		String nextRegionID="";
		
		// A level-1 RegionID fills the province and city here; the blocks below also run because
		// their level tests use <=, so one call rebuilds every level beneath RegionID.
		if(RegionOperate.getRegionLevel(RegionID)==1){//选择省
			//--省---------------------------------------------------
			if(mProvince!=null){
				String[] mProvinceSpinner={RegionOperate.getRegionName(RegionID)};
				ArrayAdapter<CharSequence> province_adapter=new ArrayAdapter<CharSequence>(mContext,android.R.layout.simple_spinner_item,mProvinceSpinner);
	
				province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        	mProvince.setAdapter(province_adapter);
			}
		       
			//--市---------------------------------------------------
			mCityRegionArray=new ArrayList<String>();
			ArrayList RegionArray=RegionOperate.getSubRegionList(RegionID);
			// && binds tighter than ||, so an empty sub-list always gets the "全部" entry here,
			// keeping index 0 valid. The county and town levels do the same; the village level
			// adds that entry to an empty list only when mIsHaveAll is set.
			if(mIsHaveAll && RegionArray.size()>1 || RegionArray.size()==0) mCityRegionArray.add("999900000000;- 全部 -;");
			for(int i=0;i<RegionArray.size();i++){
				// getSubRegionList gives "ID;name"; the trailing ";" lets the ";name;" search
				// match a whole label.
				mCityRegionArray.add(RegionArray.get(i).toString()+";");
			}	       	
			
        	// A city entry is preselected when its ID equals the first 4 digits of mSelectRegionID
        	// followed by zeros; the county, town and village levels compare 6, 9 and all 12
        	// digits.
        	String[] mCitySpinner=new String[mCityRegionArray.size()];
        	for(int i=0;i<mCityRegionArray.size();i++){
        		String[] value=mCityRegionArray.get(i).toString().split(";");
        		mCitySpinner[i]=value[1];
        		if(value[0].equals(mSelectRegionID.substring(0,4)+"00000000") && isCfgSelect){
        			cityIndex=i;
        		}
        	}

        	ArrayAdapter<CharSequence> city_adapter=new ArrayAdapter<CharSequence>(mContext,android.R.layout.simple_spinner_item,mCitySpinner);
    	
        	city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	mCity.setAdapter(city_adapter);
        	mCity.setSelection(cityIndex,true);
        	nextRegionID=RegionID;
		}
		
		// The county parent is RegionID itself at level 2, otherwise the ID of the city chosen
		// above.
		if(RegionOperate.getRegionLevel(RegionID)<=2){
			//--区/县---------------------------------------------------
        	if(RegionOperate.getRegionLevel(RegionID)==2)
        		nextRegionID=RegionID;
        	else
        		nextRegionID=mCityRegionArray.get(cityIndex).substring(0,12);
			
			mCountyRegionArray=new ArrayList<String>();
			ArrayList RegionArray=RegionOperate.getSubRegionList(nextRegionID);
			// For these regions the county level holds only the "- 无 -" placeholder, and the town
			// level is then read under the city ID.
			if(RegionOperate.isNoCountyRegion(nextRegionID)){
				mCountyRegionArray.add("888888000000;- 无 -;");
			}else {
				if(mIsHaveAll && RegionArray.size()>1 || RegionArray.size()==0) mCountyRegionArray.add("999999000000;- 全部 -;");
				for(int i=0;i<RegionArray.size();i++){
					mCountyRegionArray.add(RegionArray.get(i).toString()+";");
				}
			}
			
        	String[] mCountySpinner=new String[mCountyRegionArray.size()];
        	for(int i=0;i<mCountyRegionArray.size();i++){
        		String[] value=mCountyRegionArray.get(i).toString().split(";");
        		mCountySpinner[i]=value[1];
        		if(value[0].equals(mSelectRegionID.substring(0,6)+"000000") && isCfgSelect){
        			countyIndex=i;
        		}
        	}
        	ArrayAdapter<CharSequence> county_adapter=new ArrayAdapter<CharSequence>(mContext,android.R.layout.simple_spinner_item,mCountySpinner);
        	
        	county_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	mCounty.setAdapter(county_adapter);
        	mCounty.setSelection(countyIndex,true);
		}
		
		// At level 3 towns come from RegionID; otherwise from the chosen county, except that a
		// no-county region leaves nextRegionID on the city ID.
		if(RegionOperate.getRegionLevel(RegionID)<=3){
			//--镇/乡----------------------------------------------------------
	       	if(RegionOperate.getRegionLevel(RegionID)==3)
	       		nextRegionID=RegionID;
	       	else if(!RegionOperate.isNoCountyRegion(nextRegionID))
	       		nextRegionID=mCountyRegionArray.get(countyIndex).substring(0,12);
			
			mTownRegionArray=new ArrayList<String>();
			ArrayList RegionArray=RegionOperate.getSubRegionList(nextRegionID);
			if(mIsHaveAll && RegionArray.size()>1 || RegionArray.size()==0) mTownRegionArray.add("999999999000;- 全部 -;");
			for(int i=0;i<RegionArray.size();i++){
				mTownRegionArray.add(RegionArray.get(i).toString()+";");
			}
			
        	String[] mTownSpinner=new String[mTownRegionArray.size()];
        	for(int i=0;i<mTownRegionArray.size();i++){
        		String[] value=mTownRegionArray.get(i).toString().split(";");
        		mTownSpinner[i]=value[1];
        		if(value[0].equals(mSelectRegionID.substring(0,9)+"000") && isCfgSelect){
        			townIndex=i;
        		}
        	}
        	ArrayAdapter<CharSequence> town_adapter=new ArrayAdapter<CharSequence>(mContext,android.R.layout.simple_spinner_item,mTownSpinner);
        	
        	town_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	mTown.setAdapter(town_adapter);
        	mTown.setSelection(townIndex,true);
		}
		
		//--村/居委会----------------------------------------------------------
		if(RegionOperate.getRegionLevel(RegionID)<=4){
			mVillageRegionArray=new ArrayList<String>();
			// Without a village spinner the village list stays empty.
			if(mVillage!=null){
				ArrayList RegionArray;
				// The village parent is RegionID at level 4, otherwise the ID of the town chosen
				// above.
				if(RegionOperate.getRegionLevel(RegionID)==4)
					RegionArray=RegionOperate.getSubRegionList(RegionID);
				else
					RegionArray=RegionOperate.getSubRegionList(mTownRegionArray.get(townIndex).substring(0,12));
				if(mIsHaveAll && (RegionArray.size()>1 || RegionArray.size()==0)) mVillageRegionArray.add("999999999999;- 全部 -;");
				for(int i=0;i<RegionArray.size();i++){
					mVillageRegionArray.add(RegionArray.get(i).toString()+";");
				}

	        	String[] mVillageSpinner=new String[mVillageRegionArray.size()];
	        	int VillageIndex=0;
	        	for(int i=0;i<mVillageRegionArray.size();i++){
	        		String[] value=mVillageRegionArray.get(i).toString().split(";");
	        		mVillageSpinner[i]=value[1];
	        		if(value[0].equals(mSelectRegionID.substring(0,12)) && isCfgSelect){
	        			VillageIndex=i;
	        		}
	        	}
	        	ArrayAdapter<CharSequence> village_adapter=new ArrayAdapter<CharSequence>(mContext,android.R.layout.simple_spinner_item,mVillageSpinner);
	        	
	        	village_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        	mVillage.setAdapter(village_adapter);
	        	mVillage.setSelection(VillageIndex,true);
			}
		}
	}
	
	/**
	 * Checks village, town, county, then city, returning the first real region ID selected; a
	 * placeholder selection falls back to the level above, so "- 全部 -" on the village with a town
	 * chosen returns the town's ID. The province is never read, and "" comes back when the city is
	 * a placeholder too.
	 */
	public String GetSelectRegionID(){
		String selectRegionID="";
		
		if(mVillage!=null){
			for(int i=0;i<mVillageRegionArray.size();i++){
				String Region=mVillageRegionArray.get(i).toString(); 
				if(Region.indexOf(";"+mVillage.getSelectedItem().toString()+";")>=0){
					// break stops at the first entry with that label even when it is a
					// placeholder, so the next level up is tried.
					if(!Region.startsWith("99")&&!Region.startsWith("88")) selectRegionID=Region.substring(0, 12);
					break;
				}
			}
		}
		if(selectRegionID.length()<1){
			for(int i=0;i<mTownRegionArray.size();i++){
				String Region=mTownRegionArray.get(i).toString(); 
				if(Region.indexOf(";"+mTown.getSelectedItem().toString()+";")>=0){
					if(!Region.startsWith("99")&&!Region.startsWith("88")) selectRegionID=Region.substring(0, 12);
					break;
				}
			}
		}
		if(selectRegionID.length()<1){
			for(int i=0;i<mCountyRegionArray.size();i++){
				String Region=mCountyRegionArray.get(i).toString(); 
				if(Region.indexOf(";"+mCounty.getSelectedItem().toString()+";")>=0){
					if(!Region.startsWith("99")&&!Region.startsWith("88")) selectRegionID=Region.substring(0, 12);
					break;
				}
			}
		}
		if(selectRegionID.length()<1){
			for(int i=0;i<mCityRegionArray.size();i++){
				String Region=mCityRegionArray.get(i).toString(); 
				if(Region.indexOf(";"+mCity.getSelectedItem().toString()+";")>=0){
					if(!Region.startsWith("99")&&!Region.startsWith("88")) selectRegionID=Region.substring(0, 12);
					break;
				}
			}
		}			

		return selectRegionID;
	}
}
