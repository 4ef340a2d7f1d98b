/*
 * Holds the string fields of one video item, all set together by setTimeAxisUnit and read back
 * through the getters. The dvc and service fields each carry several values joined by the
 * separator "4AA".
 */
package com.smarthome.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SHMicroVideoUnit {
    private String id = null;
    private String F_dvc = null;
    private String F_intro = null;
    private String F_videourl = null;
    private String F_picurl = null;
    private String F_rank = null;
    private String F_other = null;
    private String F_service = null;

    public void setTimeAxisUnit(String id, String dvc, String intro,
                                String videourl, String picurl, String rank, String other, String service) {
        this.id = id;
        this.F_dvc = dvc;
        this.F_intro = intro;
        this.F_videourl = videourl;
        this.F_picurl = picurl;
        this.F_rank = rank;
        this.F_other = other;
        this.F_service = service;
    }

    public String getId() {
        return id;
    }

    /**
     * Builds a new modifiable list on each call. For example, "a4AAb" gives [a, b], and a value
     * without the separator gives a one-element list. String.split drops trailing empty pieces, so
     * "a4AA" gives [a]. setTimeAxisUnit must have stored a non-null value first, because the field
     * starts null.
     */
    public List<String> getF_dvc() {
        List<String> temp = new ArrayList<>();
        Collections.addAll(temp, F_dvc.split("4AA"));
        return temp;
    }

    public List<String> getService() {
        List<String> temp = new ArrayList<>();
        Collections.addAll(temp, F_service.split("4AA"));
        return temp;
    }
    
    public String getF_intro() {
        return F_intro;
    }
    
    public String getF_videourl() {
        return F_videourl;
    }
    
    public String getF_picurl() {
        return F_picurl;
    }
    
    public String getF_rank() {
        return F_rank;
    }
    
    public String getF_other() {
        return F_other;
    }
    
}
