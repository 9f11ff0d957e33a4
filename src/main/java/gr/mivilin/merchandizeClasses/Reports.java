/*
 * Models one report: its ID, description, code, local and server SQL, grid layout, display type
 * and offline/hybrid flags. Drill-down goes in two steps. extractDrillDownReport reads an action
 * type, its data and up to five parameters from JSON. parseDrillDownReport then builds the target
 * Reports, substituting those parameters into its queries and choosing online or offline execution
 * from the app's current mode and the report's availability values.
 */
package gr.mivilin.merchandizeClasses;

import android.content.Context;

import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import java.io.Serializable;

public class Reports implements Serializable{
	private static final long serialVersionUID = -2967812284496011166L;
	private int reportID;
    private String description;
    private String code;
    private String sqlQuery;
    private String sqlServerQuery;
    private String gridLayout;
    private int type;
    private String typechart;
    public static final int FROMCUSTOMERS = 1;
    public static final int FROMMAINMENU = 2;
    public static final int FROMDRILLDOWN = 3;
    public static final int FROMDASHBOARD = 7;
    public static final int FROMSALES = 6;
    public static final int FROMTASKLIST = 9;
    /**
     * Display-type codes held in type. CHART shares the value 3 with FROMDRILLDOWN, so the two
     * code sets must not be compared with each other.
     */
    public static final int CHART = 3;
    public static final int GRID = 4;
    public static final int GRID_MULTI = 8;
    public static final int HTML = 5;
    private boolean reportIsOffline;
    private boolean mHybridReport;
    public static final String INVMASTERID = "INVMASTERID";
 
    /**
     * Empty defaults: type 0, empty strings, run offline, not hybrid.
     */
    public Reports() {
    	this.reportID = 0;
        this.description = "";
        this.code = "";
        this.type = 0;
        this.typechart = "";
        this.sqlQuery = "";
        this.gridLayout = "";
        this.sqlServerQuery = "";
        this.reportIsOffline = true;
        this.mHybridReport = false;
    }
    
    /**
     * Same as the full constructor below with isHybrid fixed to false.
     */
    public Reports(int reportID, String description, String code, String sqlQuery, String sqlServerQuery, String gridLayout, int type, String typechart, boolean isRepOffline){
        this.reportID = reportID;
        this.description = description;
        this.code = code;
        this.type = type;
        this.typechart = typechart;
        this.sqlQuery = sqlQuery;
        this.gridLayout = gridLayout;
        this.reportIsOffline = isRepOffline;
        this.mHybridReport = false;
        setSqlServerQuery(sqlServerQuery);
    }
    
    public Reports(int reportID, String description, String code, String sqlQuery, String sqlServerQuery, String gridLayout, int type, String typechart, boolean isRepOffline, boolean isHybrid){
        this.reportID = reportID;
        this.description = description;
        this.code = code;
        this.type = type;
        this.typechart = typechart;
        this.sqlQuery = sqlQuery;
        this.gridLayout = gridLayout;
        this.reportIsOffline = isRepOffline;
        this.mHybridReport = isHybrid;
        setSqlServerQuery(sqlServerQuery);
    }
    
    public int getReportID() {
		return reportID;
	}

	public void setReportID(int reportID) {
		this.reportID = reportID;
	}
	
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSqlQuery() {
        return sqlQuery;
    }

    public void setSqlQuery(String sqlQuery) {
        this.sqlQuery = sqlQuery;
    }
    
    public int getReportType() {
        return type;
    }

    public void setReportType(int type) {
        this.type = type;
    }
    
    public String getReportTypeChart() {
        return typechart;
    }

    /**
     * Also derives the numeric type from the text, checking case-sensitive substrings in order.
     * CHART wins first, so "CHART_GRID" becomes CHART. GRID_MULTI is tested before GRID because
     * "GRID_MULTI" also contains "GRID". Text with none of these leaves the type unchanged.
     */
    public void setReportTypeChart(String type) {
        this.typechart = type;
        if (type.contains("CHART")){
        	setReportType(Reports.CHART);
        }else if (type.contains("GRID_MULTI")){
        	setReportType(Reports.GRID_MULTI);
        }else if (type.contains("GRID")){
            setReportType(Reports.GRID);
        }else if (type.contains("HTML")){
            setReportType(Reports.HTML);
        }
    }
    
    public String getReportCode() {
        return code;
    }

    public void setReportCode(String code) {
        this.code = code;
    }
    
    public String getReportGridLayout() {
        return gridLayout;
    }

    public void setReportGridLayout(String gridLayout) {
        this.gridLayout = gridLayout;
    }

    public boolean getReportIsOffline() {
        return reportIsOffline;
    }

    public void setReportIsOffline(boolean isOffline) {
        this.reportIsOffline = isOffline;
    }

    public void setSqlServerQuery(String sqlServerQuery) {
        this.sqlServerQuery = sqlServerQuery;
    }
    
    public String getSqlServerQuery(){
    	return this.sqlServerQuery;
    }
    
    public boolean getHybridReport() {
		return mHybridReport;
	}

	public void setHybridReport(boolean mHybridReport) {
		this.mHybridReport = mHybridReport;
	}

	/**
	 * Returns null when ActionType is missing or is not report, task, form, multi or printout,
	 * ignoring case. For those five types it reads ActionData and a five-slot parameter array: key
	 * ActionParameter1 goes to index 0, and absent keys leave null slots.
	 */
	public static ReportDrillDownExtras extractDrillDownReport(JSONObject jsonObj) throws Exception{
		if(jsonObj.isNull("ActionType")){
			return null;
		}else{
			ReportDrillDownExtras extr = new ReportDrillDownExtras();

    		extr.setActionType(jsonObj.getString("ActionType"));
    		if(extr.getActionType().equalsIgnoreCase("report")){

        		extr.setActionData(jsonObj.getString("ActionData"));

            	String[] params = new String[5];
				for (int i = 0; i < 5; i++) {
					if(!jsonObj.isNull("ActionParameter"+ (i+1))){
						params[i] = jsonObj.getString("ActionParameter"+(i+1));
					}
				}
	    		extr.setParameters(params);
    		}else if(extr.getActionType().equalsIgnoreCase("task")){

    			extr.setActionData(jsonObj.getString("ActionData"));
 
            	String[] params = new String[5];
				for (int i = 0; i < 5; i++) {
					if(!jsonObj.isNull("ActionParameter"+ (i+1))){
						params[i] = jsonObj.getString("ActionParameter"+(i+1));
					}
				}
	    		extr.setParameters(params);
    		}else if(extr.getActionType().equalsIgnoreCase("form")){
    			extr.setActionData(jsonObj.getString("ActionData"));

            	String[] params = new String[5];
				for (int i = 0; i < 5; i++) {
					if(!jsonObj.isNull("ActionParameter"+ (i+1))){
						params[i] = jsonObj.getString("ActionParameter"+(i+1));
					}
				}
	    		extr.setParameters(params);
    		}else if (extr.getActionType().equalsIgnoreCase("multi")){
    			extr.setActionData(jsonObj.getString("ActionData"));
            	String[] params = new String[5];
				for (int i = 0; i < 5; i++) {
					if(!jsonObj.isNull("ActionParameter"+ (i+1))){
						params[i] = jsonObj.getString("ActionParameter"+(i+1));
					}
				}
	    		extr.setParameters(params);
			}else if (extr.getActionType().equalsIgnoreCase("printout")){
    			extr.setActionData(jsonObj.getString("ActionData"));
            	String[] params = new String[5];
				for (int i = 0; i < 5; i++) {
					if(!jsonObj.isNull("ActionParameter"+ (i+1))){
						params[i] = jsonObj.getString("ActionParameter"+(i+1));
					}
				}
	    		extr.setParameters(params);
			}else{
    			return null;
    		}
    		
    		return extr;
		}
	}
	
	/**
	 * ReportID, Description and ReportType are read unconditionally. Other keys are optional, and
	 * SQL texts have their placeholders filled from actionParams.
	 */
	public static Reports parseDrillDownReport(Context context, JSONObject jsonObj, String[] actionParams) throws Exception{
		int reportID = jsonObj.getInt("ReportID");
		
		String description = jsonObj.getString("Description");
		
		String sqlQuery = null;
		if(!jsonObj.isNull("SQLQuery")){
			sqlQuery = replaceDrillDownParameters(jsonObj.getString("SQLQuery"), actionParams);
		}
		
		String sqlServerQuery = null;
		if(!jsonObj.isNull("SQLServerQuery")){
			sqlServerQuery = replaceDrillDownParameters(jsonObj.getString("SQLServerQuery"), actionParams);
		}
		
		String offline = null;
		if(!jsonObj.isNull("ReportOfflineBehavior")){
			offline = jsonObj.getString("ReportOfflineBehavior");
		}
		
		String online = null;
		if(!jsonObj.isNull("ReportOnlineBehavior")){
			online = jsonObj.getString("ReportOnlineBehavior");
		}
		
		String type = jsonObj.getString("ReportType");
		
		String gridLay = null;
		if(!jsonObj.isNull("ReportGridLayout")){
			gridLay = jsonObj.getString("ReportGridLayout");
		}
		
		// Stays 0 when ReportType holds none of the known substrings. The same ordered tests as
		// setReportTypeChart send GRID_MULTI before GRID.
		int drillDownType = 0;
				
		if(type.contains("CHART")){
			drillDownType = Reports.CHART;
        }else if (type.contains("GRID_MULTI")){
        	drillDownType = Reports.GRID_MULTI;
        }else if (type.contains("GRID")){
        	drillDownType = Reports.GRID;
        }else if (type.contains("HTML")){
        	drillDownType = Reports.HTML;
        }
		
		//true = run the report offline
		//false = run the report online
		boolean tempIsOffline;
		
		// A missing behaviour key counts as not available.
		if(offline == null){
			offline = "NOTAVAILABLE";
		}
		if(online == null){
			online = "NOTAVAILABLE";
		}
		
		boolean offlineAvail = offline.equalsIgnoreCase("AVAILABLE");
		boolean onlineAvail = online.equalsIgnoreCase("AVAILABLE");
		
		// In online mode the report must be online-available. A mode that is neither online nor
		// offline always runs offline. Offline mode runs offline when that is available and
		// otherwise falls back to online. For example, offline mode with offline NOTAVAILABLE and
		// online AVAILABLE gives tempIsOffline false. With neither available, both fallbacks
		// throw.
		if(InteractingWithDatabaseManager.getOfflineOnlineCode(context) == SharedPreferencesManager.MODE_ONLINE){
			if (onlineAvail){
				tempIsOffline = false;
			}else{
				throw new Exception(context.getString(R.string.ReportsNoResultsAvail));
			}
		}else if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) != SharedPreferencesManager.MODE_OFFLINE || offlineAvail){
			tempIsOffline = true;
		}else{
			if (onlineAvail){
				tempIsOffline = false;
			}else{
				throw new Exception(context.getString(R.string.ReportsNoResultsAvail));
			}
		}
		
		// ReportCode may be null. The report counts as hybrid only when both offline and online
		// are available.
		return new Reports(reportID, description, jsonObj.isNull("ReportCode") ? null : jsonObj.getString("ReportCode"), sqlQuery,
				sqlServerQuery, gridLay, drillDownType, type,
						tempIsOffline, offlineAvail && onlineAvail);
	}
	
	/**
	 * Replaces each $ActionParameterN$ with parameters[N-1] after escaping it. Null or empty
	 * entries are skipped, so their placeholders stay in the query. For example, "it's" as the
	 * first parameter turns $ActionParameter1$ into it''s.
	 */
	private static String replaceDrillDownParameters(String query, String[] parameters){
		if(parameters == null || parameters.length == 0){
			return query;
		}else{
			for (int i = 0; i < parameters.length; i++) {
				if(parameters[i] != null && !parameters[i].equalsIgnoreCase("")){
					query = query.replace("$ActionParameter" + (i + 1) + "$", escapeSqlLiteral(parameters[i]));
				}
			}
		}
		
		return query;
	}

	/**
	 * Doubles each single quote, as SQL string literals require, and changes no other character.
	 */
	private static String escapeSqlLiteral(String value){
		return value.replace("'", "''");
	}
}
