/*
 * Keeps a SQLite cache of categories under each parent id and of pictures under each category and
 * parent pair. Each save writes one row and replaces any row with the same key. Each read rebuilds
 * new data objects from the matching rows, in the order they were saved. clear() deletes every row
 * of both tables and closes the helper's connection, which the next save or read opens again.
 */
package com.selrelio.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.DashCategoryData;
import com.android.objects.ImageData;

import java.util.ArrayList;

/**
 * The local store of the categories under each parent id and the pictures of each category, so a
 * screen shown before is served without the network. clear() empties it.
 */
public class CacheCleaner extends SQLiteOpenHelper {

    private static final String DATABASE = "photo_store.db";

    public CacheCleaner(Context context) {
        // Schema version 1. Raising it makes onUpgrade drop both tables, so the cache is discarded
        // rather than migrated.
        super(context, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key makes a category unique only within its parent, so the same category
        // id under two parents is stored as two rows.
        db.execSQL("CREATE TABLE categories (parent_id TEXT, category_id TEXT, category_name TEXT, category_image TEXT,"
                + " is_parent_id INTEGER, PRIMARY KEY (parent_id, category_id))");
        // Pictures are keyed by category, parent and picture id together, so one picture id can be
        // stored under several categories.
        db.execSQL("CREATE TABLE images (category_id TEXT, parent_id TEXT, id TEXT, name TEXT, image_path TEXT,"
                + " PRIMARY KEY (category_id, parent_id, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping both tables and rebuilding them through onCreate discards every cached row on
        // any version change.
        db.execSQL("DROP TABLE IF EXISTS categories");
        db.execSQL("DROP TABLE IF EXISTS images");
        onCreate(db);
    }

    public void saveCategory(DashCategoryData data, String parentId) {
        ContentValues values = new ContentValues();
        values.put("parent_id", parentId);
        values.put("category_id", data.category_id);
        values.put("category_name", data.category_name);
        values.put("category_image", data.category_image);
        values.put("is_parent_id", data.is_parent_id ? 1 : 0);
        // REPLACE deletes a row with the same parent and category id, then inserts the new values.
        // Saving again therefore updates the row instead of failing, and the row gets a new rowid,
        // which moves it to the end of getCategories' order.
        getWritableDatabase().insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<DashCategoryData> getCategories(String parentId) {
        ArrayList<DashCategoryData> categories = new ArrayList<>();
        // Rows come back ordered by rowid, which is the order they were last saved in. A null
        // parentId becomes the text "null" through String.valueOf, and that text does not equal a
        // parent_id stored as NULL.
        try (Cursor cursor = getReadableDatabase().query("categories", null, "parent_id = ?",
                new String[]{String.valueOf(parentId)}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                DashCategoryData data = new DashCategoryData();
                data.category_id = cursor.getString(cursor.getColumnIndexOrThrow("category_id"));
                data.category_name = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
                data.category_image = cursor.getString(cursor.getColumnIndexOrThrow("category_image"));
                // saveCategory stores the flag as 1 or 0, and any other stored value reads as
                // false.
                data.is_parent_id = cursor.getInt(cursor.getColumnIndexOrThrow("is_parent_id")) == 1;
                categories.add(data);
            }
        }
        return categories;
    }

    public void saveImage(ImageData image, String categoryId, String parentId) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("parent_id", parentId);
        values.put("id", image.id);
        values.put("name", image.name);
        values.put("image_path", image.image_path);
        // Saving a picture again under the same category and parent overwrites its name and path,
        // and moves it to the end of getImages' order.
        getWritableDatabase().insertWithOnConflict("images", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<ImageData> getImages(String categoryId, String parentId) {
        ArrayList<ImageData> images = new ArrayList<>();
        // Both ids must match. Rows come back in save order, as in getCategories.
        try (Cursor cursor = getReadableDatabase().query("images", null, "category_id = ? AND parent_id = ?",
                new String[]{String.valueOf(categoryId), String.valueOf(parentId)}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                ImageData image = new ImageData();
                image.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                image.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                image.image_path = cursor.getString(cursor.getColumnIndexOrThrow("image_path"));
                images.add(image);
            }
        }
        return images;
    }

    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("categories", null, null);
        db.delete("images", null, null);
        // Closing releases the database. SQLiteOpenHelper opens it again on the next
        // getReadableDatabase or getWritableDatabase call.
        close();
    }
}
