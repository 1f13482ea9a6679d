/*
 * Holds one token and exposeitem_json pair and maps IDataItem operations onto DbOperator calls on
 * the fixed table SaveExpose. insert writes the two fields as one row, while delete, find,
 * getCount and update pass their arguments straight through with the table name filled in.
 */
package com.dorrarex.SDK.orm;

import com.dorrarex.SDK.DbCallback;

import java.util.HashMap;
import java.util.Map;

public class SaveExposeDataItem implements IDataItem {
	/**
	 * Both fields start as null, and a null field is stored as SQL NULL by insert.
	 */
	String token=null, exposeitem_json=null;
	public String getExposeitem_json() {
		return exposeitem_json;
	}

	public String getToken() {
		return token;
	}
	
	public void setExposeitemJson(String exposeitemJson) {
		exposeitem_json = exposeitemJson;
	}
	
	@Override
	public void delete(DbOperator db, String _id, String[] delete_params, DbCallback lisenter) {
		db.delete("SaveExpose", _id, delete_params, lisenter);	
	}

	public void deleteBeyondMaxCount(DbOperator db, String primarykey, String[] order_field, String[] order, String limit, String offset, DbCallback lisenter) {
	}

	public void find(DbOperator db, String[] columns, String selection, String[] selectioanArgs, String orderBy, DbCallback lisenter, boolean sync) {
		db.find("SaveExpose", columns, selection, selectioanArgs, orderBy, lisenter, sync);		
	}


	public void getCount(DbOperator db, DbCallback lisenter) {
		db.getCount("SaveExpose", lisenter);		
	}

	/**
	 * Both columns are written as a single row; DbOperator.insert uses replace, so a row that
	 * conflicts on a unique key is overwritten.
	 */
	public void insert(DbOperator db, DbCallback lisenter) {
		HashMap<String,String> item = new HashMap<String,String>();
		item.put("token", getToken());
		item.put("exposeitem_json", getExposeitem_json());
		db.insert("SaveExpose", item, lisenter);		
	}

	@Override
	public void multiInsert(DbOperator db, IDataItem[] array, DbCallback lisenter) {
	}

	public void setToken(String token) {
		this.token = token;		
	}

	@Override
	public void update(DbOperator db, Map params, String primarykey,
			String[] update_values, DbCallback callback) {
		// Uses the Map overload, so a null params map is reported to the callback without queuing
		// anything.
		db.update("SaveExpose", params, primarykey, update_values, callback);
	}
}
