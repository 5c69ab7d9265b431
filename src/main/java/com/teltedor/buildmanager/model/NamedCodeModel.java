/*
 * Pairs a name with a code string and a short level value, each with a getter and a setter; level
 * is 0 until set.
 */
package com.teltedor.buildmanager.model;

/**
 * 描述 城市名称对应编码
 *
 */
public class NamedCodeModel {
    private String name;
    private String code;
    private short level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(short level) {
        this.level = level;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public short getLevel() {
        return level;
    }
}
