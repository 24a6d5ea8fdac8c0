/*
 * Reads province, city and district lists from the SQLite database held by CityDatabase, each list
 * sorted by code, with cities and districts filtered by their parent's code. All three go through
 * one query helper that maps the three selected columns onto Area objects.
 */
package com.mm.android.commonlib.sitechoise;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区数据，来自 CityDatabase (raw/city)：表 province(code, name)、city(code, name, pcode)、
 * district(code, name, pcode)，pcode 为上一级的 code。
 */
public class AreaRepository {
    private final CityDatabase cityDatabase;

    public AreaRepository(Context context) {
        cityDatabase = new CityDatabase(context);
        // loadDatabase runs once here, before any query can be made.
        cityDatabase.loadDatabase();
    }

    public List<Area> getProvinceList() {
        // NULL fills the third column, so provinces map through the same three-column helper and
        // get a null parent code.
        return query("SELECT code, name, NULL FROM province ORDER BY code", null);
    }

    public List<Area> getCityList(String provinceCode) {
        // A code with no children gives an empty list.
        return query("SELECT code, name, pcode FROM city WHERE pcode = ? ORDER BY code", new String[]{provinceCode});
    }

    public List<Area> getDistrictList(String cityCode) {
        return query("SELECT code, name, pcode FROM district WHERE pcode = ? ORDER BY code", new String[]{cityCode});
    }

    /**
     * 数据库未能打开时返回空列表
     */
    private List<Area> query(String sql, String[] args) {
        List<Area> list = new ArrayList<>();
        SQLiteDatabase db = cityDatabase.getDatabase();
        if (db == null) {
            return list;
        }
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                Area area = new Area();
                area.setCode(cursor.getString(0));
                area.setName(cursor.getString(1));
                area.setParentCode(cursor.getString(2));
                list.add(area);
            }
        } finally {
            // The cursor is closed even if mapping a row throws.
            cursor.close();
        }
        return list;
    }
}
