package com.vivo.pointsdk.core.retry.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * getRecordByActionId returns null when no row matches. Update and delete match rows by primary
 * key id, so the record passed must carry its stored id. Insert aborts when the actionId already
 * exists.
 */
@Dao
public interface RetryRecordDao {
    /**
     * 插入的上报事件
     *
     * @param records 上报事件信息
     */
    @Insert
    void insertRecords(RetryRecord... records);

    /**
     * 更新的上报事件
     *
     * @param records 上报事件信息
     */
    @Update
    void updateRecords(RetryRecord... records);

    /**
     * 查询所有上报事件
     *
     * @return 上报事件信息
     */
    @Query("SELECT * FROM retryRecords")
    List<RetryRecord> getAllRecords();

    /**
     * 按 actionId 查询上报事件
     *
     * @param actionId 上报事件Id
     * @return 上报事件信息
     */
    @Query("SELECT * FROM retryRecords WHERE actionId = :actionId")
    RetryRecord getRecordByActionId(String actionId);

    /**
     * 删除的上报事件
     *
     * @param records 上报事件信息
     */
    @Delete
    void deleteRecords(RetryRecord... records);

    /**
     * 删除所有记录
     */
    @Query("DELETE FROM retryRecords")
    void deleteAllRecords();
}
