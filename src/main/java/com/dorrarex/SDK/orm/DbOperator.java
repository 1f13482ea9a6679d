/*
 * Runs SQLite reads and writes on named tables through a DatabaseHelper, each queued as a task on
 * one process-wide single-thread executor, so tasks from every DbOperator run one after another in
 * the order they were submitted. Outcomes go to a DbCallback as values, not exceptions: a String,
 * a count or a list of row maps on success, and a java.lang.Error object on failure. Most write
 * paths, and getCount, first check sqlite_master and ask the helper to create a missing table.
 * Tasks open the writable database from the helper and close it at the end, and find can also make
 * the caller wait until its task has run.
 */
package com.dorrarex.SDK.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorrarex.SDK.DatabaseHelper;
import com.dorrarex.SDK.DbCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DbOperator {
    /**
     * Supplies connections and table creation for this operator; there is one per DbOperator,
     * built from the Context given to the constructor.
     */
    private DatabaseHelper helper;
    /**
     * Static, so it is shared by every DbOperator in the process; it is created on first use, and
     * its single thread serializes all queued database work.
     */
    private static ExecutorService executorService = null;

    public DbOperator(Context context) {
        helper = new DatabaseHelper(context);
    }
    
    /**
     * Synchronized so that two threads calling at once cannot each create an executor; the first
     * caller creates it and later calls reuse the same one.
     */
    private static synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }
    
    /**
     * Asks sqlite_master how many tables carry the given name and reports true for any count above
     * zero; a null cursor gives false.
     */
    private boolean isTableExist(String table, SQLiteDatabase db) {
    	boolean isTableExist=false;
    	// The name is bound as a parameter here, unlike the table names that other methods
    	// concatenate into their SQL.
    	String sql = "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?";
    	Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(table)});
    	if (cursor != null) {
        	int count = 0;
    		String[] columnNames = cursor.getColumnNames();
    	   	while (cursor.moveToNext()) {
    	    	for(int i = 0; i < columnNames.length; i++) {
    	    		// count(*) yields one row with one column, so the single value read here is
    	    		// the number of matching tables.
    	    		count = cursor.getInt(cursor.getColumnIndex(columnNames[i]));
    	    	}
    	    }
    		if (count>0) {
    			isTableExist = true;
    			cursor.close();
    		}else {
    			cursor.close();
    		}
    	}
		return isTableExist;
    }

    /**
     * Reads every row of the cursor into a map from column name to value.
     */
    List<Map> cursorToList(Cursor cursor) {
        List<Map> list = new ArrayList<Map>();
        // Consumes the cursor from its current position to the end; the cursor is not closed here,
        // so callers must close it.
        while (cursor.moveToNext()) {
            String[] columnNames = cursor.getColumnNames();
            Map map = new HashMap();
            for(int i = 0; i < columnNames.length; i++) {
                // The getter is chosen by each cell's stored type, so an integer column yields a
                // Long and a real column a Double rather than text.
                switch (cursor.getType(cursor.getColumnIndex(columnNames[i]))) {
                case Cursor.FIELD_TYPE_BLOB:
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex(columnNames[i]));
                    map.put(columnNames[i], blob);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    double aDouble = cursor.getDouble(cursor.getColumnIndex(columnNames[i]));
                    map.put(columnNames[i], aDouble);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    long aLong = cursor.getLong(cursor.getColumnIndex(columnNames[i]));
                    map.put(columnNames[i], aLong);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    String string = cursor.getString(cursor.getColumnIndex(columnNames[i]));
                    map.put(columnNames[i], string);
                    break;
                // NULL cells are left out of the map, so to callers a stored NULL looks the same
                // as a column that was not selected.
                case Cursor.FIELD_TYPE_NULL:
                    break;
                }
            }
            // A row whose cells are all NULL still adds an empty map, which keeps the list size
            // equal to the row count.
            list.add(map);
        }
        return list;
    }

    /**
     * delete operator 
     * @param table
     * @param _id
     * @param delete_params
     * @param lisenter
     */
    public void delete(final String table, final String _id, final String delete_params[], final DbCallback lisenter) {
        // The method returns before the delete runs; the outcome reaches only the listener, on the
        // executor thread.
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = helper.getWritableDatabase();
                // A missing table is created first, so deleting from a new table succeeds with
                // nothing removed instead of failing.
                if(isTableExist(table, db)){
                }else{
                	helper.createTable(db, table);
                }
                String whereClause="";	
                try {
                	if(!TextUtils.isEmpty(_id)) {
                		if(delete_params.length>0) {
                        	// Builds one placeholder per parameter, joined by OR: _id "id" with
                        	// three params gives "id=? OR id=? OR id=?", which matches a row
                        	// holding any listed value.
                        	for (int i = 0; i < delete_params.length; i++) {
                            	if(i == delete_params.length-1){
                            		whereClause = whereClause+_id+"=?";
                            	}else {
                            		whereClause = whereClause+_id+"=? OR ";
                            	}
    						}
                    	}
                    }else {
                    	// An empty or null _id gives a null where clause, which
                    	// SQLiteDatabase.delete treats as removing every row; deleteAll depends on
                    	// this.
                    	whereClause=null;
                    }
                    // delete_params are bound to the placeholders in order.
                    db.delete(table, whereClause, delete_params);
                    if(lisenter != null)
                        lisenter.onResult("delete success:" );
                }catch (Exception e){
                    if(lisenter != null)
                        lisenter.onResult(new Error("delete failed:"+e.getMessage()));
                }
                db.close();
            }
        });
    }

    /**
     * delete all items
     * @param table
     * @param self
     */
    public void deleteAll(String table, DbCallback self) {
        // A null _id makes delete remove every row in the table; on that path the null params
        // array is never read.
        delete(table, null, null,self);
    }
    
    /**
     * Deletes one window of rows in the given order: the inner SELECT skips offset rows and takes
     * limit rows of primary keys, and the outer DELETE removes rows with those keys. For example,
     * fields {"time"}, order {"DESC"}, limit "50" and offset "100" delete the 101st to the 150th
     * newest rows. A missing table is not created here and reaches the listener as an Error.
     */
    public void deleteBeyondMaxCount(final String table,final String primarykey,final String order_field[],final String order[],final String limit,final String offset,final DbCallback lisenter) {
		getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db =null;
				try {
					db = helper.getWritableDatabase();
					StringBuilder orderbuf = new StringBuilder();
	                // Both arrays must be non-null and of the same length, with field i paired
	                // with direction i: {"time","id"} and {"DESC","ASC"} give "time DESC, id ASC".
	                if(order_field!=null&&order!=null&&order_field.length==order.length){
	                	// Two empty arrays of equal length leave the order string empty, which
	                	// selects the unordered statement below.
	                	if(order_field.length>0){
	            			int count = order_field.length;
	            			for(int i=0;i<count;i++){
	            				String where="";
	            				if(i==count-1){
	            					where = order_field[i]+" "+order[i];
	            					orderbuf.append(where);
	            				}else{
	            					where = order_field[i]+" "+order[i]+", ";
	            					orderbuf.append(where);
	            				}
	            			}
	            		}
	                }else{
	                	// A mismatch deletes nothing; it is reported when there is a listener.
	                	if(lisenter != null)
	                    	lisenter.onResult(new Error("orderId and orderMode must be appear in pairs."));
	                    // Returning inside try still runs the finally block, so the database
	                    // opened above is closed.
	                    return;
	                }
	            	String orderStr =orderbuf.toString();
					if(!TextUtils.isEmpty(orderStr)){
		            	// Table, key, order, limit and offset are joined into the SQL text, not
		            	// bound, so each must already be a valid SQL fragment.
		            	String sql = "DELETE FROM "+table +" WHERE  "+primarykey+" IN (SELECT "+ primarykey
		            			+" FROM "+table+" ORDER BY "+orderStr+" limit "+limit+" OFFSET "+offset+") ";
		            	db.execSQL(sql);
					}else{
						// Without ORDER BY, the rows in the window depend on the order in which
						// SQLite scans the table.
						String sql = "DELETE FROM "+ table +" WHERE  "+primarykey+" IN (SELECT "+ primarykey +" FROM "+table+" limit "+limit+" OFFSET "+offset+") ";
		            	db.execSQL(sql);
					}
	                    
	            	if(lisenter != null){
	            		lisenter.onResult("delete success");
	            	}
				} catch (Exception e) {
					if(lisenter != null)
                        lisenter.onResult(new Error(e.getMessage()));
				}finally {
					if(db != null){
						db.close();
					}
				}
			}
		});
	}

    /**
     * find operator
     * @param table
     * @param columns :if that column is null,will return all columns
     * @param selection
     * @param selectioanArgs
     * @param orderBy :format "column asc" or "column desc"
     * @param lisenter
     */
    public void find(final String table,final String[] columns,final String selection,final String[] selectioanArgs,final String orderBy, final DbCallback lisenter, boolean sync) {
    	// With sync true the query still runs on the shared executor, but the caller blocks on the
    	// FutureTask until it is done, so the listener has been called before find returns. With
    	// sync false, find returns at once.
    	if (sync) {
	    	// The Runnable is wrapped with a null result so that get() is used only to wait for
	    	// completion.
	    	FutureTask<Void> futureTask = new FutureTask<Void>(new Runnable() {
				
				@Override
				public void run() {
					SQLiteDatabase db =null;
	                Cursor cursor =null;
	                try{
	                    db = helper.getWritableDatabase();
	                    // If the helper returns a database that is not open, the helper's onOpen
	                    // is called on it before the query.
	                    if(!db.isOpen()) 
	                    { 
	                        helper.onOpen(db);
	                    } 
	                    // groupBy and having are always null; null columns return every column,
	                    // and a null selection returns every row.
	                    cursor = db.query(table, columns, selection, selectioanArgs , null, null,orderBy);
	                    // Rows are copied into maps before the cursor closes in finally, so the
	                    // listener gets data that stays valid after the cursor is closed.
	                    List<Map> events = cursorToList(cursor);
	                    if(lisenter != null)
	                        lisenter.onResult(events);
	                }catch (Exception e){
	                    if(lisenter != null)
	                        lisenter.onResult(new Error(e.getMessage()));
	                }finally {
	                    if(cursor!=null)
	                        cursor.close();
	                    if(db != null)
	                        db.close();
	                }
				}
			},null);
	    	getExecutorService().execute(futureTask);
	    	try {
				// An interrupt or an ExecutionException is only printed, and find still returns
				// normally.
				futureTask.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
    	} else {
    		// The same query as above, but the caller does not wait.
    		getExecutorService().execute(new Runnable() {
    			@Override
    			public void run() {
    				SQLiteDatabase db =null;
    				Cursor cursor =null;
    				try{
    					db = helper.getWritableDatabase();
    					if(!db.isOpen()) 
                        { 
                            helper.onOpen(db);
                        } 
    					cursor = db.query(table, columns, selection, selectioanArgs , null, null,orderBy);
    					List<Map> events = cursorToList(cursor);
    					if(lisenter != null)
    						lisenter.onResult(events);
    				}catch (Exception e){
    					if(lisenter != null)
    						lisenter.onResult(new Error(e.getMessage()));
    				}finally {
    					if(cursor!=null)
    						cursor.close();
    					if(db != null)
    						db.close(); 
    				}
    			}
    		});
    	}
    }

    /**
     * find all items
     * @param table
     * @param columns
     * @param primarykey
     * @param params
     * @param order_field
     * @param order :ASC or DESC
     * @param self
     */
    public void findAll(final String table,final String[] columns,String primarykey,String params,final String[] order_field,final String order,final DbCallback self, boolean sync) {
    	// A non-null key becomes "key=?", and a non-null params becomes its one bound argument;
    	// the two are set independently of each other.
    	String selection = null;
    	if(primarykey!=null){
    		selection = primarykey+"=?";
    	}
    	String[] selectionArgs = null;
    	if(params != null){
    		selectionArgs = new String[]{params};
    	}
    	StringBuilder orderbuf = new StringBuilder();
    	// One direction applies only to the last field: fields {"a","b"} with "DESC" give "a, b
    	// DESC", so a keeps SQLite's default ascending order.
    	if(order!=null){
    		if(order_field!=null&&order_field.length>0){
    			int count = order_field.length;
    			for(int i=0;i<count;i++){
    				if(i==count-1){
    					orderbuf.append(order_field[i].toString());
    				}else{
    					orderbuf.append(order_field[i].toString());
    					orderbuf.append(", ");
    				}
    			}
    			orderbuf.append(" ").append(order);
    		}else if(self != null){
                self.onResult(new Error("orderId and orderMode must be appear in pairs."));
    			return;
    		}
    	}else{
    		// Without a direction, the fields are joined and "asc" is appended: {"a","b"} gives
    		// "a, b asc".
    		if(order_field!=null&&order_field.length>0){
    			int count = order_field.length;
    			for(int i=0;i<count;i++){
    				if(i==count-1){
    					orderbuf.append(order_field[i].toString());
    				}else{
    					orderbuf.append(order_field[i].toString());
    					orderbuf.append(", ");
    				}
    			}
    			orderbuf.append(" ").append("asc");
    		}else{
        		// No fields and no direction leave orderBy null, so find applies no ordering.
        		orderbuf = null;		
        	}
    	}
    	String orderby = null;
    	if(orderbuf != null){
    		orderby = orderbuf.toString();	
    	}
    	find(table, columns, selection, selectionArgs, orderby,self, sync);
    }
    

    /**
     * find all items
     * @param table
     * @param columns
     * @param primarykey
     * @param params
     * @param order_field
     * @param order :ASC or DESC
     * @param self
     */
    public void findAll(final String table,final String[] columns,String primarykey,String params,final String[] order_field,final String[] order,final DbCallback self, boolean sync) {
    	String selection = null;
    	if(primarykey!=null){
    		selection = primarykey+"=?";
    	}
    	String[] selectionArgs = null;
    	if(params != null){
    		selectionArgs = new String[]{params};
    	}
    	
    	
    	StringBuilder orderbuf = new StringBuilder();
    	// Pairs directions with fields by index, but the last field always takes the last
    	// direction: fields {"a","b","c"} with {"DESC","ASC"} give "a DESC, b, c ASC", while equal
    	// lengths give a plain pairing such as "a DESC, b ASC".
    	if(order!=null){
    		if(order_field!=null&&order_field.length>0){
    			int count = order_field.length;
    			int orderLen = order.length;
    			for(int i=0;i<count;i++){
    				if(i==count-1){
    					orderbuf.append(order_field[i].toString());
    					orderbuf.append(" ");
    					orderbuf.append(order[orderLen-1]);
    				}else{
    					orderbuf.append(order_field[i].toString());
    					// A middle field gets a direction only while its index is below the last
    					// index of order; that last entry is kept for the final field.
    					if(i<=orderLen-2){
    						orderbuf.append(" ");
    						orderbuf.append(order[i]);
    					}
    					orderbuf.append(", ");
    				}
    			}
    		}else if(self != null){
                // As in the other overload, this is reported only when a callback exists;
                // otherwise the query runs with an empty orderBy.
                self.onResult(new Error("orderId and orderMode must not null."));
    			return;
    		}
    	}else{
    		if(order_field!=null&&order_field.length>0){
    			int count = order_field.length;
    			for(int i=0;i<count;i++){
    				if(i==count-1){
    					orderbuf.append(order_field[i].toString());
    				}else{
    					orderbuf.append(order_field[i].toString());
    					orderbuf.append(", ");
    				}
    			}
    			orderbuf.append(" ").append("asc");
    		}else{
        		orderbuf = null;		
        	}
    	}
    	String orderby = null;
    	if(orderbuf != null){
    		orderby = orderbuf.toString();	
    	}
    	
    	find(table, columns, selection, selectionArgs, orderby,self, sync);
    }

    /**
     *
     * @param table
     * @param lisenter
     */
    public void getCount(final String table,final DbCallback lisenter) {
    	// Creates a missing table first, so a new table reports 0; the count reaches the listener
    	// as a Long.
    	getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				Cursor cursor =null;
				SQLiteDatabase db = helper.getWritableDatabase();
				if(isTableExist(table, db)){
	            }else{
	               	helper.createTable(db, table);
	            }
		    	try{
		        	String sql = "select count(*) from "+table;
		        	cursor = db.rawQuery(sql, null);  
		        	// count(*) always returns exactly one row, so moveToFirst lands on it and
		        	// column 0 holds the count.
		        	cursor.moveToFirst();
		        	long count = cursor.getLong(0);
		        	cursor.close();
		        	if(lisenter != null)
		            	lisenter.onResult(count);
		        	db.close();
		    	}catch(SQLException e){
		    		if(lisenter != null){
		    			lisenter.onResult(new Error("get Count failed"));
		    		}
		    		if (cursor != null) {
						cursor.close();
					}
		    		db.close();
		    	}
				
			}
		});
    }
    
    /**
     * Runs on the executor like the other operations, so it never closes the shared database
     * under a queued task.
     */
    public void getDateCount(final String table,final DbCallback callback) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The callback is called on the executor thread, not on the thread that called
                // getDateCount.
                countRows(table, callback);
            }
        });
    }

    /**
     * Counts by opening a cursor over every row and passes an int. A missing table is not created
     * here and is reported as an Error.
     */
    private void countRows(String table,DbCallback callback) {
    	// Stays 0 when the helper returns no database, and that 0 is still reported as a success.
    	int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            if (db != null) {
                // The count is the row count of a full query over every column, not a count(*)
                // query.
                cursor = db.query(table, null, null, null, null, null, null);
                count = cursor.getCount();
            }
            if (callback != null) {
                callback.onResult(count);
            }
        } catch (Exception e) {
        	if (callback != null) {
        		callback.onResult(new Error(e.getMessage()));
        	}
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
            	db.close();
            }
        }
    }

    /**
     * insert operator
     * @param table
     * @param map
     * @param lisenter
     */
    public void insert(final String table,final HashMap map,final DbCallback lisenter) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                // The map is read when the task runs, so any change made to it before then is what
                // gets inserted.
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    // Entries with a null key are skipped; each value is stored as its toString
                    // text, and a null value as SQL NULL.
                    if(entry.getKey() != null){
                    	String value = null; 
                    	if(entry.getValue() != null){
                    		 value = entry.getValue().toString();
                    	}
                        String key = (String) entry.getKey();
                        values.put(key, value);
                    }
                }
                SQLiteDatabase db = helper.getWritableDatabase();
                if(isTableExist(table, db)){
                	
                }else{
                	helper.createTable(db, table);
                }
                db.beginTransaction();
                long row=-1;
                try {
                    // replace inserts the row, or, on a unique or primary key conflict, deletes
                    // the clashing row and inserts the new one; it returns -1 on failure instead
                    // of throwing.
                    row = db.replace(table, null, values);
                    // The transaction is marked successful even when replace returned -1, so
                    // endTransaction commits whatever was written.
                    db.setTransactionSuccessful();
                    if(row!=-1) {
                    	if(lisenter != null)
                    		lisenter.onResult("insert success,row id is " + row);
                    } else {
                    	if(lisenter != null)
                    		lisenter.onResult(new Error("insert failed,return -1"));
                    }
                } catch (SQLException e) {
                    if (lisenter != null) {
                        lisenter.onResult(new Error("Error inserting " + e.getMessage()));
                    }
                }finally {
                    db.endTransaction();
                    db.close();
                }
            }
        });
    }

    /**
     * insert performance
     * @param table
     * @param map
     * @param lisenter
     */
    public void multiInsert(final String table,final ArrayList<HashMap> map,final DbCallback lisenter) {
        // All rows go into one transaction, so endTransaction commits them together.
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = helper.getWritableDatabase();
                if(isTableExist(table, db)){
                	
                }else{
                	helper.createTable(db, table);
                }
                                
                try {
                    db.beginTransaction();
                    // Starts at a value other than -1, so the check after the loop shows whether
                    // any replace returned -1.
                    long row = -1111;
                    // Each map becomes one row, with keys and values handled as in insert.
                    for(HashMap item : map) {
                        ContentValues values = new ContentValues();
                        Iterator iter = item.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            if(entry.getKey() != null){
                            	String value = null; 
                            	if(entry.getValue() != null){
                            		 value = entry.getValue().toString();
                            	}
                                String key = (String) entry.getKey();
                                values.put(key, value);
                            }
                        }
                        // once any row fails, the failure is kept
                        if(db.replace(table, null, values) == -1)
                            row = -1;
                    }
                    db.setTransactionSuccessful();
                    if(lisenter != null) {
	                    	if(row == -1)
	                        lisenter.onResult(new Error("insert success"));
	                    else
	                        lisenter.onResult("insert success" );
                    }
                } catch (SQLException e) {
                    if (lisenter != null) {
                        lisenter.onResult(new Error("Error inserting " + e.getMessage()));
                    }
                    // The finally block still runs and ends the transaction; when the exception
                    // came before setTransactionSuccessful, nothing is committed.
                    return;
                }finally {
                    db.endTransaction();
                    db.close();
                }
            }
        });
    }

    /**
     * update operator
     * @param table
     * @param values
     * @param primarykey
     * @param update_values
     * @param lisenter
     */
    public void update(final String table,final ContentValues values,String primarykey, final String update_values[],final DbCallback lisenter) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = helper.getWritableDatabase();
                if(isTableExist(table, db)){
                }else{
                	helper.createTable(db, table);
                }
                String whereClause="";
            	// Builds the same OR chain as delete: key "id" with values {"1","2"} gives "id=?
            	// OR id=?", and update_values are bound in order.
            	if(!TextUtils.isEmpty(primarykey)) {
                	if(update_values.length>0) {
                    	for (int i = 0; i < update_values.length; i++) {
                        	if(i == update_values.length-1){
                        		whereClause = whereClause+primarykey+"=?";
                        	}else {
                        		whereClause = whereClause+primarykey+"=? OR ";
                        	}
						}
                	}
                }else {
                	// An empty key gives a null where clause, which updates every row in the
                	// table.
                	whereClause=null;
                }
                try {
                	// The return value is the number of rows changed and appears in the success
                	// message, e.g. "update success:2".
                	int res = db.update(table, values, whereClause, update_values);
                	if (res==-1) {
                		if(lisenter != null) 
                			lisenter.onResult(new Error("update failed:"+res));
                		db.close();
					}else {
						if(lisenter != null)
	            			lisenter.onResult("update success:"+res);
                		db.close();
					}
	            } catch (SQLException e) {
	            	if(lisenter != null)
            			lisenter.onResult(new Error("update failed"));
	            	e.printStackTrace();
	            }catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
            }
        });
    }
    
    /**
     * Converts the map to ContentValues, skipping null keys and storing each value's toString
     * text, with null values as SQL NULL, then delegates to the ContentValues overload.
     */
    public void update(String table,Map params,String primarykey,String update_values[],DbCallback callback) {
		ContentValues values;
		if (null != params) {
			values = new ContentValues();
			Iterator it = params.entrySet().iterator();  
			while (it.hasNext()) {  
				Map.Entry entry = (Map.Entry) it.next();  
				if(entry.getKey() != null){
					String columnname = (String) entry.getKey();
					String columnvalue = null;
					if (entry.getValue() != null) {
						columnvalue = entry.getValue().toString();						
					}
					values.put(columnname, columnvalue);
				}
			}
		}else {
			// A null map is rejected on the caller's thread, before anything is queued.
			if (callback != null) {
				callback.onResult(new Error("map is null , update nothing"));
			}
			return;
		}
		update(table, values, primarykey, update_values, callback);
	}
}
