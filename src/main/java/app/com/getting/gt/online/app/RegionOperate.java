/*
 * Holds the region table in three static parallel arrays loaded from a JSON array of objects with
 * RID, Name and BelongTo, and answers lookups by a linear scan. A region's level comes from the
 * trailing zeros of its 12-digit ID.
 */
package app.com.getting.gt.online.app;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionOperate {
	/**
	 * Entries at the same index form one record; all three are null until a load succeeds.
	 */
	public static String[] mRegionIDArray,mRegionNameArray,mRegionBelongArray;
	
	public static void loadRegionFromJsonArray(JSONArray jsonArray){
		// Cleared first and filled from temporary arrays, so a failed load, such as one with a
		// missing key, leaves all three null and the table lookups find nothing.
		mRegionIDArray=null;
		mRegionNameArray=null;
		mRegionBelongArray=null;
		
		try {
			String[] mRegionIDArray_tmp=new String[jsonArray.length()];
			String[] mRegionNameArray_tmp=new String[jsonArray.length()];
			String[] mRegionBelongArray_tmp=new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj =jsonArray.getJSONObject(i);
				
				mRegionIDArray_tmp[i]=jsonObj.getString("RID");
				mRegionNameArray_tmp[i]=jsonObj.getString("Name");
				mRegionBelongArray_tmp[i]=jsonObj.getString("BelongTo");
			}
			mRegionIDArray=mRegionIDArray_tmp;
			mRegionNameArray=mRegionNameArray_tmp;
			mRegionBelongArray=mRegionBelongArray_tmp;
		} catch (Exception e) {
			Log.e("Mingle",e.getMessage());
		}
	}
	
	/**
	 * Returns "ID;name" for each row whose BelongTo equals RegionID, in load order.
	 */
	public static ArrayList getSubRegionList(String RegionID){
		ArrayList RegionArray=new ArrayList();
		
		if(mRegionIDArray==null) return RegionArray;
		for(int i=0;i<mRegionBelongArray.length;i++){
			if(mRegionBelongArray[i].equals(RegionID)){
				String Region=mRegionIDArray[i]+";"+mRegionNameArray[i];
				RegionArray.add(Region);
			}
		}
		return RegionArray;
	}
	
	public static String getRegionName(String RegionID){
		String RegionName="";
		
		if(mRegionIDArray==null) return RegionName;
		for(int i=0;i<mRegionIDArray.length;i++){
			if(mRegionIDArray[i].equals(RegionID)){
				RegionName=mRegionNameArray[i];
				break;
			}
		}
		
		return RegionName;
	}
	
	/**
	 * Concatenates the names of the ID's prefixes; "123400000000" drops from level 4 to 2 and
	 * gives the names of "120000000000" and "123400000000". Any other length, or no names found,
	 * gives "不确定".
	 */
	public static String getFullRegionName(String RegionID){
		String FullName="";
		if(RegionID.length()==12){
			String Level1=RegionID.substring(0, 2)+"0000000000";
			String Level2=RegionID.substring(0, 4)+"00000000";
			String Level3=RegionID.substring(0, 6)+"000000";
			String Level4=RegionID.substring(0, 9)+"000";
			int Level=4;
			if(Level4.substring(6,12).equals("000000")) Level--;
			if(Level==3 && Level3.substring(4,12).equals("00000000")) Level--;
			if(Level2.substring(2,12).equals("0000000000")) Level--;
			
			FullName=RegionOperate.getRegionName(Level1);
			if(Level>=2) FullName+=RegionOperate.getRegionName(Level2);
			if(Level>=3) {
				if(!Level3.equals(Level2)) FullName+=RegionOperate.getRegionName(Level3);
				if(Level==4) FullName+=RegionOperate.getRegionName(Level4);
			}
		}
		if(FullName.length()<1) FullName="不确定";
		return FullName;
	}
	
	/**
	 * True for IDs with these prefixes; RegionControl then gives such a region no county level.
	 */
	public static boolean isNoCountyRegion(String RegionID){
		if(RegionID.startsWith("4419") || RegionID.startsWith("4420")) 
			return true;
		else
			return false;
	}
	
	/**
	 * Checked from the most trailing zeros down: 10 zeros give 1, 8 give 2, 6 give 3, 3 give 4,
	 * anything else 5; "123456789000" is level 4.
	 */
	public static int getRegionLevel(String RegionID){
		int Level=0;
		if(RegionID.endsWith("0000000000")) 
			Level=1;
		else if(RegionID.endsWith("00000000")) 
			Level=2;
		else if(RegionID.endsWith("000000")) 
			Level=3;
		else if(RegionID.endsWith("000")) 
			Level=4;
		else if(RegionID.endsWith("000")) 
			Level=0;
		else  
			Level=5;
		return Level;
	}
}
