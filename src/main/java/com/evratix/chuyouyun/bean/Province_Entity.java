/*
 * Describes one area record mapped by the afinal ORM to a SQLite table named province, with id as
 * its key column. The other fields are plain values set through one of four constructors or
 * through setters. list lets an entry hold further entries of the same type.
 */
package com.evratix.chuyouyun.bean;

import java.util.ArrayList;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "province")
public class Province_Entity {
    /**
     * Primary key for the ORM; constructors that do not take an id leave it at 0.
     */
    @Id(column = "id")
    private int id;
    private int area_id;
    private String title;
    private int pid;
    private int sort;
    private long time;
    /**
     * Holds nested entries of the same type; stays null when the object is built with the
     * four-argument or empty constructor.
     */
    private ArrayList<Province_Entity> list;


    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }

    public Province_Entity(int id, int area_id, String title, int pid, int sort, long time, ArrayList<Province_Entity> list) {
        super();
        this.id = id;
        this.area_id = area_id;
        this.title = title;
        this.pid = pid;
        this.sort = sort;
        this.time = time;
        this.list = list;
    }

    public Province_Entity(int area_id, String title, int pid, int sort, long time, ArrayList<Province_Entity> list) {
        super();
        this.area_id = area_id;
        this.title = title;
        this.pid = pid;
        this.sort = sort;
        this.time = time;
        this.list = list;
    }

    public long getTime() {
        return time;

    }

    public void setTime(long time) {
        this.time = time;
    }

    public ArrayList<Province_Entity> getList() {
        return list;
    }

    public void setList(ArrayList<Province_Entity> list) {
        this.list = list;
    }

    /**
     * Leaves time at 0 and list null.
     */
    public Province_Entity(int area_id, String title, int pid, int sort) {
        super();
        this.area_id = area_id;
        this.title = title;
        this.pid = pid;
        this.sort = sort;
    }

    /**
     * Leaves every field at its default value.
     */
    public Province_Entity() {
        super();
    }

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
