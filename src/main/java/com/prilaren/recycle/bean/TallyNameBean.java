package com.prilaren.recycle.bean;

import java.io.Serializable;

/**
 * A name that bookkeeping records can be filed under.
 */
public class TallyNameBean implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
