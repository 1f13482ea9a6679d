package com.dorrarex.SDK.orm;

import com.dorrarex.SDK.DbCallback;

import java.util.Map;

/**
 * A record that knows its own table and forwards each operation to a DbOperator. Results arrive
 * through the callback as a result object or an Error. The DbOperator is passed in on each call
 * rather than held by the item.
 */
public interface IDataItem {
    /**
     * insert item use DbOperator
     * */
    void insert(DbOperator db, DbCallback lisenter);
    /**
     * insert multi items use DbOperator
     * */
    void multiInsert(DbOperator db, IDataItem[] array, DbCallback lisenter);
    /**
     * update items use DbOperator
     * */
    void update(DbOperator db,Map params,String primarykey,String update_values[],DbCallback callback);
    /**
     *
     * delete items use DbOperator
     * @param db
     * @param _id
     * @param delete_params
     * @param lisenter
     */
    void delete(DbOperator db, String _id, String[] delete_params, DbCallback lisenter);
    
    void deleteBeyondMaxCount(DbOperator db,String primarykey,String order_field[],String order[],String limit,String offset, DbCallback lisenter);
    
    /**
     * 
     * @param db
     * @param columns
     * @param selection
     * @param selectioanArgs
     * @param orderBy
     * @param lisenter
     */
    void find(DbOperator db, String[] columns, String selection, String[] selectioanArgs, String orderBy, DbCallback lisenter, boolean sync);
    
    void getCount(DbOperator db, DbCallback lisenter);
}
