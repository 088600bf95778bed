/*
 * Stores card records in one SQLite table and gives static methods to mark a card as favorited,
 * added, recommended or used, to clear its added flag, and to read the stored card JSON back. A
 * row is matched by package name, card path and card type (the card size). Most writers follow the
 * same order: normalize the JSON through CardInfoHelper, take LOCK, open a transaction, query for
 * a row with the same key, then update it if one exists or insert a new one. Readers run one
 * filtered, ordered query and rebuild a JSONObject from each row's card_info text. All database
 * work in every public method runs inside synchronized(LOCK), so one caller's check-then-write
 * step never interleaves with another method of this class in the same process.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.hybrid.common.card.CardInfoHelper;
import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static; the class holds no instance state, only the lock and the column names
 * used to build SQL.
 */
public class AtomicCardStore {
    /**
     * One monitor shared by every method. It makes each existence query and the update or insert
     * that follows it happen as a single step for other callers in this process.
     */
    private static final Object LOCK = new Object();

    /**
     * Table and column names are put directly into selection strings and ContentValues keys, so
     * each one must match the schema of the table exactly.
     */
    private final static String DB_TABLE_NAME = "atomicWidgetInfos";
    private final static String COLUMN_PACKAGE_NAME = "pkg_name";
    private final static String COLUMN_CARD_PATH = "card_path";
    private final static String COLUMN_CARD_ADD_TIME = "add_time";
    private final static String COLUMN_CARD_CATEGORY = "category";
    private final static String COLUMN_CARD_FAVORITE = "favorite";
    private final static String COLUMN_FAVORITE_TIME = "favorite_time";
    private final static String COLUMN_VERSION_CODE = "version_code";
    /**
     * Holds the int that callers pass as cardSize or cardType. Selections compare it through
     * String.valueOf(...) bound as a "?" argument.
     */
    private final static String COLUMN_CARD_TYPE = "type";
    /**
     * The installed, added, favorite and used columns are written only as 1 or 0, and readers test
     * them with "= 1".
     */
    private final static String COLUMN_CARD_INSTALLED = "installed";
    private final static String COLUMN_CARD_ADDED = "added";
    private final static String COLUMN_CARD_INFO = "card_info";
    private final static String COLUMN_CARD_USED = "used";
    /**
     * Holds the System.currentTimeMillis() value from insertUseCard; queryUsedCards sorts by it
     * and copies it into each returned JSON.
     */
    private final static String COLUMN_USED_TIME = "used_time";

    /**
     * 根据卡片收藏卡片
     */
    public static long insertFavoriteCard(Context context, JSONObject cardInfo, String packageName, int cardSize, boolean favorite, String category) {
        // A null card returns -1 before the lock is taken, the same value a failed write leaves
        // behind.
        if (cardInfo == null) {
            Logger.warn("AtomicCardModel", "insertCard cardInfo is null");
            return -1;
        }
        // Normalization runs before any field is read below, so the key values and the card_info
        // text both come from the normalized object.
        CardInfoHelper.normalizeCardFields(cardInfo);
        synchronized (LOCK) {
            long insert = -1;
            SQLiteDatabase readableDatabase = null;
            Cursor cursor = null;
            try {
                // A null handle skips all work, and the method then returns -1.
                readableDatabase = AppDatabaseHelper.getInstance(context).getReadableDatabase();
                if (readableDatabase != null) {
                    // The transaction covers both the existence query and the write.
                    // endTransaction in finally commits only if setTransactionSuccessful was
                    // reached, so an exception between them rolls back.
                    readableDatabase.beginTransaction();
                    ContentValues contentValues = new ContentValues();
                    long cureentTime = System.currentTimeMillis();
                    // optString never returns null, so the path used in the key and the selection
                    // arguments is a non-null string even when the JSON lacks the field.
                    String cardPath = cardInfo.optString("rpkCardPath");

                    contentValues.put(COLUMN_PACKAGE_NAME, packageName);
                    contentValues.put(COLUMN_CARD_PATH, cardPath);
                    contentValues.put(COLUMN_CARD_CATEGORY, category);
                    contentValues.put(COLUMN_CARD_TYPE, cardSize);
                    contentValues.put(COLUMN_CARD_FAVORITE, favorite ? 1 : 0);
                    // The favorite time is set on every call, including when favorite is false, so
                    // turning a favorite off also re-stamps the time.
                    contentValues.put(COLUMN_FAVORITE_TIME, cureentTime);
                    // optInt returns 0 when versionCode is missing, and isCardInstalled compares
                    // this column exactly.
                    contentValues.put(COLUMN_VERSION_CODE, cardInfo.optInt("versionCode"));
                    contentValues.put(COLUMN_CARD_INFO, cardInfo.toString());
                    // 查询数据库中是否有相同的卡片
                    cursor = readableDatabase.query(DB_TABLE_NAME, null,
                            COLUMN_PACKAGE_NAME + " = ? "
                                    + " and " + COLUMN_CARD_PATH + " = ? "
                                    + " and " + COLUMN_CARD_TYPE + " = ? ",
                            new String[]{packageName, cardPath, String.valueOf(cardSize)},
                            null,
                            null,
                            null,
                            null);
                    // One match on the three key columns picks update over insert. Both paths
                    // write the same values, so an update replaces package, path, category, type,
                    // favorite flag, favorite time, version and card_info but leaves added,
                    // installed, add_time and the used columns alone. For example, a card already
                    // added through insertAddedCard keeps added = 1 after it is favorited.
                    if (cursor != null && cursor.getCount() > 0) {
                        // 更新
                        insert = readableDatabase.update(DB_TABLE_NAME, contentValues,
                                COLUMN_PACKAGE_NAME + " = ? "
                                        + " and " + COLUMN_CARD_PATH + " = ? "
                                        + " and " + COLUMN_CARD_TYPE + " = ? ",
                                new String[]{packageName, cardPath, String.valueOf(cardSize)});
                        // In this branch the returned value is the number of rows changed, not a
                        // row id.
                        Logger.info("AtomicCardModel", "updateResult  : " + insert);
                    } else {
                        // 插入
                        insert = readableDatabase.insert(DB_TABLE_NAME, null, contentValues);
                        // In this branch the value is the new row id, or -1 if SQLite rejected the
                        // insert.
                        Logger.info("AtomicCardModel", "insertResult  : " + insert);
                    }
                    // Reached only when no exception was thrown, which is what lets the
                    // transaction commit.
                    readableDatabase.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // Errors are logged and not rethrown. The caller gets the last value assigned to
                // insert, which is -1 unless the write itself completed.
                Logger.warn("AtomicCardModel", "insert card failed", e);
            } finally {
                if (readableDatabase != null) {
                    // Ends the transaction before the cursor is closed. Without
                    // setTransactionSuccessful this rolls back the write.
                    readableDatabase.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return insert;
        }
    }

    /**
     * Uses the same lookup-then-write order as insertFavoriteCard but records the card as added.
     * add_time is set to now, installed is forced to 1, and added comes from the flag. The
     * favorite columns are not in the values, so an existing row keeps its favorite state.
     */
    public static long insertAddedCard(Context context, JSONObject cardInfo, String packageName, int cardType, boolean added, String category) {
        if (cardInfo == null) {
            Logger.warn("AtomicCardModel", "insertCard cardInfo is null");
            return -1;
        }
        CardInfoHelper.normalizeCardFields(cardInfo);
        synchronized (LOCK) {
            long insert = -1;
            SQLiteDatabase readableDatabase = null;
            Cursor cursor = null;
            try {
                readableDatabase = AppDatabaseHelper.getInstance(context).getReadableDatabase();
                if (readableDatabase != null) {
                    readableDatabase.beginTransaction();
                    ContentValues contentValues = new ContentValues();
                    String cardPath = cardInfo.optString("rpkCardPath");
                    long currentTime = System.currentTimeMillis();

                    contentValues.put(COLUMN_PACKAGE_NAME, packageName);
                    contentValues.put(COLUMN_CARD_PATH, cardPath);
                    contentValues.put(COLUMN_CARD_ADD_TIME, currentTime);
                    contentValues.put(COLUMN_CARD_CATEGORY, category);
                    contentValues.put(COLUMN_CARD_TYPE, cardType);
                    // Installed is written as 1 even when added is false. isCardInstalled reads
                    // this flag together with version_code.
                    contentValues.put(COLUMN_CARD_INSTALLED, 1);
                    contentValues.put(COLUMN_CARD_ADDED, added ? 1 : 0);
                    // Re-adding a card with a higher versionCode overwrites this column on the
                    // existing row, which changes what isCardInstalled matches.
                    contentValues.put(COLUMN_VERSION_CODE, cardInfo.optInt("versionCode"));
                    contentValues.put(COLUMN_CARD_INFO, cardInfo.toString());
                    // 查询数据库中是否有相同的卡片
                    cursor = readableDatabase.query(DB_TABLE_NAME, null,
                            COLUMN_PACKAGE_NAME + " = ? "
                                    + " and " + COLUMN_CARD_PATH + " = ? "
                                    + " and " + COLUMN_CARD_TYPE + " = ? ",
                            new String[]{packageName, cardPath, String.valueOf(cardType)},
                            null,
                            null,
                            null,
                            null);
                    // One match on package, path and type chooses the update. Otherwise a new row
                    // is inserted. On success the return value is either the changed-row count or
                    // the new row id.
                    if (cursor != null && cursor.getCount() > 0) {
                        // 更新
                        insert = readableDatabase.update(DB_TABLE_NAME, contentValues,
                                COLUMN_PACKAGE_NAME + " = ? "
                                        + " and " + COLUMN_CARD_PATH + " = ? "
                                        + " and " + COLUMN_CARD_TYPE + " = ? ",
                                new String[]{packageName, cardPath, String.valueOf(cardType)});
                        Logger.info("AtomicCardModel", "updateResult  : " + insert);
                    } else {
                        // 插入
                        insert = readableDatabase.insert(DB_TABLE_NAME, null, contentValues);
                        Logger.info("AtomicCardModel", "insertResult  : " + insert);
                    }
                    readableDatabase.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // Logged and swallowed. The method returns -1 unless the write finished before the
                // failure.
                Logger.warn("AtomicCardModel", "insert card failed", e);
            } finally {
                if (readableDatabase != null) {
                    readableDatabase.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return insert;
        }
    }

    /**
     * Unlike the two insert methods, the path comes from the parameter and not from the JSON.
     * Category is fixed to "hybrid" and added to 1, and installed is not written.
     */
    public static long updateRecommendCard(Context context, JSONObject cardInfo, String packageName, String cardPath, int cardType) {
        // Logged before the null check, so a null card still leaves its key in the log.
        Logger.info("AtomicCardModel", "updateRecommendCard, pkgName: " + packageName + ", path: " + cardPath + ", type: " + cardType);
        if (cardInfo == null) {
            Logger.warn("AtomicCardModel", "updateRecommendCard cardInfo is null");
            return -1;
        }
        CardInfoHelper.normalizeCardFields(cardInfo);
        synchronized (LOCK) {
            long insert = -1;
            SQLiteDatabase readableDatabase = null;
            Cursor cursor = null;
            try {
                readableDatabase = AppDatabaseHelper.getInstance(context).getReadableDatabase();
                if (readableDatabase != null) {
                    readableDatabase.beginTransaction();
                    ContentValues contentValues = new ContentValues();
                    long currentTime = System.currentTimeMillis();

                    contentValues.put(COLUMN_PACKAGE_NAME, packageName);
                    contentValues.put(COLUMN_CARD_PATH, cardPath);
                    contentValues.put(COLUMN_CARD_ADD_TIME, currentTime);
                    // Fixing the category to "hybrid" is what makes these rows visible to
                    // queryAddedCards with isCp false and to deleteHybridCards.
                    contentValues.put(COLUMN_CARD_CATEGORY, "hybrid");
                    contentValues.put(COLUMN_CARD_TYPE, cardType);
                    contentValues.put(COLUMN_CARD_ADDED, 1);
                    contentValues.put(COLUMN_VERSION_CODE, cardInfo.optInt("versionCode"));
                    contentValues.put(COLUMN_CARD_INFO, cardInfo.toString());
                    // 查询数据库中是否有相同的卡片
                    cursor = readableDatabase.query(DB_TABLE_NAME, null,
                            COLUMN_PACKAGE_NAME + " = ? "
                                    + " and " + COLUMN_CARD_PATH + " = ? "
                                    + " and " + COLUMN_CARD_TYPE + " = ? ",
                            new String[]{packageName, cardPath, String.valueOf(cardType)},
                            null,
                            null,
                            null,
                            null);
                    // An existing row is overwritten with the same values, so a row stored earlier
                    // as "cp" under this key becomes "hybrid" and gets a new add_time.
                    if (cursor != null && cursor.getCount() > 0) {
                        Logger.info("AtomicCardModel", "pkgName : " + packageName + " ,path : " + cardPath + " ,type : " + cardType + " has already added");
                        // 存在
                        insert = readableDatabase.update(DB_TABLE_NAME, contentValues,
                                COLUMN_PACKAGE_NAME + " = ? "
                                        + " and " + COLUMN_CARD_PATH + " = ? "
                                        + " and " + COLUMN_CARD_TYPE + " = ? ",
                                new String[]{packageName, cardPath, String.valueOf(cardType)});
                    } else {
                        Logger.info("AtomicCardModel", "add new item ,pkgName : " + packageName + " ,type : " + cardType);
                        // 插入
                        insert = readableDatabase.insert(DB_TABLE_NAME, null, contentValues);
                    }
                    readableDatabase.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.warn("AtomicCardModel", "updateRecommendCard card failed", e);
            } finally {
                if (readableDatabase != null) {
                    readableDatabase.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return insert;
        }
    }

    /**
     * Clears the added flag on every row with this package and type, whatever their path or
     * category. For example, two type-2 cards of one package at different paths are both cleared,
     * and the method returns 2. When nothing matches, the update is skipped and -1 is returned,
     * not 0.
     */
    public static long removeCard(Context context, String packageName, int cardType) {
        synchronized (LOCK) {
            long update = -1;
            SQLiteDatabase readableDatabase = null;
            Cursor cursor = null;
            try {
                readableDatabase = AppDatabaseHelper.getInstance(context).getReadableDatabase();
                if (readableDatabase != null) {
                    readableDatabase.beginTransaction();
                    ContentValues contentValues = new ContentValues();

                    // Only the added column is written, so favorite, used, installed and card_info
                    // stay as they were.
                    contentValues.put(COLUMN_CARD_ADDED, 0);
                    // 使用包名和卡片类型一次性找到所有对应的卡片
                    cursor = readableDatabase.query(DB_TABLE_NAME, null,
                            COLUMN_PACKAGE_NAME + " = ? "
                                    + " and " + COLUMN_CARD_TYPE + " = ? ",
                            new String[]{packageName, String.valueOf(cardType)},
                            null,
                            null,
                            null,
                            null);
                    // The count check only decides whether to run the update. The transaction is
                    // marked successful either way.
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            // 更新
                            update = readableDatabase.update(DB_TABLE_NAME, contentValues,
                                    COLUMN_PACKAGE_NAME + " = ? "
                                            + " and " + COLUMN_CARD_TYPE + " = ? ",
                                    new String[]{packageName, String.valueOf(cardType)});
                            Logger.info("AtomicCardModel", "removeCard  : " + update);
                        }
                    }
                    readableDatabase.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.warn("AtomicCardModel", "removeCard card failed", e);
            } finally {
                if (readableDatabase != null) {
                    readableDatabase.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return update;
        }
    }

    /**
     * 从数据库中查询卡片
     */
    public static JSONArray queryFavoriteCards(Context context) {
        // Returns favorited cards, newest favorite_time first. The result is an empty array when
        // there are none and null when any exception occurs.
        synchronized (LOCK) {
            Cursor cursor = null;
            JSONArray cardsArray = new JSONArray();
            try {
                cursor = AppDatabaseHelper.getInstance(context).getWritableDatabase()
                        .query(DB_TABLE_NAME, null,
                                COLUMN_CARD_FAVORITE + " = 1",
                                null, null, null, COLUMN_FAVORITE_TIME + " DESC ", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Each row's card_info text is parsed again. One unparsable row throws,
                        // and the whole call then returns null instead of a partial list.
                        String cardInfo = cursor.getString(cursor.getColumnIndex(COLUMN_CARD_INFO));
                        JSONObject cardJSON = new JSONObject(cardInfo);
                        cardsArray.put(cardJSON);
                    }
                }
                Logger.info("AtomicCardModel", "queryFavoriteCardsInfo result : " + cardsArray);
                return cardsArray;
            } catch (Exception e) {
                Logger.info("AtomicCardModel", "queryFavoriteCardsInfo error : " + e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns the cards with category "cp" and added = 1 for the given size, newest add_time
     * first. Like queryFavoriteCards, it returns an empty array when nothing matches and null on
     * error.
     */
    public static JSONArray queryCpCards(Context context, int cardSize) {
        synchronized (LOCK) {
            Cursor cursor = null;
            JSONArray cardsArray = new JSONArray();
            try {
                cursor = AppDatabaseHelper.getInstance(context).getWritableDatabase()
                        .query(DB_TABLE_NAME, null,
                                COLUMN_CARD_TYPE + " = ? "
                                        + " and " + COLUMN_CARD_CATEGORY + " = ? "
                                        + " and " + COLUMN_CARD_ADDED + " = 1",
                                new String[]{String.valueOf(cardSize), "cp"},
                                null,
                                null,
                                COLUMN_CARD_ADD_TIME + " DESC ",
                                null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String cardInfo = cursor.getString(cursor.getColumnIndex(COLUMN_CARD_INFO));
                        JSONObject cardJSON = new JSONObject(cardInfo);
                        cardsArray.put(cardJSON);
                    }
                }
                Logger.info("AtomicCardModel", "queryCardsInfo result : " + cardsArray);
                return cardsArray;
            } catch (Exception e) {
                Logger.info("AtomicCardModel", "queryCardsInfo error : " + e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The selection already restricts category to the one chosen by isCp, so only one of the two
     * arrays can receive cards. For example, isCp true gives {"cp":[...], "hybrid":[]}. Rows are
     * ordered by add_time, newest first.
     */
    public static JSONObject queryAddedCards(Context context, int cardSize, boolean isCp) {
        synchronized (LOCK) {
            Cursor cursor = null;
            JSONObject cardsJSON = new JSONObject();
            try {
                cursor = AppDatabaseHelper.getInstance(context).getWritableDatabase()
                        .query(DB_TABLE_NAME, null,
                                COLUMN_CARD_ADDED + " = 1"
                                        + " and " + COLUMN_CARD_CATEGORY + " = ? "
                                        + " and " + COLUMN_CARD_TYPE + " = ? ",
                                new String[]{isCp ? "cp" : "hybrid", String.valueOf(cardSize)},
                                null,
                                null,
                                COLUMN_CARD_ADD_TIME + " DESC ",
                                null);
                if (cursor != null) {
                    JSONArray cpArray = new JSONArray();
                    JSONArray hybridArray = new JSONArray();
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            // The category is read again per row only to route the card into the
                            // matching array. A row in neither category would be dropped.
                            String category = cursor.getString(cursor.getColumnIndex(COLUMN_CARD_CATEGORY));
                            Logger.info("AtomicCardModel", "queryAddedCardsInfo category : " + category);
                            String cardInfo = cursor.getString(cursor.getColumnIndex(COLUMN_CARD_INFO));
                            JSONObject cardJSON = new JSONObject(cardInfo);
                            Logger.info("AtomicCardModel", "queryAddedCardsInfo data : " + cardJSON);
                            if ("cp".equals(category)) {
                                cpArray.put(cardJSON);
                            } else if ("hybrid".equals(category)) {
                                hybridArray.put(cardJSON);
                            }
                        }
                    }
                    // Both keys are written even when no rows matched. If the cursor was null,
                    // neither key is present.
                    cardsJSON.put("cp", cpArray);
                    cardsJSON.put("hybrid", hybridArray);
                }
                Logger.info("AtomicCardModel", "queryRecommendCardsInfo result : " + cardsJSON);
                return cardsJSON;
            } catch (Exception e) {
                Logger.info("AtomicCardModel", "queryRecommendCardsInfo error : " + e);
                // Unlike the other query methods, an error returns the object built so far
                // (possibly empty or missing one key) rather than null.
                return cardsJSON;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Finds the card for one exact key, but only while it is marked added. It returns null when
     * there is no such row or when an error occurs.
     */
    public static JSONObject queryCardInfo(Context context, String packageName, String cardPath, int cardType) {
        synchronized (LOCK) {
            Cursor cursor = null;
            JSONObject cardJSON = null;
            try {
                cursor = AppDatabaseHelper.getInstance(context).getWritableDatabase()
                        .query(DB_TABLE_NAME, null,
                                COLUMN_PACKAGE_NAME + " = ? "
                                        + " and " + COLUMN_CARD_PATH + " = ? "
                                        + " and " + COLUMN_CARD_TYPE + " = ? "
                                        + " and " + COLUMN_CARD_ADDED + " = 1",
                                new String[]{packageName, cardPath, String.valueOf(cardType)},
                                null,
                                null,
                                null,
                                null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Moves from before the first row onto the first row; any further matching
                    // rows are ignored.
                    cursor.moveToNext();
                    String cardInfo = cursor.getString(cursor.getColumnIndex(COLUMN_CARD_INFO));
                    cardJSON = new JSONObject(cardInfo);
                    Logger.info("AtomicCardModel", "queryCardInfo result : " + cardJSON);
                }
                Logger.info("AtomicCardModel", "queryCardInfo result : " + cardJSON);
                return cardJSON;
            } catch (Exception e) {
                Logger.info("AtomicCardModel", "queryCardInfo error : " + e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Replaces only the card_info text of an existing row and never inserts one. The return value
     * is the number of rows changed, or -1 when no row matches, the card is null, or an error
     * occurs.
     */
    public static long updateCardInfo(Context context, String packageName, String cardPath, int cardType, JSONObject cardJSON) {
        if (cardJSON == null) {
            Logger.warn("AtomicCardModel", "updateCardInfo");
            return -1;
        }
        // Normalized before serializing, so the stored text uses the same field form that the
        // insert methods store.
        CardInfoHelper.normalizeCardFields(cardJSON);
        synchronized (LOCK) {
            long update = -1;
            SQLiteDatabase readableDatabase = null;
            Cursor cursor = null;
            try {
                readableDatabase = AppDatabaseHelper.getInstance(context).getReadableDatabase();
                if (readableDatabase != null) {
                    readableDatabase.beginTransaction();
                    ContentValues contentValues = new ContentValues();

                    // Only card_info is written; version_code and the other columns are not
                    // refreshed from the new JSON.
                    contentValues.put(COLUMN_CARD_INFO, cardJSON.toString());
                    // 查询数据库中是否有相同的卡片
                    cursor = readableDatabase.query(DB_TABLE_NAME, null,
                            COLUMN_PACKAGE_NAME + " = ? "
                                    + " and " + COLUMN_CARD_PATH + " = ? "
                                    + " and " + COLUMN_CARD_TYPE + " = ? ",
                            new String[]{packageName, cardPath, String.valueOf(cardType)},
                            null,
                            null,
                            null,
                            null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            // 更新
                            update = readableDatabase.update(DB_TABLE_NAME, contentValues,
                                    COLUMN_PACKAGE_NAME + " = ? "
                                            + " and " + COLUMN_CARD_PATH + " = ? "
                                            + " and " + COLUMN_CARD_TYPE + " = ? ",
                                    new String[]{packageName, cardPath, String.valueOf(cardType)});
                            Logger.info("AtomicCardModel", "updateCardInfo  : " + update);
                        }
                    }
                    readableDatabase.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.warn("AtomicCardModel", "updateCardInfo failed", e);
            } finally {
                if (readableDatabase != null) {
                    readableDatabase.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return update;
        }
    }

    /**
     * True when a row with this exact key has favorite = 1. Errors are logged and reported as
     * false.
     */
    public static boolean isFavoriteCard(Context context, String packageName, String cardPath, int cardType) {
        synchronized (LOCK) {
            Cursor cursor = null;
            try {
                cursor = AppDatabaseHelper.getInstance(context).getWritableDatabase()
                        .query(DB_TABLE_NAME, null,
                                COLUMN_CARD_FAVORITE + " = 1"
                                        + " and " + COLUMN_PACKAGE_NAME + " = ? "
                                        + " and " + COLUMN_CARD_PATH + " = ? "
                                        + " and " + COLUMN_CARD_TYPE + " = ? ",
                                new String[]{packageName, cardPath, String.valueOf(cardType)},
                                null,
                                null,
                                null,
                                null);
                if (cursor != null) {
                    return cursor.getCount() > 0;
                }
                return false;
            } catch (Exception e) {
                Logger.error("AtomicCardModel", "queryCardsInfo error : " + e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * True only for a row with this exact key, category "cp" and added = 1.
     */
    public static boolean isCpCardAdded(Context context, String packageName, String cardPath, int cardType) {
        synchronized (LOCK) {
            Cursor cursor = null;
            // The query sits outside the try, so an exception thrown while querying reaches the
            // caller. Only failures while counting are caught and turned into false.
            cursor = AppDatabaseHelper.getInstance(context).getWritableDatabase()
                    .query(DB_TABLE_NAME, null,
                            COLUMN_CARD_ADDED + " = 1"
                                    + " and " + COLUMN_CARD_CATEGORY + " = ? "
                                    + " and " + COLUMN_PACKAGE_NAME + " = ? "
                                    + " and " + COLUMN_CARD_PATH + " = ? "
                                    + " and " + COLUMN_CARD_TYPE + " = ? ",
                            new String[]{"cp", packageName, cardPath, String.valueOf(cardType)},
                            null,
                            null,
                            null,
                            null);
            try {
                if (cursor != null) {
                    return cursor.getCount() > 0;
                }
            } catch (Exception e) {
                Logger.error("AtomicCardModel", "queryCardsInfo error : " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }
    }

    /**
     * Sets add_time to now on the row with this exact key, which moves it to the front of
     * queryCpCards and queryAddedCards, both ordered by add_time DESC. No transaction or catch is
     * used, so exceptions reach the caller.
     */
    public static void touchCardTime(Context context, String packageName, String cardPath, int cardType) {
        synchronized (LOCK) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            cursor = database.query(DB_TABLE_NAME, null,
                    COLUMN_PACKAGE_NAME + " = ? "
                            + " and " + COLUMN_CARD_PATH + " = ? "
                            + " and " + COLUMN_CARD_TYPE + " = ? ",
                    new String[]{packageName, cardPath, String.valueOf(cardType)},
                    null,
                    null,
                    null);
            ContentValues contentValues = new ContentValues();
            long currentTime = System.currentTimeMillis();
            contentValues.put(COLUMN_CARD_ADD_TIME, currentTime);
            // moveToNext succeeding means at least one row exists; with no match nothing is
            // written.
            if (cursor != null && cursor.moveToNext()) {
                database.update(DB_TABLE_NAME, contentValues,
                        COLUMN_PACKAGE_NAME + " = ? "
                                + " and " + COLUMN_CARD_PATH + " = ? "
                                + " and " + COLUMN_CARD_TYPE + " = ? ",
                        new String[]{packageName, cardPath, String.valueOf(cardType)});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        }
    }

    /**
     * Clears the added flag for one exact key without deleting the row, so favorite and used state
     * survive. It returns the number of rows changed, 0 when nothing matches, and lets exceptions
     * reach the caller.
     */
    public static int deleteCard(Context context, String pkgName, String cardPath, int cardType) {
        Logger.info("AtomicCardModel", "deleteCard pkg:" + pkgName + " , path : " + cardPath + " , type : " + cardType);
        synchronized (LOCK) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        int result = 0;
        try {
            database = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            cursor = database.query(DB_TABLE_NAME, null,
                    COLUMN_PACKAGE_NAME + " = ? "
                            + " and " + COLUMN_CARD_PATH + " = ? "
                            + " and " + COLUMN_CARD_TYPE + " = ? ",
                    new String[]{pkgName, cardPath, String.valueOf(cardType)},
                    null,
                    null,
                    null);
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_CARD_ADDED, 0);
            // The update runs only if the query found at least one row; otherwise result stays 0.
            if (cursor != null && cursor.moveToNext()) {
                result = database.update(DB_TABLE_NAME, contentValues,
                        COLUMN_PACKAGE_NAME + " = ? "
                                + " and " + COLUMN_CARD_PATH + " = ? "
                                + " and " + COLUMN_CARD_TYPE + " = ? ",
                        new String[]{pkgName, cardPath, String.valueOf(cardType)});
                Logger.info("AtomicCardModel", "deleteCard result:" + result);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return result;
        }
    }

    /**
     * Clears the added flag on every "hybrid" row of the given type. The changed-row count is only
     * logged, and exceptions are not caught.
     */
    public static void deleteHybridCards(Context context, int cardType) {
        Logger.info("AtomicCardModel", "deleteHybridCard type : " + cardType);
        synchronized (LOCK) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        int result = 0;
        try {
            database = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            cursor = database.query(DB_TABLE_NAME, null,
                    COLUMN_CARD_TYPE + " = ? "
                            + " and " + COLUMN_CARD_CATEGORY + " = ? ",
                    new String[]{String.valueOf(cardType), "hybrid"},
                    null,
                    null,
                    null);
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_CARD_ADDED, 0);
            // The update is skipped when no hybrid rows of this type exist.
            if (cursor != null && cursor.getCount() > 0) {
                result = database.update(DB_TABLE_NAME, contentValues,
                        COLUMN_CARD_TYPE + " = ? "
                                + " and " + COLUMN_CARD_CATEGORY + " = ? ",
                        new String[]{String.valueOf(cardType), "hybrid"});
                Logger.info("AtomicCardModel", "deleteCpCard result:" + result);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        }
    }

    /**
     * Does the same for every "cp" row of the given type, leaving hybrid rows and every other
     * column unchanged.
     */
    public static void deleteCpCards(Context context, int cardType) {
        Logger.info("AtomicCardModel", "deleteCpCard for type " + cardType);
        synchronized (LOCK) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        int result = 0;
        try {
            database = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            cursor = database.query(DB_TABLE_NAME, null,
                    COLUMN_CARD_TYPE + " = ? "
                            + " and " + COLUMN_CARD_CATEGORY + " = ? ",
                    new String[]{String.valueOf(cardType), "cp"},
                    null,
                    null,
                    null);
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_CARD_ADDED, 0);
            if (cursor != null && cursor.getCount() > 0) {
                result = database.update(DB_TABLE_NAME, contentValues,
                        COLUMN_CARD_TYPE + " = ? "
                                + " and " + COLUMN_CARD_CATEGORY + " = ? ",
                        new String[]{String.valueOf(cardType), "cp"});
                Logger.info("AtomicCardModel", "deleteCpCard result:" + result);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        }
    }

    /**
     * True only when installed = 1 and version_code equals the given version exactly. For example,
     * a row stored with version 3 answers false for a query with 4 until insertAddedCard stores 4.
     * Errors give false.
     */
    public static boolean isCardInstalled(Context context, String packageName, String cardPath, int cardType, int versionCode) {
        synchronized (LOCK) {
            Cursor cursor = null;
            try {
                cursor = AppDatabaseHelper.getInstance(context).getWritableDatabase()
                        .query(DB_TABLE_NAME, null,
                                COLUMN_CARD_INSTALLED + " = 1"
                                        + " and " + COLUMN_PACKAGE_NAME + " = ? "
                                        + " and " + COLUMN_CARD_PATH + " = ? "
                                        + " and " + COLUMN_VERSION_CODE + " = ? "
                                        + " and " + COLUMN_CARD_TYPE + " = ? ",
                                new String[]{packageName, cardPath, String.valueOf(versionCode), String.valueOf(cardType)},
                                null,
                                null,
                                null,
                                null);
                if (cursor != null) {
                    return cursor.getCount() > 0;
                }
                return false;
            } catch (Exception e) {
                Logger.error("AtomicCardModel", "queryCardsInfo error : " + e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Returns used cards, newest used_time first. It returns an empty array when none exist and
     * null if any row fails to parse.
     */
    public static JSONArray queryUsedCards(Context context) {
        synchronized (LOCK) {
            Cursor cursor = null;
            JSONArray cardsArray = new JSONArray();
            try {
                cursor = AppDatabaseHelper.getInstance(context).getWritableDatabase()
                        .query(DB_TABLE_NAME, null,
                                COLUMN_CARD_USED + " = 1",
                                null, null, null, COLUMN_USED_TIME + " DESC ", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int infoColumn = cursor.getColumnIndex(COLUMN_CARD_INFO);
                        int timeColumn = cursor.getColumnIndex(COLUMN_USED_TIME);
                        // getColumnIndex returns -1 for a missing column. A row is then skipped
                        // rather than read at a bad index.
                        if (infoColumn >= 0) {
                            String cardInfo = cursor.getString(infoColumn);
                            JSONObject cardJSON = new JSONObject(cardInfo);
                            if (timeColumn >= 0) {
                                // JSONObject.put replaces any "used_time" already stored inside
                                // card_info, so the column value always wins.
                                long usedTime = cursor.getLong(timeColumn);
                                cardJSON.put("used_time", usedTime);
                            }
                            cardsArray.put(cardJSON);
                        }
                    }
                }
                Logger.info("AtomicCardModel", "queryUsedCardsInfo result : " + cardsArray);
                return cardsArray;
            } catch (Exception e) {
                Logger.info("AtomicCardModel", "queryUsedCardsInfo error : " + e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Unlike the other writers, the null check runs inside the lock, and the key comes from the
     * JSON itself rather than from parameters.
     */
    public static long insertUseCard(Context context, JSONObject cardInfo, boolean used) {
        synchronized (LOCK) {
            if (cardInfo == null) {
                Logger.warn("AtomicCardModel", "insertUseCard cardInfo is null");
                return -1;
            }
            CardInfoHelper.normalizeCardFields(cardInfo);

            long insert = -1;
            SQLiteDatabase readableDatabase = null;
            Cursor cursor = null;
            String pkgName = cardInfo.optString("rpkName", cardInfo.optString("rpkName"));
            // A card without cardSize is keyed and stored as type 1.
            int cardType = cardInfo.optInt("cardSize", 1);
            // The category default of "cp" is used only when a new row is inserted.
            String category = cardInfo.optString("widget_type", "cp");
            try {
                readableDatabase = AppDatabaseHelper.getInstance(context).getReadableDatabase();
                if (readableDatabase != null) {
                    readableDatabase.beginTransaction();
                    ContentValues contentValues = new ContentValues();
                    long usedTime = System.currentTimeMillis();
                    String cardPath = cardInfo.optString("rpkCardPath");

                    cursor = readableDatabase.query(DB_TABLE_NAME, null,
                            COLUMN_PACKAGE_NAME + " = ? "
                                    + " and " + COLUMN_CARD_PATH + " = ? "
                                    + " and " + COLUMN_CARD_TYPE + " = ? ",
                            new String[]{pkgName, cardPath, String.valueOf(cardType)},
                            null,
                            null,
                            null,
                            null);
                    // One match on package, path and type chooses the update branch. Otherwise a
                    // full row is inserted.
                    if (cursor != null && cursor.getCount() > 0) {
                        // 更新
                        contentValues.put(COLUMN_CARD_USED, used ? 1 : 0);
                        contentValues.put(COLUMN_USED_TIME, usedTime);
                        insert = readableDatabase.update(DB_TABLE_NAME, contentValues,
                                COLUMN_PACKAGE_NAME + " = ? "
                                        + " and " + COLUMN_CARD_PATH + " = ? "
                                        + " and " + COLUMN_CARD_TYPE + " = ? ",
                                new String[]{pkgName, cardPath, String.valueOf(cardType)});
                        Logger.info("AtomicCardModel", "updateResult  : " + insert);
                    } else {
                        // 插入
                        contentValues.put(COLUMN_PACKAGE_NAME, pkgName);
                        contentValues.put(COLUMN_CARD_PATH, cardPath);
                        contentValues.put(COLUMN_CARD_CATEGORY, category);
                        contentValues.put(COLUMN_CARD_TYPE, cardType);
                        contentValues.put(COLUMN_CARD_USED, used ? 1 : 0);
                        contentValues.put(COLUMN_USED_TIME, usedTime);
                        contentValues.put(COLUMN_VERSION_CODE, cardInfo.optInt("versionCode"));
                        contentValues.put(COLUMN_CARD_INFO, cardInfo.toString());
                        insert = readableDatabase.insert(DB_TABLE_NAME, null, contentValues);
                        Logger.info("AtomicCardModel", "insertResult  : " + insert);
                    }
                    readableDatabase.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.warn("AtomicCardModel", "insert card failed", e);
            } finally {
                if (readableDatabase != null) {
                    readableDatabase.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Holds the changed-row count after an update, the new row id after an insert, or -1
            // if nothing was written.
            return insert;
        }
    }

}
