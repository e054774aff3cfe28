/*
 * Plain data holder for one course unit: an id that xUtils treats as the database key, icon,
 * English and Chinese unit names, daily tip text, placeholder resource id, level number and unit
 * number. Equality and hashing read only the id, so two instances with the same id match in sets
 * and maps even when their other fields differ.
 */
package com.ixleria.english.donutabc.ui.vip;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 单元实体类
 */
public class UnitUIModel {
    /**
     * Primary key for the xUtils database layer; equals and hashCode compare only this field.
     */
    @Id
    private long id;

    private String icon; // 单元icon，读取大小图片
    private String unitNameEN; // 单元英文名称（An Exciting World)
    private String unitNameCH;// 单元中文名称（精彩之地） UNIT 1
    private String describe; // 每天提示语
    private int bgid; // 占位图
    private int level; // 阶梯编号
    private int unit; // 单元号

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUnitNameEN() {
        return unitNameEN;
    }

    public void setUnitNameEN(String unitNameEN) {
        this.unitNameEN = unitNameEN;
    }

    public String getUnitNameCH() {
        return unitNameCH;
    }

    public void setUnitNameCH(String unitNameCH) {
        this.unitNameCH = unitNameCH;
    }

    public int getBgid() {
        return bgid;
    }

    public void setBgid(int bgid) {
        this.bgid = bgid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        if (!(o instanceof UnitUIModel))
            return false;

        UnitUIModel that = (UnitUIModel) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high half onto its low half; e.g. id
        // (1L<<32)|1 gives high 1 XOR whole value, leaving 1L<<32, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }
}
